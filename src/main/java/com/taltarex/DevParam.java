/*
 * Holds a device's parameter set parsed from a text response and renders it back as a readable
 * summary. A response is stored as the context, then parser() splits it on '&' and expects exactly
 * three sections: a status code, a middle section it never reads, and newline-separated KEY:VALUE
 * lines. When the status is "0", those lines fill the matching fields; any other section count
 * hands the whole text to AppMoreInfoTabOpt.getOptCode for the status. parser(String) resets
 * first, but the no-argument parser() does not, so values from an earlier parse survive unless
 * they are overwritten. Nested constant classes group protocol ids, device types, command ids and
 * key names.
 */
package com.taltarex;

import com.ixdevel.tracker.AppMoreInfoTabOpt;

import java.util.ArrayList;
import java.util.List;

public class DevParam {
	/**
	 * Shown by toString in place of any field that is an empty string.
	 */
	private final String PARA_NULL = "PARA_NULL"; 
	private final String TAG = "DevParam";
	
	/**
	 * Raw response text read by parser(); it must be non-null because parser() calls length() on
	 * it.
	 */
	private String m_szContxt;
	
	private String m_szImei;
	private String m_szApn;
	private String m_szIp;
	private String m_szTimer;
	private String m_szCenter;
	/**
	 * SOS entries taken in order from a comma-separated SOS value.
	 */
	private List<String> m_lstSos;
	private String m_szLang;
	private String m_szGmt;
	private String m_szHbt;
	private String m_szDelay;
	
	/**
	 * Status code from the last parse, or "6" when the context was empty.
	 */
	private String m_szOptCode;
	
	public DevParam() {
		reset();
	}
	
	public DevParam(String szResponse) {
		reset();
		
		m_szContxt = szResponse;
		parser();
	}
	
	/**
	 * Puts every field back to an empty string and creates a new empty SOS list, so toString can
	 * call length() on a fresh object.
	 */
	public void reset() {
		m_szImei = "";
		m_szApn = "";
		m_szIp = "";
		m_szTimer = "";
		m_szCenter = "";
		m_lstSos = new ArrayList<String>();
		m_szLang = "";
		m_szGmt = "";
		m_szHbt = "";
		m_szDelay = "";

		m_szContxt = "";
		m_szOptCode = "";
	}

	public void contxt(String value) {
		m_szContxt = value;
	}
	
	public String contxt() {
		return m_szContxt;
	}

	public void imei(String value) {
		m_szImei = value;
	}
	
	public String imei() {
		return m_szImei;
	}
	
	public void apn(String value) {
		m_szApn = value;
	}
	
	public String apn() {
		return m_szApn;
	}
	
	public void ip(String value) {
		m_szIp = value;
	}
	
	public String ip() {
		return m_szIp;
	}

	public void timer(String value) {
		m_szTimer = value;
	}
	
	public String timer() {
		return m_szTimer;
	}
	
	public void center(String value) {
		m_szCenter = value;
	}
	
	public String center() {
		return m_szCenter;
	}
	
	/**
	 * Keeps the given list reference itself; toString also handles a null list.
	 */
	public void sos(List<String> value) {
		m_lstSos = value;
	}
	
	public List<String> sos() {
		return m_lstSos;
	}
	
	public void lang(String value) {
		m_szLang = value;
	}
	
	public String lang() {
		return m_szLang;
	}
	
	public void gmt(String value) {
		m_szGmt = value;
	}
	
	public String gmt() {
		return m_szGmt;
	}

	public void hbt(String value) {
		m_szHbt = value;
	}
	
	public String hbt() {
		return m_szHbt;
	}
	
	public void delay(String value) {
		m_szDelay = value;
	}
	
	public String delay() {
		return m_szDelay;
	}

	
	public String optErrCode() {
		return m_szOptCode;
	}
	
	public boolean parser(String szResponse) {
		reset();
		
		m_szContxt = szResponse;
		return parser();
	}

