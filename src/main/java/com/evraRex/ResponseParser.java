/*
 * Parses a JSON response string once, inside the constructor, and keeps the optional integer "err"
 * and the string fields "msg" and "host" for the accessors. If the text is not valid JSON, the
 * exception is printed and the defaults stay: err -1, empty msg and null host.
 */
package com.evraRex;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser
{
	/**
	 * 响应报文常量
	 */	
	public static final String RSP_KEY_ERR = "err";
	public static final String RSP_KEY_MSG = "msg";
	public static final String RSP_KEY_HOST = "host";

	private int m_iErr = -1;				// 未解析到时为 -1
	private String m_szMsg = "";			// 返回消息
	private String m_szResponse = null;			// 待解析的响应报文
	private String m_host = null;
	
	/**
	 * constructor
	 */
	public ResponseParser(String szResponse)
	{
		m_szResponse = szResponse;
		parser();
	}
	
	 public int err()
	 {
		 return m_iErr;
	 }
	 
	 public String msg()
	 {
		 return m_szMsg;
	 }
	 
	 public String host()
	 {
		 return m_host;
	 }
	 
	 @Override
	 public String toString()
	 {
		 return "{err: " + m_iErr + ", msg: " + m_szMsg + "}";
	 }
	
	private void parser()
	{
		try
		{
			JSONObject obj = new JSONObject(m_szResponse);
			
			if(obj.has(RSP_KEY_ERR))
			{
				// getInt throws if "err" holds something that is not a number; the catch then also
				// skips "msg" and "host", so they keep their defaults.
				m_iErr = obj.getInt(RSP_KEY_ERR);
			}
			
			if(obj.has(RSP_KEY_MSG))
			{
				m_szMsg = obj.getString(RSP_KEY_MSG);
			}
			
			if(obj.has(RSP_KEY_HOST))
			{
				m_host = obj.getString(RSP_KEY_HOST);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

}
