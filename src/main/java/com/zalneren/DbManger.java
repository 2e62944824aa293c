/*
 * Wraps one writable SQLite connection and turns app objects into rows and back for push messages,
 * settings, login records, monitor records and pedometer data. Each write gets its SQL from
 * DBHelper and runs it as a single statement inside its own transaction, committed by marking it
 * successful before ending it. Each read runs a raw query, returns null (or an empty string for
 * pedometer content) when no rows match, copies columns from the cursor by name, and closes the
 * cursor before returning. The connection opened in the constructor serves every method until
 * close() is called.
 */
package com.zalneren;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.crypto.Des;
import com.util.RecordMonitor;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.pushMsg;

import java.util.ArrayList;
import java.util.List;

public class DbManger
{
	/**
	 * Opened once in the constructor and reused by all methods; it stays open until close().
	 */
	private SQLiteDatabase m_db;
	private DBHelper m_helper;

	/**
	 * getWritableDatabase creates the file or runs DBHelper.onCreate/onUpgrade on first use, so
	 * this constructor may do disk work.
	 */
	public DbManger(final Context context)
	{
		m_helper = new DBHelper(context);
		m_db = m_helper.getWritableDatabase();
	}

	public void close()
	{
		// After this call the shared connection is closed and further reads or writes through this
		// instance no longer work.
		m_db.close();
	}

