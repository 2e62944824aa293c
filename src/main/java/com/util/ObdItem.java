/*
 * Plain holder for one decoded reading: its code, a display string, and name and unit string
 * resource ids filled in by ObdParser.
 */
package com.util;

public class ObdItem
{
    public int m_nameId = 0;
    public int m_pid;
    public String m_szVal = "";
    public int m_unitId = 0;
    
    public ObdItem()
    {
        
    }
}
