/*
 * Turns an account JSON object into typed fields that are read through getters. The constants are
 * the JSON key names, and each key is read only when it is present.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

//============================================================================================================
//========================	app account
//============================================================================================================
public class appAccount {
	public final static String  ACC_INFO_ERR	= "err";
	public final static String	ACC_INFO_UID	= "uid";
	public final static String	ACC_INFO_PW		= "pw";
	public final static String	ACC_INFO_NAME	= "uname";
	public final static String	ACC_INFO_POWER	= "power";
	public final static String	ACC_INFO_TEL	= "tel";
	public final static String	ACC_INFO_BIRTHDAY	= "bir";
	public final static String	ACC_INFO_REG	= "logon";
	
	public appAccount(String szJson) {
		parser(szJson);
	}
	
	/**
	 * Only the error code is reset first, to -1, so it stays -1 when the err key is absent or the
	 * JSON is malformed. Other fields keep their earlier values when their keys are missing. On a
	 * JSONException, fields already read stay set and the rest keep their old values. Returns
	 * this, so a reused instance can be parsed again and the call chained.
	 */
	public appAccount parser(String szJson) {
		m_iErr	= -1;
		try {
			JSONObject json = new JSONObject(szJson);
			if (json.has(ACC_INFO_ERR))			m_iErr	= json.getInt(ACC_INFO_ERR);
			if (json.has(ACC_INFO_UID))			m_szUid	= json.getString(ACC_INFO_UID);
			if (json.has(ACC_INFO_PW))			m_szPassW	= json.getString(ACC_INFO_PW);
			if (json.has(ACC_INFO_NAME))		m_szName	= json.getString(ACC_INFO_NAME);
			if (json.has(ACC_INFO_POWER))		m_szPower	= json.getString(ACC_INFO_POWER);
			if (json.has(ACC_INFO_TEL))			m_szContact	= json.getString(ACC_INFO_TEL);
			if (json.has(ACC_INFO_BIRTHDAY))	m_szBirthDay	= json.getString(ACC_INFO_BIRTHDAY);
			if (json.has(ACC_INFO_REG))			m_szRegTime	= json.getString(ACC_INFO_REG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public int Err() { return m_iErr; }
	public String UsrId() { return m_szUid; }
	public String PassW() { return m_szPassW; }
	public String UsrName() { return m_szName; }
	public String Power() { return m_szPower; }
	public String Contact() { return m_szContact; }
	public String BirthDay() { return m_szBirthDay; }
	public String RegTime() { return m_szRegTime; }
	
	private int		m_iErr;
	private String	m_szUid;
	private String	m_szPassW;
	private String	m_szName;
	private	String	m_szPower;
	private String	m_szContact;
	private	String	m_szBirthDay;
	private	String	m_szRegTime;
};
