/*
 * Lets the user switch a device between GPS tracking and LBS/Wi-Fi mode by sending mtrace
 * commands, and shows the minutes of GPS mode that remain. m_ihttpStatus records what the last
 * request was for: 0 for a query, 1 for opening GPS mode, -1 for closing it. onHttpFinish reads
 * this value with the shared m_szResponse once netFinish fires. After a successful set, a
 * query-shaped reply is built and saved so querySuccess can parse it like a fresh query.
 * querySuccess re-arms a one-minute Timer whose task posts back to handler, so the countdown
 * refreshes on the main thread until it reaches zero.
 */
package com.ixdevel.tracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.util.DevFunSet;

import java.util.Timer;
import java.util.TimerTask;

public class AppDevTrace extends BaseCmdCacheActivity {
	public final static String TAG = "AppDevTrace";
	/**
	 * Dialog ids routed by onDialogClick: traceOpt follows a successful set, and resetTrace asks
	 * before restarting a running GPS period.
	 */
	private static final int  traceOpt=802;
	private static final int  resetTrace=803;

	private RelativeLayout gpsMode;
	private RelativeLayout lbs_wifiMode;
	private TextView gpsSelect;
	private TextView lbs_wifiSelect;
	private TextView gpsModeCountdown;
	/**
	 * Length of a GPS period in minutes, read in initVal; 60 or 360 when no value is stored.
	 */
	private int openTime;
	
	private SvrRequestParams m_httpRequest;
	private DevFunSet m_modelFun;	
	/***************************************ACTIVITY******************************************************/
	
