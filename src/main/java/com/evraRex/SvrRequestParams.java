/*
 * Builds and sends the app's HTTP requests to its tracking server and to two reverse-geocode
 * services. Each public ahcTo method first calls cancelRequests, then fills a RequestParams with
 * form fields and records the target in m_szLastUrl. It then sends the request through one shared
 * AsyncHttpClient, and the caller's handler receives the reply. Endpoint URLs are static fields
 * that start null and are shared by every instance: setSvrBase fills them from one base host, and
 * setLoginBase fills only the login-stage ones. A base must be set before the requests that use
 * it, though ahcToLogin can set one itself.
 */
package com.evraRex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.ixdevel.tracker.AppContext;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

/**
 * An instance owns one client at a time, and cancelRequests may replace it. The URL fields below
 * are static, so calling setSvrBase through any instance changes where the requests of every
 * instance go.
 */
public class SvrRequestParams {
	/**
	 * Time in milliseconds of the last cancelRequests call. Because it starts at 0, the first call
	 * always looks idle, so the first request always runs on a freshly built client.
	 */
	private long last_request = 0;
	/**
	 * The current client. cancelRequests may swap in a new instance, and setTimeOut only affects
	 * whichever instance is current at that moment.
	 */
	private AsyncHttpClient m_asyncHttpClient = null;
	/**
	 * Passed as the request group to every send and cancel call, and its application context
	 * supplies the stored host setting in codeHost.
	 */
	private Context m_context = null;
	/**
	 * The target of the most recent send. Each ahcTo method overwrites it just before sending.
	 */
	private String m_szLastUrl = "";
	/********************************************************************************/
	private static final String KEY_ACTION = "action";
	/**
	 * Form field names the server reads. Several constants hold the same string, for example uid
	 * appears under many request kinds, so changing one constant changes only the requests that
	 * use it.
	 */
	private static final String KEY_DEV_TEL_NUM_ACTION = "action";
	/**
	 * Values of the action field that choose the get or set telephone-number operation on the
	 * shared action.php endpoint.
	 */
	private static final String KEY_DEV_TEL_NUM_ACTION_GET = "app_getdevtelnum";
	private static final String KEY_DEV_TEL_NUM_ACTION_SET = "app_setdevtelnum";

	/**
	 * Device registration packs imei and code into one JSON text sent under the json field; see
	 * ahcToDevRegister.
	 */
	private static final String KEY_DEV_REGISTER_EXTRAS = "json";
	private static final String KEY_DEV_REGISTER_EXTRAS_CODE = "code";
	private static final String KEY_DEV_REGISTER_EXTRAS_IMEI = "imei";

	public static final String KEY_GET_ALL_DEV_NAME = "uid";
	public static final String KEY_QUERY_TRACK_DID = "dl";

	public static final String KEY_SEND_CMD_USR = "uid";
	public static final String KEY_SEND_CMD_DEV_ID = "did";
	public static final String KEY_SEND_CMD_DEV_PROTOCOL = "dtp";
	public static final String KEY_SEND_CMD_CONTEXT = "par";
	public static final String KEY_SEND_CMD_ID = "ord";

	private static final String KEY_GET_DEV_INFO_PAR_DID = "did";
	private static final String KEY_GET_DEV_INFO_PAR_UID = "uid";

	private static final String KEY_SET_DEV_INFO_PAR_DID = "did";
	private static final String KEY_SET_DEV_INFO_PAR_UID = "uid";
	/**
	 * Name of a field inside the JSON text for device info. This file does not build that JSON;
	 * the caller passes the finished text in.
	 */
	public static final String KEY_SET_DEV_INFO_PAR_JSON_SUB_NAME = "dname";

	private static final String KEY_BIND_ACCOUNT_USR = "uid";
	private static final String KEY_BIND_ACCOUNT_TYPE = "type";
	private static final String KEY_BIND_ACCOUNT_OPEN = "open";
	private static final String KEY_BIND_ACCOUNT_PASSWORD = "pwd";

