/*
 * Copies fields out of a login or user-info JSON response once, in the constructor, and then
 * exposes them through getters. Every string field defaults to "" and both int fields to -1, so
 * absent keys or a null object read as those defaults instead of null. All reads share one try
 * block, so a JSONException stops parsing at the failing key: earlier fields keep their parsed
 * values and later ones keep their defaults. toString returns the raw object text, not the parsed
 * fields.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class QqConnectJson {

	/**
	 * The INT_ or STR_ prefix shows which getter reads each key; only ret and is_lost are read
	 * with getInt, and every other key with getString.
	 */
	public final static String 	INT_RET        	 = "ret";
	public final static String 	STR_OPEN_ID      = "openid";
	public final static String 	STR_PAY_TOKEN    = "pay_token";
	public final static String 	STR_PF           = "pf";
	public final static String 	STR_PF_KEY       = "pfkey";
	public final static String 	STR_MSG          = "msg";
	public final static String 	STR_EXPIRES_IN   = "expires_in";
	public final static String 	STR_ACCESS_TOKEN = "access_token";

	public final static String 	STR_USR_INFO_is_yellow_year_vip 	= "is_yellow_year_vip"; //true 年费
	public final static String 	STR_USR_INFO_figureurl_qq_1     		= "figureurl_qq_1";
	public final static String 	STR_USR_INFO_figureurl_qq_2      		= "figureurl_qq_2";
	public final static String 	STR_USR_INFO_nickname            		= "nickname";
	public final static String 	STR_USR_INFO_yellow_vip_level        	= "yellow_vip_level";
	public final static String 	INT_USR_INFO_is_lost       			 	= "is_lost";
	public final static String 	STR_USR_INFO_figureurl          		= "figureurl";
	public final static String 	STR_USR_INFO_figureurl_1          		= "figureurl_1";
	public final static String 	STR_USR_INFO_figureurl_2           		= "figureurl_2";
	public final static String 	STR_USR_INFO_vip           				= "vip";
	public final static String 	STR_USR_INFO_level              		= "level";
	public final static String 	STR_USR_INFO_is_yellow_vip             	= "is_yellow_vip";
	public final static String 	STR_USR_INFO_gender              		= "gender"; //"男", "女"

	/**
	 * Kept only so that toString can return the original response text.
	 */
	private JSONObject m_json;


	/**
	 * Stays at -1 when ret is absent, when the object is null, or when ret cannot be read as a
	 * number.
	 */
	private int m_iRet;
	private String m_szPayToken;
	private String m_szPf;
	private String m_szOpenId;
	private String m_szExpiresIn;
	private String m_szPfKey;
	private String m_szMsg;
	private String m_szAccessToken;

	/*usr info*/
	private String m_sz_is_yellow_year_vip;
	private String m_sz_figureurl_qq_1;
	private String m_sz_figureurl_qq_2;
	private String m_sz_nickname;
	private String m_sz_yellow_vip_level;
	private int m_i_is_lost;
	private String m_sz_figureurl;
	private String m_sz_figureurl_1;
	private String m_sz_figureurl_2;
	private String m_sz_vip;
	private String m_sz_level;
	private String m_sz_is_yellow_vip;
	private String m_sz_gender;

	public QqConnectJson(JSONObject obj) {
		m_json = obj;

		// Defaults are assigned before the null check, so a null object still yields "" and -1
		// from every getter.
		m_iRet 	= -1;
		m_szPayToken= "";
		m_szPf = "";
		m_szOpenId = "";
		m_szExpiresIn = "";
		m_szPfKey = "";
		m_szMsg = "";
		m_szAccessToken = "";

		/*usr info*/
		m_sz_is_yellow_year_vip 	= "";
		m_sz_figureurl_qq_1      	= "";
		m_sz_figureurl_qq_2      	= "";
		m_sz_nickname            	= "";
		m_sz_yellow_vip_level       = "";
		m_i_is_lost							= -1;
		m_sz_figureurl          			= "";
		m_sz_figureurl_1          			= "";
		m_sz_figureurl_2           			= "";
		m_sz_vip           						= "";
		m_sz_level              			= "";
		m_sz_is_yellow_vip             		= "";
		m_sz_gender              			= "";

		if (obj != null) {
			try {
				// The has check skips absent keys, because getInt and getString throw when a name
				// is missing.
				if (m_json.has(INT_RET))
					m_iRet = m_json.getInt(INT_RET);

				if (m_json.has(STR_PAY_TOKEN))
					m_szPayToken 	= m_json.getString(STR_PAY_TOKEN);

				if (m_json.has(STR_PF))
					m_szPf 	= m_json.getString(STR_PF);

				if (m_json.has(STR_OPEN_ID))
					m_szOpenId 	= m_json.getString(STR_OPEN_ID);

				if (m_json.has(STR_EXPIRES_IN))
					m_szExpiresIn 	= m_json.getString(STR_EXPIRES_IN);

				if (m_json.has(STR_PF_KEY))
					m_szPfKey 	= m_json.getString(STR_PF_KEY);

				if (m_json.has(STR_MSG))
					m_szMsg 	= m_json.getString(STR_MSG);

				if (m_json.has(STR_ACCESS_TOKEN))
					m_szAccessToken 	= m_json.getString(STR_ACCESS_TOKEN);


				/*usr Info*/
				if (m_json.has(STR_USR_INFO_is_yellow_year_vip))
					m_sz_is_yellow_year_vip 	= m_json.getString(STR_USR_INFO_is_yellow_year_vip);

				if (m_json.has(STR_USR_INFO_figureurl_qq_1))
					m_sz_figureurl_qq_1 	= m_json.getString(STR_USR_INFO_figureurl_qq_1);

				if (m_json.has(STR_USR_INFO_figureurl_qq_2))
					m_sz_figureurl_qq_2 	= m_json.getString(STR_USR_INFO_figureurl_qq_2);

				if (m_json.has(STR_USR_INFO_nickname))
					m_sz_nickname 	= m_json.getString(STR_USR_INFO_nickname);

				if (m_json.has(STR_USR_INFO_yellow_vip_level))
					m_sz_yellow_vip_level 	= m_json.getString(STR_USR_INFO_yellow_vip_level);

				// A value here that is not a number makes getInt throw, which leaves figureurl
				// through gender at "".
				if (m_json.has(INT_USR_INFO_is_lost))
					m_i_is_lost 	= m_json.getInt(INT_USR_INFO_is_lost);

				if (m_json.has(STR_USR_INFO_figureurl))
					m_sz_figureurl 	= m_json.getString(STR_USR_INFO_figureurl);

				if (m_json.has(STR_USR_INFO_figureurl_1))
					m_sz_figureurl_1 	= m_json.getString(STR_USR_INFO_figureurl_1);

				if (m_json.has(STR_USR_INFO_figureurl_2))
					m_sz_figureurl_2 	= m_json.getString(STR_USR_INFO_figureurl_2);

				if (m_json.has(STR_USR_INFO_vip))
					m_sz_vip 	= m_json.getString(STR_USR_INFO_vip);

				if (m_json.has(STR_USR_INFO_level))
					m_sz_level 	= m_json.getString(STR_USR_INFO_level);

				if (m_json.has(STR_USR_INFO_is_yellow_vip))
					m_sz_is_yellow_vip 	= m_json.getString(STR_USR_INFO_is_yellow_vip);

				if (m_json.has(STR_USR_INFO_gender))
					m_sz_gender 	= m_json.getString(STR_USR_INFO_gender);

			} catch (JSONException e) {
				// The exception is only printed, and construction still completes with whatever
				// was parsed before the failure.
				e.printStackTrace();
			}
		}
	}

	public int ret() {
		return m_iRet;
	}

	public String PayToken() {
		return m_szPayToken;
	}

	public String Pf() {
		return m_szPf;
	}

	public String OpenId() {
		return m_szOpenId;
	}

	public String ExpiresIn() {
		return m_szExpiresIn;
	}

	public String PfKey() {
		return m_szPfKey;
	}

	public String Msg() {
		return m_szMsg;
	}

	public String AccessToken() {
		return m_szAccessToken;
	}

	public String usrInfo_is_yellow_year_vip() {
		return m_sz_is_yellow_year_vip;
	}

	public String usrInfo_figureurl_qq_1() {
		return m_sz_figureurl_qq_1;
	}

	public String usrInfo_figureurl_qq_2() {
		return m_sz_figureurl_qq_2;
	}

	public String usrInfo_nickname() {
		return m_sz_nickname;
	}

	public String usrInfo_yellow_vip_level() {
		return m_sz_yellow_vip_level;
	}

	public int usrInfo_is_lost() {
		return m_i_is_lost;
	}

	public String usrInfo_figureurl() {
		return m_sz_figureurl;
	}

	public String usrInfo_figureurl_1() {
		return m_sz_figureurl_1;
	}

	public String usrInfo_figureurl_2() {
		return m_sz_figureurl_2;
	}

	public String usrInfo_vip() {
		return m_sz_vip;
	}

	public String usrInfo_level() {
		return m_sz_level;
	}

	public String usrInfo_is_yellow_vip() {
		return m_sz_is_yellow_vip;
	}

	public String usrInfo_gender() {
		return m_sz_gender;
	}
	/**
	 * Returns the same field as Msg; both come from the single msg key.
	 */
	public String usrInfo_msg() {
		return m_szMsg;
	}


	@Override
	public String toString() {
		// Includes keys that are not mapped to fields, and returns the text "null" when the object
		// was built from null.
		return m_json == null? "null" : m_json.toString();
	}
}
