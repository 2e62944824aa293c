/*
 * Copies owner and driver contact details (name, email and phone for each) plus a memo from a
 * fastjson object into public strings. A field stays null when its key is absent or the object is
 * null.
 */
package com.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class DevHuman {
    public static final String TAG = DevHuman.class.getSimpleName();

    /**
     * Owner keys carry the c_ prefix and driver keys the d_ prefix; the memo key has the same name
     * as DevCar's.
     */
    private static final String KEY_OWNER_NAME = "c_name";
    private static final String KEY_OWNER_EMAIL = "c_email";
    private static final String KEY_OWNER_TEL = "c_tel";
    private static final String KEY_DRIVER_NAME = "d_name";
    private static final String KEY_DRIVER_EMAIL = "d_email";
    private static final String KEY_DRIVER_TEL = "d_tel";
    private static final String KEY_MEMO = "memo";

    public String m_szOwnerName;
    public String m_szOwnerEmail;
    public String m_szOwnerTel;

    public String m_szDriverName;
    public String m_szDriverEmail;
    public String m_szDriverTel;

    public String m_szMemo;

    /**
     * Reads the object once; the fields are public and can be changed afterwards.
     */
    public DevHuman(JSONObject obj) {
        parser(obj);
    }

    /**
     * Each present key is copied through getString, which turns non-string values into text, so a
     * numeric phone value 12345 becomes "12345".
     */
    private void parser(JSONObject obj)
    {
        if (null == obj) return;
        try
        {
            if (obj.containsKey(KEY_OWNER_NAME))
                m_szOwnerName = obj.getString(KEY_OWNER_NAME);

            if (obj.containsKey(KEY_OWNER_EMAIL))
                m_szOwnerEmail = obj.getString(KEY_OWNER_EMAIL);

            if (obj.containsKey(KEY_OWNER_TEL))
                m_szOwnerTel = obj.getString(KEY_OWNER_TEL);

            if (obj.containsKey(KEY_DRIVER_NAME))
                m_szDriverName = obj.getString(KEY_DRIVER_NAME);

            if (obj.containsKey(KEY_DRIVER_EMAIL))
                m_szDriverEmail = obj.getString(KEY_DRIVER_EMAIL);

            if (obj.containsKey(KEY_DRIVER_TEL))
                m_szDriverTel = obj.getString(KEY_DRIVER_TEL);

            if (obj.containsKey(KEY_MEMO))
                m_szMemo = obj.getString(KEY_MEMO);
        }
        catch (JSONException e)
        {
            // The exception is printed, and fields after the failing key stay null.
            e.printStackTrace();
        }
    }
}
