/*
 * Splits a response on "&" into a list. The first piece loses its CR and LF characters, the second
 * loses "!" only when there are exactly two pieces, and any further pieces are kept unchanged.
 */
package com.evraRex;

import java.util.ArrayList;
import java.util.List;

public class ResponseSplit
{
	private String m_szResponse = "";
	
	public ResponseSplit(String szCxt)
	{
		m_szResponse = szCxt;
	}
	
	public List<String> split()
	{
		List<String> lstS = new ArrayList<String>();
		String[] aryS = m_szResponse.split("&");
		String szItem;
		
		if(null != aryS)
		{
			szItem = aryS[0].replaceAll("\n", "").replaceAll("\r","");
			lstS.add(szItem);
			
			// For example, "a\r\n&b!" gives ["a", "b"], while "a&b!&c" gives ["a", "b!", "c"].
			if(2 <= aryS.length)
			{
				if(2 == aryS.length)
				{
					szItem = aryS[1].replaceAll("!", "");
				}
				else
				{
					szItem = aryS[1];
				}
				lstS.add(szItem);
				
				if(3 <= aryS.length)
				{
					for(int index = 2; index < aryS.length; index++)
					{
						lstS.add(aryS[index]);
					}
				}
			}
		}
		
		return lstS;
	}
}
