/*
 * Static helpers that read one value from a JSON object with fastjson, either from raw text, which
 * is parsed again on every call, or from an already parsed JSONObject. Each getter falls back to a
 * fixed default when the key is absent or parsing yields no object: -1, an empty string, false or
 * null. A JSONException is printed and swallowed, never rethrown. The two nested classes only hold
 * the key strings that callers pass in as szKey.
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public final class JsonParser
{
    /**
     * Key strings for one message group; the constant names differ from the wire strings, e.g.
     * mPids holds "pids" and mTimeZone holds "tz".
     */
    public static final class ObdInfoKey
    {
        public static final String cmd = "cmd";
        public static final String mPids = "pids";
        public static final String cont = "cont";
        public static final String mTimeZone = "tz";
        public static final String mSrvT = "srvT";
        public static final String time = "time";
    }

    /**
     * Key strings for a second group; tz here is the same string as ObdInfoKey.mTimeZone, so both
     * read the same JSON field.
     */
    public static final class DevInfoKey
    {
        public static final String vld = "vld";
        public static final String did = "did";
        public static final String tz = "tz";
        public static final String csh = "csh";
        public static final String state = "state";
        public static final String lan = "lan";
        public static final String mpn = "mpn";
        public static final String lgn = "lgn";

        public static final String type = "type";
        public static final String name = "name";
        public static final String pic = "pic";
        public static final String rmk = "rmk";
        public static final String man = "man";
        public static final String mdl = "mdl";
        public static final String car = "car";
        public static final String imei = "imei";
        public static final String ali = "ali";
    }

    /**
     * Parses szJson on each call, so reading several keys from one string repeats the parse; parse
     * once and use the JSONObject overload instead.
     */
    public static final int getIntVal4Key(String szJson, String szKey)
    {
        // A stored -1 and a missing key both come back as -1, so callers cannot tell them apart.
        int ret = -1;

        try
        {
            JSONObject jsonObj = JSON.parseObject(szJson);

            if (jsonObj != null && jsonObj.containsKey(szKey))
                ret = jsonObj.getIntValue(szKey);
        }
        catch (JSONException e)
        {
            // Parse or conversion errors go to stderr only and the default is returned.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * jsonObj must not be null: containsKey is called on it directly, and only JSONException is
     * caught, not NullPointerException.
     */
    public static final int getIntVal4Key(JSONObject jsonObj, String szKey)
    {
        int ret = -1;

        try
        {
            if (jsonObj.containsKey(szKey))
                ret = jsonObj.getIntValue(szKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    public static final String getStrVal4Key(String szJson, String szKey)
    {
        // An absent key and a key holding an empty string both return "".
        String ret = "";

        try
        {
            JSONObject jsonObj = JSON.parseObject(szJson);

            if (jsonObj != null && jsonObj.containsKey(szKey))
                ret = jsonObj.getString(szKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    public static final String getStrVal4Key(JSONObject jsonObj, String szKey)
    {
        String ret = "";

        try
        {
            if (jsonObj.containsKey(szKey))
                ret = jsonObj.getString(szKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns false both for a missing key and for unparseable text, so false alone does not show
     * whether the key was there.
     */
    public static final Boolean getBooleanKey(String szJson, String szKey)
    {
        Boolean ret = false;

        try
        {
            JSONObject jsonObj = JSON.parseObject(szJson);

            if (jsonObj != null && jsonObj.containsKey(szKey))
                ret = jsonObj.getBoolean(szKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    public static final Boolean getBooleanKey(JSONObject jsonObj, String szKey)
    {
        Boolean ret = false;

        try
        {
            if (jsonObj.containsKey(szKey))
                ret = jsonObj.getBoolean(szKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns null when the text does not parse to an object, when the key is absent, or when the
     * exception path is taken, so callers must null-check the result.
     */
    public static final JSONObject getObj4Key(String szJson, String szKey)
    {
        JSONObject ret = null;

        try
        {
            JSONObject jsonObj = JSON.parseObject(szJson);

            if (jsonObj != null && jsonObj.containsKey(szKey))
                ret = jsonObj.getJSONObject(szKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    public static final JSONObject getObj4Key(JSONObject jsonObj, String szKey)
    {
        JSONObject ret = null;

        try
        {
            if (jsonObj.containsKey(szKey))
                ret = jsonObj.getJSONObject(szKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }
}
