/*
 * Parses a device reply made of three '&'-separated parts into parallel lists of names and values,
 * and keeps the reply text, a success flag and a status code. A reply is loaded through the String
 * constructor, parser(String), or contxt(String) followed by parser(). parser() then fills
 * m_lstName and m_lstVal at matching indexes, which val4key, toString and the list getters read.
 * The static parserMasterNum reads one field from the same reply layout and touches no instance
 * state.
 */
package com.taltarex;

import android.util.Log;

import com.ixdevel.tracker.AppMoreInfoTabOpt;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备型号、版本信息解析
 * 
 */
public class DevPairListTianqin {
	private final String TAG = "DevParam";
	/**
	 * Keys as they appear in the reply; val4key matches them ignoring case.
	 */
	public static final String PARA_KEY_TQ_VER_IMEI = "Imei"; // 天勤TQ的imei
	public static final String PARA_KEY_TQ_VER_APP = "App"; // APP版本号
	public static final String PARA_KEY_TQ_VER_VER = "Ver"; // 硬件版本
	public static final String PARA_KEY_TQ_VER_BLD = "Build"; // 生产时间

	private static final String SPLIT_PAIR_FLAG = "\n"; // 键值对之间的分割符
	private static final String SPLIT_ITEM_FLAG = ":"; // 名称和键值分割符号
	private static final String SPLIT_VAL_FLAG = ","; // 值分割符号

	private String m_szContxt; // 参数内容
	/**
	 * Kept index-aligned with m_lstVal: the value for m_lstName.get(i) is m_lstVal.get(i).
	 */
	private List<String> m_lstName = null; // 名称
	private List<String> m_lstVal = null; // 对应名称的值
	private boolean m_bParser = false; // 是否解析成功
	/**
	 * Set to "6" at the start of each parse, then replaced by the reply's first part or by
	 * AppMoreInfoTabOpt.getOptCode.
	 */
	private String m_szOptCode; // 错误码

	/**
	 * Leaves the context and both lists null, so contxt(String) must be called before parser(),
	 * and the lists stay null until reset() or a successful parse.
	 */
	public DevPairListTianqin() {
	}

	public DevPairListTianqin(String szResponse) {
		reset();
		m_szContxt = szResponse;
		parser();
	}

	public void reset() {
		m_szContxt = "";
		m_szOptCode = "";
		m_lstName = new ArrayList<String>();
		m_lstVal = new ArrayList<String>();
	}

	public void contxt(String szContxt) {
		m_szContxt = szContxt;
	}

	public String contxt() {
		return m_szContxt;
	}

	/**
	 * Returns the internal list itself, so a caller's changes affect val4key and toString.
	 */
	public List<String> name() {
		return m_lstName;
	}

	public List<String> val() {
		return m_lstVal;
	}

	/**
	 * 解析终端返回的手机号码
	 */
	public static String parserMasterNum(String szResponse) {
		String szVal = null;
		// Needs at least 12 characters, exactly three '&' parts and a first part of "0" after
		// removing CR and LF. It then returns the fourth comma field of the third part, else null;
		// for example "0&cmd&a,b,c,12345" gives "12345".
		if ((null != szResponse) && (12 <= szResponse.length())) {
			String szPairName = "";
			String aryMaster[] = szResponse.split("&");
			if (null != aryMaster) {
				if (3 == aryMaster.length) {
					szPairName = aryMaster[0].replaceAll("\n",
							"").replaceAll("\r", "");

					if (szPairName.equals("0")) {
						String refStr = aryMaster[2];
						String[] aryItems = refStr.split(",");

						if (null != aryItems) {
							if (4 <= aryItems.length) {
								szVal = aryItems[3];
							}
						}
					}
				}
			}
		}
		return szVal;
	}

	public boolean parser(String szResponse) {
		reset();
		m_szContxt = szResponse;
		return parser();
	}

