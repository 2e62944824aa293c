/*
 * Splits a device response of the form code&…&data into an operation code and ordered name/value
 * lists. The content is split on "&". Exactly three parts with a code of "0" means the data part
 * is split into lines and each line into name and value at the first colon. Results are looked up
 * case-insensitively with val4key or read as the raw lists.
 */
package com.taltarex;

import android.util.Log;

import com.ixdevel.tracker.AppMoreInfoTabOpt;

import java.util.ArrayList;
import java.util.List;

/**
 *  设备版本等类，主要是参数的获取 
 */
public class DevPairList {
	
	/*! 系统版本 */
	public static final String PARA_KEY_EL_VER_SYS = "SYSTEM";
	/*! 固件版本 */
	public static final String PARA_KEY_EL_VER_VER = "VERSION";
	/*! 编译版本 */
	public static final String PARA_KEY_EL_VER_BLD = "BUILD";
	/*! 查询围栏依赖的固件版本 */
	public static final String QUERY_FENCE_VERSION = "1.8.5";
	
	/**
	 * Leaves the content and lists unset, so reset() or parser(String) must run before parser(),
	 * val4key or toString.
	 */
	public DevPairList(){
		SPLIT_PAIR_FLAG = "\n";
		SPLIT_ITEM_FLAG = ":";
		TAG = "DevParam";
	}
	
	/**
	 * Parses at once. The result is read back through optErrCode and the lists.
	 */
	public DevPairList(String szResponse){
		SPLIT_PAIR_FLAG = "\n";
		SPLIT_ITEM_FLAG = ":";
		TAG = "DevParam";
		
		reset();
		m_szContxt = szResponse;
		this.parser();
	}
	/*!
	 * 重置属性
	 * */
	public void reset(){
		// Clears the lists by replacing them, so lists returned earlier by name() or val() keep
		// their old contents.
		m_szContxt = "";
		m_szOptCode = "";
		
		m_lstName = new ArrayList<String>();
		m_lstVal = new ArrayList<String>();
	}
	/*!
	 * 设置原始字符串
	 * */
	public void contxt(String szContxt){
		m_szContxt = szContxt;
	}
	/*!
	 * 读取原始字符串
	 * */
	public String contxt(){
		return m_szContxt;
	}
	/*!
	 * 读取 name key
	 * */
	public List<String> name(){
		return m_lstName;
	}
	/*!
	 * 读取 value
	 * */
	public List<String> val(){
		return m_lstVal;
	}
	/*!
	 * 读取操作返回码
	 * */
	public String optErrCode(){
		return m_szOptCode;
	}
	/*!
	 * 解析参数对
	 * 
	 * @param szResponse	参数对字符串
	 * */
	public boolean parser(String szResponse){
		// The reset means a failed parse leaves empty lists, not the previous results.
		this.reset();
		m_szContxt = szResponse;
		
		return this.parser();
	}
	/*!
	 * 解析参数对
	 * */
	public boolean parser(){
		boolean bRet = false;

		// An empty response keeps code "6" and returns false.
		m_szOptCode = "6";
		if(0 != m_szContxt.length()){
			//按 & 分为三段：返回码 & ... & 数据内容
			String[] ary3 = m_szContxt.split("&");
			if(null != ary3){
				// Any other part count, including an "&" inside the data, hands the whole text to
				// AppMoreInfoTabOpt.getOptCode for the code, and no pairs are parsed.
				if(3 != ary3.length){
					m_szOptCode =  AppMoreInfoTabOpt.getOptCode(m_szContxt);
				}else{
					m_szOptCode = ary3[0].replaceAll("\n", "").replaceAll("\r", "");
					// Pairs are read only when the trimmed code is "0", and only then does the
					// method return true.
					if(m_szOptCode.equals("0")){
						Log.i(TAG, "ary3[2] = " + ary3[2]);
						//获取参数对
						String[] aryItems = ary3[2].split(SPLIT_PAIR_FLAG);
						if(null != aryItems){ 
							//初始化参数集
							m_lstName = new ArrayList<String>();
							m_lstVal = new ArrayList<String>();
							
							for(int i=0; i<aryItems.length; i++){
								// String.split drops trailing empty strings, so "Name:" gives one
								// part and is skipped, just like a line without a colon.
								String[] aryItemsVal = aryItems[i].split(SPLIT_ITEM_FLAG);
								Log.i(TAG, "aryItems[" + i + "] -> " + aryItems[i]);
								
								if(null != aryItemsVal){
									Log.i(TAG, "aryItemsVal.length = " + aryItemsVal.length);
									if(2 <= aryItemsVal.length){
										
										String szPairName = aryItemsVal[0].replaceAll("\n", "").replaceAll("\r", "");
										String szPairVal = aryItemsVal[1].replaceAll("\n", "").replaceAll("\r", "");
										
										// Rejoins the remaining parts with ':', so "Time:12:30:05"
										// gives name "Time" and value "12:30:05".
										for(int k=2; k<aryItemsVal.length; k++){
											szPairVal += SPLIT_ITEM_FLAG + aryItemsVal[k].replaceAll("\n", "").replaceAll("\r", "");
										}
										Log.i(TAG, "{" + szPairName + ": " + szPairVal + "}");
										m_lstName.add(szPairName);
										m_lstVal.add(szPairVal);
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
	/*!
	 * 通过key值得到参数val字符串
	 * */
	public String val4key(String szKey){
		// Names are compared ignoring case, and the first match wins. An unknown key gives null.
		String szVal = null;
		
		for(int i=0; i<m_lstName.size(); i++){
			if(szKey.equalsIgnoreCase(m_lstName.get(i))){
				szVal = m_lstVal.get(i);
				break;
			}
		}
		
		return szVal;
	}
	
	/*!
	 * 打印对参数集进行打印
	 * */
	public String toString(){
		String szVal = "{";
		
		for(int i=0; i<m_lstName.size(); i++){
			szVal += m_lstName.get(i) + ": " + m_lstVal.get(i) + "; ";
		}
		
		// Removes the trailing "; ". One pair A=1 gives "{A: 1}", and empty lists leave "{"
		// unchanged, which yields "{}".
		if(szVal.length() > 1){
			szVal = szVal.substring(0, szVal.length()-2);
		}
		szVal += "}";
		
		return szVal;
	}
	
	/*! 原始字符串 */
	private String m_szContxt;
	
	/*! 操作返回码 */
	private String m_szOptCode;
	
	/*! key值集合 */
	private List<String> m_lstName;
	/*! 值集合 */
	private List<String> m_lstVal;
	
	/*!
	 *  参数对分隔符号,解析到的格式为 key:val\r\n;
	 *  若值中也有冒号，展开
	 *  */
	private final String SPLIT_PAIR_FLAG;
	
	/*! key值 与 param值之间分隔符 */
	private final String SPLIT_ITEM_FLAG;
	
	private final String TAG;
}
