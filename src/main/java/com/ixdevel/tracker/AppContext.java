/*
 * Application-wide state created once per process: onCreate starts the crash handler, JPush and
 * the Baidu map SDK, opens the "AppContext" preferences and the DbManger, and records the app
 * version and whether Google Play services are usable. Activities register in a shared list so
 * finishActivity can close them all and kill the process. The typed get/set pairs wrap the
 * preferences, and the config and login methods pass straight to m_db, with m_cfg caching the last
 * config read or written.
 */
package com.ixdevel.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.obnotix.CrashHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalneren.DbManger;
import com.util.CmdEntity;
import com.util.appcfg;
import com.util.loginUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class AppContext extends Application {
	
	/**
	 * Filled by addActivity and emptied by removeActivity; isExit and finishActivity walk it.
	 */
	private ArrayList<Activity> list = new ArrayList<Activity>();//管理activity，便于结束
	private ArrayList<CmdEntity> listCmd = new ArrayList<CmdEntity>();//集合中存储的是CmdEntity

	/**
	 * Stays empty if the package info lookup in onCreate fails; otherwise "V" plus the
	 * versionName.
	 */
	public String m_szVersion = "";
	public boolean m_isGmsAct = false;//默认系统不支持谷歌地图
	public DbManger m_db = null;	//数据库管理
	public appcfg m_cfg = null;	//用户配置

	/**
	 * Setting that points the hosts the code names at another server (a base URL such as
	 * "http://127.0.0.1:8080"); when absent, the code's own hosts stand.
	 */
	public static final String SPKEY_SVR_HOST = "svrHost";
	/**
	 * Setting that points the feedback and crash mails at another SMTP server ("host:port", such as
	 * "127.0.0.1:3025"); when absent, the code's own host and port stand.
	 */
	public static final String SPKEY_SMTP_HOST = "smtpHost";

	/**
	 * Null until onCreate runs, so the Val4Key accessors must not be called before it.
	 */
	private SharedPreferences m_sharedata = null;
	private final String TAG = "AppContext";
	
    @Override  
    	public void onCreate() {  
	        super.onCreate();  
            CrashHandler crashHandler = CrashHandler.getInstance();  
            crashHandler.init(this);

			// 关闭 JPush 调试日志
			JPushInterface.setDebugMode(false);
			// 初始化 JPush
			JPushInterface.init(getApplicationContext());
 
			 SDKInitializer.initialize(getApplicationContext());
			 
			 // Mode 0 keeps the file private to this app; every get/set helper below reads and
			 // writes this one file.
			 m_sharedata = getSharedPreferences("AppContext", 0);
			 
            try {
				m_szVersion = "V"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch(PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
            
            m_db = new DbManger(this);
            
		    //判断是否支持谷歌地图  
		    m_isGmsAct = ( ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) );
	} 
    
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before onCreate, so classes in secondary dex files can load during
		// startup.
		MultiDex.install(this);
	}

	//下面的4个函数是程序管理Activity所使用
	public void removeActivity(Activity a){
		list.remove(a);
	}
	
	public void addActivity(Activity a){
		list.add(a);
	}
	
	public void finishActivity(){
		for (int i = 0; i < list.size(); i++) {
			Activity activity = list.get(i);
			if (activity != null){
				activity.finish();
				i--;
				activity.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			}
		}
		//关闭后，完全退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * True as soon as any tracked activity is an AppMain; false for an empty list.
	 */
	public boolean isExit(){
		boolean ret = false;
		for(Activity a : list){
			if(a instanceof AppMain){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public boolean getBoolVal4Key(String szkey, boolean devVal){
		return m_sharedata.getBoolean(szkey, devVal);
	}
	
	public void setBoolVal4Key(String szkey, boolean bVal){
		SharedPreferences.Editor data = m_sharedata.edit();
		data.putBoolean(szkey, bVal);
		// commit writes synchronously before returning, so a read right after sees the new value;
		// the other setters behave the same.
		data.commit();
	}
	
	public void setStringVal4Key(final String szKey, final String sVal){
		SharedPreferences.Editor data = m_sharedata.edit();
		data.putString(szKey, sVal);
		data.commit();
	}
	
	public String getStringVal4Key(final String szKey, final String devVal){
		return m_sharedata.getString(szKey, devVal);
	}

	public void setIntVal4Key(final String szKey, final int sVal){
		SharedPreferences.Editor data = m_sharedata.edit();
		data.putInt(szKey, sVal);
		data.commit();
	}
	
	public int getIntVal4Key(final String szKey, final int devVal){
		return m_sharedata.getInt(szKey, devVal);
	}
	
	/**
	 * 从数据库读取用户配置,读取成功appcfg不为空
	 */
	public appcfg readUsrCfg(final String usr){
		Log.i("AppContext", usr); 
		// This local shadows the field: if queryCfg throws, null is returned and the cached field
		// keeps its earlier value; if queryCfg returns null, the cache is cleared.
		appcfg m_cfg = null;
    	try{
    		m_cfg = m_db.queryCfg(usr);
    		this.m_cfg = m_cfg;
    	}catch(Exception e){
    		Log.i("AppContext", "readUsrCfg(Exception) -> "+e.getMessage());
    	}
    	return m_cfg;
	}
	
	/**
	 * 往数据库写入用户配置
	 */
	public void writeUsrCfg(){
		// Nothing to store until readUsrCfg or writeUsrCfg(appcfg) has set the cache.
		if(null == m_cfg){
			return;
		}	
    	try{
    		m_db.addCfg(m_cfg);
    	}catch(SQLException e){
    		Log.i("AppContext", "writeUsrCfg(SQLException) -> "+e.getMessage());
    	}catch(Exception e){
    		Log.i("AppContext", "writeUsrCfg(Exception) -> "+e.getMessage());
    	}
	}
	
	public void writeUsrCfg(appcfg cfg){
		if(null == cfg){
			return;
		}	
    	try{
    		m_db.addCfg(cfg);
    		// The cache is replaced only after addCfg returns without throwing.
    		this.m_cfg = cfg;
    	}catch(SQLException e){
    		Log.i("AppContext", "writeUsrCfg(SQLException) -> "+e.getMessage());
    	}catch(Exception e){
    		Log.i("AppContext", "writeUsrCfg(Exception) -> "+e.getMessage());
    	}
	}
	
	/**
	 * 读取上一次登录
	 */
	public loginUtil readLastLoginUtil(){
		// Looks up by the stored "demoAccount" value, falling back to the built-in default when
		// none is saved.
		loginUtil lU = m_db.queryLastLogin(getStringVal4Key("demoAccount", "demo@demo.com"));
		return lU;
	}
	
	/**
	 * 读取文件
	 */
	public String readFileTxt(final String action){
		 Locale locale = getResources().getConfiguration().locale;  
		 String language = locale.getLanguage();
		 
		 String fileName = action+".en.json";
		 // Example: action "help" under a Chinese locale reads "help.cn.json" from app-private
		 // storage; any other language reads "help.en.json".
		 if(language.endsWith("zh")){
			 fileName = action+".cn.json";
		 }
		 
		 String txt = "";
		 
		 try{
			 FileInputStream fin = openFileInput(fileName);
			 int length = fin.available();
			 
			 // The buffer is sized from available() and filled with one read.
			 byte [] buffer = new byte[length];
			 fin.read(buffer);
			 
			 txt = EncodingUtils.getString(buffer, "UTF-8"); 
			 fin.close();
		 }catch(Exception e){
			 Log.e(TAG, "readFileTxt(" + fileName + ") -> " + e.getMessage(), e);
		 }			
			// On any failure, a missing file included, the error is logged and an empty string is
			// returned.
			return txt;
	}
	
	public ArrayList<CmdEntity> getListCmd() {
		return listCmd;
	}

	/**
	 * Both getters hand out the live lists, so callers' changes affect the shared state.
	 */
	public ArrayList<Activity> getList() {
		return list;
	}

	public void writeLoginUtil(loginUtil lU){
		m_db.addLogin(lU);
	}
	
	public void updateLoginUtil(loginUtil lU){
		m_db.updateLogin(lU);
	}

	public void clearLoginUtil(){
		m_db.clearLogin();
	}
	
}