	public boolean parser() {
		m_bParser = false;
		// This code is kept only when the context is empty.
		m_szOptCode = "6";

		if (0 != m_szContxt.length()) {
			String aryParts[] = m_szContxt.split("&");

			if (null != aryParts) {
				// With any other part count, the whole text goes to AppMoreInfoTabOpt.getOptCode
				// and no pairs are read.
				if (3 != aryParts.length) {
					m_szOptCode = AppMoreInfoTabOpt.getOptCode(m_szContxt);
				} else {
					m_szOptCode = aryParts[0].replaceAll("\n", "")
							.replaceAll("\r", "");
					
					// Pairs are read only when the status part is "0"; any other status stays as
					// the error code.
					if (m_szOptCode.equals("0")) {
						
						Log.i(TAG, "ary3[2] = " + aryParts[2]);
						
						// 跳过前两个逗号之前的内容
						int comma0 = aryParts[2].indexOf(',');
						
						// The third part starts with two comma fields before the name/value lines;
						// if either comma is missing, the parse fails.
						if (-1 != comma0) {
							
							int comma1 = aryParts[2].indexOf(',',comma0+1);
							
							if (-1 != comma1) {
								// Example: the third part "a,b,Imei:123\nApp:1.2,3" leaves
								// "Imei:123\nApp:1.2,3", which splits into one line per pair.
								String[] aryItems = aryParts[2].substring(comma1 + 1).split("\n");

								if (null != aryItems) {
									m_lstName = new ArrayList<String>();
									m_lstVal = new ArrayList<String>();

									String szPairName = "";
									String szPairVal = "";
									int i = 0;

									// A line without a ':' followed by text gives fewer than two
									// fields and is skipped.
									for (; i < aryItems.length; i++) {

										String aryItemsVal[] = aryItems[i].split(SPLIT_ITEM_FLAG);

										Log.i(TAG, "aryItems[" + i + "] -> " + aryItems[i]);
										
										if (null != aryItemsVal) {
											Log.i(TAG, "aryItemsVal.length = " + aryItemsVal.length);
											if (2 <= aryItemsVal.length) {
												szPairName = aryItemsVal[0]
														.replaceAll(
																"\n",
																"")
														.replaceAll("\r", "");

												szPairVal = aryItemsVal[1]
														.replaceAll(
																"\n",
																"")
														.replaceAll("\r", "");

												// Re-joins the remaining fields with ':' so that
												// values containing colons stay whole.
												for (int k = 2; k < aryItemsVal.length; k++) {
													szPairVal += SPLIT_ITEM_FLAG
															+ aryItemsVal[k]
																	.replaceAll(
																			"\n",
																			"")
																	.replaceAll(
																			"\r",
																			"");
												}

												// Keeps only the text before the first comma, so
												// "1.2,3" becomes "1.2"; a value with no comma, or
												// only a trailing one, is left as is.
												String[] aryItemsValSplit = szPairVal
														.split(SPLIT_VAL_FLAG);
												if (null != aryItemsValSplit) {
													if (1 < aryItemsValSplit.length) {
														szPairVal = aryItemsValSplit[0];
													}
												}

												Log.i(TAG, "{" + szPairName + ": " + szPairVal + "}"); 
												
												m_lstName.add(szPairName);
												m_lstVal.add(szPairVal);
											}
										}

									}

									// Marks success once every line has been walked, even if no
									// line produced a pair.
									m_bParser = true;
								}
							}
						}
					}
				}
			}
		}

		return m_bParser;
	}

	/**
	 * 根据名称获取对应的值
	 */
	public String val4key(String szKey) {
		String szVal = null;
		// Compares ignoring case and returns the first match, or null when no name matches.
		for (int i = 0; i < m_lstName.size(); i++) {
			if (szKey.equalsIgnoreCase(m_lstName.get(i))) {
				szVal = m_lstVal.get(i);
				break;
			}
		}

		return szVal;
	}

	/**
	 * 是否解析成功
	 */
	public boolean isValidParser() {
		return m_bParser;
	}

	/**
	 * 获取所有名称
	 */
	public List<String> names() {
		return m_lstName;
	}

	/**
	 * 获取所有名称对应的值
	 */
	public List<String> vals() {
		return m_lstVal;
	}

	/**
	 * 获取错误码
	 */
	public String optErrCode() {
		return m_szOptCode;
	}

	@Override
	public String toString() {
		String szVal = "{";
		for (int i = 0; i < m_lstName.size(); i++) {
			szVal += m_lstName.get(i) + ": " + m_lstVal.get(i) + "; ";
		}
		// Drops the trailing "; " when at least one pair was added, so two pairs print as "{Imei:
		// 123; App: 1.2}" and none print as "{}".
		if (szVal.length() > 1) {
			szVal = szVal.substring(0, szVal.length() - 2);
		}
		szVal += "}";
		return szVal;
	}
}
