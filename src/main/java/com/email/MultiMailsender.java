package com.email;

import java.util.Date;
import java.util.Properties;

import android.content.Context;

import com.ixdevel.tracker.AppContext;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends an HTML mail over SMTP with JavaMail. Blocking: call it on a worker thread. Each send
 * returns false on any failure (bad address, no connection, refused login...).
 */
public class MultiMailsender {

	/**
	 * To: the toAddress (one address or a comma-separated list).
	 */
	public static boolean sendMailtoMultiReceiver(MultiMailSenderInfo mailInfo) {
		return send(mailInfo, false);
	}

	/**
	 * To: the toAddress, Cc: every address set with setCcs.
	 */
	public static boolean sendMailtoMultiCC(MultiMailSenderInfo mailInfo) {
		return send(mailInfo, true);
	}

	private static boolean send(MultiMailSenderInfo mailInfo, boolean bWithCc) {
		try {
			MyAuthenticator authenticator = null;
			if (mailInfo.validate) {
				authenticator = new MyAuthenticator(mailInfo.userName, mailInfo.password);
			}
			Session session = Session.getInstance(mailInfo.getProperties(), authenticator);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mailInfo.fromAddress));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailInfo.toAddress));
			if (bWithCc && null != mailInfo.ccs && mailInfo.ccs.length > 0) {
				Address[] cc = new Address[mailInfo.ccs.length];
				for (int i = 0; i < mailInfo.ccs.length; i++) {
					cc[i] = new InternetAddress(mailInfo.ccs[i]);
				}
				msg.setRecipients(Message.RecipientType.CC, cc);
			}
			msg.setSubject(mailInfo.subject, "UTF-8");
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();
			MimeBodyPart html = new MimeBodyPart();
			html.setContent(mailInfo.content, "text/html; charset=utf-8");
			mp.addBodyPart(html);
			msg.setContent(mp);

			Transport.send(msg);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * What to send and how: SMTP server and port, whether to log in (validate) and with what,
	 * sender, receivers, subject and HTML content.
	 */
	public static class MultiMailSenderInfo {
		private String mailServerHost;
		private String mailServerPort = "25";
		private boolean validate = false;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String[] ccs;
		private String subject = "";
		private String content = "";

		public MultiMailSenderInfo() {
		}

		Properties getProperties() {
			Properties p = new Properties();
			p.put("mail.transport.protocol", "smtp");
			p.put("mail.smtp.host", mailServerHost);
			p.put("mail.smtp.port", mailServerPort);
			p.put("mail.smtp.auth", validate ? "true" : "false");
			return p;
		}

		/** The SMTP setting of the app (AppContext.SPKEY_SMTP_HOST), when it holds "host:port", replaces the host and port set before. */
		public void setMailServerOfSetting(Context context) {
			String szServer = ((AppContext) context.getApplicationContext()).getStringVal4Key(AppContext.SPKEY_SMTP_HOST, null);
			if (null != szServer && szServer.lastIndexOf(':') >= 0) {
				mailServerHost = szServer.substring(0, szServer.lastIndexOf(':'));
				mailServerPort = szServer.substring(szServer.lastIndexOf(':') + 1);
			}
		}

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCcs(String[] ccs) {
			this.ccs = ccs;
		}
	}
}
