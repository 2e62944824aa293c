/*
 * Reads five string fields from an org.json object, mileage, fuel and three times, and passes the
 * three times through timeConversion.parseSvrTime2Locale. All parsing happens once, in the
 * constructor; after that the object only exposes the stored strings through getters and toString.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ObdNote
{
    private String m_szMileage = "";
    private String m_szFuel = "";
    private String m_szTimeStart = "";
    private String m_szTimeEnd = "";
    private String m_szTimeRecode = "";

    /**
     * Wire key names looked up in the incoming object, also used as labels in toString.
     */
    public static final String KEY_MILEAGE = "mil";
    public static final String KEY_FUEL = "oil";
    public static final String KEY_TIME_START = "st";
    public static final String KEY_TIME_END = "et";
    public static final String KEY_TIME_RECODE = "dt";

    public ObdNote(JSONObject obj)
    {
        parser(obj);
    }

    public String Mileage()
    {
        return m_szMileage;
    }

    public String Fuel()
    {
        return m_szFuel;
    }

    public String TimeStart()
    {
        return m_szTimeStart;
    }

    public String TimeEnd()
    {
        return m_szTimeEnd;
    }

    public String TimeRecode()
    {
        return m_szTimeRecode;
    }

    @Override
    public String toString()
    {
        // Produces a readable form with unquoted values, e.g. {mil: 12, oil: 3, st: ..., et: ...,
        // dt: ...}, so the result is not valid JSON.
        String szRet = "";

        szRet += "{";
        szRet += KEY_MILEAGE + ": " + m_szMileage + ", ";
        szRet += KEY_FUEL + ": " + m_szFuel + ", ";
        szRet += KEY_TIME_START + ": " + m_szTimeStart + ", ";
        szRet += KEY_TIME_END + ": " + m_szTimeEnd + ", ";
        szRet += KEY_TIME_RECODE + ": " + m_szTimeRecode;
        szRet += "}";

        return szRet;
    }

    /**
     * org.json getString throws when a key is missing, so later fields keep "" and the time
     * conversion is skipped for all three. For example, a missing "dt" leaves st and et holding
     * raw, unconverted server strings.
     */
    private void parser(JSONObject obj)
    {
        timeConversion tCov = new timeConversion();
        try
        {
            m_szMileage = obj.getString( KEY_MILEAGE );
            m_szFuel = obj.getString( KEY_FUEL );
            m_szTimeStart = obj.getString( KEY_TIME_START );
            m_szTimeEnd = obj.getString( KEY_TIME_END );
            m_szTimeRecode = obj.getString( KEY_TIME_RECODE );

            m_szTimeStart = tCov.parseSvrTime2Locale(m_szTimeStart);
            m_szTimeEnd = tCov.parseSvrTime2Locale(m_szTimeEnd);
            m_szTimeRecode = tCov.parseSvrTime2Locale(m_szTimeRecode);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
