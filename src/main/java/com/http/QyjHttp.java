/*
 * Sends form-encoded POST requests to the server through one static HttpClient and keeps the last
 * accepted reply on each instance. Each query method puts its arguments into a HashMap, calls
 * QyjPostByHttp1 with a URL taken from SvrRequestParams, and stores the reply in hdRet and returns
 * true only when the reply is non-empty. GetQueryString then hands that text back. QyjPostByHttp1
 * returns the body only for status 200, and it logs and swallows every failure, returning null.
 * QyjLogin instead parses the reply as JSON and returns its bLogin flag.
 */
package com.http;

import com.evraRex.SvrRequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QyjHttp
{
	public static final String tag = "QYJ_HttpClient";	
	// One client for every thread that posts, so its connections come from a thread-safe pool.
	public static HttpClient hc = new DefaultHttpClient(new ThreadSafeClientConnManager());
	
	public static final String hBaseUrl = SvrRequestParams.SVR_BASE_URL;
	private static final String CHARSET = "UTF-8";
	/**
	 * Text of the most recent reply a query method accepted; a failed call leaves it unchanged, so
	 * it can still hold an earlier call's reply.
	 */
	public String hdRet = null;
	
	/**
	 * Sends every map entry as a form field with fresh per-request parameters. It returns the
	 * response body only when the status is 200 and an entity is present, and null in every other
	 * case. No exception escapes the try block, so callers see a failure only as null.
	 */
	public static String QyjPostByHttp1(String hPostUrl, Map<String, String> hPostMap){
		String hs=null;
		
		List<NameValuePair> lPara = new ArrayList<NameValuePair>();
		
        // This loop runs before the try, so a null map throws NullPointerException out to the
        // caller. HashMap key order is unspecified, so the order of fields in the body can vary.
        for(String mKey : hPostMap.keySet()){//普通属性对应值需要以post提交
            lPara.add(new BasicNameValuePair(mKey, hPostMap.get(mKey)));
        }
        
        HttpParams hPara = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(hPara, CHARSET);//设置http编码
        // With expect-continue on, the client sends the headers first and waits for the server's
        // 100 Continue before sending the body.
        HttpProtocolParams.setUseExpectContinue(hPara, true);
        HttpClientParams.setRedirecting(hPara, true);//设置是否需要重定向
		
		// A request can wait up to 10 s for a pooled connection, then up to 60 s to connect and 60
		// s between reads before it fails.
		ConnManagerParams.setTimeout(hPara, 10 * 1000);//指定从连接池获取连接的timeout
		HttpConnectionParams.setConnectionTimeout(hPara, 60 * 1000);//指定连接到服务器的超时时间
		HttpConnectionParams.setSoTimeout(hPara, 60 * 1000);//指定服务器的响应超时时间
		
		try {
			HttpPost hp = new HttpPost(hPostUrl);//应用post方式
			// These params are attached to the request, so they take precedence over the shared
			// client's defaults for this post only.
			hp.setParams(hPara);
			
	        // 设置请求体，对应post body
	        UrlEncodedFormEntity ue = new UrlEncodedFormEntity(lPara, CHARSET);
			hp.setEntity(ue);//将请求体实体设置入httppost
			
	        HttpResponse hr = hc.execute(hp); 
	        // Any status other than 200, including other 2xx codes, ends with a null result.
	        if(hr.getStatusLine().getStatusCode()==200)
	        {  
	            HttpEntity he = hr.getEntity();//得到response body
	            if(he != null){
	            	hs = EntityUtils.toString(he);
	            }
	        }
	        else
	        {
	            // A reply left unread would keep its connection out of the pool.
	            EntityUtils.consume(hr.getEntity());
	        }
	        
		}  catch(ClientProtocolException e){ 
            QyjUtils.logPrintMessage(tag,"errorA:"+e.getMessage());     
		}  catch(ConnectionPoolTimeoutException e){ 
            // ConnectionPoolTimeoutException is a subclass of ConnectTimeoutException, so its
            // handler must come first or the later catch would make it unreachable and the class
            // would not compile. All three of these specific handlers must also precede
            // IOException.
            QyjUtils.logPrintMessage(tag,"errorB:"+e.getMessage());     
        }  catch(ConnectTimeoutException e){ 
            QyjUtils.logPrintMessage(tag,"errorC:"+e.getMessage());     
		} catch(RuntimeException e) { 
			// Unchecked failures from execute or the entity code get their own log prefix,
			// separate from I/O errors.
			QyjUtils.logPrintMessage(tag,"error1:"+e.getMessage());		
		} catch(IOException e){
			QyjUtils.logPrintMessage(tag,"error2:"+e.getMessage());
		} catch(Exception e){
			QyjUtils.logPrintMessage(tag,"error3:"+e.getMessage());
	    }
		return hs;
	}
	
	public static String QyjPostByHttp2(String hPostUrl, Map<String, String> hPostMap){
		String hs=null;
		return hs;
	}
	public static String QyjPostByHttp3(String hPostUrl, Map<String, String> hPostMap){
		String hs=null;
		return hs;
	}
	public static String QyjPostByHttp4(String hPostUrl, Map<String, String> hPostMap){
		String hs=null;
		return hs;
	}
	public static String QyjPostByHttp5(){
		String hs=null;
		return hs;
	}
	public static String QyjPostByHttp6(){
		String hs=null;
		return hs;
	}
	public static String QyjPostByHttpA(){
		String hs=null;
		return hs;
	}
	public static String QyjPostByHttpB(){
		String hs=null;
		return hs;
	}
	
	
	
	public boolean SetHttpPara(){
		boolean hb=false;
		return hb;
	}
	public boolean SetHttpMode(){
		boolean hb=false;
		return hb;
	}
	public boolean SetHttpRead(){
		boolean hb=false;
		return hb;
	}
	
	public void closeConn(){
		// hc is static, so this shuts down the connection pool for every QyjHttp instance. Any
		// later post then fails inside QyjPostByHttp1 and returns null.
		hc.getConnectionManager().shutdown();
	}
	public boolean newConn(){
		boolean hb=false;
		return hb;
	}
	public boolean isConnected(){
		boolean hb=false;
		return hb;
	}
	public short connStatus(){
		short hs=0;
		return hs;
	}
	
	
	public boolean manConnPool(){
		boolean hb=false;
		return hb;
	}
	public boolean setCookies(){
		boolean hb=false;
		return hb;
	}
	public String getCookies(){
		String hs=null;
		return hs;
	}
	
	
	
	//-----------------------------------------
	
	// 获取所有客户端的设备列表GPS
	public boolean QyjQueryGps(String uname){
		// This shape repeats in the query methods below: the method returns true only when a
		// non-null, non-empty reply arrives, and that reply is then kept in hdRet.
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("uid", uname);
		
		try {
            String ls = QyjPostByHttp1(SvrRequestParams.URL_GET_ALL_DEV_PHP, hpMap);
            if(ls!=null && !ls.equals("")){
            	hdRet = ls;
            	result=true;
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjQueryGps:" + e.getMessage());
		}
		return result;
	}
	
	// 查询指定设备轨迹
	public boolean QyjQueryTrack(String udev){
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("", udev);
		try {
            String ls = QyjPostByHttp1(SvrRequestParams.URL_QUERY_TRACK_PHP, hpMap);
            if(ls!=null && !ls.equals("")){
            	hdRet = ls;
            	result=true;
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjQueryTrack:" + e.getMessage());
		}
		return result;
	}
	
	// 查询指定设备轨迹回放数据
	public boolean QyjQueryPBack(String udev, String timego, String timeto, String mpt, String ofs){
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("udev", udev);
		hpMap.put("timego", timego);
		hpMap.put("timeto", timeto);
		hpMap.put("", mpt);
		hpMap.put("", ofs);
		
		// Unlike the Gps and Track queries, this URL is built from hBaseUrl plus a fixed script
		// name.
		String hpUrl = hBaseUrl+"queryPBack.php";
		try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if(ls!=null && !ls.equals("")){
            	hdRet = ls;
            	result=true;
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjQueryPBack:" + e.getMessage());
		}
		return result;
	}	
	
	// 获取查询返回的完整数据
	public String GetQueryString(){
		// Returns null until a query on this instance has succeeded.
		return hdRet;
	}

	//-----------------------------------------
	
	// 登录
	public boolean QyjLogin(String uname, String pword){		
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("uname", uname);
		hpMap.put("pword", pword);
		
		String hpUrl = hBaseUrl+"qlogin.php";
		try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            // The raw reply is logged before any check, so a null reply is logged as "null".
            QyjUtils.logPrintMessage(tag,""+ls);
            // Only null is rejected here. An empty or non-JSON reply makes JSONObject throw, and
            // the catch turns that into false. hdRet is set before parsing, so it keeps the raw
            // reply even when login fails. For example, {"bLogin":true} returns true, while a
            // reply without bLogin makes getBoolean throw and the method returns false.
            if(ls!=null){
                 	hdRet = ls;
                 	JSONObject hrJson = new JSONObject(ls);
                 	QyjUtils.logPrintMessage(tag, "hrJson="+hrJson);
                 	result = hrJson.getBoolean("bLogin");
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjLogin:" + e.getMessage());
		}

		return result;
	}
	
	// 查询用户信息
	public boolean QyjQueryUser(String uname){
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("uid", uname);
		
		String hpUrl = hBaseUrl+"";
		try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if(ls!=null && !ls.equals("")){
            	hdRet = ls;
            	result=true;
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjQueryUser:" + e.getMessage());
		}
		return result;
	}
	
	// 查询设备报警信息
	public boolean QyjQueryAlarm(String uname){
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("uid", uname);
		
		String hpUrl = hBaseUrl+"";
		try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if(ls!=null && !ls.equals("")){
            	hdRet = ls;
            	result=true;
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjQueryAlarm:" + e.getMessage());
		}
		return result;
	}
	
	// 查询报警防区数据
	public boolean QyjQueryZone(String udev){
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("did", udev);
		
		String hpUrl = hBaseUrl+"qaGetDevZone.php";
		try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if(ls!=null && !ls.equals("")){
            	hdRet = ls;
            	result=true;
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjQueryZone:" + e.getMessage());
		}
		return result;
	}
	
	// 设备命令
	public boolean QyjDevCmd(String uname, String udev, String dtp, String para, String order){
		boolean result = false;
		Map<String, String> hpMap = new HashMap<String, String>();
		hpMap.put("uid", uname);
		hpMap.put("did", udev);
		hpMap.put("", dtp);
		hpMap.put("", para);
		hpMap.put("", order);
		
		// This URL comes straight from SvrRequestParams, and every argument is logged before the
		// post is made.
		String hpUrl = SvrRequestParams.URL_SEND_CMD_PHP;
		QyjUtils.logPrintMessage(tag, "QyjDevCmd("+uname+", " +udev +", "+dtp+", "+para+", "+order+")");
		try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if(ls!=null && !ls.equals("")){
            	hdRet = ls;
            	result=true;
            }
    	}catch (Exception e) {
			QyjUtils.logPrintMessage(tag, "QyjDevCmd:" + e.getMessage());
		}
		return result;
	}
	
}
