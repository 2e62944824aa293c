/*
 * Holds a push schedule made of an enable flag, a weekday bitmask, a start and end hour, and a
 * count. The defaults are enabled, every day, hours 0 to 23 and a count of 5. The copy constructor
 * duplicates all five fields, and toString prints them with the mask in hex.
 */
package com.util;

public class PushSetting {

	/**
	 * Each weekday gets its own 4-bit nibble, running from Sunday at bit 24 down to Saturday at
	 * bit 0.
	 */
	public static final int 	BIT_MONDAY			= (1<<20);
	public static final int 	BIT_TUESDAY			= (1<<16);
	public static final int 	BIT_WEDNESDAY		= (1<<12);
	public static final int 	BIT_THURSDAY		= (1<<8);
	public static final int 	BIT_FRIDAY			= (1<<4);
	public static final int 	BIT_SATURDAY		= (1<<0);
	public static final int 	BIT_SUNDAY			= (1<<24);

	public boolean m_bEnable = true;
	/**
	 * With all seven bits set, the mask is 0x1111111. Integer.toHexString drops leading zeros, so
	 * a mask of Saturday alone prints as 0x1.
	 */
	public int m_iWeekBit = (BIT_MONDAY|BIT_TUESDAY|BIT_WEDNESDAY|BIT_THURSDAY|BIT_FRIDAY|BIT_SATURDAY|BIT_SUNDAY);
	public int m_iHourStart = 0;
	public int m_iHourEnd = 23;
	public int m_iReserveCnt= 5;

	public PushSetting()
	{
	}

	public PushSetting(PushSetting obj) {
		m_bEnable = obj.m_bEnable;
		m_iWeekBit = obj.m_iWeekBit;
		m_iHourStart = obj.m_iHourStart;
		m_iHourEnd = obj.m_iHourEnd;
		m_iReserveCnt = obj.m_iReserveCnt;
	}

	@Override
	public String toString() {
		String szVal = "";

		szVal = szVal + "{";
			szVal = szVal + "Enable:" + m_bEnable + ", ";
			szVal = szVal + "WeekBit: 0x" + Integer.toHexString(m_iWeekBit) + ", ";
			szVal = szVal + "Start:" + m_iHourStart + ", ";
			szVal = szVal + "End:" + m_iHourEnd + ", ";
			szVal = szVal + "Cnt:" + m_iReserveCnt;
		szVal = szVal + "}";

		return szVal;
	}
}