	private static final String KEY_SET_DEV_INFO_PAR_JSON = "json";
	private static final String KEY_SET_RELATION_PAR_JSON = "json";
	private static final String KEY_SET_RELATION_PAR_UID = "uid";
	/**
	 * Field names inside the relation JSON, which the caller builds and hands to ahcToSetRelation
	 * as text.
	 */
	public static final String KEY_SET_RELATION_PAR_JSON_SUB_ACT = "action";
	public static final String KEY_SET_RELATION_PAR_JSON_SUB_DATA = "data";

	private static final String KEY_QUERY_USR_NAME = "uid";

	private static final String KEY_QUERY_PLAYBACK_DID = "did";
	/**
	 * st and et bound a time range. The same pair of names appears in the OBD history, OBD note
	 * and pedometer requests.
	 */
	private static final String KEY_QUERY_PLAYBACK_DURATION_FROM = "st";
	private static final String KEY_QUERY_PLAYBACK_DURATION_TO = "et";

	private static final String KEY_OBD_HISTORY_USR = "uid";
	private static final String KEY_OBD_HISTORY_DID = "did";
	private static final String KEY_OBD_HISTORY_DTP = "dtp";
	private static final String KEY_OBD_HISTORY_START_TIME = "st";
	private static final String KEY_OBD_HISTORY_END_TIME = "et";

	private static final String KEY_OBD_NOTE_USR = "uid";
	private static final String KEY_OBD_NOTE_DID = "did";
	private static final String KEY_OBD_NOTE_START_TIME = "st";
	private static final String KEY_OBD_NOTE_END_TIME = "et";

	private static final String KEY_QUERY_OBD_INFO_USR = "uid";
	private static final String KEY_QUERY_OBD_INFO_DID = "did";
	private static final String KEY_QUERY_OBD_INFO_DTP = "dtp";

	private static final String KEY_USR_REGISTER_UID = "uid";
	private static final String KEY_USR_REGISTER_EXTRAS = "json";

	private static final String KEY_RESET_PASSW_UID = "uid";
	private static final String KEY_RESET_PASSW_EMAIL = "em";

	private static final String KEY_LOGIN_USR = "uid";
	private static final String KEY_LOGIN_PASSWORD = "pwd";
	private static final String KEY_LOGIN_TYPE = "type";
	private static final String KEY_LOGIN_OPEN = "open";
	private static final String KEY_LOGIN_MARK = "mrk";

	private static final String KEY_DEV_TEL_NUM_DID = "did";
	private static final String KEY_DEV_TEL_NUM_UID = "uid";
	private static final String KEY_DEV_TEL_NUM_TEL = "tel";

	private static final String KEY_GET_DTC_DID = "did";
	private static final String KEY_GET_DTC_LANG = "lng";

	private static final String KEY_DEV_REGISTER_UID = "uid";
	private static final String KEY_PUSH_JSON = "json";
	private static final String KEY_PUSH_DID = "did";
	private static final String KEY_PUSH_UID = "uid";
	/**
	 * The email check sends the address under the single-letter field t.
	 */
	private static final String KEY_EMAIL = "t";
	/********************************************************************************/
	// 服务器地址
	public static final String HANGZHOU_SERVER = "http://www.tracker-svc.example";
	/**
	 * HANGZHOU_SERVER is the default host that ahcToLogin passes through codeHost before building
	 * URLs from it.
	 */
	public static final String XIANGGANG_SERVER = "http://east.tracker-svc.example";// 香港
	/**
	 * Null until setSvrBase runs. SVR_BASE_URL ends in /data/sql/, and SVR_BASE_URL_2 is the
	 * single action.php endpoint used by the requests that choose their operation through the
	 * action field.
	 */
	private static String SVR_BASE = null;
	public static String SVR_BASE_URL = null;
	private static String SVR_BASE_URL_2 = null;

	/**
	 * setLoginBase also sets this, so login can work before the full server base is known.
	 */
	private static String URL_LOGIN_PHP = null;

