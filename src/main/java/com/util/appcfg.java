/*
 * Mutable settings record holding the login name and password, a timer duration, map type,
 * push-notification settings, two map zoom levels, UI expansion state and the third-party login
 * profile. reset sets the defaults, and toDbObject flattens the record into an 18-value array with
 * the password encrypted.
 */
package com.util;

import com.crypto.Des;

//============================================================================================================
//========================	appcfg
//============================================================================================================
public class appcfg {
	/**
	 * Leaves both zoom levels at 0.0f, because reset does not touch them.
	 */
	public appcfg() {
		reset();
	}
	public appcfg(float mb_fZoomDefault) {
		resetWithZoom(mb_fZoomDefault);
	}
	
	/**
	 * Assigns a new PushSetting on every call, replacing the earlier push configuration object;
	 * the zoom levels keep their values.
	 */
	public void reset() {
		login_szUsr			= "";
		login_szPassw		= "";
		timerDuration		= 20;
		m_mapType			= 1;
		m_szDevListExpand	= "";
		m_iInfoTabIndex		= 0;
		m_szInfoTabMsgExpand= "";
		
		m_szOpenId			= "";
		m_iLoginType		= 0;
		m_szNickName		= "";
		m_szPicUrl			= "";
		pushSetting			= new PushSetting();
	}

	private void resetWithZoom(float mb_fZoomDefault) {
		reset();
		m_fZoomBaidu	= mb_fZoomDefault;
		m_fZoomGoogle	= mb_fZoomDefault;
	}

	/**
	 * The values go in a fixed positional order, so inserting or reordering entries shifts every
	 * later index for whatever consumes the array. The password passes through Des.encrypt, whose
	 * exception propagates to the caller. pushSetting must be non-null, which reset ensures.
	 */
	public Object[] toDbObject( ) throws Exception {
		Object[] ob = { login_szUsr,
				Des.encrypt(login_szPassw, "YOUR_KEY"),
				timerDuration,
				m_mapType,
				(pushSetting.m_bEnable ? 1 : 0),	// 0 false, 1 true
				pushSetting.m_iWeekBit,				// 	bit0:seg | bit1:mon | bit2:tue | bit3:wen | bit4:thu | bit5:fri | bit6:sat
				pushSetting.m_iHourStart,
				pushSetting.m_iHourEnd,
				pushSetting.m_iReserveCnt,
				m_fZoomBaidu,
				m_fZoomGoogle,
				m_szDevListExpand,
				m_iInfoTabIndex,
				m_szInfoTabMsgExpand,
				m_szOpenId,
				m_iLoginType,
				m_szNickName,
				m_szPicUrl,
				};
		return ob;
	}

	/**
	 * Builds a bracketed key:value list with the push settings nested in braces, as in
	 * [login_szUsr:..., PushSetting:{m_bEnable:true, ...},m_fZoomBaidu:...].
	 */
	public String toString( ) {
		String szVal = "[";

		szVal += "login_szUsr:" + login_szUsr + ", ";
		szVal += "login_szPassw:" + login_szPassw + ", ";
		szVal += "timerDuration:" + timerDuration + ", ";
		szVal += "m_mapType:" + m_mapType + ", ";
		szVal += "PushSetting:{";
		szVal += "m_bEnable:" + pushSetting.m_bEnable + ", ";
		szVal += "m_iWeekBit:" + pushSetting.m_iWeekBit + ", ";
		szVal += "m_iHourStart:" + pushSetting.m_iHourStart + ", ";
		szVal += "m_iHourEnd:" + pushSetting.m_iHourEnd + ", ";
		szVal += "m_iReserveCnt:" + pushSetting.m_iReserveCnt + "},";
		szVal += "m_fZoomBaidu:" + m_fZoomBaidu + ", ";
		szVal += "m_fZoomGoogle:" + m_fZoomGoogle + ", ";
		szVal += "m_szDevListExpand:" + m_szDevListExpand + ", ";
		szVal += "m_iInfoTabIndex:" + m_iInfoTabIndex + ", ";
		szVal += "m_szInfoTabMsgExpand:" + m_szInfoTabMsgExpand + ", ";
		szVal += "m_szOpenId:" + m_szOpenId + ", ";
		szVal += "m_iLoginType:" + m_iLoginType + ", ";
		szVal += "m_szNickName:" + m_szNickName + ", ";
		szVal += "m_szPicUrl:" + m_szPicUrl + "]";

		return szVal;
	}
			
	public	String	login_szUsr;
	public	String	login_szPassw;// DB里存的是密文
	public	int		timerDuration;
	public	int		m_mapType;
	public	PushSetting	pushSetting;
	public	float	m_fZoomBaidu;
	public	float	m_fZoomGoogle;

	public	String	m_szDevListExpand;
	
	public	int		m_iInfoTabIndex;
	public	String	m_szInfoTabMsgExpand;

	//==============================================	登陆类型
	public String	m_szOpenId;			// 	用作3方登陆标识
	public int		m_iLoginType;
	public String	m_szNickName;		//	昵称
	public String	m_szPicUrl;			//	头像
	
}