	public void addMsg(final pushMsg obj)
	{
		final String szSql = DBHelper.getPushMsgInsertObjSql();

		m_db.beginTransaction();
		// toDbObject must supply nine values in the push-message table's column order.
		m_db.execSQL(szSql, obj.toDbObject());
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	/**
	 * Returns null rather than an empty list when the user has no messages, so callers must check
	 * for null.
	 */
	public List<pushMsg> queryMsg(final String szUsr)
	{
		List<pushMsg> lstPushMsg = null;

		final Cursor cursor = queryMsgCursor(szUsr);

		if (cursor == null || 0 == cursor.getCount())
		{
			if (cursor != null)
				cursor.close();
			return lstPushMsg;
		}

		lstPushMsg = new ArrayList<pushMsg>();

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			final String szNcId = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_ID));
			final String szType = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_TYPE));
			final String szTime = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_TIME));
			final String szDevId = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_DEVNAME));
			final String szCntxt = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_CXT));
			final String szLat = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_LAT));
			final String szLng = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_LNG));
			final int iStatus = cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_PUSHMSG_KEY_STATUS));
			
			// The user field is set from szUsr, not from the row, so broadcast messages stored
			// under the all alias come back carrying the requested user name.
			final pushMsg pmg = new pushMsg(szNcId, szUsr, szType, szTime, szDevId, szCntxt, szLat, szLng,iStatus);

			lstPushMsg.add(pmg);
		}

		cursor.close();

		return lstPushMsg;
	}
	
	public boolean hasNotReadMsg(final String szUsr)
	{
		boolean hasNotRead = false;
		final Cursor cursor = m_db.rawQuery(DBHelper.getPushMsgNotRead(szUsr), null);

		// Any unread row at all makes the result true; the query does not limit itself to one row.
		if (cursor.getCount() > 0)
		{
			hasNotRead = true;
		}

		cursor.close();
		return hasNotRead;
	}

	public void delMsg(final String szMsgId)
	{
		final String szSql = DBHelper.getPushMsgDelSql(szMsgId);

		m_db.beginTransaction();
		m_db.execSQL(szSql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public void cleanMsg(final String szUsr, final boolean bEmpty)
	{
		final String szSql = DBHelper.getPushMsgCleanSql(szUsr, bEmpty);

		m_db.beginTransaction();
		m_db.execSQL(szSql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	public void setMsgStatus(final pushMsg obj,final int iStatus)
	{
		// Updates every row carrying the message's id to the new status.
		final String szSql = DBHelper.getPushMsgUpdateObjStatus(iStatus, obj.m_szId);

		m_db.beginTransaction();
		m_db.execSQL(szSql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public void addCfg(final appcfg cfg) throws SQLException, Exception
	{
		final String szSql = DBHelper.getCfgReplaceObjSql();
		m_db.beginTransaction();
		// toDbObject must supply eighteen values in cfg column order; the REPLACE overwrites any
		// stored row for the same user.
		m_db.execSQL(szSql, cfg.toDbObject());
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public appcfg queryCfg(final String szUsr) throws Exception
	{
		appcfg cfg = null;

		// A null or empty user name returns null without querying.
		if (null == szUsr || szUsr.equals(""))
		{
			return cfg;
		}

		final Cursor cursor = queryCfgCursor(szUsr);

		if (null == cursor || 0 == cursor.getCount())
		{
			if (null != cursor)
				cursor.close();
			return cfg;
		}

		cfg = new appcfg();

		cursor.moveToFirst();

		cfg.login_szUsr = szUsr;
		cfg.login_szPassw= cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_PASSW));

		cfg.timerDuration = cursor.getInt(cursor
				.getColumnIndex(DBHelper.TABLE_CFG_KEY_TIMER_DUR));
		// Any stored map type other than 1, including a missing value read as 0, becomes 2.
		cfg.m_mapType = (1 == cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_MAP_TYPE))) ? 1
				: 2;
		// Any positive stored value means push is enabled; 0 or a missing value means disabled.
		cfg.pushSetting.m_bEnable = (cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_PUSH_ENABLE)) > 0) ? true : false;
		cfg.pushSetting.m_iWeekBit = cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_PUSH_WEEKBIT));
		cfg.pushSetting.m_iHourStart = cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_PUSH_START));
		cfg.pushSetting.m_iHourEnd = cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_PUSH_END));
		cfg.pushSetting.m_iReserveCnt = cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_PUSH_CNT));

		cfg.m_fZoomBaidu = cursor.getFloat(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_BAIDU_ZOOM));
		cfg.m_fZoomGoogle = cursor.getFloat(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_GOOGLE_ZOOM));

		cfg.m_szDevListExpand = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_DEV_EXPAND));
		cfg.m_iInfoTabIndex = cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_INFO_TAB_INDEX));
		cfg.m_szInfoTabMsgExpand = cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_INFO_MSG_EXPAND));

		cfg.m_szOpenId=cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_OPEN_ID));
		cfg.m_iLoginType=cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_LOGIN_TYPE));
		cfg.m_szNickName=cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_NICKNAME));
		cfg.m_szPicUrl=cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_CFG_KEY_PIC_URL));
		cursor.close();
		//取出时解密密码
		cfg.login_szPassw= Des.decrypt(cfg.login_szPassw, "YOUR_KEY");
		return cfg;
	}

	public void addLogin(final loginUtil util)
	{
		final String szSql = DBHelper.getLoginInsertObjSql();

		m_db.beginTransaction();
		// Each call adds a new login row, since the insert SQL passes a null _id.
		m_db.execSQL(szSql, util.toDbObject());
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public void updateLogin(final loginUtil util)
	{
		// Only rows whose user, version and time equal those of util are marked inactive, so util
		// must carry the exact values stored by addLogin.
		final String szSql = DBHelper.getLoginUpdateObj(	util.getUsr(), util.getVer(), util.getTime());

		m_db.beginTransaction();
		m_db.execSQL(szSql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public loginUtil queryLastLogin(String demoAccount)
	{
		loginUtil lastLoginUtil = null;
		final Cursor cursor = queryLoginCursor(demoAccount);

		if (null == cursor || 0 == cursor.getCount())
		{
			if (null != cursor)
				cursor.close();
			return lastLoginUtil;
		}

		lastLoginUtil = new loginUtil();
		// Takes the last row the cursor returns, excluding the given account, as the most recent
		// login.
		cursor.moveToLast();

		lastLoginUtil.setUsr(cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_USR)));
		lastLoginUtil.setVer(cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_VERSION)));
		lastLoginUtil.setTime(cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_TIME)));
		// A stored activity of 0 maps to false; any other value maps to true.
		lastLoginUtil.activity(0 == cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_ACTIVITY)) ? false : true);
		lastLoginUtil.setLoginType(cursor.getInt(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_LOGIN_TYPE)));
		lastLoginUtil.setOpenId(cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_OPEN_ID)));
		lastLoginUtil.setNickName(cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_NICKNAME)));
		lastLoginUtil.setPicUrl(cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_LOGIN_PIC_URL)));
		cursor.close();
		return lastLoginUtil;
	}

	public void clearLogin()
	{
		final String szSql = DBHelper.getLoginClearSql();

		m_db.beginTransaction();
		m_db.execSQL(szSql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public void addRecordMonitor(final RecordMonitor rm)
	{
		final String szSql = DBHelper.getRecordMonitorInsertObjSql();

		m_db.beginTransaction();
		// toDbObject must supply usr, did and time in that order.
		m_db.execSQL(szSql, rm.toDbObject());
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public RecordMonitor queryRecordMonitor(final String szUsr)
	{
		RecordMonitor rm = null;
		final Cursor cursor = queryRecordMonitorCursor(szUsr);

		if (null == cursor || 0 == cursor.getCount())
		{
			if (null != cursor)
				cursor.close();
			return rm;
		}

		// Of all records for the user, only the last returned row is turned into the result.
		cursor.moveToLast();
		rm = new RecordMonitor();
		rm.m_szUsr = cursor.getString(cursor
				.getColumnIndex(DBHelper.TABLE_RECORD_MONITOR_USR));
		rm.m_szDid = cursor.getString(cursor
				.getColumnIndex(DBHelper.TABLE_RECORD_MONITOR_DID));
		rm.m_szTime = cursor.getString(cursor
				.getColumnIndex(DBHelper.TABLE_RECORD_MONITOR_TIME));

		cursor.close();
		return rm;
	}

	private Cursor queryMsgCursor(final String szUsr)
	{
		final String szSql = DBHelper.getPushMsgCursorSql(szUsr);
		final Cursor c = m_db.rawQuery(szSql, null);

		return c;
	}

	private Cursor queryCfgCursor(final String szUsr)
	{
		final String szSql = DBHelper.getCfgCursorSql(szUsr);
		final Cursor c = m_db.rawQuery(szSql, null);

		return c;
	}

	private Cursor queryLoginCursor(final String demoAccount)
	{
		final String szSql = DBHelper.getLoginCursorSql(demoAccount);
		final Cursor c = m_db.rawQuery(szSql, null);
		return c;
	}

	private Cursor queryRecordMonitorCursor(final String szUsr)
	{
		final String szSql = DBHelper.getRecordMonitorCursorSql(szUsr);
		final Cursor c = m_db.rawQuery(szSql, null);
		return c;
	}

	public void addPed(String imei,String content,String spare){
		final String szSql =DBHelper.getPedometerInsertObjSql();
		m_db.beginTransaction();
		// The three values bind to did, content and spare in that order; every call adds another
		// row even for a device id already present.
		m_db.execSQL(szSql,new String[]{imei,content,spare});
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	private Cursor queryPedometerCursor(final String imei){
		final String szSql =DBHelper.getPedometerCursorSql(imei);
		final Cursor c=m_db.rawQuery(szSql,null);
		return c;
	}
	/**
	 * Returns an empty string, not null, when the device has no stored row; otherwise the content
	 * of the last returned row.
	 */
	public String queryPedom (String imei){
		String content="";
		final Cursor cursor=queryPedometerCursor(imei);
		if (null==cursor||0==cursor.getCount())
		{
			if (null!=cursor)
				cursor.close();
			return content;
		}
		cursor.moveToLast();
		content=cursor.getString(cursor.getColumnIndex(DBHelper.TABLE_PEDOMETER_CONTENT));
		cursor.close();
		return content;
	}
	public void setPedContent(String imei,String content){
		// Changes content on every row for the device and leaves spare untouched; with no matching
		// row nothing is written.
		final String szSql=DBHelper.getPedometerUpdateContent(imei, content);
		m_db.beginTransaction();
		m_db.execSQL(szSql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
}