	public static String URL_GET_ALL_DEV_PHP = null;
	public static String URL_QUERY_TRACK_PHP = null;
	private static String URL_QUERY_PLAYBACK_PHP = null;
	public static String URL_USR_REGISTER_PHP = null;
	private static String URL_DEV_REGISTER_PHP = null;
	private static String URL_RESET_PASSW_PHP = null;
	// 通过uid和did获取用户和设备的信息
	private static String URL_GET_DEV_INFO_PHP = null;
	// 通过json 设置设备信息
	private static String URL_SET_DEV_INFO_PHP = null;
	// URL_SET_RELATION
	private static String URL_SET_RELATION_PHP = null;
	// 查询用户信息
	private static String URL_QUERY_USR_PHP = null;
	// 下发指令
	public static String URL_SEND_CMD_PHP = null;
	// 请求最新ODB信息
	private static String URL_QUERY_OBD_INFO_PHP = null;
	// OBD历史信息
	private static String URL_OBD_HISTORY_PHP = null;
	// OBD诊断情况
	private static String URL_OBD_NOTE_PHP = null;
	// 绑定第三方账号
	private static String URL_BIND_ACCOUNT_PHP = null;
	// 获取车辆DTC诊断信息
	private static String URL_GET_DTC_PHP = null;

	// 获取设置推送信息
	private static String URL_PUSH_GET_PHP = null;
	private static String URL_PUSH_SET_PHP = null;

	// 查询用户邮箱
	public static String URL_CHECK_EMAIL = null;

	/********************************************************************************/
	public SvrRequestParams(Context context) {
		// The timeout of 35 seconds set here is applied again whenever cancelRequests builds a
		// replacement client.
		m_asyncHttpClient = new AsyncHttpClient();
		setContext(context);
		setTimeOut(35);
	}

	/**
	 * The client takes milliseconds, so 35 becomes 35000. A value set here is lost once
	 * cancelRequests replaces the client after two idle minutes, because the new client gets 35
	 * seconds again.
	 */
	public void setTimeOut(int nSeconds) {
		m_asyncHttpClient.setTimeout(nSeconds * 1000);
	}

	/**
	 * Cancelling groups requests by this context. If it changes after a send, a later
	 * cancelRequests cancels by the new context, not the one the earlier request was sent under.
	 */
	public void setContext(Context context) {
		m_context = context;
	}

	/**
	 * Called at the start of every ahcTo method, so sending a new request is meant to end or drop
	 * whatever this instance sent before.
	 */
	public void cancelRequests() {
		long cur = System.currentTimeMillis();
		// 两分钟内无请求时直接换一个新的客户端
		if (cur - last_request > 120000L) {
			m_asyncHttpClient = new AsyncHttpClient();
			setTimeOut(35);
		} else {
			if (!"".equals(m_szLastUrl)) {
				m_szLastUrl = "";
				m_asyncHttpClient.delete(m_context, m_szLastUrl,
						new AsyncHttpResponseHandler() {
						});
			}
			// Cancels the requests this client started under m_context. The true argument lets it
			// interrupt requests that are already running.
			m_asyncHttpClient.cancelRequests(m_context, true);
		}
		// Recorded after either branch, so the idle clock measures the gap between successive
		// requests from this instance.
		last_request = cur;
	}

	/** 登录操作 **/
	public void ahcToLogin(String szUsr, String szPassW, String szMark,
			String szType, String szOpen, AsyncHttpResponseHandler rspHdlr) {
		// 清除之前的请求
		cancelRequests();

		// 请求服务器发送登录包
		RequestParams rParamsLogin = new RequestParams();
		// Empty user, password, type and open values are left out of the form, but szMark is
		// always added, even when empty. A null szUsr, szPassW, szType or szOpen throws
		// NullPointerException from equals.
		if (!szUsr.equals("")) {
			rParamsLogin.add(KEY_LOGIN_USR, szUsr);
		}
		if (!szPassW.equals("")) {
			rParamsLogin.add(KEY_LOGIN_PASSWORD, szPassW);
		}
		rParamsLogin.add(KEY_LOGIN_MARK, szMark);
		if (!szType.equals("")) {
			rParamsLogin.add(KEY_LOGIN_TYPE, szType);
		}
		if (!szOpen.equals("")) {
			rParamsLogin.add(KEY_LOGIN_OPEN, szOpen);
			// A non-empty open value rebuilds every static URL from the default or stored host.
			// This overrides any base set earlier, and the login below then goes to that host.
			setSvrBase(codeHost(HANGZHOU_SERVER));
		} else if (URL_LOGIN_PHP == null) {
			// AppMain's automatic login at start-up comes before any login base is set.
			setLoginBase(codeHost(HANGZHOU_SERVER));
		}
		Log.i("URL_LOGIN_PHP", URL_LOGIN_PHP);
		m_szLastUrl = URL_LOGIN_PHP;
		m_asyncHttpClient.post(m_context, URL_LOGIN_PHP, rParamsLogin,
				rspHdlr);
	}

