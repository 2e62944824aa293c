/*
 * Parses a device response into an operation code and ordered name/value lists. It works like a
 * plain code&…&data split, except that the data part begins with one length byte. The parse
 * outcome is kept in m_bParser for later checks through isValidParser. Values keep any colons
 * after the first, and lookups by key ignore case.
 */
package com.taltarex;

import com.ixdevel.tracker.AppMoreInfoTabOpt;

import java.util.ArrayList;
import java.util.List;

/*!
 * \brief 通过返回的字符串解析成参数集合
 * */
public class DevPairListHongyuan {
	
	/*! 固件版本 */
	public static final String PARA_KEY_HY_VERSION_VER = "Ver";
	/*! 编译版本 */
	public static final String PARA_KEY_HY_VERSION_BLD = "Build";
	/*! 应用版本 */
	public static final String PARA_KEY_HY_VERSION_APP = "App";
	/*! IMEI */
	public static final String PARA_KEY_HY_VERSION_IMEI = "Imei";
	/*! 设备型号 */
	public static final String PARA_KEY_HY_VERSION_MOD = "Modal";
	
	/*! 密码 */
	public static final String PARA_KEY_HY_MYSELF_PASSW = "Password";
	
	/*!
	 * 构造函数
	 * */
	public DevPairListHongyuan(){
		// Leaves the content and lists unset, so reset() must run before parser(), val4key or
		// toString.
		SPLIT_PAIR_FLAG = "\n";
		SPLIT_ITEM_FLAG = ":";
	}
	/*!
	 * 构造函数
	 * @param szResponse 返回的字符串
	 * */
	public DevPairListHongyuan(String szResponse){
		// Calls reset() first because parser() reads m_szContxt and writes into the lists.
		SPLIT_PAIR_FLAG = "\n";
		SPLIT_ITEM_FLAG = ":";
		
		this.reset();
		
		m_szContxt = szResponse;
		parser();
	}
	/*!
	 * \brief 解析
	 * */
	public boolean parser(){
		// Cleared first, so any path that stops early reports failure through isValidParser too.
		m_bParser = false;
		m_szOptCode = "6";
		if(0 != m_szContxt.length()){
			//按 & 分为三段：返回码 & ... & 数据内容
			String[] ary3 = m_szContxt.split("&");
			if(null != ary3){
				// A count other than three parts leaves the code to AppMoreInfoTabOpt.getOptCode,
				// with no pairs.
				if(3 != ary3.length){
					m_szOptCode =  AppMoreInfoTabOpt.getOptCode(m_szContxt);
				}else{
					m_szOptCode = ary3[0].replaceAll("\n", "").replaceAll("\r", "");
					if(m_szOptCode.equals("0")){
						
						//数据内容首字节为数据长度
						int iContentLen = ary3[2].getBytes()[0] & 0xFF;
						// The first byte of the platform-encoded data, masked to 0–255, gives how
						// many characters follow. If the string is too short for that, nothing is
						// parsed and the result stays false. For example, a leading byte of 10
						// with 14 characters parses characters 1 through 10.
						if(iContentLen+1 <= ary3[2].length()){
							//获取参数对
							String[] aryItems = ary3[2].substring(1, 1+iContentLen).split(SPLIT_PAIR_FLAG);
							// Only the counted slice is split into lines, so anything after it is
							// ignored.
							if(null != aryItems){ 
								//初始化参数集
								m_lstName = new ArrayList<String>();
								m_lstVal = new ArrayList<String>();
								
								for(int i=0; i<aryItems.length; i++){
									String[] aryItemsVal = aryItems[i].split(SPLIT_ITEM_FLAG);
									
									if(null != aryItemsVal){
										if(2 <= aryItemsVal.length){
											String szPairName = aryItemsVal[0].replaceAll("\n", "").replaceAll("\r", "");
											String szPairVal = aryItemsVal[1].replaceAll("\n", "").replaceAll("\r", "");
											
											//有些val中也有 SPLIT_ITEM_FLAG
											for(int k=2; k<aryItemsVal.length; k++){
												// Puts back the colons removed by split, so
												// "Time:08:15" gives the value "08:15". Lines with
												// no value are skipped.
												szPairVal += SPLIT_ITEM_FLAG + aryItemsVal[k].replaceAll("\n", "").replaceAll("\r", "");
											}
											
											m_lstName.add(szPairName);
											m_lstVal.add(szPairVal);
										}
									}																
								}
								
								// Reached only with code "0" and a valid length.
								m_bParser = true;
							}
						}
					}
				}
			}
		}
		
		return m_bParser;
	}
	
	/*!
	 * \brief 是否解析成功
	 * */
	public boolean isValidParser(){
		return m_bParser;
	}
	
	/*!
	 * \brief 成员属性重置
	 * */
	public void reset(){
		// m_bParser is not touched here, so isValidParser reports the last parse until parser()
		// runs again.
		m_szContxt = "";
		m_szOptCode = "";
		
		m_lstName = new ArrayList<String>();
		m_lstVal = new ArrayList<String>();
	}
	/*!
	 * \brief 通过key得到参数值
	 * @param szKey 参数key值
	 * @return 参数值，找不到返回null
	 * */
	public String val4key(String szKey){
		// Case-insensitive, first match. A missing key returns null.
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
	 * \brief 获得键名字集合
	 * @return List<String> 键名字集合
	 * */
	public List<String> names(){
		return m_lstName;
	}
	
	/*!
	 * \brief 获得值集合
	 * @return List<String> 值集合
	 * */
	public List<String> vals(){
		return m_lstVal;
	}
	
	/*!
	 * \brief 获得操作返回码
	 * @return String 操作返回码
	 * */
	public String optErrCode(){
		return m_szOptCode;
	}
	
	/*!
	 * 打印对参数集进行打印
	 * */
	public String toString(){
		String szVal = "{";
		
		for(int i=0; i<m_lstName.size(); i++){
			szVal += m_lstName.get(i) + ": " + m_lstVal.get(i) + "; ";
		}
		
		// Trims the final "; ". With no pairs the result is "{}".
		if(szVal.length() > 1){
			szVal = szVal.substring(0, szVal.length()-2);
		}
		szVal += "}";
		
		return szVal;
	}

	//成员属性
	/*! 原始字符串 */
	private String m_szContxt;
	/*! 操作返回码 */
	private String m_szOptCode;
	
	/*! key值集合 */
	private List<String> m_lstName;
	/*! 值集合 */
	private List<String> m_lstVal;
	/*! 是否解析成功 */
	private boolean m_bParser;
	
	/*!
	 *  参数对分隔符号,解析到的格式为 key:val\r\n;
	 *  若值中也有冒号，展开
	 *  */
	private final String SPLIT_PAIR_FLAG;
	/*! key值 与 param值之间分隔符 */
	private final String SPLIT_ITEM_FLAG;
}
