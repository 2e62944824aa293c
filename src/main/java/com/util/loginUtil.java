/*
 * Data holder for one login: credentials, version, time, an active flag and the third-party login
 * profile. The time defaults to timeConversion.getCurTime() when the object is built. toDbObject
 * and toString both leave out the password.
 */
package com.util;

public class loginUtil {

	public void setUsr(String szUsr) {	m_sUsr = szUsr ; }
	public void setPassW(String szPassW) { m_sPassW = szPassW ; }
	public void setVer(String szVer) {	m_sVer = szVer ;	}
	public void setTime(String szTime) { m_sTime = szTime ; }
	public void setOpenId(String szVal) { m_szOpenId = szVal ; }
	public void setNickName(String szVal) { m_szNickName = szVal ; }
	public void setPicUrl(String szVal) { m_szPicUrl = szVal ; }
	public void setLoginType(int iVal) { m_iLoginType = iVal ; }

	public String getUsr() {	return m_sUsr ;	}
	public String getPassW() {	return m_sPassW ;	}
	public String getVer() {	return m_sVer ; }
	public String getTime() {	return m_sTime ;	}
	/**
	 * Overloaded: called without an argument it reads the active flag, and called with a boolean
	 * it sets the flag.
	 */
	public boolean activity() { return m_bActivity;	}
	public void activity(boolean bVal) { m_bActivity = bVal ; }
	public String getOpenId() { return m_szOpenId ;	}
	public String getNickName() { return m_szNickName ;	}
	public String getPicUrl() { return m_szPicUrl ;	}
	public int getLoginType() { return m_iLoginType ;	}
	
	/**
	 * Eight values in fixed order; the password field is not among them.
	 */
	public Object[] toDbObject() {
		Object[] ob = { m_sUsr,
				m_sVer,
				m_sTime,
				(m_bActivity ? 1 : 0),		// 0 false, 1 true
				m_iLoginType,
				m_szOpenId,
				m_szNickName,
				m_szPicUrl,
				};
		return ob;
	}

	@Override
	public String toString( ) {
		String szVal = "loginUtil[" + m_sUsr + ", "
				+ m_sVer + ", "
				+ m_sTime + ", "
				+ m_iLoginType + ", "
				+ m_szOpenId + ", "
				+ m_szNickName + ", "
				+ m_szPicUrl + "]";
		return szVal;
	}
	
	private String m_sUsr;
	private String m_sPassW;
	private String m_sVer;
	/**
	 * Evaluated for each instance at construction, so setTime is needed only to replace that
	 * moment.
	 */
	private String m_sTime = timeConversion.getCurTime();
	private boolean m_bActivity;

	private String m_szOpenId;
	private int m_iLoginType;
	private String m_szNickName;
	private String m_szPicUrl;
    
}