	/** 请求所有设备 **/
	public void ahcToGetAllDev(String szUsr, AsyncHttpResponseHandler rspHdlr) {
		// Needs URL_GET_ALL_DEV_PHP, which only setSvrBase sets; setLoginBase alone leaves it
		// null.
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_GET_ALL_DEV_NAME, szUsr);
		m_szLastUrl = URL_GET_ALL_DEV_PHP;
		m_asyncHttpClient.post(m_context, URL_GET_ALL_DEV_PHP, rParams,
				rspHdlr);
	}

	/** 查询位置 **/
	public void ahcToQueryTrack(String szDid, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		Log.i("testMonitor", "szDid = " + szDid);
		RequestParams rParams = new RequestParams();
		// The device id is sent under the literal field name did.
		rParams.add("did", szDid);
		m_szLastUrl = URL_QUERY_TRACK_PHP;
		m_asyncHttpClient.post(m_context, URL_QUERY_TRACK_PHP, rParams,
				rspHdlr);
	}

	/** 请求最新ODB信息 **/
	public void ahcToQueryLastObdInfo(String szUsr, String szDid,
			String szDevProtocol, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_QUERY_OBD_INFO_USR, szUsr);
		rParams.add(KEY_QUERY_OBD_INFO_DID, szDid);
		// dtp carries the device protocol string the caller supplies along with the device id.
		rParams.add(KEY_QUERY_OBD_INFO_DTP, szDevProtocol);
		m_szLastUrl = URL_QUERY_OBD_INFO_PHP;
		m_asyncHttpClient.post(m_context, URL_QUERY_OBD_INFO_PHP, rParams,
				rspHdlr);
	}

	/** OBD历史信息 **/
	public void ahcToGetObdHistory(String szUsr, String szDid,
			String szDevProtocol, String szStartTime, String szEndTime,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_OBD_HISTORY_USR, szUsr);
		rParams.add(KEY_OBD_HISTORY_DID, szDid);
		rParams.add(KEY_OBD_HISTORY_DTP, szDevProtocol);
		// The start and end times go through as the caller's strings; no format or order check
		// happens here.
		rParams.add(KEY_OBD_HISTORY_START_TIME, szStartTime);
		rParams.add(KEY_OBD_HISTORY_END_TIME, szEndTime);

		m_szLastUrl = URL_OBD_HISTORY_PHP;
		m_asyncHttpClient.post(m_context, URL_OBD_HISTORY_PHP, rParams,
				rspHdlr);
	}

	/** OBD诊断情况 **/
	public void ahcToGetObdNote(String szUsr, String szDid,
			String szStartTime, String szEndTime, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_OBD_NOTE_USR, szUsr);
		rParams.add(KEY_OBD_NOTE_DID, szDid);
		rParams.add(KEY_OBD_NOTE_START_TIME, szStartTime);
		rParams.add(KEY_OBD_NOTE_END_TIME, szEndTime);

		m_szLastUrl = URL_OBD_NOTE_PHP;
		m_asyncHttpClient.post(m_context, URL_OBD_NOTE_PHP, rParams,
				rspHdlr);
	}

	/** 查询播放记录 **/
	public void ahcToQueryPlayBack(String szDid, String szTimeFrom,
			String szTimeTo, AsyncHttpResponseHandler rspHdlr) {
		// 清除引擎中之前的请求
		cancelRequests();

		// 发送url请求
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_QUERY_PLAYBACK_DID, szDid);
		rParams.add(KEY_QUERY_PLAYBACK_DURATION_FROM, szTimeFrom);
		rParams.add(KEY_QUERY_PLAYBACK_DURATION_TO, szTimeTo);
		// Logs the device id and time range before sending, for matching a playback reply to its
		// query.
		Log.i("SvrRequestParams", "ahcToQueryPlayBack(" + szDid + ", " + szTimeFrom + ", " + szTimeTo + ")");
		m_szLastUrl = URL_QUERY_PLAYBACK_PHP;
		m_asyncHttpClient.post(m_context, URL_QUERY_PLAYBACK_PHP, rParams,
				rspHdlr);
	}

	/** 查询用户信息 **/
	public void ahcToQueryUser(String szUsr, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_QUERY_USR_NAME, szUsr);
		m_szLastUrl = URL_QUERY_USR_PHP;
		m_asyncHttpClient.post(m_context, URL_QUERY_USR_PHP, rParams,
				rspHdlr);
	}

	/** 下发指令 **/
	public void ahcToSendCmd(String szUsr, String szDevId,
			String szDevProtocol, String szCmdContext, String szCmdId,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		// 请求下发命令
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_SEND_CMD_USR, szUsr);
		rParams.add(KEY_SEND_CMD_DEV_ID, szDevId);
		rParams.add(KEY_SEND_CMD_DEV_PROTOCOL, szDevProtocol);
		rParams.add(KEY_SEND_CMD_CONTEXT, szCmdContext);
		// The command body par and its id ord go to the server as given, together with the user,
		// device and protocol needed to route the command.
		rParams.add(KEY_SEND_CMD_ID, szCmdId);
		m_szLastUrl = URL_SEND_CMD_PHP;

		Log.i("SvrRequestParams", "uid = " + szUsr + ",did = " + szDevId + ",dtp = " + szDevProtocol +",par = " + szCmdContext +",ord = " + szCmdId);

		m_asyncHttpClient.post(m_context, URL_SEND_CMD_PHP, rParams,
				rspHdlr);
	}

	/** 注册用户信息 **/
	public void ahcToUsrRegister(String key, String imei, String szUsr,
			String szJsonExtras, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		// Unlike login, registration adds uid, imei, key and the json extras even when they are
		// empty.
		rParams.add(KEY_USR_REGISTER_UID, szUsr);
		rParams.add("imei", imei);
		rParams.add("key", key);
		rParams.add(KEY_USR_REGISTER_EXTRAS, szJsonExtras);
		m_szLastUrl = URL_USR_REGISTER_PHP;
		m_asyncHttpClient.post(m_context, URL_USR_REGISTER_PHP, rParams,
				rspHdlr);
	}

	/** 注册设备信息 **/
	public void ahcToDevRegister(String szUsr, String szImei, String szCode,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		// Worked example: szImei 123 and szCode ab give {"imei":"123","code":"ab"}. The values go
		// in verbatim, with no escaping.
		String szJsonExtras = "";
		szJsonExtras += "{";
		szJsonExtras += "\"" + KEY_DEV_REGISTER_EXTRAS_IMEI + "\"" + ":"
				+ "\"" + szImei + "\",";
		szJsonExtras += "\"" + KEY_DEV_REGISTER_EXTRAS_CODE + "\"" + ":"
				+ "\"" + szCode + "\"";
		szJsonExtras += "}";
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_DEV_REGISTER_UID, szUsr);
		rParams.add(KEY_DEV_REGISTER_EXTRAS, szJsonExtras);
		m_szLastUrl = URL_DEV_REGISTER_PHP;
		m_asyncHttpClient.post(m_context, URL_DEV_REGISTER_PHP, rParams,
				rspHdlr);
	}

	/** 重设密码 **/
	public void ahcToGetResetPassWordUrl(String szUsr, String szEmail,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		// Reset sends both the user id and the email address; the reset URL is among those that
		// setLoginBase sets, so it is available before a full base exists.
		rParams.add(KEY_RESET_PASSW_UID, szUsr);
		rParams.add(KEY_RESET_PASSW_EMAIL, szEmail);
		m_szLastUrl = URL_RESET_PASSW_PHP;
		m_asyncHttpClient.post(m_context, URL_RESET_PASSW_PHP, rParams,
				rspHdlr);
	}

	/** 通过uid和did获取用户和设备的信息 **/
	public void ahcToGetDevInfo(String szUsr, String szDevId,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_GET_DEV_INFO_PAR_UID, szUsr);
		rParams.add(KEY_GET_DEV_INFO_PAR_DID, szDevId);
		m_szLastUrl = URL_GET_DEV_INFO_PHP;
		m_asyncHttpClient.post(m_context, URL_GET_DEV_INFO_PHP, rParams,
				rspHdlr);
	}

	/** 取得设备的telNum **/
	public void ahcToGetDevNum(String szDevId, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_DEV_TEL_NUM_DID, szDevId);
		// Posts to the shared action.php endpoint, where the action value, not the URL, selects
		// the telephone-number lookup. Only the device id is sent, with no user id.
		rParams.add(KEY_ACTION, KEY_DEV_TEL_NUM_ACTION_GET);
		m_szLastUrl = SVR_BASE_URL_2;
		m_asyncHttpClient.post(m_context, SVR_BASE_URL_2, rParams,
				rspHdlr);
	}

	/** 设定设备的telNum **/
	public void ahcToSetDevNum(String szUsr, String szDevId, String szDevTel,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_DEV_TEL_NUM_DID, szDevId);
		rParams.add(KEY_DEV_TEL_NUM_UID, szUsr);
		rParams.add(KEY_DEV_TEL_NUM_TEL, szDevTel);
		// Same endpoint as the lookup; the set action value plus uid, did and tel make it a write.
		rParams.add(KEY_ACTION, KEY_DEV_TEL_NUM_ACTION_SET);
		m_szLastUrl = SVR_BASE_URL_2;
		m_asyncHttpClient.post(m_context, SVR_BASE_URL_2, rParams,
				rspHdlr);
	}

	/** 通过json 设置设备信息 **/
	public void ahcToSetDevInfo(String szUsr, String szDevId,
			String szJsonInfo, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_SET_DEV_INFO_PAR_UID, szUsr);
		rParams.add(KEY_SET_DEV_INFO_PAR_DID, szDevId);
		// szJsonInfo is sent as text under json; this method neither parses nor checks it.
		rParams.add(KEY_SET_DEV_INFO_PAR_JSON, szJsonInfo);
		m_szLastUrl = URL_SET_DEV_INFO_PHP;
		m_asyncHttpClient.post(m_context, URL_SET_DEV_INFO_PHP, rParams,
				rspHdlr);
	}

	/** 管理账号关系 **/
	public void ahcToSetRelation(String szUsr, String szJsonRelation,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_SET_RELATION_PAR_UID, szUsr);
		// The relation JSON goes as text under json, beside the acting user's id.
		rParams.add(KEY_SET_RELATION_PAR_JSON, szJsonRelation);
		m_szLastUrl = URL_SET_RELATION_PHP;
		m_asyncHttpClient.post(m_context, URL_SET_RELATION_PHP, rParams,
				rspHdlr);
	}

	/** 绑定第三方账号 **/
	public void ahcToOpenBindAccount(String szOpenJson, String szLoginType,
			String szBindUsr, String szBindPassW, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		// Binding reuses the login field names uid, pwd, type and open, filled from the account
		// being bound and the third-party JSON.
		rParams.add(KEY_BIND_ACCOUNT_USR, szBindUsr);
		rParams.add(KEY_BIND_ACCOUNT_PASSWORD, szBindPassW);
		rParams.add(KEY_BIND_ACCOUNT_TYPE, szLoginType);
		rParams.add(KEY_BIND_ACCOUNT_OPEN, szOpenJson);
		m_szLastUrl = URL_BIND_ACCOUNT_PHP;
		m_asyncHttpClient.post(m_context, URL_BIND_ACCOUNT_PHP, rParams,
				rspHdlr);
	}

	/**车辆诊断**/
	public void ahcToDevExamination(String szDid, int langId, AsyncHttpResponseHandler rspHdlr){
		cancelRequests();
		
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_GET_DTC_DID, szDid);
		// langId is sent as decimal text, so 2 becomes the string 2.
		rParams.add(KEY_GET_DTC_LANG, langId + "");
		m_szLastUrl = URL_GET_DTC_PHP;
		m_asyncHttpClient.post(m_context, URL_GET_DTC_PHP, rParams,
				rspHdlr);
	}

	/** 获取设置推送信息 **/
	public void ahcToGetPush(String szUsr, String szDevId,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_PUSH_UID, szUsr);
		rParams.add(KEY_PUSH_DID, szDevId);
		// Reading the push settings needs both the user and the device id; the set call below adds
		// the JSON body.
		m_szLastUrl = URL_PUSH_GET_PHP;
		m_asyncHttpClient.post(m_context, URL_PUSH_GET_PHP, rParams,
				rspHdlr);
	}

	/** 获取设置推送信息 **/
	public void ahcToSetPush(String szUsr, String szDevId, String szJsonInfo,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_PUSH_UID, szUsr);
		rParams.add(KEY_PUSH_DID, szDevId);
		rParams.add(KEY_PUSH_JSON, szJsonInfo);
		m_szLastUrl = URL_PUSH_SET_PHP;
		m_asyncHttpClient.post(m_context, URL_PUSH_SET_PHP, rParams,
				rspHdlr);
	}
	
	/** 获取检查邮箱 **/
	public void ahcToCheckEmail(String email, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_EMAIL, email);
		m_szLastUrl = URL_CHECK_EMAIL;
		// If no base has set this URL yet, nothing is sent and rspHdlr is never called, so a
		// caller waiting on the reply gets no callback.
		if (URL_CHECK_EMAIL != null) {
			m_asyncHttpClient.post(m_context, URL_CHECK_EMAIL, rParams,
					rspHdlr);
		}
	}

	/**
	 * 百度逆地址方案
	 * 
	 * **/
	@SuppressLint("LongLogTag") 
	public String ahcToBaiduReverseGeocode(String szLat, String szLng, String szCoordType,String szOutputType,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		
		// Builds a GET query by plain concatenation. With szLat 30.1 and szLng 120.2, the location
		// parameter reads 30.1,120.2. The values are not URL-encoded.
		String szUrl = "http://api.map.baidu.com/geocoder?location=" + szLat + "," + szLng + "&coord_type=" + szCoordType + "&output=" + szOutputType;
		Log.i("ahcToBaiduReverseGeocode",szUrl);
		m_szLastUrl = szUrl;
		m_asyncHttpClient.get(m_context, szUrl,
				rspHdlr);

		// Returns the URL requested above; the reply itself still arrives through rspHdlr.
		return szUrl;
	}
	
	/**
	 * 谷歌逆地址方案
	 */
	public String ahcToGoogleReverseGeocode(String szLat, String szLng, String szOutputType,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		// The maps host goes through codeHost like the server host. The language comes from the
		// device locale, for example en on an English device, and szOutputType becomes a path
		// segment.
		String szUrl = codeHost("http://maps.google.com") + "/maps/api/geocode/" + szOutputType + "?latlng=" + szLat + "," + szLng +
				"&language=" + Locale.getDefault().getLanguage() + "&sensor=false";
		m_szLastUrl = szUrl;
		m_asyncHttpClient.get(m_context, szUrl,
				rspHdlr);

		return szUrl;
	}

	/** 计步 **/
	public void ahcToPedometer(String imei, String st, String et,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams params = new RequestParams();
		// On action.php the action value pedometer selects step data. The request is keyed by imei
		// rather than did, with st and et bounding the period.
		params.add(KEY_ACTION, "pedometer");
		params.add("imei", imei);
		params.add("st", st);
		params.add("et", et);
		m_szLastUrl = SVR_BASE_URL_2;
		m_asyncHttpClient.post(m_context, SVR_BASE_URL_2, params,
				rspHdlr);
	}

	/**
	 * 获取设备相关信息
	 */
	public void ahcToDeviceNote(String action, String version, String lang,
			AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams params = new RequestParams();
		// The caller supplies the action value itself, so this one method can reach any action.php
		// operation that takes version and lang.
		params.add(KEY_ACTION, action);
		params.add("version", version);
		params.add("lang", lang);
		m_szLastUrl = SVR_BASE_URL_2;
		// Any exception thrown by post is dropped, so such a failure reaches neither the caller
		// nor rspHdlr.
		try {
			m_asyncHttpClient.post(m_context, SVR_BASE_URL_2, params,
					rspHdlr);
		} catch (Exception e) {

		}
	}

	/** The host setting, when it holds a base URL, replaces a host that the code names. */
	private String codeHost(String szHost) {
		// The cast needs the application context to be an AppContext, otherwise this throws
		// ClassCastException. m_context must be non-null, which the constructor sets up.
		return ((AppContext) m_context.getApplicationContext()).getStringVal4Key(AppContext.SPKEY_SVR_HOST, szHost);
	}

	public void setLoginBase(String svrBase) {
		URL_LOGIN_PHP = svrBase + "/data/sql/qmLogon.php";
		URL_USR_REGISTER_PHP = svrBase + "/data/sql/qmRegUser.php";
		URL_CHECK_EMAIL = svrBase + "/data/sql/yz.php";
		URL_RESET_PASSW_PHP = svrBase + "/data/sql/qmGetPwd.php";
	}

	/**
	 * Static and shared. It also overwrites the four login-stage URLs, so whichever of
	 * setLoginBase and setSvrBase runs last decides where login, registration, email check and
	 * reset go.
	 */
	public static void setSvrBase(String svrBase) {
		SVR_BASE = svrBase;
		SVR_BASE_URL = SVR_BASE + "/data/sql/";
		SVR_BASE_URL_2 = SVR_BASE + "/data/action.php";
		URL_LOGIN_PHP = SVR_BASE_URL + "qmLogon.php";
		URL_GET_ALL_DEV_PHP = SVR_BASE_URL + "getDevAll.php";
		URL_QUERY_TRACK_PHP = SVR_BASE_URL + "tracking.php";
		URL_QUERY_PLAYBACK_PHP = SVR_BASE_URL + "playback.php";
		URL_USR_REGISTER_PHP = SVR_BASE_URL + "qmRegUser.php";
		URL_DEV_REGISTER_PHP = SVR_BASE_URL + "qmRegDev.php";
		URL_RESET_PASSW_PHP = SVR_BASE_URL + "qmGetPwd.php";
		URL_GET_DEV_INFO_PHP = SVR_BASE_URL + "qmGetDevInf.php";
		URL_SET_DEV_INFO_PHP = SVR_BASE_URL + "qmSetDevInf.php";
		URL_SET_RELATION_PHP = SVR_BASE_URL + "qmSetJoin.php";
		URL_QUERY_USR_PHP = SVR_BASE_URL + "qmGetUserInf.php";
		URL_SEND_CMD_PHP = SVR_BASE_URL + "qmControl.php";
		URL_QUERY_OBD_INFO_PHP = SVR_BASE_URL + "qmGetOBD.php";
		URL_OBD_NOTE_PHP = SVR_BASE_URL + "qmOBDNote.php";
		URL_BIND_ACCOUNT_PHP = SVR_BASE_URL + "qmBindUser.php";
		URL_GET_DTC_PHP = SVR_BASE_URL + "qmGetDTC.php";
		URL_PUSH_GET_PHP = SVR_BASE_URL + "qmGetPush.php";
		URL_PUSH_SET_PHP = SVR_BASE_URL + "qmSetPush.php";
		URL_CHECK_EMAIL = SVR_BASE_URL + "yz.php";
	}

}
