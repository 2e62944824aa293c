/*
 * Pairs a user and a device id with the creation time from timeConversion.getCurTime. toDbObject
 * flattens them into a row ordered user, device id, time.
 */
package com.util;

public class RecordMonitor {

	public String m_szUsr;
	public String m_szTime;
	public String m_szDid;

	public RecordMonitor() {
		m_szTime = timeConversion.getCurTime();
	}

	public Object[] toDbObject()
	{
		return new Object[]{m_szUsr, m_szDid, m_szTime};
	}

	@Override
	public String toString() {
		String szVal = "{m_szDsr:" + m_szUsr + "; m_szDid:" + m_szDid + "; m_szTime:" + m_szTime + ";}";
		return szVal;
	}
}
