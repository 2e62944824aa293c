/*
 * Turns a device-information JSON response into public fields that callers read after
 * construction. The constructor presets the error code to -1 and runs the fastjson parse once.
 * Parsing goes past the error code only when "err" is present and equals 0. Each flat string field
 * is copied only when its key is present. The nested "mval", "car" and "man" objects are handed to
 * DevFunSet, DevCar and DevHuman when their text is non-empty.
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class DevInfo {

    public static final String TAG = DevInfo.class.getSimpleName();

    /// Key words
    private static final String KEY_ERR = "err";
    private static final String KEY_STATUS = "sta";
    private static final String KEY_DID = "did";
    private static final String KEY_DNAME = "dname";
    private static final String KEY_DTYPE = "dtype";
    private static final String KEY_ALIDS = "alids";
    private static final String KEY_LOGIN = "logon";
    private static final String KEY_VALID = "valid";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_MPN = "mpn";
    private static final String KEY_TZ = "tz";
    private static final String KEY_LANG = "lang";
    private static final String KEY_ICON = "pic";
    private static final String KEY_RMK = "rmk";
    private static final String KEY_MDL = "mdl";
    private static final String KEY_MNAME = "mname";
    private static final String KEY_MVAL = "mval";
    private static final String KEY_CAR = "car";
    private static final String KEY_MAN = "man";
    private static final String KEY_CASH = "cash";

    /**
     * Stays -1 when the response cannot be parsed or has no "err" key, so callers can tell a
     * missing code from an explicit 0 or an error value.
     */
    public int m_iErr;
    public  String m_szStatus;
    public  String m_szDid;
    public  String m_szName;
    public String m_szType;
    public  String m_szAlids;
    /**
     * Holds the value under the "logon" key; m_szTimeCash and m_szTimeValid come from "cash" and
     * "valid".
     */
    public  String m_szTimeReg;
    public  String m_szTimeCash;
    public  String m_szTimeValid;
    public  String m_szImei;
    public  String m_szMpn;
    public  String m_szTimeZone;
    public  String m_szLang;
    public String m_szPic;
    public String m_szRmk;
    public String m_szMdl;
    public String m_szMName;

    /**
     * Each of these three stays null unless the success branch finds non-empty text under "mval",
     * "car" or "man" respectively.
     */
    public DevFunSet m_funSet;
    public DevCar m_car;
    public DevHuman m_human;

    public DevInfo(String szJson){
        // Preset before parsing so that a null or failed parse, or a reply without "err", never
        // looks like success.
        m_iErr = -1;
        parser(szJson);
    }

    private void parser(String szJson) {

        try {
            JSONObject obj = JSON.parseObject(szJson);
            if (obj == null) {
                return;
            }
            // Only an "err" of exactly 0 lets parsing reach the fields below; for example
            // {"err":0,"did":"x"} sets m_szDid, while {"err":2,"did":"x"} records 2 and leaves
            // m_szDid null.
            if (obj.containsKey(KEY_ERR)) {
                m_iErr = obj.getInteger(KEY_ERR);
            }

            // return error
            if (0 != m_iErr) {
                return;
            }

            // return success
            {

                if (obj.containsKey(KEY_DID)) {
                    m_szDid = obj.getString(KEY_DID);
                }

                if (obj.containsKey(KEY_DNAME)) {
                    m_szName = obj.getString(KEY_DNAME);
                }

                if (obj.containsKey(KEY_DTYPE)) {
                    m_szType = obj.getString(KEY_DTYPE);
                }

                if (obj.containsKey(KEY_STATUS)) {
                    m_szStatus = obj.getString(KEY_STATUS);
                }

                if (obj.containsKey(KEY_ALIDS)) {
                    m_szAlids = obj.getString(KEY_ALIDS);
                }

                if (obj.containsKey(KEY_LOGIN)) {
                    m_szTimeReg = obj.getString(KEY_LOGIN);
                }

                if (obj.containsKey(KEY_CASH)) {
                    m_szTimeCash = obj.getString(KEY_CASH);
                }

                if (obj.containsKey(KEY_VALID)) {
                    m_szTimeValid = obj.getString(KEY_VALID);
                }

                if (obj.containsKey(KEY_IMEI)) {
                    m_szImei = obj.getString(KEY_IMEI);
                }

                if (obj.containsKey(KEY_MPN)) {
                    m_szMpn = obj.getString(KEY_MPN);
                }

                if (obj.containsKey(KEY_TZ)) {
                    m_szTimeZone = obj.getString(KEY_TZ);
                }

                if (obj.containsKey(KEY_LANG)) {
                    m_szLang = obj.getString(KEY_LANG);
                }

                if (obj.containsKey(KEY_ICON)) {
                    m_szPic = obj.getString(KEY_ICON);
                }

                if (obj.containsKey(KEY_RMK)) {
                    m_szRmk = obj.getString(KEY_RMK);
                }

                if (obj.containsKey(KEY_MDL)) {
                    m_szMdl = obj.getString(KEY_MDL);
                }

                if (obj.containsKey(KEY_MNAME)) {
                    m_szMName = obj.getString(KEY_MNAME);
                }


                // getString yields the nested object's text, so the check rejects both a missing
                // key and an empty-string value before getJSONObject is called.
                m_funSet = null;
                if (obj.getString(KEY_MVAL) != null && !obj.getString(KEY_MVAL).equals(""))
                    m_funSet = new DevFunSet(obj.getJSONObject(KEY_MVAL));

                m_car = null;
                if (obj.getString(KEY_CAR) != null && !obj.getString(KEY_CAR).equals(""))
                    m_car = new DevCar(obj.getJSONObject(KEY_CAR));

                m_human = null;
                if (obj.getString(KEY_MAN) != null && !obj.getString(KEY_MAN).equals(""))
                    m_human = new DevHuman(obj.getJSONObject(KEY_MAN));
            }


        } catch (JSONException e) {
            // Caught here so construction never throws on malformed JSON; fields assigned before
            // the failure keep their values.
            e.printStackTrace();
        }

    }
}