	private final static int MSG_QUERY_SUCCESS = 0x30E;
	/**
	 * At most one timer and task exist at once, because startTimer always stops the previous pair
	 * first.
	 */
	private Timer m_Timer = null;
	private TimerTask m_tTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_mtrace_cmd);		
		// parserBundle must run before initVal, which reads m_modelFun; initwidget comes first so
		// the views exist for both.
		initwidget();
		parserBundle();
		initVal();
	}
	
	/***************************************VARIABLE******************************************************/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.trace_button_commit:
				submit();
				break;
			case R.id.app_items_imageButton_right:
				// Refresh always sends a live query, even when a cached state is showing.
				m_ihttpStatus = 0;
				loadingDialogShow(getString(R.string.refresh_tips), false);
				toTracking("mtrace?", true, true);
				break;
			case R.id.lbs_wifi_mode:
				// statusChange compares against the current selection before check changes it, so
				// these two calls must stay in this order.
				statusChange(R.id.lbs_wifi_mode);
				check(R.id.lbs_wifi_mode);
				break;
			case R.id.gps_mode:	
				statusChange(R.id.gps_mode);
				check(R.id.gps_mode);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so querySuccess called from
	 * handleMessage can update views even though the TimerTask runs on the Timer's own thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_QUERY_SUCCESS:
				querySuccess();
				break;
			}
		
		}
	};
	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps a pending task from posting to handler after the activity
		// is gone.
		stopTimer();
		super.onDestroy();
	}
	@Override
	protected void noCache() {
		// With no cached state, the screen falls back to a live query. The loading dialog is shown
		// here because netStart skips it when the status is 0.
		m_ihttpStatus = 0;
		loadingDialogShow(getString(R.string.http_tips), false);
		toTracking("mtrace?", true, true);;		
	}
	@Override
	protected void hasCache() {
		querySuccess();
	}
	@Override
	protected void netRetry() {		
	}
	@Override
	protected void netStart() {
		// Queries open their own dialog before sending, so only set commands get one here.
		if(m_ihttpStatus!=0)
			loadingDialogShow(getString(R.string.http_tips), false);
	}
	@Override
	protected void netFinish() {
		onHttpFinish();
	}
	/*****************************************BASE************************************************************/
	private void check(int id){
		// With missing views, this overload does nothing and the other returns 0, which submit
		// ignores.
		if(gpsMode==null||lbs_wifiMode==null)
			return;
		// Any id other than the GPS row selects LBS/Wi-Fi.
		if(id==gpsMode.getId()){
			gpsSelect.setVisibility(View.VISIBLE);
			lbs_wifiSelect.setVisibility(View.GONE);
			gpsMode.setBackgroundResource(R.drawable.working_mode_select);
			lbs_wifiMode.setBackgroundResource(R.drawable.working_mode_unselect);
		}else{
			gpsSelect.setVisibility(View.GONE);
			lbs_wifiSelect.setVisibility(View.VISIBLE);
			gpsMode.setBackgroundResource(R.drawable.working_mode_unselect);
			lbs_wifiMode.setBackgroundResource(R.drawable.working_mode_select);
		}
	}

	private int check(){
		if(gpsMode==null||lbs_wifiMode==null)
			return 0;
		else
			return gpsSelect.getVisibility() == View.VISIBLE? gpsMode.getId():lbs_wifiMode.getId();
	}

	private void initwidget(){
		gpsMode = (RelativeLayout) findViewById(R.id.gps_mode);
		lbs_wifiMode = (RelativeLayout) findViewById(R.id.lbs_wifi_mode);
		gpsSelect =  (TextView) findViewById(R.id.gps_mode_select);
		lbs_wifiSelect =  (TextView) findViewById(R.id.lbs_wifi_mode_select);
		gpsModeCountdown =  (TextView) findViewById(R.id.gps_mode_countdown);
		((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_power_save);
		ImageView refresh = (ImageView) findViewById(R.id.app_items_imageButton_right);
		refresh.setImageResource(R.drawable.img_title_bt_right_refresh_selector);
		Button m_submit = (Button) findViewById(R.id.trace_button_commit);
		refresh.setOnClickListener(clickListener);
		m_submit.setOnClickListener(clickListener);
		gpsMode.setOnClickListener(clickListener);
		lbs_wifiMode.setOnClickListener(clickListener);
	}
	
	private void initVal(){
		m_httpRequest = new SvrRequestParams(this);
		m_httpRspHdlr = new ResponseHandler();
		String note_lbs ;
		String note_gps ;
		// m_bk30 picks both the default period and the note texts.
		if(m_modelFun.m_bk30){
			openTime = m_app.getIntVal4Key("k30_time", 60);
			note_lbs = getString(R.string.lbs_wifi_mode_note);
			note_gps = getString(R.string.k30_gps_mode_note);
		}
		else{
			openTime = m_app.getIntVal4Key("gpt26_time", 360);
			note_lbs = getString(R.string.lbs_mode_note);
			note_gps = getString(R.string.gpt26_gps_mode_note);
		}
		// @_@ becomes whole hours by integer division, so 360 minutes gives 6 and 90 gives 1. The
		// LBS mode name is wrapped in a blue font tag for Html.fromHtml.
		note_gps = note_gps.replaceAll("@_@", (openTime/60+getString(R.string.str_global_hour)));
		note_gps = note_gps.replaceAll(getString(R.string.lbs_mode), "<font color=\"#00a9f6\">"+getString(R.string.lbs_mode)+"</font>");
		((TextView)findViewById(R.id.lbs_wifi_mode_note)).setText(note_lbs);
		((TextView)findViewById(R.id.gps_mode_note)).setText(Html.fromHtml(note_gps));
	}
	
	@Override
	public void backTo(View view) {
		sureExit();
	}
	
	private void parserBundle(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null == bundle)return;
		m_szDevDid = bundle.getString("devDid");
		m_szDevProtocol = bundle.getString("devProtocol");
		m_modelFun = new DevFunSet(JSON.parseObject(bundle.getString("modelFun")));
		Log.i(TAG, "Did = "+m_szDevDid+", Protocol = "+m_szDevProtocol);
	}
	
	public void toTracking(String cmd, boolean send, boolean queny){
		String CmdId = "9";
		// Pending requests are dropped first so that only this command's reply reaches
		// m_httpRspHdlr and m_szResponse.
		m_httpRequest.cancelRequests();
		
		// queny takes priority over send: a query sets 0, a send sets 1, and anything else sets -1
		// for closing GPS mode.
		if(queny)m_ihttpStatus = 0;
		else if(send)m_ihttpStatus = 1;
			else m_ihttpStatus = -1;
		Log.w(TAG, "toTracking("+cmd+")");
		m_httpRequest.setTimeOut(45);
		m_httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, cmd, CmdId, m_httpRspHdlr);
	}
	
	private void onHttpFinish(){
		
		if(m_ihttpStatus == 0){
			// A query counts only when the reply contains MTRACE:; any other reply leaves the
			// screen unchanged.
			if (m_szResponse.indexOf("MTRACE:")>=0){
				saveStutes();
				querySuccess();
				sendBroadcastToMain(1);
			}
		}
		else if(m_szResponse.contains("SET MTRACE OK")){
			int mtrace = 0;
			if(m_ihttpStatus == 1){
				showConfirmDlg(traceOpt, getString(R.string.str_monitor_open_cmd_ok), dialogClick, 
						getString(R.string.gocheck),
						getString(R.string.stay));
				mtrace = openTime;
			}else if(m_ihttpStatus == -1){
				showConfirmDlg(traceOpt, getString(R.string.str_monitor_close_cmd_ok), dialogClick, 
						getString(R.string.gocheck),
						getString(R.string.stay));
				
			}
			// Built to match a query reply so querySuccess parses it the same way; opening with
			// openTime 360 yields 0&9&MTRACE:0,3,360.
			m_szResponse = "0&9&MTRACE:0,3,"+mtrace;												
			saveStutes();
			sendBroadcastToMain(m_ihttpStatus);
			querySuccess();
		}
		
	}
	
	private void querySuccess(){
		if(cmd != null){
			DevPairList devPairList = new DevPairList(cmd.getContent());
			// The third comma-separated field is the period in minutes, and 0 means LBS/Wi-Fi
			// mode.
			String vals =  (String) devPairList.val().get(0);
			String[] spl = vals.split(",");
			int mtrace = Integer.parseInt(spl[2], 10);
			if(mtrace==0)
				check(R.id.lbs_wifi_mode);
			else{
				check(R.id.gps_mode);
				// Whole minutes since the state was stored are subtracted. For example, 360 stored
				// 45 minutes ago leaves 315, and a result of zero or less clears the countdown.
				int time = (int) ((System.currentTimeMillis()-cmd.getTime())/60000);
				mtrace = mtrace - time;
			}
			Log.i(TAG,"remaining "+mtrace+"min");
			String cutDown = getCutdownStr(mtrace);
			gpsModeCountdown.setText(cutDown);

		}
		
	}
	
	private String getCutdownStr(int mtrace){
		String result ;
		// Zero or less clears the countdown and stops the timer. Any other value re-arms it so the
		// text refreshes.
		if(mtrace<=0){
			result="";
			stopTimer();
		}else{
			startTimer();
			result=cmd.getCutdown(mtrace,this);
		}
		return result;
		
	}

	@Override
	protected void onDialogClick(int id, int which) {
		
		super.onDialogClick(id, which);
		switch(id){
		case traceOpt:
			traceOpt(which);
			break;
		case resetTrace:
			resetTrace(which);
			break;
		}
	}

	@Override
	protected void sureExit() {
		toExit(RESULT_CANCELED, true);	
	}
	
	/**
	 * The positive button finishes every activity except AppMain. Like the registration screen, it
	 * relies on finish dropping each entry from m_app's list, hence the step back of i.
	 */
	private void traceOpt(int which){
		if(Dialog.BUTTON_POSITIVE == which)
		{
			for (int i = 0 ; i < m_app.getList().size(); i++)
			{
				Activity activity = (Activity)m_app.getList().get(i);
				if (!(activity instanceof AppMain)){
					activity.finish();
					i--;
				}
			}				
		}
	}
	private void resetTrace(int which){
		if (DialogInterface.BUTTON_POSITIVE == which) {
			openTrace();
		}
	}
	
	private void sendBroadcastToMain(int type){
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();  
		intent.setAction("AppDevTrace");  
		intent.putExtra("state", type);	
		localBroadcastManager.sendBroadcast(intent);
		
	}
	
	private void statusChange(int id){
		// Sets isAltered only when the tapped row differs from the current selection; tapping the
		// selected row changes nothing.
		if(check() != id)isAltered = true;
	}

	private void openTrace(){
		toTracking("mtrace,0,3,"+ openTime +"#", true, false);
		
	}
	
	private void submit(){
		int id = check();
		switch (id) {
		case R.id.lbs_wifi_mode:
			// This is the close command: send false and queny false give status -1.
			toTracking("mtrace,0,3#",false, false);
			break;
		case R.id.gps_mode:
			// A nonempty countdown means a GPS period is running, so a restart needs confirmation
			// through resetTrace.
			if(!"".equals(gpsModeCountdown.getText().toString())){
				showConfirmDlg(resetTrace, getString(R.string.restart_gps_confirm), dialogClick,
						getString(R.string.reset));
			}else{
				openTrace();
			}
			break;
		default:
			break;
		}
	}
	private void stopTimer(){
		if(null != m_tTask){
			m_tTask.cancel();
			m_tTask = null;
		}		
		if(null != m_Timer){
			m_Timer.cancel();
			m_Timer = null;
		}
	}
	
	private void startTimer(){

		stopTimer();
		
		m_tTask = new TimerTask() {            
            public void run() {
            	Message message = handler.obtainMessage();  
            	message.what = MSG_QUERY_SUCCESS;
            	handler.sendMessage(message);
            }
        };
        m_Timer =  new Timer();
        // The task runs once after one minute; repeats come from querySuccess calling startTimer
        // again while time remains.
        m_Timer.schedule(m_tTask, 1*60000);		
	}
}
