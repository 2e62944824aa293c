/*
 * Runs one blocking HTTP request off the main thread and posts the outcome back through a Handler.
 * run reads the request code from the passed Message's what and its parameters from that Message's
 * Bundle, then makes a single call on a new QyjHttp instance. The reply keeps the same what, sets
 * arg1 to 513 when the call returned true and 512 otherwise, sets arg2 to 0, and puts the query
 * text in obj (null for login). Unknown codes, and RuntimeExceptions thrown while handling a
 * request, end the run with no reply.
 */
package com.http;

import android.os.Handler;
import android.os.Message;

/*
 * http子线程定义
 */
public class QyjHttpThread implements Runnable
{
	/*tag*/
	public static final String tag = "QYJ_ChildThreadRunnable";
	/*与主线程通讯所需成员*/
	private Handler mainThreadHandler = null;//用于向主线程发消息
	
	/*向子线程传递的参数*/
	private Message msgPassByPara = null;
	
	/**
	 * The handler decides which thread receives the replies, and the message's Bundle must hold
	 * the keys that its request code reads.
	 */
	public QyjHttpThread(Handler hdlMain, Message msgByPara)
	{
		mainThreadHandler = hdlMain;
		msgPassByPara = msgByPara;
	}
	
	@Override
	public void run()
	{
		QyjUtils.logPrintMessage(tag, "http thread runnable's run");
		try
		{
			// Each case builds its own QyjHttp, so no QyjHttp instance is shared between cases or
			// between runs.
			switch(msgPassByPara.what)
			{
				//登陆
				case 256:
				{
					/*step 1:获取数据*/
					String nm = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "name");
					String pw = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "word");
					
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjLogin(nm, pw);
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					// Login returns only the 513/512 status in arg1, with no text in obj.
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, null);

					break;
				}
				//单位gps查询
				case 257:
				{
					/*step 1:获取数据*/
					String nm = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "name");
					QyjUtils.getStringFromABundle(msgPassByPara.getData(), "mpt");
					
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjQueryGps(nm);
					// The query text is read whatever isOk is, so the receiver should check arg1
					// before it uses obj.
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);					

					break;
				}
				//设备轨迹查询
				case 258:
				{
					/*step 1:获取数据*/
					String dv = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "dl");				
					
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjQueryTrack(dv);
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);					

					break;
				}
				//单设备轨迹查询回放
				case 259:
				{
					/*step 1:获取数据*/
					String dv = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "dev");
					String tg = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "tgo");
					String tt = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "tto");
					String mt = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "mpt");
					String ofs = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "ofs");
					
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					// The Bundle keys dev, tgo, tto, mpt and ofs are passed to the playback query
					// in that order.
					boolean isOk = eeHttp.QyjQueryPBack(dv, tg, tt, mt, ofs);
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);					

					break;
				}
				//设备控制
				case 261:
				{
					/*step 1:获取数据*/
					String nm = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "name");
					String dv = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "dev");
					String tp = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "dtp");
					// The device-control command payload is fixed here, and the caller supplies
					// only name, dev and dtp.
					String pa = "OBD,11,020304050a0b0c0d0f10111c1f2142464D5C5E88898A8B";//OBD参数上报
					// Device control sends "2" in this argument, while the fence setting below
					// sends "1".
					String od = "2"; 
							
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjDevCmd(nm, dv, tp, pa, od);
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);					

					break;
				}
				//用户信息查询
				case 262:
				{
					/*step 1:获取数据*/
					String nm = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "name");
							
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjQueryUser(nm);
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);	

					break;
				}
				//单位报警查询
				case 263:
				{
					/*step 1:获取数据*/
					String nm = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "name");
							
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjQueryAlarm(nm);
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);	

					break;
				}
				//设备围栏查询
				case 264:
				{
					/*step 1:获取数据*/
					String dv = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "dev");
							
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjQueryZone(dv);
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);	

					break;
				}

				//设置设备围栏参数
				case 265:
				{
					/*step 1:获取数据*/
					String nm = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "name");
					String dv = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "dev");
					String tp = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "dtp");
					String pa = "";
					
					// The "par" value is split on a literal "|", which must be escaped because
					// split takes a regex. When the first field is "0", the fence is sent as
					// "FENCE,1". Otherwise fields 3, 2 and 1 are appended in that reverse order,
					// so "1|a|b|c" gives "FENCE,1,OR,c,b,a".
					String[] pars = QyjUtils.getStringFromABundle(msgPassByPara.getData(), "par").split("\\|");
					if("0".equals(pars[0]))
					{
						pa = "FENCE,1";
					}
					else
					{
						// This branch needs at least four fields. With fewer, the index throws and
						// the outer catch ends the run without a reply.
						pa = "FENCE,1,OR," + pars[3] + "," + pars[2] + "," + pars[1];
					}
					
					String od = "1";
							
					/*step 2:业务逻辑*/
					QyjHttp eeHttp = new QyjHttp();
					boolean isOk = eeHttp.QyjDevCmd(nm, dv, tp, pa, od);
					String rs = eeHttp.GetQueryString();
					
					/*step 3:返回主线程*/
					QyjUtils.logPrintMessage(tag, "isOk=" + isOk);
					sendMsgToMain(msgPassByPara.what, ((isOk)?513:512), 0, rs);					

					
					break;
				}
				
				
				// Request codes not listed above send nothing back to the main thread.
				default:break;
			}
		}
        catch(RuntimeException re){}
	}
	
	/*
	 * 发送消息函数
	 */
	private void sendMsgToMain(int vwhat, int varg1, int varg2, String vobj)
	{
		try
		{
			// obtainMessage takes a Message from the pool that is already targeted at this
			// handler, and sendMessage queues it on the handler's thread.
			Message m = mainThreadHandler.obtainMessage();
			m.what = vwhat;
			m.arg1 = varg1;
			m.arg2 = varg2;
			m.obj = vobj;
			mainThreadHandler.sendMessage(m);
		}
		catch(RuntimeException e)
		{
			// Send failures, such as a null handler raising NullPointerException, are logged and
			// not rethrown, so run still returns normally.
			QyjUtils.logPrintMessage(tag, "send msg error:" + e.getMessage());
		}
		catch(Exception e)
		{
			QyjUtils.logPrintMessage(tag, "send msg error:" + e.getMessage());
		}
	}
}
