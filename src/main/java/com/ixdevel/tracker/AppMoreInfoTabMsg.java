package com.ixdevel.tracker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.util.DevFunSet;
import com.util.JsonParser;
import com.util.ObdItem;
import com.util.ObdParser;
import com.util.Tools;
import com.util.timeConversion;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail page for one device: base info, extended info and, when the model supports it, an OBD
 * diagnosis section that re-queries every OBD_HEART_BEAT seconds.
 */
public class AppMoreInfoTabMsg extends AppBaseFragment {

	static final String TAG = "AppMoreInfoTabMsg";

	/* 后台查询到最新 信息时 ,更新 设备list 信息 */
	private BroadcastReceiver mBroadcastReceiverFromAppMain = new BroadcastReceiver() {
		// Registered in onStart and removed in onStop, so updates only arrive while the fragment
		// is started.
		@Override
		public void onReceive( Context ctxt, Intent intent )
		{
			if ( "AppMoreInfoTabMsg".equals( intent.getAction() ) ) {
				
				// Must be assigned before updateMsg, because updateAcc reads m_bundle and not its
				// parameter.
				m_bundle = intent.getExtras(); /* 收到新信息 或 下拉刷新 */
				
				Log.i( TAG,"onReceive = " + m_bundle.getString("devTime") );
				updateMsg( m_bundle );
			}
		}
	};

	/**
	 * The arguments are set through setArguments, so getArguments returns them again in
	 * parserBundle.
	 */
	public static AppMoreInfoTabMsg newInstance(Bundle args) {
		Log.i( TAG,"newInstance(" + args + ")->Entry");
		
		AppMoreInfoTabMsg f = null;
		f = new AppMoreInfoTabMsg();
		f.setArguments(args);
		
		Log.i( TAG,"newInstance()->Exit");
		return f;
	}

	@Override
	public void onDestroy()
	{
		/*	取消 未完成 的 http请求	*/
		if ( null != m_httpRequest ) {
			// Any request still in flight is dropped so m_rspHdlr gets no callback after the views
			// are gone.
			m_httpRequest.cancelRequests();
		}
		
		/*	释放 百度地图逆地址编码 的 GeoCoder 对象	*/
		if ( null != m_baiduGeoCoder ) {
			m_baiduGeoCoder.destroy();
			// procOnHttpFinish checks this field for null, so clearing it makes late responses a
			// no-op.
			m_baiduGeoCoder = null;
		}
		
		// 停止所有的 定时器
		stopTimer();

		super.onDestroy();

		Log.i( TAG,"onDestroy()");
		return;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The action string must match the one checked in onReceive.
		IntentFilter myIntentFilter = new IntentFilter( "AppMoreInfoTabMsg" );
		m_actParent.setBroadReceiver( mBroadcastReceiverFromAppMain, myIntentFilter );

		Log.i( TAG,"onStart()");
		return;
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if( null != m_actParent ) {
			m_actParent.removeBroadReceiver( mBroadcastReceiverFromAppMain );
		}

		Log.i( TAG,"onStop()");
		return;
	}

