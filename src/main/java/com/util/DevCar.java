/*
 * Copies twelve optional vehicle fields from a fastjson object into public strings, one per key
 * constant. Each field is set only when its key is present, so an absent key leaves it null, and a
 * null object leaves all twelve null.
 */
package com.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class DevCar {
    public static final String TAG = DevCar.class.getSimpleName();

    /**
     * Keys of the source object. The care and i_ entries use short key names (l_care, n_care,
     * i_name, i_tel) that differ from their field names.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_COLOR = "color";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_FACTORY = "factory";
    private static final String KEY_MODEL = "model";
    private static final String KEY_HEAVY = "heavy";
    private static final String KEY_PURCHASE = "purchase";
    private static final String KEY_CARELAST = "l_care";
    private static final String KEY_CARENEXT = "n_care";
    private static final String KEY_IC_NAME = "i_name";
    private static final String KEY_IC_TEL = "i_tel";
    private static final String KEY_MEMO = "memo";

    public String m_szType;
    public String m_szColor;
    public String m_szBrand;
    public String m_szFactory;
    public String m_szModel;
    public String m_szHeavy;
    public String m_szPurchase;
    public String m_szCareLast;
    public String m_szCareNext;
    public String m_szCareIcName;
    public String m_szCareIcTel;
    public String m_szMemo;

    /**
     * The object is read once, here; after that the public fields can only be changed by direct
     * assignment.
     */
    public DevCar(JSONObject obj) {
        parser(obj);
    }

    /**
     * fastjson's getString returns the stored value as text, so a numeric value such as 1500
     * becomes "1500", while a JSON null gives a null string. Keys are read in order, so if an
     * exception stops reading, fields read earlier keep their values and the rest stay null.
     */
    private void parser(JSONObject obj) {
        if (null == obj) return;
        try {
            if (obj.containsKey(KEY_TYPE))
                m_szType = obj.getString(KEY_TYPE);
            if (obj.containsKey(KEY_COLOR))
                m_szColor = obj.getString(KEY_COLOR);
            if (obj.containsKey(KEY_BRAND))
                m_szBrand = obj.getString(KEY_BRAND);
            if (obj.containsKey(KEY_FACTORY))
                m_szFactory = obj.getString(KEY_FACTORY);
            if (obj.containsKey(KEY_MODEL))
                m_szModel = obj.getString(KEY_MODEL);
            if (obj.containsKey(KEY_HEAVY))
                m_szHeavy = obj.getString(KEY_HEAVY);
            if (obj.containsKey(KEY_PURCHASE))
                m_szPurchase = obj.getString(KEY_PURCHASE);
            if (obj.containsKey(KEY_CARELAST))
                m_szCareLast = obj.getString(KEY_CARELAST);
            if (obj.containsKey(KEY_CARENEXT))
                m_szCareNext = obj.getString(KEY_CARENEXT);
            if (obj.containsKey(KEY_IC_NAME))
                m_szCareIcName = obj.getString(KEY_IC_NAME);
            if (obj.containsKey(KEY_IC_TEL))
                m_szCareIcTel = obj.getString(KEY_IC_TEL);
            if (obj.containsKey(KEY_MEMO))
                m_szMemo = obj.getString(KEY_MEMO);
        } catch (JSONException e) {
            // The exception is printed and the constructor still completes.
            e.printStackTrace();
        }
    }
}