	public boolean parser() {
		boolean bRet = false;
		// Stays as the result when the context is empty.
		m_szOptCode = "6";
		
		if(0 != m_szContxt.length()) {
			// split drops trailing empty strings, so "0&x&" yields two sections and takes the
			// getOptCode branch.
			String[] ary3 = m_szContxt.split("&");
			if(null != ary3) {
				if(3 != ary3.length) {
					m_szOptCode = AppMoreInfoTabOpt.getOptCode(m_szContxt);
				} else {
					// Strips CR and LF so that a status such as "0\r\n" still equals "0".
					m_szOptCode = ary3[0].replaceAll("\n", "").replaceAll("\r", "");

					if(m_szOptCode.equals("0")) {
						String[] aryItems = ary3[2].split("\n");
						if(null != aryItems) {
							for(int i=0; i<aryItems.length; i++) {
								String[] aryItemsVal = aryItems[i].split(":");
								
								// Lines without ':' are skipped; with four or more parts, only
								// aryItemsVal[1] is kept as the value.
								if(null != aryItemsVal && 2 <= aryItemsVal.length) {
									String szPairName = aryItemsVal[0].replaceAll("\n", "").replaceAll("\r", "");
									String szPairVal = aryItemsVal[1].replaceAll("\n", "").replaceAll("\r", "");
									
									// a value containing one ':' (host:port) is kept whole for its key
									if(3 == aryItemsVal.length) {
										szPairVal = szPairVal+":"+aryItemsVal[2].replaceAll("\n", "").replaceAll("\r", "");
									}
									// Keys match without regard to case, unknown keys are ignored,
									// and a repeated key overwrites the earlier value.
									if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_IMEI)) {
										m_szImei = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_APN)) {
										m_szApn = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_IP)) {
										m_szIp = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_TIMER)) {
										m_szTimer = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_CENTER)) {
										m_szCenter = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_SOS)) {
										// "SOS:111,222,333" gives [111, 222, 333]; add(j, ...)
										// inserts at index j, which appends while the list starts
										// empty.
										String[] arySos = szPairVal.split(",");
										if(null != arySos) {
											for(int j=0; j<arySos.length; j++) {
												m_lstSos.add(j, arySos[j]);
											}
										}
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_LANG)) {
										m_szLang = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_GMT)) {
										m_szGmt = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_HBT)) {
										m_szHbt = szPairVal;
									} else if(szPairName.equalsIgnoreCase(DevParam.ParaKey.Ixdevel.PARA_KEY_DELAY)) {
										m_szDelay = szPairVal;
									}
								}
							}
							
							bRet = true;
						}
					}
				}
			}
		}
		
		return bRet;
	}

	@Override
	public String toString() {
		String szVal = "";
		szVal += "{";
		szVal += "IMEI: "+((m_szImei.length() > 0) ? m_szImei : PARA_NULL)+"; ";
		szVal += "APN: "+((m_szApn.length() > 0) ? m_szApn : PARA_NULL)+"; ";
		szVal += "IP: "+((m_szIp.length() > 0) ? m_szIp : PARA_NULL)+"; ";
		szVal += "TIMER: "+((m_szTimer.length() > 0) ? m_szTimer : PARA_NULL)+"; ";
		szVal += "CENTER: "+((m_szCenter.length() > 0) ? m_szCenter : PARA_NULL)+"; ";
		
		szVal += "SOS: ";
		// Zero, one or two entries print as they are; with more than two, only the first three are
		// printed.
		if(null == m_lstSos || 0 == m_lstSos.size()) {
			szVal += "{"+PARA_NULL+"}; ";
		} else if(1 == m_lstSos.size()) {
			szVal += "{"+m_lstSos.get(0)+"}; ";
		} else if(2 == m_lstSos.size()) {
			szVal += "{"+m_lstSos.get(0)+", "+m_lstSos.get(1)+"}; ";
		} else {
			szVal += "{"+m_lstSos.get(0)+", "+m_lstSos.get(1)+", "+m_lstSos.get(2)+"}; ";
		}

		szVal += "LANG: "+((m_szLang.length() > 0) ? m_szLang : PARA_NULL)+"; ";
		szVal += "GMT: "+((m_szGmt.length() > 0) ? m_szGmt : PARA_NULL)+"; ";
		szVal += "HBT: "+((m_szHbt.length() > 0) ? m_szHbt : PARA_NULL)+"; ";
		szVal += "DELAY: "+((m_szDelay.length() > 0) ? m_szDelay : PARA_NULL)+"; ";	
		szVal += "}";
		return szVal;
	}

	/**
	 * Protocol ids kept as strings rather than numbers.
	 */
	public static final class Protocol {
		public static final String hongyuan = "1";
		public static final String tianqin = "2";
		public static final String goomi = "3";
		public static final String ixdevel = "4";
	} 

	public static final class Type {
		public static final int undefined = 0;
		public static final int TK11X = 1;
		public static final int K9 = 2;
		public static final int EDOG = 3;
		public static final int GOT10 = 4;
	} 

	/**
	 * Command ids sent as strings; they are not in numeric order (standby_mode is "18").
	 */
	public static final class httpCmdId {
		public static final class ixdevel {
			public static final String fence = "1";
			public static final String obd = "2";
			public static final String language = "3";
			public static final String master_num = "4";
			public static final String sos_num = "5";
			public static final String cut_link = "6";
			public static final String standby_mode = "18";
			public static final String query_ver = "7";	
			public static final String query_para = "10";
			public static final String send_sms = "8";
			public static final String recv_sms = "11";
			public static final String send_cmd = "9";
		} 
		
		public static final class hongyuan {
			public static final String AZ20 = "5";
		} 
	} 

	/**
	 * Key names that parser() compares against each line's name without regard to case.
	 */
	public static final class ParaKey {
		public static final class Ixdevel {
			public static final String PARA_KEY_IMEI = "IMEI";
			public static final String PARA_KEY_APN = "APN";
			public static final String PARA_KEY_IP = "IP";
			public static final String PARA_KEY_TIMER = "TIMER";
			public static final String PARA_KEY_CENTER = "CENTER";
			public static final String PARA_KEY_SOS = "SOS";
			public static final String PARA_KEY_LANG = "LANG";
			public static final String PARA_KEY_GMT = "GMT";
			public static final String PARA_KEY_HBT = "HBT";
			public static final String PARA_KEY_DELAY = "DELAY";
		} 
	} 

	public static final class CmdKey {
		public static final class Ixdevel {
			public static final String VERSION = "VERSION";
		} 
		
		public static final class Hongyuan {
			public static final String CMD_MYSELF = "MYSELF";
		} 
	} 
	
	/**
	 * Language values, for use with lang().
	 */
	public static final String PARA_VAL_LANG_CN = "CN";
	public static final String PARA_VAL_LANG_EN = "EN";
}
