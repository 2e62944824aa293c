/*
 * Sends one feedback mail on a background thread, so the network work stays off the caller's
 * thread. The constructor takes the subject and body, and run fills a MultiMailsender info object
 * with a fixed server, port and login. The same account is both sender and recipient. The listener
 * set beforehand hears whether sending worked; it is called on this worker thread, so a listener
 * that touches the UI must post back to the main thread.
 */
package com.email;

import android.content.Context;

public class SendEmailToE2link extends Thread{
	public interface OnEmailResultListener {
		void onResult(boolean success);
	}

	private OnEmailResultListener resultListener;
	private String subject = "null";
	private String content = "null";
	
	private Context context;
	
	public SendEmailToE2link(Context context, String subject, String content) {
		this.context = context;
		this.subject = subject;
		this.content = content;
	}
	
	final private String EMAIL_NAME = "feedback@mail.example";
	final private String EMAIL_PASSW = "YOUR_EMAIL_PASSWORD";
	
	public void setResultListener(OnEmailResultListener listener) {
		resultListener = listener;
	}
	public void run(){
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();   
        mailInfo.setMailServerHost("smtp.exmail.qq.com");   
        mailInfo.setMailServerPort("25");   
        mailInfo.setMailServerOfSetting(context);
        mailInfo.setValidate(true);   
        mailInfo.setUserName(EMAIL_NAME);
        mailInfo.setPassword(EMAIL_PASSW);	//您的邮箱密码   
        mailInfo.setFromAddress(EMAIL_NAME); 
        mailInfo.setToAddress(EMAIL_NAME);   
        mailInfo.setSubject(subject);   
        mailInfo.setContent(content);   
         //这个类主要来发送邮件   
        boolean bRet = MultiMailsender.sendMailtoMultiReceiver(mailInfo);
        // A listener is optional; without one, the result is dropped.
        if (resultListener != null) {
        	resultListener.onResult(bRet);
        }
	}
}
