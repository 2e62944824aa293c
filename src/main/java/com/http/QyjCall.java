/*
 * Starts server requests without blocking the caller. Each qc method builds a new Message whose
 * what code names the request, packs its string arguments into a Bundle with
 * QyjUtils.getStringAsABundle, and passes the Message to httpThread. httpThread starts a thread
 * running QyjHttpThread with that Message and the Handler given to the constructor, which receives
 * the results. A RuntimeException thrown while building or starting is caught and dropped, so a
 * failed request gives the caller no signal.
 */
package com.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class QyjCall extends QyjCBExecute {
	
	// 调试用
	public static final String tag="QYJ_MainThreadCalled";

	// 用以接受http请求的返回结果，并传回给主线程主函数
	private Handler vThreadHandler = null;

	// httpThread 请求子线程
	private Thread vHttpThread = null;

	// 该对象用以组包子线程消息
	private Message vMakeMsg = null;

	/**
	 * Every QyjHttpThread this object starts receives this same handler.
	 */
	public QyjCall(Handler handler) {
		vThreadHandler = handler;
	}

	// 登录
	public void qcLogin(String nm, String pw) {
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			// Each qc method uses its own code: qcLogin 256, qcQueryGps 257, qcQueryTrack 258,
			// qcQueryPBack 259, qcDevGetPids 261, qcQueryUser 262, qcQueryAlarm 263, qcQueryZone
			// 264 and qcDevSetZone 265.
			vMakeMsg.what = 256;
			
			// The two-argument call starts a Bundle; each three-argument call is given the current
			// one, and b is reassigned to its result before setData.
			Bundle b = QyjUtils.getStringAsABundle("name", nm);
			b = QyjUtils.getStringAsABundle(b, "word", pw);
			vMakeMsg.setData(b);
			
			// Because every call makes a new Message, each started thread keeps its own object
			// even after the next call overwrites vMakeMsg.
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}
	}

	// 获取所有客户端的设备列表GPS
	public void qcQueryGps(String nm, String mt) {
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			vMakeMsg.what = 257;

			Bundle b = QyjUtils.getStringAsABundle("name", nm);
			b = QyjUtils.getStringAsABundle(b, "", mt);
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}
	}
	
	// 查询指定设备轨迹
	public void qcQueryTrack(String dv){
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			vMakeMsg.what = 258;

			Bundle b = QyjUtils.getStringAsABundle("", dv);			
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}
	}
	
	// 查询指定设备轨迹回放数据
	public void qcQueryPBack(String dv, String tg, String tt, String mt, String ofs){
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			vMakeMsg.what = 259;

			Bundle b = QyjUtils.getStringAsABundle("dev", dv);	
			b = QyjUtils.getStringAsABundle(b, "", tg);	
			b = QyjUtils.getStringAsABundle(b, "", tt);	
			b = QyjUtils.getStringAsABundle(b, "", mt);	
			b = QyjUtils.getStringAsABundle(b, "", ofs);	
			
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}		
	}
	
	// 查询用户信息
	public void qcQueryUser(String nm){
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			vMakeMsg.what = 262;
			Bundle b = QyjUtils.getStringAsABundle("name", nm);
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}
	}
	
	// 查询设备报警信息
	public void qcQueryAlarm(String nm){
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			vMakeMsg.what = 263;
			Bundle b = QyjUtils.getStringAsABundle("name", nm);
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}
	}
	
	// 查询报警防区数据
	public void qcQueryZone(String dv){
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			vMakeMsg.what = 264;
			Bundle b = QyjUtils.getStringAsABundle("dev", dv);
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}		
	}
	
	// 设置设备防区数据
	public void qcDevSetZone(String nm, String dv, String tp, String pa){
		try {
			vMakeMsg = new Message();
			vMakeMsg.what = 265;

			Bundle b = QyjUtils.getStringAsABundle("name", nm);
			//设备码
			b = QyjUtils.getStringAsABundle(b, "dev", dv);
			//参数类型
			b = QyjUtils.getStringAsABundle(b, "", tp);
			//参数内容
			b = QyjUtils.getStringAsABundle(b, "", pa);
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}		
	}
	
	// 获取设备的防区数据
	public void qcDevGetPids(String nm, String dv, String tp){
		try {
			// 申请消息实体，设置消息码，设置包体，发送消息
			vMakeMsg = new Message();
			vMakeMsg.what = 261;

			Bundle b = QyjUtils.getStringAsABundle("name", nm);
			//设备码
			b = QyjUtils.getStringAsABundle(b, "dev", dv);
			//参数类型
			b = QyjUtils.getStringAsABundle(b, "", tp);
			vMakeMsg.setData(b);
			
			this.httpThread(vMakeMsg);
		} catch (RuntimeException e) {
		}
	}
	
	// 请求子线程
	private void httpThread(Message m){
		try {
			// A new Thread is made for each request, so several requests can be in flight at once.
			vHttpThread = new Thread(new QyjHttpThread(vThreadHandler, m));
			vHttpThread.start();//查询线程状态
			// The state is read right after start(). Only a thread that has already finished is
			// replaced, and the replacement runs the same Message a second time. A thread that has
			// not terminated only produces a log line.
			if (vHttpThread.getState() == Thread.State.TERMINATED) {
				// 开启一条新线程
				QyjUtils.logPrintMessage(tag, "thread is likely dead. starting now");
				vHttpThread = new Thread(new QyjHttpThread(vThreadHandler, m));
				vHttpThread.start();
			} else {
				QyjUtils.logPrintMessage(tag, "thread is new or alive, but not terminated");
				// 线程为初始态和活动态
			}

		} catch (RuntimeException e) {
		}
	}

}
