/*
 * Holds five integer readings keyed sta, bat, rxl, IO1 and IO2, parsed with org.json from either a
 * JSON string or a JSONObject. Every reading starts at INT_INVAILD (-1) and changes only when its
 * key is present and converts to an int, so -1 means the value was not reported. The string path
 * checks the text's shape before handing a parsed object to the object path.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DevExt {
    /**
     * Marks a reading that was not supplied; a device that really reports -1 cannot be told apart
     * from it.
     */
    public static final int INT_INVAILD = -1;

    public static final String KEY_STATUS = "sta";
    public static final String KEY_BATTERY = "bat";
    public static final String KEY_SIGNAL = "rxl";
    public static final String KEY_IO1 = "IO1";
    public static final String KEY_IO2 = "IO2";

    public static final String TAG = DevExt.class.getSimpleName();

    private int m_iStatus;
    private int m_iBattery;
    private int m_iSignal;
    private int m_iIO1;
    private int m_iIO2;

    /**
     * Leaves all five readings at -1.
     */
    public DevExt() {
        init();
    }

    public DevExt(String szJson) {
        init();
        parser(szJson);
    }

    public DevExt(JSONObject JsonObj) {
        init();
        parser(JsonObj);
    }

    public int status() {
        return m_iStatus;
    }

    public int battery() {
        return m_iBattery;
    }

    public int signal() {
        return m_iSignal;
    }

    public int iO1() {
        return m_iIO1;
    }

    public int iO2() {
        return m_iIO2;
    }

    /**
     * A fresh object prints {sta: -1, bat: -1, rxl: -1, IO1: -1, IO2: -1}.
     */
    public String toString() {
        String szVal = "";
        szVal += "{";
        szVal += KEY_STATUS + ": " + m_iStatus + ", ";
        szVal += KEY_BATTERY + ": " + m_iBattery + ", ";
        szVal += KEY_SIGNAL + ": " + m_iSignal + ", ";
        szVal += KEY_IO1 + ": " + m_iIO1 + ", ";
        szVal += KEY_IO2 + ": " + m_iIO2;
        szVal += "}";

        return szVal;
    }

    private void init()
    {
        m_iStatus = INT_INVAILD;
        m_iBattery = INT_INVAILD;
        m_iSignal = INT_INVAILD;
        m_iIO1 = INT_INVAILD;
        m_iIO2 = INT_INVAILD;
    }

    /**
     * Quick checks reject null text, text shorter than five characters, and text that does not
     * both start with { and end with }, leaving every reading at -1 without a parse attempt. "{}"
     * fails the length test, and leading or trailing whitespace fails the brace test.
     */
    private void parser(String szJson) {
        if (null == szJson) return;
        if (szJson.length() < 5) return;
        if ('{' != szJson.charAt(0) || '}' != szJson.charAt(szJson.length() - 1)) return;

        try {
            // The object overload handles its own exceptions, so only the JSONObject constructor
            // can throw here, for text that has braces but is not valid JSON.
            parser(new JSONObject(szJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are read in a fixed order, and the first value that cannot be converted stops the rest.
     * For {"sta":1,"bat":"x"}, status becomes 1 and the other four stay -1. org.json's getInt
     * accepts numbers and numeric strings and truncates fractions, so 3.7 gives 3.
     */
    private void parser(JSONObject JsonObj) {
        if (null == JsonObj) return;
        try
        {
            if (JsonObj.has(KEY_STATUS))
                m_iStatus = JsonObj.getInt(KEY_STATUS);

            if (JsonObj.has(KEY_BATTERY))
                m_iBattery = JsonObj.getInt(KEY_BATTERY);

            if (JsonObj.has(KEY_SIGNAL))
                m_iSignal = JsonObj.getInt(KEY_SIGNAL);

            if (JsonObj.has(KEY_IO1))
                m_iIO1 = JsonObj.getInt(KEY_IO1);

            if (JsonObj.has(KEY_IO2))
                m_iIO2 = JsonObj.getInt(KEY_IO2);
        }
        catch (JSONException e)
        {
            // The failure is printed and the readings keep whatever was set before it.
            e.printStackTrace();
        }
    }
}
