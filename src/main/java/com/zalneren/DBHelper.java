/*
 * Defines the on-device SQLite schema behind a tracking app and builds every SQL string used
 * against it. Five tables are created: push messages, per-user settings, login records, a
 * record-monitor log and a pedometer store. Column names live in the public constants so that the
 * create statements, the query builders and the cursor readers in DbManger all share one spelling.
 * The static builders return plain strings: they splice user values inline through quote(), or
 * leave positional placeholders whose order must match the table's column order.
 */
package com.zalneren;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Handed to SQLiteOpenHelper; an existing file stored at a lower version causes onUpgrade to
	 * run with newVersion equal to this value.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "tracker.sqlite";
	// 表名
	public static final String TABLE_PUSHMSG_NAME = "pushNcMsg";
	public static final String TABLE_CFG_NAME = "cfg";
	public static final String TABLE_LOGIN_NAME = "login";
	public static final String TABLE_RECORD_MONITOR_NAME = "recordMonitor";
	public static final String TABLE_PEDOMETER_NAME = "pedom" ;//计步器记录表
	// key
	// record monitor
	public static final String TABLE_RECORD_MONITOR_USR = "usr";
	public static final String TABLE_RECORD_MONITOR_TIME = "time";
	public static final String TABLE_RECORD_MONITOR_DID = "did";
	// push msg
	public static final String TABLE_PUSHMSG_KEY_ID = "ncId";
	public static final String TABLE_PUSHMSG_KEY_USR = "user_id";
	public static final String TABLE_PUSHMSG_KEY_TYPE = "msgtype";
	public static final String TABLE_PUSHMSG_KEY_TIME = "time";
	public static final String TABLE_PUSHMSG_KEY_DEVNAME = "devName";
	public static final String TABLE_PUSHMSG_KEY_CXT = "content";
	public static final String TABLE_PUSHMSG_KEY_LAT = "lat";
	public static final String TABLE_PUSHMSG_KEY_LNG = "lng";
	public static final String TABLE_PUSHMSG_KEY_STATUS = "status"; //0表示未读 1表示已读
	/**
	 * Stored in the user_id column to mark a push message meant for every user; the read and clean
	 * queries below add it with an OR clause.
	 */
	public static final String TABLE_PUSHMSG_VAL_ALIAS_ALL = "all";
	// cfg
	public static final String TABLE_CFG_KEY_USR = "login_usr";
	public static final String TABLE_CFG_KEY_PASSW = "login_passw";
	public static final String TABLE_CFG_KEY_TIMER_DUR = "timerDuration";
	public static final String TABLE_CFG_KEY_MAP_TYPE = "mapType";
	public static final String TABLE_CFG_KEY_PUSH_ENABLE = "push_enable";
	public static final String TABLE_CFG_KEY_PUSH_WEEKBIT = "push_WeekBit";
	public static final String TABLE_CFG_KEY_PUSH_START= "push_HourStart";
	public static final String TABLE_CFG_KEY_PUSH_END = "push_HourEnd";
	public static final String TABLE_CFG_KEY_PUSH_CNT = "push_ReserveCnt";
	public static final String TABLE_CFG_KEY_BAIDU_ZOOM = "baiduZoom";
	public static final String TABLE_CFG_KEY_GOOGLE_ZOOM = "googleZoom";
	public static final String TABLE_CFG_KEY_DEV_EXPAND = "devExpand";
	public static final String TABLE_CFG_KEY_INFO_TAB_INDEX = "infoTabIndex";
	public static final String TABLE_CFG_KEY_INFO_MSG_EXPAND = "infoTabMsgExpand";
	public static final String TABLE_CFG_KEY_OPEN_ID="openId";
	public static final String TABLE_CFG_KEY_LOGIN_TYPE="LoginType";
	public static final String TABLE_CFG_KEY_NICKNAME="NickName";
	public static final String TABLE_CFG_KEY_PIC_URL="IconUrl";
	// login
	public static final String TABLE_LOGIN_USR = "usr";
	public static final String TABLE_LOGIN_VERSION = "version";
	public static final String TABLE_LOGIN_TIME = "time";
	public static final String TABLE_LOGIN_ACTIVITY = "activity";
	public static final String TABLE_LOGIN_OPEN_ID = "openId";
	public static final String TABLE_LOGIN_LOGIN_TYPE = "LoginType";
	public static final String TABLE_LOGIN_NICKNAME = "NickName";
	public static final String TABLE_LOGIN_PIC_URL="IconUrl";

	public static final String TABLE_CMD_CACHE_CONTENT = "content";
	public static final String TABLE_CMD_CACHE_TYPE = "type";
	public static final String TABLE_CMD_CACHE_TIME = "time";
	public static final String TABLE_CMD_CACHE_IMEI = "did";
	public static final String TABLE_CMD_CACHE_NAME = "cmd";

	//计步器表
	public static final String TABLE_PEDOMETER_CONTENT="content";
	public static final String TABLE_PEDOMETER_SPARE="spare";
	public static final String TABLE_PEDOMETER_IMEI="did";


	/**
	 * Opens the fixed database file at DATABASE_VERSION with the default cursor factory.
	 */
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets a caller choose another file name, factory or version; onCreate and onUpgrade still
	 * build the same tables.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs once, when the database file is first created, so all five tables must be built
		// here; later schema changes also need handling in onUpgrade.
		String szSql = CreatePushMsgTableSql();
		db.execSQL(szSql);
		szSql = CreateCfgTableSql();
		db.execSQL(szSql);
		szSql = CreateLoginTableSql();
		db.execSQL(szSql);
		szSql = CreateRecordMonitorTableSql();
		db.execSQL(szSql);
		szSql=CreateRecordPedometerSql();//计步器
		db.execSQL(szSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the pedometer table is added when moving to version 2; CREATE TABLE IF NOT EXISTS
		// makes re-running it harmless when the table is already there.
		if(newVersion==2){
			String szSql=CreateRecordPedometerSql();//计步器
			db.execSQL(szSql);
		}
	}

	// 转义引号, 防止SQL注入
	private static String quote(String szVal, String szQuote)
	{
		// Doubles each occurrence of the chosen quote character so the value stays inside one SQL
		// string literal, e.g. a"b becomes a""b. String.valueOf turns a null value into the text
		// null.
		return String.valueOf(szVal).replace(szQuote, szQuote + szQuote);
	}

	/**
	 * Column order here fixes the order of the nine placeholders in getPushMsgInsertObjSql, after
	 * the auto-assigned _id.
	 */
	public static final String CreatePushMsgTableSql()
	{
		String szSql = "";

		szSql += "CREATE TABLE IF NOT EXISTS ";
		szSql += TABLE_PUSHMSG_NAME;

		szSql += "(_id INTEGER PRIMARY KEY AUTOINCREMENT";
		// 消息id
		szSql += ", " + TABLE_PUSHMSG_KEY_ID + " TEXT";
		// 用户名
		szSql += ", " + TABLE_PUSHMSG_KEY_USR + " TEXT";
		// 推送类型
		szSql += ", " + TABLE_PUSHMSG_KEY_TYPE + " TEXT";
		// 时间(精简时间格式 2013-09-19-14:22:00, 长度19)
		szSql += ", " + TABLE_PUSHMSG_KEY_TIME + " VARCHAR(19)";
		// 设备名
		szSql += ", " + TABLE_PUSHMSG_KEY_DEVNAME + " TEXT";
		// 内容
		szSql += ", " + TABLE_PUSHMSG_KEY_CXT + " TEXT";
		// 纬度
		szSql += ", " + TABLE_PUSHMSG_KEY_LAT + " TEXT";
		// 经度
		szSql += ", " + TABLE_PUSHMSG_KEY_LNG + " TEXT";
		//已读未读
		szSql += ", " + TABLE_PUSHMSG_KEY_STATUS + " INTEGER";

		szSql += ")";

		return szSql;
	}

	/**
	 * login_usr is the primary key, so getCfgReplaceObjSql overwrites a user's existing row
	 * instead of adding a second one.
	 */
	public static final String CreateCfgTableSql()
	{
		String szSql = "";

		szSql += "CREATE TABLE IF NOT EXISTS ";
		szSql += TABLE_CFG_NAME;

		// 主键
		szSql += "(" + TABLE_CFG_KEY_USR + " TEXT PRIMARY KEY NOT NULL";
		// 密码
		szSql += ", " + TABLE_CFG_KEY_PASSW + " TEXT";
		// 定时时间间隔
		szSql += ", " + TABLE_CFG_KEY_TIMER_DUR + " INTEGER";
		// 地图类型
		szSql += ", " + TABLE_CFG_KEY_MAP_TYPE + " INTEGER";
		//推送，是否启动
		szSql += ", " + TABLE_CFG_KEY_PUSH_ENABLE + " INTEGER";
		//推送，周属性(bit for every day)
		szSql += ", " + TABLE_CFG_KEY_PUSH_WEEKBIT + " INTEGER";
		//推送，启动时间(取要素,从n点开始)
		szSql += ", " + TABLE_CFG_KEY_PUSH_START + " INTEGER";
		//推送，启动时间(取要素,结束n点)
		szSql += ", " + TABLE_CFG_KEY_PUSH_END + " INTEGER";
		//推送，重复推送次数
		szSql += ", " + TABLE_CFG_KEY_PUSH_CNT + " INTEGER";
		//百度比例尺
		szSql += ", " + TABLE_CFG_KEY_BAIDU_ZOOM + " REAL";
		//谷歌比例尺
		szSql += ", " + TABLE_CFG_KEY_GOOGLE_ZOOM + " REAL";
		// 设备列表扩展标识, 记录下展开的节点, 重启时可恢复
		szSql += ", " + TABLE_CFG_KEY_DEV_EXPAND + " TEXT";
		// 记录下当前tab index
		szSql += ", " + TABLE_CFG_KEY_INFO_TAB_INDEX + " INTEGER";
		// 消息页面的展开记录
		szSql += ", " + TABLE_CFG_KEY_INFO_MSG_EXPAND + " TEXT";
		// 计步openId
		szSql += ", " + TABLE_CFG_KEY_OPEN_ID + " TEXT";
		// 登录类型
		szSql += ", " + TABLE_CFG_KEY_LOGIN_TYPE + " INTEGER";
		//计步昵称
		szSql += ", " + TABLE_CFG_KEY_NICKNAME + " TEXT";
		//计步头像url
		szSql += ", " + TABLE_CFG_KEY_PIC_URL + " TEXT";

		szSql += ")";

		return szSql;
	}

	public static final String CreateLoginTableSql()
	{
		String szSql = "";

		szSql += "CREATE TABLE IF NOT EXISTS ";
		szSql += TABLE_LOGIN_NAME;

		// line index
		szSql += "(_id INTEGER PRIMARY KEY AUTOINCREMENT";
		// 用户名
		szSql += ", " + TABLE_LOGIN_USR + " TEXT";
		// 版本号
		szSql += ", " + TABLE_LOGIN_VERSION + " TEXT";
		// 时间
		szSql += ", " + TABLE_LOGIN_TIME + " VARCHAR(19)";
		// 启动/退出, 1启动, 0退出
		szSql += ", " + TABLE_LOGIN_ACTIVITY + " INTEGER";
		// 登录类型
		szSql += ", " + TABLE_LOGIN_LOGIN_TYPE + " INTEGER";
		//计步openId
		szSql += ", " + TABLE_LOGIN_OPEN_ID + " TEXT";
		//计步昵称
		szSql += ", " + TABLE_LOGIN_NICKNAME + " TEXT";
		//计步头像url
		szSql += ", " + TABLE_LOGIN_PIC_URL + " TEXT";

		szSql += ")";

		return szSql;
	}

	public static final String CreateRecordMonitorTableSql()
	{

		String szSql = "";

		szSql += "CREATE TABLE IF NOT EXISTS ";
		szSql += TABLE_RECORD_MONITOR_NAME;

		// line index
		szSql += "(_id INTEGER PRIMARY KEY AUTOINCREMENT";
		// 用户名
		szSql += ", " + TABLE_RECORD_MONITOR_USR + " TEXT";
		// 设备
		szSql += ", " + TABLE_RECORD_MONITOR_DID + " TEXT";
		// 时间
		szSql += ", " + TABLE_RECORD_MONITOR_TIME + " VARCHAR(19)";

		szSql += ")";

		return szSql;
	}

    /**
     * Added in schema version 2 and built by both onCreate and onUpgrade; rows are keyed by the
     * device id stored in did.
     */
    public static final String CreateRecordPedometerSql(){
	    String szsql="";

		szsql+="create table if not exists ";
		szsql+=TABLE_PEDOMETER_NAME;
		szsql+="(_id INTEGER PRIMARY KEY AUTOINCREMENT";
		//imei
		szsql+=", "+TABLE_PEDOMETER_IMEI+" TEXT";
		//内容
		szsql+=", "+TABLE_PEDOMETER_CONTENT+" TEXT";
		//备用字段
		szsql+=", "+TABLE_PEDOMETER_SPARE+" TEXT";
		szsql+=")";
		return szsql;
    }

	/**
	 * Reads a user's messages together with messages sent to all users, newest time first.
	 */
	public static final String getPushMsgCursorSql(String szUsr)
	{
		String szSql = "";

		// usr TABLE
		szSql += "SELECT * FROM " + TABLE_PUSHMSG_NAME + " WHERE ";
		// Example: bob yields WHERE user_id="bob" OR user_id="all" ORDER BY time DESC.
		szSql += TABLE_PUSHMSG_KEY_USR + "=\"" + quote(szUsr, "\"") + "\"";
		// 存在用户
		if (!szUsr.equals(""))
		{
			szSql += " OR ";
			szSql += TABLE_PUSHMSG_KEY_USR + "=\"" + TABLE_PUSHMSG_VAL_ALIAS_ALL + "\"";
		}

		// 精简时间格式 2013-09-19-14:22:00
		szSql += " ORDER BY " + TABLE_PUSHMSG_KEY_TIME + " DESC";

		return szSql;
	}

	/**
	 * Selects only the status column, since callers need just the row count of unread (status 0)
	 * messages for the user; broadcast rows are not included.
	 */
	public static final String getPushMsgNotRead(String szUsr)
	{
		String szSql = "";

		szSql += "SELECT status " + "FROM " + TABLE_PUSHMSG_NAME + " WHERE ";
		szSql += TABLE_PUSHMSG_KEY_USR + "=\"" + quote(szUsr, "\"") + "\"";
		szSql += " AND ";
		// The text "0" is compared against an INTEGER column, and SQLite's column affinity
		// converts it to the number 0 before comparing.
		szSql += TABLE_PUSHMSG_KEY_STATUS + "=\"" +0 + "\"";

		return szSql;
	}

	public static final String getPushMsgDelSql(String szMsgId)
	{
		String szSql = "";

		szSql += "DELETE FROM ";
		szSql += TABLE_PUSHMSG_NAME;

		szSql += " WHERE ";
		// Deletes every row with this message id, not a single row by _id.
		szSql += TABLE_PUSHMSG_KEY_ID + "=\"" + quote(szMsgId, "\"") + "\"";

		return szSql;
	}

	public static final String getPushMsgCleanSql(String szUsr, boolean bEmpty)
	{
		String szSql = "";

		szSql += "DELETE FROM ";
		szSql += TABLE_PUSHMSG_NAME + " WHERE ";
		szSql += TABLE_PUSHMSG_KEY_USR + "=\"" + quote(szUsr, "\"") + "\"";
		// 同时清除发给所有用户的消息
		if (bEmpty)
		{
			szSql += " OR ";
			szSql += TABLE_PUSHMSG_KEY_USR + "=\"" + TABLE_PUSHMSG_VAL_ALIAS_ALL + "\"";
		}

		return szSql;
	}

	public static final String getPushMsgInsertObjSql()
	{
		String szSql = "";

		szSql += "INSERT INTO " + TABLE_PUSHMSG_NAME;
		// The leading null lets AUTOINCREMENT assign _id; the nine placeholders bind, in table
		// order, id, user, type, time, device name, content, lat, lng and status.
		szSql += " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		return szSql;
	}

	public static final String getPushMsgUpdateObjStatus(int iStatus,String szNcId )
	{
		String szSql = "";

		szSql += "UPDATE " + TABLE_PUSHMSG_NAME;
		// iStatus is appended as a bare integer, so only numeric values reach the SQL text; the id
		// is single-quoted and escaped for that quote.
		szSql += " SET " + TABLE_PUSHMSG_KEY_STATUS + " = " + iStatus;
		szSql += " WHERE " + TABLE_PUSHMSG_KEY_ID + " = '" + quote(szNcId, "'") +"'";

		return szSql;
	}

	public static final String getCfgCursorSql(String szUsr)
	{
		// Returns at most one row because login_usr is the table's primary key.
		String szSql = "SELECT * FROM " + TABLE_CFG_NAME
				+ " WHERE " + TABLE_CFG_KEY_USR + "=\"" + quote(szUsr, "\"") + "\"";

		return szSql;
	}

	public static final String getCfgReplaceObjSql()
	{
		String szSql = "";

		szSql += "REPLACE INTO " + TABLE_CFG_NAME;
		// REPLACE INTO deletes any row with the same login_usr before inserting, so this both adds
		// and updates a user's settings.
		szSql += " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		return szSql;
	}

	public static final String getLoginInsertObjSql()
	{
		String szSql = "";

		szSql += "REPLACE INTO " + TABLE_LOGIN_NAME;
		// REPLACE with a null _id never collides on the key, so it behaves as a plain insert of
		// eight values in table column order.
		szSql += " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?)";

		return szSql;
	}

	/**
	 * Marks matching sessions as ended by setting activity to 0; a row matches only when user,
	 * version and time are all equal to the given values.
	 */
	public static final String getLoginUpdateObj(String szUsr, String szVer, String szTime)
	{
		String szSql = "UPDATE " + TABLE_LOGIN_NAME;

		szSql += " SET " + TABLE_LOGIN_ACTIVITY + " = 0";
		szSql += " WHERE";
		szSql += " " + TABLE_LOGIN_USR + " = \"" + quote(szUsr, "\"") + "\"";
		szSql += " AND";
		szSql += " " + TABLE_LOGIN_VERSION + " = \"" + quote(szVer, "\"") + "\"";
		szSql += " AND";
		szSql += " " + TABLE_LOGIN_TIME + " = \"" + quote(szTime, "\"") + "\"";

		return szSql;
	}

	/**
	 * Returns every login row except those of the given account name; there is no ORDER BY, so
	 * callers that take the last row rely on the order the engine returns.
	 */
	public static final String getLoginCursorSql(String demoAccount)
	{
		String szSql = "SELECT * FROM " + TABLE_LOGIN_NAME
				+ " WHERE " + TABLE_LOGIN_USR + "<>\"" + quote(demoAccount, "\"") + "\"";
		return szSql;
	}

	public static final String getLoginClearSql()
	{
		// Removes all login rows but keeps the table.
		String szSql = "DELETE FROM " + TABLE_LOGIN_NAME;
		return szSql;
	}

	public static final String getRecordMonitorInsertObjSql()
	{
		String szSql = "";

		szSql += "INSERT INTO " + TABLE_RECORD_MONITOR_NAME;
		// Placeholders bind usr, did and time in that order after the auto-assigned _id.
		szSql += " VALUES(null, ?, ?, ?)";

		return szSql;
	}

	public static final String getRecordMonitorCursorSql(String szUsr)
	{
		// Returns all monitor rows for the user; DbManger reads only the last one.
		String szSql = "SELECT * FROM " + TABLE_RECORD_MONITOR_NAME
				+ " WHERE " + TABLE_RECORD_MONITOR_USR + " = \"" + quote(szUsr, "\"") + "\"";
		return szSql;
	}

	public static final String getPedometerInsertObjSql(){
		String szSql="";

		szSql += "INSERT INTO " + TABLE_PEDOMETER_NAME;
		// Placeholders bind did, content and spare in that order.
		szSql += " VALUES(null, ?, ?, ?)";

		return szSql;
	}

	public static final String getPedometerCursorSql(String imei){
		String szSql = "SELECT * FROM " + TABLE_PEDOMETER_NAME
				+ " WHERE " + TABLE_PEDOMETER_IMEI + " = \"" + quote(imei, "\"") + "\"";
		return szSql;
	}

	public static final String getPedometerUpdateContent(String imei,String content){
		String szSql ="UPDATE "+TABLE_PEDOMETER_NAME;

		// Replaces content on every row with this device id, leaving spare unchanged; both values
		// are single-quoted, so quote escapes the single quote.
		szSql +=" SET "+TABLE_PEDOMETER_CONTENT+ " = '" +quote(content, "'") +"'";
		szSql +=" WHERE "+TABLE_PEDOMETER_IMEI+ " = '"+quote(imei, "'")+"'";
		return szSql;
	}

	/**
	 * Drops all five tables without recreating them; calling onCreate(db) afterwards rebuilds the
	 * empty schema.
	 */
	public void dropAll(final SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSHMSG_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CFG_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD_MONITOR_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PEDOMETER_NAME);
	}

}