	/**
	  * 	Fragment 对象 创建时，系统回调该函数
	  *
	  */
	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState )
	{
		Log.i( TAG,"onCreateView()->Entry");
		
		View onCreateView = null; /* Fragment 的 视图指针 */
		
		// With no container, nothing is set up: no parent, GeoCoder, http object or views.
		if ( null == container ) { /* 上级 容器不存在 */
			onCreateView = null;
		}else {
			/* 加载 Fragment 的 视图资源 */
			onCreateView = inflater.inflate( R.layout.app_more_info_tab_msg, container, false );
			
			/*	获取所属 Activity 指针 */
			m_actParent = (AppMoreInfoTab)getActivity();
			if ( null == m_actParent ) { /*	所属 Activity 为空 */
				throw new IllegalStateException( "Parent's Activity null in [AppMoreInfoTabMsg]" );
			}
			
			/*	创建百度地图逆地址编码的 GeoCoder 对象	*/
			if ( null == m_baiduGeoCoder ) {
				m_baiduGeoCoder = GeoCoder.newInstance();
			}
			// The GeoCoder and the http object below must exist before initWidget, because laying
			// out the base section can start a reverse geocode or an OBD query straight away.
			m_baiduGeoCoder.setOnGetGeoCodeResultListener( m_OnBaiduGeoCoder );
			
			/* 获取一个 http 请求对象 */
			m_httpRequest = new SvrRequestParams( m_actParent );
				
			/* 解析 Fragment 初始化时的 参数包 */
			parserBundle();
			
			/* 初始化 Fragment 布局及控件 */
			initWidget( onCreateView );
			
			Log.i( TAG,"onCreateView()->Exit");
		}

		return onCreateView;
	}
	
	@Override
	public void onActivityCreated( Bundle savedState )
	{
		Log.i( TAG,"onActivityCreated()->Entry");
		
		super.onActivityCreated( savedState );
		
		Log.i( TAG,"onActivityCreated()->Exit");
		return;
	}

	/**
	 * Applies a broadcast bundle. Keys that are missing leave the shown values as they are.
	 */
	private void updateMsg( Bundle bundle ) {
		/* 更新 消息参数到界面视图 */
		if( bundle.getString("devTime") != null ) {
			m_baseTvTimeVal.setText( bundle.getString("devTime") );
		}
		/* 更新电量 */
		if ( View.VISIBLE == m_baseRlBattery.getVisibility() 
				&& null != bundle.getString("devExt") ) {
			// Battery is only refreshed when updateLayoutBase already made the row visible, so the
			// feature and model checks done there still apply.
			m_baseTvBatteryVal.setText( bundle.getString("devExt") + "%" );
		}
		
		/* ACC 状态更新*/
		if ( bundle.containsKey("devAcc") && null != m_extendTvAcc && isAdded()  )
			updateAcc();
		
		// A lookup starts when either coordinate pair is complete. addRessReverseGeocode itself
		// only proceeds when the Baidu pair is present.
		if ( ( null != bundle.getString("devBmapLat") && null != bundle.getString("devBmapLng") ) 
				|| ( null != bundle.getString("devGmapLat") && null != bundle.getString("devGmapLng") ) )
			addRessReverseGeocode( bundle.getString("devBmapLat"), bundle.getString("devBmapLng"), 
					bundle.getString("devGmapLat"), bundle.getString("devGmapLng") );
	}

	// 更新ACC
	private void updateAcc() {
		// "0" means no status and "2" means on. Any other value, including null, shows off.
		String acc = m_bundle.getString("devAcc");
		int acc_descr = R.string.str_app_setting_acc_off;
		if( "0".equals(acc) ) {
			acc_descr = R.string.str_app_setting_acc_no_status;
		}else if( "2".equals(acc) ) {
			acc_descr = R.string.str_app_setting_acc_on;
		}
		m_extendTvAcc.setText( acc_descr );
		return;
	}

	/**
	 * Must run before initWidget, which relies on m_devFunSet and the other fields set here.
	 */
	private void parserBundle()
	{
		/* 获取启动参数包 */
		m_bundle = getArguments();

		initVal();

		return;
	}

	private void initVal()
	{
		// A fragment created without newInstance arguments cannot be shown.
		if ( null == m_bundle ) {
			throw new IllegalStateException( "[AppMoreInfoTabMsg.getArguments()]" );
		}
		// 7 is the default and means launched from the map list. Then the status and address rows
		// are hidden, extended info is not filled and no OBD query is made.
		m_iFrom = m_bundle.getInt("from", 7);
		
		if ( m_bundle.containsKey( "usrId" ) ) {
			m_szUsr = m_bundle.getString("usrId");
		}
		if ( m_bundle.containsKey( "devDid" ) ) {
			m_szDevDid = m_bundle.getString("devDid");
		}else {
			// Missing values get defaults: protocol "4", model id "0", time zone "0".
			m_szDevDid = getString( R.string.str_monitor_details_txt_value );
		}
			
		if ( m_bundle.containsKey( "devImei" ) ) {
			m_szDevImei = m_bundle.getString("devImei");
		}
		
		// 该设备的协议类型
		if( m_bundle.containsKey("devProtocol") )
			m_szDevProtocol = m_bundle.getString("devProtocol");
		else
			m_szDevProtocol = "4";
		
		if ( m_bundle.containsKey( "modelId" ) ) {
			m_szModelId = m_bundle.getString("modelId");
		}else {
			m_szModelId = "0";
		}
		if ( m_bundle.containsKey( "modelName" ) ) {
			m_szModelName = m_bundle.getString("modelName");
		}
		if( m_bundle.containsKey( "modelFun" ) ){
			m_szModelFun = m_bundle.getString("modelFun");
			try {
				// If the JSON is bad, m_devFunSet stays null, which hides the ACC, battery and
				// diagnosis sections.
				m_devFunSet = new DevFunSet( JSON.parseObject( m_szModelFun ) );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if( m_bundle.containsKey( "modelFun" ) ){
			m_szModelFun = m_bundle.getString("modelFun");
			try {
				m_devFunSet = new DevFunSet( JSON.parseObject( m_szModelFun ) );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if ( m_bundle.containsKey( "devExt" ) ) {
			battery = m_bundle.getString("devExt");
		}
		if ( m_bundle.containsKey( "timeRegister" ) ) {
			m_sTimeRegister = m_bundle.getString("timeRegister");
		}
		if ( m_bundle.containsKey( "timePay" ) ) {
			m_sTimePay = m_bundle.getString("timePay");
		}
		if ( m_bundle.containsKey( "timeExpired" ) ) {
			m_sTimeExpired = m_bundle.getString("timeExpired");
		}
		if ( m_bundle.containsKey( "timeExpired" ) ) {
			m_sTimeExpired = m_bundle.getString("timeExpired");
		}
		//时区
		if( m_bundle.containsKey("timeZone") )
			m_sTimeZone = m_bundle.getString("timeZone");
		else
			m_sTimeZone = "0";
		
		return;
	}

	private void initWidget( View v )
	{
		m_baseLlDetails = (LinearLayout)v.findViewById( R.id.msg_base_details );
		m_baseIvExpandIcon = (ImageView)v.findViewById( R.id.msg_base_title_expand_icon );
		m_baseTvNameVal = (TextView)v.findViewById( R.id.msg_base_details_name_val );
		m_baseTvImeiVal = (TextView)v.findViewById( R.id.msg_base_details_imei_val );
		m_baseTvTimeVal = (TextView)v.findViewById( R.id.msg_base_details_time_val );
		m_baseTvStatusVal = (TextView)v.findViewById( R.id.msg_base_details_status_val );
		m_baseTvBatteryVal = (TextView)v.findViewById( R.id.msg_base_details_battery_val );
		m_baseTvAddressVal = (TextView)v.findViewById( R.id.msg_base_details_address_val );

		m_baseRlStatus = (RelativeLayout)v.findViewById( R.id.msg_base_details_status_info );
		m_baseRlBattery = (RelativeLayout)v.findViewById( R.id.msg_base_details_battery_info );
		m_baseRlAddress = (RelativeLayout)v.findViewById( R.id.msg_base_details_address_info );

		/* 扩展信息 初始化 */
		m_extendLlDetails = (LinearLayout)v.findViewById( R.id.msg_extend_details );
		m_extendIvExpandIcon = (ImageView)v.findViewById( R.id.msg_extend_title_expand_icon );
		m_extendTvModelVal = (TextView)v.findViewById( R.id.msg_extend_model_val );
		m_extendTvRegVal = (TextView)v.findViewById( R.id.msg_extend_register_time_val );
		m_extendTvExpireVal = (TextView)v.findViewById( R.id.msg_extend_expire_time_val );
		m_characteristic = (TextView)v.findViewById( R.id.msg_characteristic );
		// m_extendTvAcc stays null when ACC is unsupported. Both ACC update paths test for that.
		if ( null != m_devFunSet && m_devFunSet.m_bAcc ) { /* 支持ACC 功能 */
			View accLayout = v.findViewById( R.id.msg_base_details_acc_info );
			accLayout.setVisibility( View.VISIBLE );
			m_extendTvAcc = (TextView)v.findViewById( R.id.msg_base_details_acc_val );
		}
	
		// Index 2 is filled only when the diagnosis stub is inflated. The click listener that uses
		// it is attached at the same time.
		cutOffLines = new View[3];/* 分割线 */
		cutOffLines[0] = v.findViewById( R.id.cut_off_line_base );
		cutOffLines[1] = v.findViewById( R.id.cut_off_line_extend );

		v.findViewById( R.id.msg_base_title ).setOnClickListener( m_OnClick );
		v.findViewById( R.id.msg_extend_title ).setOnClickListener( m_OnClick );
		
		/* 更新 诊断信息 布局 */
		updateLayoutDiagnosis( v );
		/* 检查模块后台 是否 有更新 */
		checkModelUpdate();

		return;
	}

	private void checkModelUpdate(){
		/* 解析模块 更新包文件 */
		String szMsgModel = m_actParent.m_app.readFileTxt( "modelInfo" );
		// An empty string is treated as no cached model file. The file is a JSON object keyed by
		// model id. Malformed text makes parseObject throw.
		if ( ! "".equals(szMsgModel) ) {
			JSONObject jsonObj = JSON.parseObject( szMsgModel );
			if ( jsonObj.containsKey(m_szModelId) ) {
				String characteristic = jsonObj.getString(m_szModelId);
				m_characteristic.setText( characteristic );
			}
		}
		/* 更新 设备信息 页面 布局 */
		updateLayout();
	}
	
	/**
	 * Extended info is filled only when the page is not opened from the map list.
	 */
	private void updateLayout()
	{
		/* 更新基本信息 布局 */
		updateLayoutBase();

		/* 非 地图列表 拉起 */
		if ( 7 != m_iFrom ) {
			updateLayoutExtend();
		}

		return;
	}

	/**
	 * Besides filling the views, this may start the first reverse geocode or OBD query.
	 */
	private void updateLayoutBase()
	{
		/* 设置 设备名称 */
		m_baseTvNameVal.setText( m_bundle.getString("devName") );

		/* 设置 设备标识 */
		m_baseTvImeiVal.setText( m_szDevImei );

		/* 设置 设备当前时间 */
		m_baseTvTimeVal.setText( m_bundle.getString("devTime") );
		
		/* 设置 ACC 状态*/
		if ( m_bundle.containsKey( "devAcc" ) && null != m_extendTvAcc ) {
			updateAcc();	
		}
			
		
		/* 地图列表 联动 */
		if ( 7 == m_iFrom ) {
			m_baseRlStatus.setVisibility( View.GONE );
			m_baseRlAddress.setVisibility( View.GONE );
		}

		/* 设置 设备速度 */
		else {
			m_baseTvStatusVal.setText( m_bundle.getString("devSpeed") );

			/* 序列化 地址信息 */
			if ( m_actParent.m_szMsgBaseAdr.equals("") ) {
				// An empty address cached on the activity means it is not resolved yet. Otherwise
				// the cached text is reused and no geocoding is done.
				String szBmapLat = "0", szBmapLng = "0",
						szGmapLat = "0", szGmapLng = "0" ;
				// Absent coordinates default to "0" rather than null, so the lookup below always
				// runs and Double.parseDouble gets a number.
				if ( m_bundle.containsKey( "devBmapLat" ) ) {
					szBmapLat = m_bundle.getString("devBmapLat");
				}
				if ( m_bundle.containsKey( "devBmapLng" ) ) {
					szBmapLng = m_bundle.getString("devBmapLng");
				}
				
				if ( m_bundle.containsKey( "devGmapLat" ) ) {
					szGmapLat = m_bundle.getString("devGmapLat");
				}
				if ( m_bundle.containsKey( "devGmapLng" ) ) {
					szGmapLng = m_bundle.getString("devGmapLng");
				}

				Log.i( TAG,"blat = " + szBmapLat + "blng = " + szBmapLng +
						"glat = " + szGmapLat + "glng = " + szGmapLng );
				
				/* 百度地图逆地址编码 查询 */
				addRessReverseGeocode( szBmapLat, szBmapLng,
						szGmapLat, szGmapLng );
			}

			/* 设置 设备地址 */
			else {
				// The address is already known, so the OBD step that normally follows a geocode
				// result is started here instead.
				m_baseTvAddressVal.setText( m_actParent.m_szMsgBaseAdr );

				/* 该车载产品列表支持 诊断功能 */
				if ( 7 != m_iFrom 
						&& null != m_devFunSet && m_devFunSet.m_bObd ) {

					/* obd 信息为空 则 HTTP 后台查询 */
					if ( m_actParent.m_szMsgDiagnosis.equals("") ) {
						// An empty diagnosis cached on the activity is fetched. A non-empty one is
						// rendered without a request.
						httpQuery( HTTP_MSG_OBD, "", "" );
					}
					else {
						updateHttpDiagnosis();
					}
				}
			}
		}
		
		/* 解析其中的电量数据*/
		m_baseRlBattery.setVisibility( View.GONE );
		// Battery is shown only when the model has the battery feature, the protocol is not "1",
		// the model id is not "15", and the value is present and not "invalid".
		if ( null != m_devFunSet && !"1".equals(m_szDevProtocol) && m_devFunSet.m_bBattery 
				&& ! "15".equals(m_szModelId)
				&& null != battery && ! "invalid".equals(battery) ) {
			m_baseRlBattery.setVisibility( View.VISIBLE );
			m_baseTvBatteryVal.setText( battery +"%"  );
		}

		return;
	}

	private void updateLayoutExtend()
	{
		/* 设置 设备模块类型 */
		m_extendTvModelVal.setText( m_szModelName );

		/* 设置 设备注册时间 */
		m_extendTvRegVal.setText( m_sTimeRegister );

		/* 设置 设备过期时间 */
		m_extendTvExpireVal.setText( m_sTimeExpired );

		return;
	}

	/**
	 * 0 hides the countdown and the progress bar. HTTP_MSG_OBD (1) shows the countdown. Any other
	 * value shows the progress bar.
	 */
	private void updateLayoutDiagnosisTimer( int eType )
	{
		if ( eType == 0 ) {
			m_diagnosisRlHeartbeat.setVisibility( View.GONE );
			m_diagnosisRlProgressBar.setVisibility( View.GONE );
		}else if ( HTTP_MSG_OBD == eType ) {
			m_diagnosisRlHeartbeat.setVisibility( View.VISIBLE );
			// Remaining seconds: with m_iTimerCnt at 12 this shows 30 - 12 = 18.
			m_diagnosisTvHeartbeat.setText( "" + (OBD_HEART_BEAT - m_iTimerCnt) );
			m_diagnosisRlProgressBar.setVisibility( View.GONE );
		}else {
			m_diagnosisRlHeartbeat.setVisibility( View.GONE );
			m_diagnosisRlProgressBar.setVisibility( View.VISIBLE );
		}
	}

	private void updateLayoutDiagnosis( View view )
	{
		// Without OBD support the stub is never inflated, so every m_diagnosis* field stays null.
		if ( null == m_devFunSet || ! m_devFunSet.m_bObd )
			return;

		ViewStub diagnosisViewStub = (ViewStub)view.findViewById( R.id.msg_diagnosis );
		// A ViewStub can be inflated only once. This method must run once per view.
		View v = diagnosisViewStub.inflate();
		m_diagnosisIvExpandIcon = (ImageView)v.findViewById( R.id.msg_diagnosis_title_expand_icon );
		m_diagnosisRlHeartbeat = (RelativeLayout)v.findViewById( R.id.msg_diagnosis_title_timer );
		m_diagnosisTvHeartbeat = (TextView)v.findViewById( R.id.msg_diagnosis_title_timer_val );
		m_diagnosisRlProgressBar = (RelativeLayout)v.findViewById( R.id.msg_diagnosis_title_procress );
		m_diagnosisLlDetails = (LinearLayout)v.findViewById( R.id.msg_diagnosis_details );
		m_diagnosisMeter = (FrameLayout)v.findViewById( R.id.diagnosis_meter );
		m_diagnosisIvRmpArrow = (ImageView)v.findViewById( R.id.diagnosis_meter_rmp_arrow );
		m_diagnosisIvSpeedArrow = (ImageView)v.findViewById( R.id.diagnosis_meter_speed_arrow );
		m_diagnosisTvMeterTemp = (TextView)v.findViewById( R.id.diagnosis_meter_temp_val );
		m_diagnosisRlProgress = (RelativeLayout)v.findViewById( R.id.diagnosis_meter_progress );
		m_diagnosisTvTime = (TextView)v.findViewById( R.id.msg_diagnosis_real_time_val );
		m_diagnosisTvRMP = (TextView)v.findViewById( R.id.msg_diagnosis_rmp_val );
		m_diagnosisTvSpeed = (TextView)v.findViewById( R.id.msg_diagnosis_speed_val );
		m_diagnosisTvBattery = (TextView)v.findViewById( R.id.msg_diagnosis_voltage_val );
		m_diagnosisTvCoolantTemp = (TextView)v.findViewById( R.id.msg_diagnosis_temperature_val );
		m_diagnosisTvOilTemp = (TextView)v.findViewById( R.id.msg_diagnosis_oil_temperature_val );
		m_diagnosisTvRemainOil = (TextView)v.findViewById( R.id.msg_diagnosis_oil_val );
		m_diagnosisTvMileage = (TextView)v.findViewById( R.id.msg_diagnosis_mileage_val );
		v.findViewById( R.id.msg_diagnosis_title ).setOnClickListener( m_OnClick );
		cutOffLines[2] = v.findViewById( R.id.cut_off_line_dialog );

		updateLayoutDiagnosisTimer( 0 );

		return;
	}

	/**
	 * The diagnosis string comes in three states: empty (not fetched), the "OPT_HTTP_ON_FAILURE"
	 * marker or too short (error), or a JSON packet to parse.
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateHttpDiagnosis()
	{
		/* HTTP 诊断包 为空 */
		if ( m_actParent.m_szMsgDiagnosis.equals("") ) {
			m_diagnosisMeter.setVisibility( View.VISIBLE );
		}
		/* HTTP 诊断包 不为空 */
		else if ( ! m_actParent.m_szMsgDiagnosis.equals( "OPT_HTTP_ON_FAILURE" ) &&
				16 <= m_actParent.m_szMsgDiagnosis.length() ) {

			/* 诊断信息 重置 */
			m_diagnosisTvTime.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvRMP.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvSpeed.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvBattery.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvCoolantTemp.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvOilTemp.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvRemainOil.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvMileage.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvMeterTemp.setText( R.string.str_app_fragment_info_http_get_none );
			
			/* 序列化 HTTP 包文本 */
			String szJsonVal = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "pids");
			// Overwrites the time zone taken from the arguments with the packet's "tz" value.
			m_sTimeZone = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "tz");
			/* CMD=23 诊断包 过滤 */
			String cmd = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "cmd");
			// Only packets with cmd "23" go through filtration, which needs at least 18 characters
			// of hex.
			if ( "23".equals( cmd ) ) { 
				szJsonVal = filtration( szJsonVal );
			}
			Log.i(TAG, szJsonVal);
			/* 诊断的 PID 信息包 合法 */
			if ( null != szJsonVal && 16 <= szJsonVal.length() ) {
				/* 设置 诊断画面 没有 异常状态 信息 */
				m_diagnosisMeter.setVisibility( View.VISIBLE );
				// Items that are missing from the packet keep the placeholder text set above.
				m_diagnosisRlProgress.setVisibility( View.GONE );

				/* 时区 单位 为 15 分钟 */
				long iZoneMs = Integer.parseInt( m_sTimeZone ) * 900000L;
				/* 解析 诊断包 */
				ObdParser obdParser = new ObdParser( szJsonVal );

				/* 获取 服务器时间 并 转换 */
				Date date = new Date(obdParser.timeStamp() - iZoneMs);
				// The device's clock is shifted back by "tz" quarter-hours to UTC, and written as
				// the UTC text that parseSvrTime2Locale reads. For example, "tz" "32" gives 32 ×
				// 900000 = 28 800 000 ms, which is 8 h. parseInt throws on a missing or
				// non-numeric "tz".
				SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				String str = utc.format(date);
				str = new timeConversion().parseSvrTime2Locale( str );
				/* 设置 数据包 的 时间 */
				m_diagnosisTvTime.setText( str );

				ObdItem oi;

				/* 设置 转速 */
				oi = obdParser.getItem( 12 );
				if ( null != oi ) {
					m_diagnosisTvRMP.setText( oi.m_szVal + "  " + getString(oi.m_unitId) );
					Bitmap bmp = Tools.rotateBitmapResource( m_actParent, R.drawable.meter_arrow_rmp );
					m_diagnosisIvRmpArrow.setImageBitmap( bmp );
				}

				/* 设置 冷却液温度 */
				oi = obdParser.getItem( 5 );
				if ( null != oi ) {
					m_diagnosisTvCoolantTemp.setText( oi.m_szVal + "  " + getString(oi.m_unitId) );
					m_diagnosisTvMeterTemp.setText( oi.m_szVal );
				}

				/* 设置 车速 */
				oi = obdParser.getItem( 13 );
				if ( null != oi ) {
					m_diagnosisTvSpeed.setText( oi.m_szVal + "  " + getString(oi.m_unitId) );
					Bitmap bmp = Tools.rotateBitmapResource( m_actParent, R.drawable.meter_arrow_speed );
					m_diagnosisIvSpeedArrow.setImageBitmap( bmp );
				}

				/* 设置 蓄电池电压 */
				oi = obdParser.getItem( 66 );
				if ( null != oi ) {
					m_diagnosisTvBattery.setText( oi.m_szVal + "  " + getString(oi.m_unitId) );
				}

				/* 设置 机油温度 */
				oi = obdParser.getItem( 92 );
				if ( null != oi ) {
					m_diagnosisTvOilTemp.setText( oi.m_szVal + "  " + getString(oi.m_unitId) );
				}

				/* 设置 剩余油量 */
				oi = obdParser.getItem( 139 );
				// A value of "0.0" is taken as not supported, so the placeholder stays.
				if ( null != oi && ! oi.m_szVal.equals( "0.0" ) ) {/* 支持 剩余油量 */
					m_diagnosisTvRemainOil.setText( oi.m_szVal + "  " + getString(oi.m_unitId) );
				}

				/* 设置 行驶里程 */
				oi = obdParser.getItem( 138 );
				// A mileage of "0" is taken as not supported, so the placeholder stays.
				if ( null != oi && ! oi.m_szVal.equals( "0" ) ) {/* 支持 行驶里程 */
					m_diagnosisTvMileage.setText( oi.m_szVal + "  " + getString(oi.m_unitId) );
				}
			}
		}
		/* HTTP 诊断包 错误 或 没有该车载有支持 诊断功能 */
		else {
			/* 设置 诊断画面 为  异常状态 信息 */
			m_diagnosisMeter.setVisibility( View.GONE );

			m_diagnosisTvTime.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvRMP.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvSpeed.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvBattery.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvCoolantTemp.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvOilTemp.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvRemainOil.setText( R.string.str_app_fragment_info_http_get_none );
			m_diagnosisTvMileage.setText( R.string.str_app_fragment_info_http_get_none );
		}

		// Whatever the branch, the countdown is shown and the 1 s polling restarts. After
		// OBD_HEART_BEAT ticks the handler fetches again.
		updateLayoutDiagnosisTimer( HTTP_MSG_OBD );

		/* 开始 定时访问 诊断包 */
		startTimer( 1000 /* ms */, 1000 /* ms */ );

		return;
	}

	/**
	 * Description：过滤 诊断包
	 * Param：诊断包原始字符串
	 * Return：过滤后的字符串
	 */
	private String filtration( String szDiagnosis ) {

		// The first 16 characters are kept as the head. Their first 4 characters are the length
		// field, which is rewritten at the end.
		String szHead;								/* SM 协议 Head 头 字段 */
		String szRemoveTemp;						/* 临时 过滤 字符串 */

		/* 拼装 SM 协议 头部数据 Data Item 长度 字段 */
		szHead = szDiagnosis.substring( 0, 16 );
		/* SM 屏蔽 字段值 */
		String szMask =  szDiagnosis.substring( 16, 18 );
		/* 十六进制 屏蔽字 转换 为二进制 字符串 */
		int iMask = Integer.parseInt( szMask, 16 ); /* 十六进制 屏蔽字 */
		// toBinaryString has no leading zeros, and its leftmost character is the highest set bit.
		String szMaskBits = Integer.toBinaryString( iMask );/* 二进制字符串 */
		// The loop turns each position i in that string into its bit number. For mask "05" the
		// string is "101": bit 0 adds 30, bit 2 adds 14, so the data resumes at 18 + 44 = 62.
		int iTempIndex = 18;			/* 跳过 Mask 字段 */

		/* 判断 二进制 屏蔽字 */
		for ( int i = szMaskBits.length() - 1; 0 <= i; i -- ) {
			if ( '1' == szMaskBits.charAt(i) ) { /* 判断 该位 为  1 */
				switch( szMaskBits.length() - 1 - i ) { /* 每一位 对应的 被过滤 字符 数量 */
					case 0:
						iTempIndex += 30;
						break;
					case 1:
						iTempIndex += 22;
						break;
					case 2:
					case 3:
						iTempIndex += 14;
						break;
					default:
						break;
				}
			}
		}

		/* 获取过滤过 的诊断包的字符串 */
		szRemoveTemp = szHead + szDiagnosis.substring( iTempIndex, szDiagnosis.length() );

		/* 修改 Data Item 长度 */
		String szlen = Integer.toHexString( (szRemoveTemp.length() - 4 ) / 2 );
		// Left-pads the byte count to 4 hex characters. For a 100-character result: (100 - 4) / 2
		// = 48 = "30", which becomes "0030".
		for ( int i = 0, len = szlen.length(); i < ( 4 - len ); i++ ) {
			szlen = "0" + szlen;
		}

		/* 更新 字段 */
		szRemoveTemp = szlen + szRemoveTemp.substring( 4 );

		// The mask byte is dropped together with the skipped fields. The length field counts bytes
		// after itself at two hex characters per byte.
		return szRemoveTemp;
	}

	/**
	 * Only the Baidu pair decides the route. Baidu coordinates must parse as doubles or
	 * parseDouble throws.
	 */
	private void addRessReverseGeocode( String szBmapLat, String szBmapLng, 
			String szGmapLat, String szGmapLng )
	{
		if ( szBmapLat != null && szBmapLng != null ) {
			LatLng bLatLng = new LatLng(Double.parseDouble( szBmapLat ), Double.parseDouble( szBmapLng ));
			
			/* 当前定位在国内 */
			boolean bIsInChina = E2MxGeographic.mx_inChina( bLatLng.latitude, bLatLng.longitude );
			// Inside China the lookup goes to the Baidu GeoCoder and the answer arrives in
			// m_OnBaiduGeoCoder. Elsewhere the Google pair is sent through httpQuery with
			// HTTP_MSG_RG.
			if ( bIsInChina ) {
				/* 逆地址查询*/
				try {
				m_baiduGeoCoder.reverseGeoCode( new ReverseGeoCodeOption().location( bLatLng ) );
				}catch ( NullPointerException ex ) {/*请求百度地图逆地址编码 失败 -- 百度地图错误*/
					/*设定文字信息*/
					m_baseTvAddressVal.setText( "--" );
					// Even without an address, the OBD query that normally follows the geocode
					// result is still started.
					if ( 7 != m_iFrom 
							&& null != m_devFunSet && m_devFunSet.m_bObd ) {
						httpQuery( HTTP_MSG_OBD, "", "" );
					}
				}
			}
			/* 后台请求 谷歌地图逆地址解析 */
			else {
				httpQuery( HTTP_MSG_RG, szGmapLat, szGmapLng );
			}
		}
	}

	/**
	 * All requests share m_rspHdlr. Cancelling first leaves only one in flight, so m_iHttpStatus
	 * always matches the response that arrives.
	 */
	private void httpQuery(  int status, String szLat, String szLng )
	{
		/*	取消还处于 未完成状态的 http请求	*/
		m_httpRequest.cancelRequests();

		/* 设置 超时时间 */
		m_httpRequest.setTimeOut( 35 );

		/* 记录 请求 类型 */
		m_iHttpStatus = status;
		// That is why the OBD query is only sent after the address result. Sending both together
		// would cancel the address request.
		switch ( m_iHttpStatus ) {
		case HTTP_MSG_RG: /* 逆地址 解析 结果 */
			m_httpRequest.ahcToGoogleReverseGeocode( szLat, szLng, "json", m_rspHdlr );
			break;
		case HTTP_MSG_OBD: /* 诊断 状态 */
			m_httpRequest.ahcToQueryLastObdInfo( m_szUsr, m_szDevDid, m_szDevProtocol, m_rspHdlr );
			break;
		case HTTP_MSG_FUN: /* 功能 状态 */
			m_httpRequest.ahcToGetDevInfo( m_szUsr, m_szDevDid, m_rspHdlr );
			break;
		default:
			break;
		}

		return;
	}

	/**
	 * Description：停止定时器
	 * @Param：void
	 * Return：void
	 */
	private void stopTimer() {

		// A cancelled Timer cannot be rescheduled, so both references are cleared and startTimer
		// builds new ones.
		if( null != m_tTask ) {
			m_tTask.cancel();
			m_tTask = null;
		}

		if( null != m_Timer ) {
			m_Timer.cancel();
			m_Timer = null;
		}

		// Resetting here restarts the countdown at OBD_HEART_BEAT on every start.
		m_iTimerCnt = 0;

		return;
	}

	/**
	 * Description：使能页面 定时器
	 * @Param：delay 首次 延时时长, period 后续轮询间隔时长
	 * Return：void
	 */
	private void startTimer( long delay, long period ) {

		/* 销毁之前的 心跳定时器 */
		stopTimer();

		/* 创建定时 对象 及 hander 处理 */
		m_tTask = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer thread. Views are touched only in m_handler, which runs
				// on the thread that created the fragment.
				Message message = new Message( );
				message.what = OCLOCK;
				m_handler.sendMessage( message );
			}
		};

		/* 定时 提交 执行 任务 */
		m_Timer = new Timer( "AppMoreInfoTabMsg" );
		m_Timer.schedule( m_tTask, delay, period );

		return;
	}

	/**
	 * Description：控件点击响应函数
	 * @Param：v 被点击的视图
	 * Return：void
	 */
	private void procOnClick( View v )
	{
		switch ( v.getId() ) {
		/* 基本信息 展开 折叠 控件 */
		case R.id.msg_base_title:
			// The divider is shown while a section is collapsed and hidden while it is expanded.
			if ( m_baseLlDetails.isShown() ) {
				cutOffLines[0].setVisibility( View.VISIBLE );
				m_baseLlDetails.setVisibility( View.GONE );
				m_baseIvExpandIcon.setImageResource( R.drawable.item_icon_expand_black );
			}else {
				cutOffLines[0].setVisibility( View.GONE );
				m_baseLlDetails.setVisibility( View.VISIBLE );
				m_baseIvExpandIcon.setImageResource( R.drawable.item_icon_collapse_black );
			}
			break;
			/* 诊断信息 展开 折叠 控件 */
		case R.id.msg_diagnosis_title:
			if ( m_diagnosisLlDetails.isShown() ) {
				cutOffLines[2].setVisibility( View.VISIBLE );
				m_diagnosisLlDetails.setVisibility( View.GONE );
				m_diagnosisIvExpandIcon.setImageResource( R.drawable.item_icon_expand_black );
			}else {
				cutOffLines[2].setVisibility( View.GONE );
				m_diagnosisLlDetails.setVisibility( View.VISIBLE );
				m_diagnosisIvExpandIcon.setImageResource( R.drawable.item_icon_collapse_black );
			}
			break;
			/* 扩展信息 展开 折叠 控件 */
		case R.id.msg_extend_title:
			if ( m_extendLlDetails.isShown() ) {
				cutOffLines[1].setVisibility( View.VISIBLE );
				m_extendLlDetails.setVisibility( View.GONE );
				m_extendIvExpandIcon.setImageResource( R.drawable.item_icon_expand_black );
			}else {
				cutOffLines[1].setVisibility( View.GONE );
				m_extendLlDetails.setVisibility( View.VISIBLE );
				m_extendIvExpandIcon.setImageResource( R.drawable.item_icon_collapse_black );
			}
			break;
		default:
			break;
		}

		return;
	}

	/**
	 * Runs from onSuccess, and from onFailure for OBD. A null GeoCoder means onDestroy already
	 * ran, so the response is ignored.
	 */
	private void procOnHttpFinish()
	{
		/* 解析 HTTP 状态码 */
		if ( null != m_baiduGeoCoder ) {
			/* 逆地址 编码 HTTP 状态码 */
			if ( m_iHttpStatus == HTTP_MSG_RG ) { 
				// The raw response is also written to the log path before it is used.
				Tools.saveFile( Tools.getLogPath() + "HTTP_MSG_RG.json", m_szResponse);
				/* 获取 谷歌逆地址解析 的 地址字符串 */
				m_actParent.m_szMsgBaseAdr = Tools.googleReverseGeocodeJson( m_actParent, m_szResponse );
				m_baseTvAddressVal.setText( m_actParent.m_szMsgBaseAdr );
				if ( 7 != m_iFrom 
						&& null != m_devFunSet && m_devFunSet.m_bObd ) {
					httpQuery( HTTP_MSG_OBD, "", "" );
				}
			}
			/* 诊断 OBD HTTP 状态码 */
			else if ( m_iHttpStatus == HTTP_MSG_OBD ) { 
				Tools.saveFile( Tools.getLogPath() + "HTTP_MSG_OBD.json", m_szResponse);
				// Cached on the activity so a recreated fragment can render it without a new
				// request.
				m_actParent.m_szMsgDiagnosis = m_szResponse;
				updateHttpDiagnosis();
			}
			else {
				// Only RG and OBD responses are handled. A response for HTTP_MSG_FUN lands here
				// and throws.
				throw new IllegalStateException( "un-kown http tag in onStart("
						+ m_iHttpStatus + ") [AppMoreInfoTabMsg]" );
			}
		}

		return;
	}

	/* message 句柄回调类 */
	private final Handler m_handler = new Handler() {
		// Handles one tick per second. Each tick advances the countdown toward OBD_HEART_BEAT.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OCLOCK: /* 一秒钟轮询 */
				// On the 30th tick the timer stops, which resets the count. updateHttpDiagnosis
				// restarts it once the answer arrives.
				if ( OBD_HEART_BEAT <= ++ m_iTimerCnt ) {
					/* 关闭 定时器 */
					stopTimer();
					/* 显示 进度条 */
					updateLayoutDiagnosisTimer( 2 );
					/* 重新 查询 诊断包 */
					httpQuery( HTTP_MSG_OBD, "", "" );
				}else {
					updateLayoutDiagnosisTimer( 1 );
				}
				break;
			default:
				break;
			}
		}
	};
	
	/* 监听 基本信息 视图 的 点击事件 */
	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick( View view )
		{
			procOnClick( view );
		}
	};

	/**
	 * Baidu reverse-geocode callback. It stores the address on the activity and then chains the
	 * OBD query.
	 */
	private OnGetGeoCoderResultListener m_OnBaiduGeoCoder = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult( GeoCodeResult result ) { /* 地理编码 回调函数 */
		}

		@Override
		public void onGetReverseGeoCodeResult( ReverseGeoCodeResult result )
		{ /* 逆地址编码 回调函数 */
			
			/* 构建方向计算类 */
			E2lDirection e2Dirc = new E2lDirection( m_actParent );
			
			String szAddrInfo = "";
			// On a lookup error, the error text is cached as the address.
			if ( SearchResult.ERRORNO.NO_ERROR != result.error ) {
				szAddrInfo = getString( R.string.str_mksearch_get_poi_error );
			}else{
				/*	获取返回的 逆地址编码地址*/
				szAddrInfo = result.getAddress();
				
				/*	获取返回的 逆地址编码附近兴趣点*/
				List<PoiInfo> lstPoiInfo = result.getPoiList();
				// At most two nearby POIs are appended, each followed by its direction and
				// distance from the returned location.
				if ( lstPoiInfo != null && lstPoiInfo.size() != 0 ) {
					LatLng myLocation = result.getLocation();
					Log.i( TAG,"ReverseGeoCodeResult = " + BaiduApi.toString( result ) );
					/*	追加逆地址编码附近兴趣点	*/
					for ( int i = 0; i < 2 && i < lstPoiInfo.size(); i++ ) {	/*	最多追加2个	*/
						/* 追加在逆地址编码地址中 */
						szAddrInfo = szAddrInfo + " ";
						
						/*	追加逆地址编码地址的附近兴趣点*/
						szAddrInfo = szAddrInfo + lstPoiInfo.get(i).name;
						
						/*	计算靠近兴趣点的方向之后追加逆地址编码地址中	*/
						szAddrInfo = szAddrInfo + e2Dirc.getDirection2( myLocation, lstPoiInfo.get(i).location );

						/*	计算离兴趣点的距离之后追加逆地址编码地址中	*/
						szAddrInfo = szAddrInfo + getString( R.string.str_map_distance_about ) + " ";
						// mx_distance takes longitude before latitude for each point.
						double distance = E2MxGeographic.mx_distance( myLocation.longitude, myLocation.latitude,
								lstPoiInfo.get(i).location.longitude, lstPoiInfo.get(i).location.latitude );
						// Under 1000 the distance is shown as whole meters: 845.7 shows as "845".
						// From 1000 on it is shown in km with two decimals: 2350 shows as "2.35".
						if ( distance -1000 < 0 ) {/*	<1000米	*/
							szAddrInfo = szAddrInfo + (int)distance;
							szAddrInfo = szAddrInfo + " " + getString( R.string.str_map_distance_meter );
						}else {	/*	>=1000米	*/
							szAddrInfo = szAddrInfo + new DecimalFormat("0.00").format( distance/1000 );
							szAddrInfo = szAddrInfo + getString( R.string.str_map_distance_kilometre );
						}

					}
				}
			}
			
			/* 更新视图 信息 */
			m_actParent.m_szMsgBaseAdr = szAddrInfo;
			m_baseTvAddressVal.setText( m_actParent.m_szMsgBaseAdr );
			// The OBD query is started only after the address step, so httpQuery does not cancel
			// anything still needed.
			if ( 7 != m_iFrom 
					&& null != m_devFunSet && m_devFunSet.m_bObd ) {
				httpQuery( HTTP_MSG_OBD, "", "" );
			}

			return;
		}
	};
	
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler() { /* 该对象对http 返回结果 回调 操作 */
		@Override
		public void onStart()
		{
			// Preset so that a request that never succeeds leaves the marker that
			// updateHttpDiagnosis treats as an error.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
			return;
		}
		
		@Override
		public void onFinish()
		{
			return;
		}
		
		/*	http 请求成功	*/
		@Override
		public void onSuccess( String response )
		{
			/* 保存 http 请求的回应 */
			m_szResponse = response;
			// Successful responses, and failed OBD requests, reach procOnHttpFinish.
			procOnHttpFinish();

			return;
		}
		
		/*	http 请求 失败	*/
		@Override
		public void onFailure( Throwable error, String content )
		{
			// On failure the address shows "--" and the OBD step goes on with the error marker.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
			if ( null != m_baiduGeoCoder && m_iHttpStatus == HTTP_MSG_RG ) {
				m_baseTvAddressVal.setText( "--" );
				if ( 7 != m_iFrom 
						&& null != m_devFunSet && m_devFunSet.m_bObd ) {
					httpQuery( HTTP_MSG_OBD, "", "" );
				}
			}else if ( m_iHttpStatus == HTTP_MSG_OBD ) {
				procOnHttpFinish();
			}
			return;
		}
	};
	
	/**
	 * The Timer posts this message to m_handler about once per second.
	 */
	private static final int OCLOCK				= 777; /* 定时器 定时消息 */

	/* HTTP status */
	private final int HTTP_MSG_RG			= 0x00;
	private final int HTTP_MSG_OBD			= 0x01;
	private final int HTTP_MSG_FUN			= 0x02;
	/**
	 * This counts timer ticks, which at the 1000 ms period is seconds between OBD refreshes.
	 */
	private final int OBD_HEART_BEAT 		= 30; /* OBD 信息刷新 时间  */
	
	/* http 请求 */
	private SvrRequestParams m_httpRequest = null;			/* 实例化一个 http 请求 */
	/**
	 * Records which kind of request is pending. procOnHttpFinish reads the response according to
	 * this value.
	 */
	private int 		m_iHttpStatus = HTTP_MSG_RG;		/* 等待http 返回的回应 */
	private String 		m_szResponse = "";					/* http 访问回应 */
	/* 创建参数 */
	private String 		m_szUsr = "";							/* 用户 ID */
	private String 		m_szDevDid = "";						/* 设备 DID */
	private String 		m_szDevImei = "";						/* 设备 IMEI */
	private String 		m_szDevProtocol = "";					/* 设备 protocol */
	private String 		m_szModelId = "";						/* 模块 ID */
	private String 		m_szModelName = "";					/* 模块 Name */
	private String 		m_szModelFun = "";					/* 模块 功能 集 */
	private String 		m_sTimeRegister = "";					/* 注册时间 */
	private String 		m_sTimePay = "";						/* 购买时间 */
	private String 		m_sTimeExpired = "";					/* 过期时间 */
	private String 		m_sTimeZone = "";						/* 服务器时区信息 */
	/* 定时器, 用于 每秒钟刷新一次 倒计时 */
	private Timer				m_Timer = null;						/* 定时器句柄 */
	private TimerTask	 		m_tTask	= null;						/* 定时任务 句柄 */
	/**
	 * Counts up from 0 to OBD_HEART_BEAT. stopTimer resets it.
	 */
	private int 				m_iTimerCnt	= 0;					/* 心跳周期 计时 */
	
	/* 逆地址解析 */
	private GeoCoder m_baiduGeoCoder = null;/* 	百度地图逆地址编码对象	*/
	
	/* 基本信息 视图 控件 */
	private LinearLayout 	m_baseLlDetails		= null;		/* 基本 信息 明细 容器 */
	private ImageView		m_baseIvExpandIcon 	= null;		/* 基本信息 展开 折叠 Icon */
	private TextView		m_baseTvNameVal		= null;		/* 基本信息 明细 设备 名称 */
	private TextView		m_baseTvImeiVal		= null;		/* 基本信息 明细 设备 IMEI 编号 */
	private TextView		m_baseTvTimeVal		= null;		/* 基本信息 明细 设备 时间 */
	private TextView		m_baseTvStatusVal	= null;		/* 基本信息 明细 设备状态 */
	private TextView		m_baseTvBatteryVal	= null;		/* 基本信息 明细 设备 电量 */
	private TextView		m_baseTvAddressVal	= null;		/* 基本信息 明细 设备 位置 */
	private TextView		m_characteristic		= null;		/* 功能与特点 */

	private RelativeLayout	m_baseRlStatus	= null;		/* 基本信息 明细 设备状态 布局影藏 */
	private RelativeLayout	m_baseRlBattery	= null;		/* 基本信息 明细 设备 电量 布局影藏 */
	private RelativeLayout	m_baseRlAddress	= null;		/* 基本信息 明细 设备 地址 布局影藏 */
	
	/* 扩展信息 视图 控件 */
	private LinearLayout m_extendLlDetails 		= null;		/* 扩展 信息 明细 容器 */
	private ImageView	 m_extendIvExpandIcon 	= null;		/* 扩展信息 展开 折叠 Icon */
	private TextView	 m_extendTvModelVal		= null;		/* 扩展信息 明细 定位器型号 */
	private TextView	 m_extendTvRegVal		= null;		/* 扩展信息 明细 注册时间 */
	private TextView	 m_extendTvExpireVal	= null;		/* 扩展信息 明细 过期时间 */
	private TextView	 m_extendTvAcc			= null;		/* 基本信息 明细 acc */
	
	
	/* 诊断信息 视图 控件 */
	private ImageView 		m_diagnosisIvExpandIcon	= null;			/* 诊断信息 展开 折叠 Icon */
	private RelativeLayout 	m_diagnosisRlHeartbeat	= null;			/* 诊断心跳计时器 容器 */
	private TextView	 	m_diagnosisTvHeartbeat	= null;			/* 診斷心跳計時器 數據 */
	private RelativeLayout 	m_diagnosisRlProgressBar = null;		/* 诊断信息 進度條 */
	private LinearLayout 	m_diagnosisLlDetails	= null;			/* 诊断 信息 明细 容器 */
	private FrameLayout 	m_diagnosisMeter 		= null;			/* 仪表 */
	private ImageView 		m_diagnosisIvRmpArrow = null;			/* 儀表轉速指針 */
	private ImageView 		m_diagnosisIvSpeedArrow = null;			/* 儀表車速指針 */
	private TextView 		m_diagnosisTvMeterTemp = null;			/* 仪表中的 冷却液温度 数据 */
	private RelativeLayout 	m_diagnosisRlProgress = null;			/* 仪表 进度 */
	private TextView	 	m_diagnosisTvTime		= null;			/* 诊断信息 时间 */
	private TextView	 	m_diagnosisTvRMP		= null;			/* 诊断信息 转速 */
	private TextView	 	m_diagnosisTvSpeed		= null;			/* 诊断信息 车速 */
	private TextView	 	m_diagnosisTvBattery	= null;			/* 诊断信息 蓄电池电压 */
	private TextView	 	m_diagnosisTvCoolantTemp	= null;		/* 诊断信息 冷却液温度 */
	private TextView	 	m_diagnosisTvOilTemp	= null;			/* 诊断信息 机油温度 */
	private TextView	 	m_diagnosisTvRemainOil	= null;			/* 诊断信息 剩余油量 */
	private TextView	 	m_diagnosisTvMileage	= null;			/* 诊断信息 行驶里程 */
	
	/**
	 * Indices: 0 for base, 1 for extend, 2 for diagnosis (set only when that section exists).
	 */
	private View[]		cutOffLines;							/* 分割线 */

	/* 数据模型 */
	private AppMoreInfoTab 	m_actParent = null;			/* 所属 Activity 指针 */
	/**
	 * Starts as the arguments and is replaced by each received broadcast's extras.
	 */
	private Bundle 			m_bundle = null;			/* 构建 Fragment 时 参数包 */
	private DevFunSet 		m_devFunSet = null;			/* 设备 模块 支持的功能集 */
	private String 			battery = null;				/* 设备 电量 */
	/**
	 * The field starts at 0, but initVal sets it from "from", defaulting to 7.
	 */
	private int 			m_iFrom = 0;				/* app 是否从 地图列表拉起 (7) */
	
}
