/*
 * Holds one tracking device's account and last-position data as strings taken from a fastjson
 * object or JSON text. Every constructor first calls reset, which fills the string fields with the
 * "invalid" sentinel, so keys missing from the JSON keep that sentinel; parsing then copies each
 * present key and finishes with initExpireDay. Accessors return the raw strings, while the
 * F-suffixed ones parse and scale them and give 0 for the sentinel. cmpOther uses the coordinates
 * and GPS times of two instances to fill a trackerCmp.
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taltarex.contxt;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class tracker implements Serializable{

    public static final String   LOCATION_GPS_1          = "A";
    public static final String   LOCATION_GPS_2          = "G";
    public static final String   LOCATION_LBS_1          = "B";
    public static final String   LOCATION_LBS_2          = "L";
    public static final String   LOCATION_WIFI           = "W";


    public static final String   MODEL_VAL_K30           = "14";
    public static final String   MODEL_VAL_K20           = "7";
    public static final String   MODEL_VAL_GPT16         = "15";
    public static final String   MODEL_VAL_GPT26		 = "16";

    public static final String   STATUS_OFF_LINE        = "0";
    public static final String   STATUS_ON_LINE         = "1";

    /**
     * JSON keys read by parser(JSONObject), one per field; the bat key is read only from inside
     * the nested ext object.
     */
    public static final String   TK_KEY_DID             = "did";
    public static final String   TK_KEY_PERMISSION      = "pms";
    public static final String   TK_KEY_NAME            = "name";
    public static final String   TK_KEY_PROTOCOL        = "ptc";
    public static final String   TK_KEY_ZONE            = "tz";
    public static final String   TK_KEY_LANG            = "lang";
    public static final String   TK_KEY_STATUS          = "stt";
    public static final String   TK_KEY_ALIASES         = "alids";
    public static final String   TK_KEY_MODEL_ID        = "mdl";
    public static final String   TK_KEY_MODEL_NAME      = "mname";
    public static final String   TK_KEY_MODEL_FUN       = "mval";
    public static final String   TK_KEY_TIME_REG        = "t_lgn";
    public static final String   TK_KEY_TIME_PAY        = "t_csh";
    public static final String   TK_KEY_TIME_EXPIRED    = "t_vld";
    public static final String   TK_KEY_EXPIRE          = "end";
    public static final String   TK_KEY_SIGNAL_LEVEL    = "rxlev";
    public static final String   TK_KEY_GPS_TIME        = "GpsT";
    public static final String   TK_KEY_GPS_TAG         = "GpsS";
    public static final String   TK_KEY_BMAP_LNG        = "b_lng";
    public static final String   TK_KEY_BMAP_LAT        = "b_lat";
    public static final String   TK_KEY_GMAP_LNG        = "g_lng";
    public static final String   TK_KEY_GMAP_LAT        = "g_lat";
    public static final String   TK_KEY_SPEED           = "spd";
    public static final String   TK_KEY_DIRECTION       = "drct";
    public static final String   TK_KEY_DEV_TAG         = "DevS";
    public static final String   TK_KEY_MILEAGE         = "mil";
    public static final String   TK_KEY_CONTACT         = "mpn";
    public static final String   TK_KEY_ICON			= "pic";
    public static final String   TK_KEY_MCCMNC			= "mm";
    public static final String   TK_KEY_TIME_UPLOAD		= "SrvT";
    public static final String   TK_KEY_EXT             = "ext";
    public static final String   TK_KEY_BAT             = "bat";


    /**
     * Sentinel written by reset; isInvalid and the F accessors compare against it ignoring case.
     */
    public static final String   INVALID_VAL            = "invalid";

    private String      m_sDid;
    private String      m_sName;
    private String      m_sProtocol;
    private String      m_sZone;
    private String      m_sLang;
    private String      m_sStatus;
    private String      m_sAliases;
    private String      m_sModelId;
    private String      m_sModelName;
    private String      m_sModelFuntion;
    private String      m_sTimeRegister;
    private String      m_sTimePay;
    private String      m_sTimeExpired;
    private boolean     m_bExpire;

    private String      m_sSignalLev;
    private String      m_sTimeGps;
    private String      m_sGpsTag;
    private String      m_sBmapLongitude;
    private String      m_sBmapLatitude;
    private String      m_sGmapLongitude;
    private String      m_sGmapLatitude;
    private String      m_sSpeed;
    private String      m_sDirection;
    private String      m_sDevTag;
    private String      m_sMileage;
    private String      m_sContact;
    private String      m_sIconUrl;		// tracker pic
    private String      m_sTimeUpload;
    private String      m_bat;

    /**
     * True only when the permission key holds exactly "31".
     */
    private boolean     m_sPermission;	//权限

    /**
     * Stays 31 unless initExpireDay can compute a value; reset does not touch it.
     */
    private int 		expireDay = 31;//过期天数

    public tracker()
    {
        reset();
    }

    /**
     * JSON errors are caught and printed, so a bad string yields an object still holding reset
     * values.
     */
    public tracker(String szJson)
    {
        reset();
        parser(szJson);
    }

    /**
     * Skips text parsing; a null object leaves the reset values and still runs initExpireDay.
     */
    public tracker(JSONObject jsonObj)
    {
        reset();
        parser(jsonObj);
    }

    /**
     * Invalid when did is the sentinel, when did equals the literal checked below, or when name is
     * "_empty", all compared ignoring case; a default-constructed object is therefore invalid.
     */
    public boolean isInvalid()
    {
        boolean     bInValid = (0 == m_sDid.compareToIgnoreCase(INVALID_VAL));

        if (!bInValid) {
            bInValid |= (0 == m_sDid.compareToIgnoreCase("0000000000"));
            bInValid |= (0 == m_sName.compareToIgnoreCase("_empty"));
        }

        return bInValid;
    }

    public String did(){
        return m_sDid;
    }

    public boolean permission(){
        return m_sPermission;
    }

    public String name(){
        return m_sName;
    }

    public String protocol(){
        return m_sProtocol;
    }

    public String timeZone(){
        return m_sZone;
    }

    /**
     * Divides the stored zone value by 4, so "32" gives 8.0. While the field still holds the
     * sentinel, parseFloat throws NumberFormatException.
     */
    public float timeZoneF(){
        return Float.parseFloat(this.m_sZone) / 4;
    }

    public String lang(){
        return m_sLang;
    }

    public String status(){
        return m_sStatus;
    }

    public void setStatus(String sStatus) {
        m_sStatus = sStatus;
    }

    public String aliases(){
        return m_sAliases;
    }

    public String modelId(){
        return m_sModelId;
    }

    public String modelName(){
        return m_sModelName;
    }

    public String modelFuntion(){
        return m_sModelFuntion;
    }

    public String timeRegister(){
        return m_sTimeRegister;
    }

    public String timePay(){
        return m_sTimePay;
    }

    public String timeExpired(){
        return m_sTimeExpired;
    }

    public boolean isExpire(){
        return m_bExpire;
    }

    public String signalLev(){
        return m_sSignalLev;
    }

    public String timeGps(){
        return m_sTimeGps;
    }

    public String gpsTag(){
        return m_sGpsTag;
    }

    public String bLat(){
        return m_sBmapLatitude;
    }

    public String bLng(){
        return m_sBmapLongitude;
    }

    public String gLat(){
        return m_sGmapLatitude;
    }

    public String gLng(){
        return m_sGmapLongitude;
    }

    /**
     * Gives 0 for the sentinel; any other non-numeric text makes parseFloat throw. The other three
     * coordinate accessors work the same way.
     */
    public float bLatF() {
        float       fVal = 0;

        if(!m_sBmapLatitude.equalsIgnoreCase(INVALID_VAL)) {
            fVal = Float.parseFloat(m_sBmapLatitude);
        }

        return fVal;
    }

    public float bLngF() {
        float       fVal = 0;

        if(!m_sBmapLongitude.equalsIgnoreCase(INVALID_VAL)) {
            fVal = Float.parseFloat(m_sBmapLongitude);
        }

        return fVal;
    }

    public float gLatF() {
        float       fVal = 0;

        if(!m_sGmapLatitude.equalsIgnoreCase(INVALID_VAL)) {
            fVal = Float.parseFloat(m_sGmapLatitude);
        }

        return fVal;
    }

    public float gLngF() {
        float       fVal = 0;

        if(!m_sGmapLongitude.equalsIgnoreCase(INVALID_VAL)) {
            fVal = Float.parseFloat(m_sGmapLongitude);
        }

        return fVal;
    }

    public String speed(){
        return m_sSpeed;
    }

    /**
     * Raw speed is divided by 10, so "125" gives 12.5; the sentinel gives 0.
     */
    public float speedF() {
        float       fSpeed = 0;

        if(!m_sSpeed.equalsIgnoreCase(INVALID_VAL)) {
            fSpeed = Float.parseFloat(m_sSpeed) / 10;
        }

        return fSpeed;
    }

    public String direction(){
        return m_sDirection;
    }

    /**
     * Raw direction is divided by 100, so "9050" gives 90.5.
     */
    public float directionF() {
        float       fDirection = 0f;

        if(!m_sDirection.equalsIgnoreCase(INVALID_VAL)) {
            fDirection = Float.parseFloat(m_sDirection) / 100.0f;
        }

        return fDirection;
    }

    /**
     * Null rather than the sentinel when the JSON had no ext.bat, since reset leaves this field
     * unset.
     */
    public String bat(){
        return m_bat;
    }

    public String devTag(){
        return m_sDevTag;
    }

    public String mileage(){
        return m_sMileage;
    }

    public String contact(){
        return m_sContact;
    }

    public String iconUrl(){
        return m_sIconUrl;
    }

    public String timeUpload(){
        return  m_sTimeUpload;
    }

    public int getExpireDay() {
        return expireDay;
    }

    /**
     * Returns an unset, invalid result when obj is null or either side is invalid. Otherwise
     * distance comes from contxt.getFlatternDistance on the two b-map coordinate pairs, where a
     * sentinel coordinate counts as 0.
     */
    public trackerCmp cmpOther(tracker obj) {
        trackerCmp          cmpTk = new trackerCmp();

        if ((null == obj) || isInvalid() || obj.isInvalid()) {

            return cmpTk;
        }
        cmpTk.m_bValid = true;
        cmpTk.m_distance =  contxt.getFlatternDistance(bLatF(), bLngF(), obj.bLatF(), obj.bLngF());

        // A missing GPS time on either side leaves time at 0. Otherwise the absolute ms difference
        // is taken; a time that is not 19 characters makes parseTimeStr2Date return null, and
        // getTime then throws NullPointerException.
        if ((0 == m_sTimeGps.compareToIgnoreCase("invalid"))
                || (0 == obj.timeGps().compareToIgnoreCase("invalid"))) {
            cmpTk.m_time = 0;
        } else {
            Date        myDate = timeConversion.parseTimeStr2Date(m_sTimeGps);
            Date        OhterDate = timeConversion.parseTimeStr2Date(obj.timeGps());
            cmpTk.m_time = Math.abs(myDate.getTime() - OhterDate.getTime());
        }
        // Zero time, from equal or missing GPS times, gives speed 0 instead of a division by zero.
        if (0 == cmpTk.m_time) {
            cmpTk.m_speed = 0;
        } else {
            // Distance times 3600 divided by ms: a distance of 1000 over 1000000 ms gives 3.6.
            cmpTk.m_speed = (float)(cmpTk.m_distance * 60 * 60) / cmpTk.m_time;
        }

        return cmpTk;
    }

    /**
     * Any exception from parsing is caught and printed; a null result from parseObject still goes
     * through parser(JSONObject), which runs initExpireDay.
     */
    private void parser(String szJson)
    {
        JSONObject obj;
        try
        {
            obj = JSON.parseObject(szJson);
            parser(obj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies each key only when present, so absent keys keep the reset sentinel. A JSONException
     * stops the copying partway, leaving earlier fields set and later ones at their defaults.
     */
    private void parser(JSONObject jsonObj)
    {
        if (null != jsonObj) {
            try {
                if (jsonObj.containsKey(TK_KEY_DID)) {
                    m_sDid = jsonObj.getString(TK_KEY_DID);
                }

                if (jsonObj.containsKey(TK_KEY_PERMISSION)) {
                    // Any other value leaves permission false.
                    m_sPermission = "31".equals(jsonObj.getString(TK_KEY_PERMISSION));
                }

                if (jsonObj.containsKey(TK_KEY_NAME)) {
                    m_sName = jsonObj.getString(TK_KEY_NAME);
                }

                if(jsonObj.containsKey(TK_KEY_PROTOCOL)) {
                    m_sProtocol = jsonObj.getString(TK_KEY_PROTOCOL);
                }

                if(jsonObj.containsKey(TK_KEY_STATUS)) {
                    m_sStatus = jsonObj.getString(TK_KEY_STATUS);
                }

                if(jsonObj.containsKey(TK_KEY_ZONE)) {
                    m_sZone = jsonObj.getString(TK_KEY_ZONE);
                }

                if(jsonObj.containsKey(TK_KEY_LANG)) {
                    m_sLang = jsonObj.getString(TK_KEY_LANG);
                }

                if(jsonObj.containsKey(TK_KEY_ALIASES)) {
                    m_sAliases = jsonObj.getString(TK_KEY_ALIASES);
                }

                if(jsonObj.containsKey(TK_KEY_MODEL_ID)) {
                    m_sModelId = jsonObj.getString(TK_KEY_MODEL_ID);
                }

                if(jsonObj.containsKey(TK_KEY_MODEL_NAME)) {
                    m_sModelName = jsonObj.getString(TK_KEY_MODEL_NAME);
                }

                if(jsonObj.containsKey(TK_KEY_MODEL_FUN)) {
                    m_sModelFuntion = jsonObj.getString(TK_KEY_MODEL_FUN);
                }

                if(jsonObj.containsKey(TK_KEY_TIME_REG)) {
                    m_sTimeRegister = jsonObj.getString(TK_KEY_TIME_REG);
                }

                if(jsonObj.containsKey(TK_KEY_TIME_PAY)) {
                    m_sTimePay = jsonObj.getString(TK_KEY_TIME_PAY);
                }

                if(jsonObj.containsKey(TK_KEY_TIME_EXPIRED)) {
                    m_sTimeExpired = jsonObj.getString(TK_KEY_TIME_EXPIRED);
                }

                if(jsonObj.containsKey(TK_KEY_EXPIRE)) {
                    // Only the integer 1 marks the tracker expired; any other number gives false.
                    m_bExpire = (1 == jsonObj.getIntValue(TK_KEY_EXPIRE));
                }

                if(jsonObj.containsKey(TK_KEY_SIGNAL_LEVEL)) {
                    m_sSignalLev = jsonObj.getString(TK_KEY_SIGNAL_LEVEL);
                }

                if(jsonObj.containsKey(TK_KEY_GPS_TIME)) {
                    m_sTimeGps = jsonObj.getString(TK_KEY_GPS_TIME);
                }

                if(jsonObj.containsKey(TK_KEY_GPS_TAG)) {
                    m_sGpsTag = jsonObj.getString(TK_KEY_GPS_TAG);
                }

                if(jsonObj.containsKey(TK_KEY_BMAP_LNG)) {
                    m_sBmapLongitude = jsonObj.getString(TK_KEY_BMAP_LNG);
                }

                if(jsonObj.containsKey(TK_KEY_BMAP_LAT)) {
                    m_sBmapLatitude = jsonObj.getString(TK_KEY_BMAP_LAT);
                }

                if(jsonObj.containsKey(TK_KEY_GMAP_LNG)) {
                    m_sGmapLongitude = jsonObj.getString(TK_KEY_GMAP_LNG);
                }

                if(jsonObj.containsKey(TK_KEY_GMAP_LAT)) {
                    m_sGmapLatitude = jsonObj.getString(TK_KEY_GMAP_LAT);
                }

                if(jsonObj.containsKey(TK_KEY_SPEED)) {
                    m_sSpeed = jsonObj.getString(TK_KEY_SPEED);
                }

                if(jsonObj.containsKey(TK_KEY_DIRECTION)) {
                    m_sDirection = jsonObj.getString(TK_KEY_DIRECTION);
                }

                if(jsonObj.containsKey(TK_KEY_DEV_TAG)) {
                    m_sDevTag= jsonObj.getString(TK_KEY_DEV_TAG);
                }

                if(jsonObj.containsKey(TK_KEY_MILEAGE)) {
                    m_sMileage = jsonObj.getString(TK_KEY_MILEAGE);
                }

                if(jsonObj.containsKey(TK_KEY_CONTACT)) {
                    m_sContact = jsonObj.getString(TK_KEY_CONTACT);
                }

                if(jsonObj.containsKey(TK_KEY_ICON)) {
                    m_sIconUrl = jsonObj.getString(TK_KEY_ICON);
                }

                if(jsonObj.containsKey(TK_KEY_TIME_UPLOAD)) {
                    m_sTimeUpload = jsonObj.getString(TK_KEY_TIME_UPLOAD);
                }

                if(jsonObj.containsKey(TK_KEY_EXT)) {
                    // The battery value is nested; a missing or null ext object leaves m_bat
                    // unchanged.
                    JSONObject  ext = jsonObj.getJSONObject(TK_KEY_EXT);

                    if (null != ext && ext.containsKey(TK_KEY_BAT)) {
                        m_bat = ext.getString(TK_KEY_BAT);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after copying, even for a null object, because it reads the permission flag and
        // expiry text just set.
        initExpireDay();
    }

    /**
     * 计算过期天数
     */
    private void initExpireDay() {
        // Computed only with permission and a non-empty expiry. Days run from now to local
        // midnight at the start of the expiry date and are truncated toward zero; e.g. at noon
        // with expiry ten days ahead, 9.5 days gives 9, and past dates give negative values. An
        // unparsable expiry, the sentinel included, is printed and leaves expireDay as it was.
        if(m_sPermission && m_sTimeExpired!=null && !"".equals(m_sTimeExpired)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = new Date();
            try {
                Date endDate = format.parse(m_sTimeExpired);
                expireDay = (int) ((endDate.getTime() - beginDate.getTime()) / (1000 * 60 * 60 * 24));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets every string field except m_bat to the sentinel and both flags to false; expireDay
     * keeps its current value.
     */
    private void reset()
    {
        m_sDid          = INVALID_VAL;
        m_sPermission   = false;
        m_sName         = INVALID_VAL;
        m_sProtocol     = INVALID_VAL;
        m_sZone         = INVALID_VAL;
        m_sLang         = INVALID_VAL;
        m_sStatus       = INVALID_VAL;
        m_sAliases      = INVALID_VAL;
        m_sModelId      = INVALID_VAL;
        m_sModelName    = INVALID_VAL;
        m_sModelFuntion = INVALID_VAL;
        m_sTimeRegister = INVALID_VAL;
        m_sTimePay      = INVALID_VAL;
        m_sTimeExpired  = INVALID_VAL;
        m_bExpire       = false;
        m_sSignalLev    = INVALID_VAL;
        m_sTimeGps      = INVALID_VAL;
        m_sGpsTag       = INVALID_VAL;

        m_sBmapLongitude= INVALID_VAL;
        m_sBmapLatitude = INVALID_VAL;
        m_sGmapLongitude= INVALID_VAL;
        m_sGmapLatitude = INVALID_VAL;

        m_sSpeed        = INVALID_VAL;
        m_sDirection    = INVALID_VAL;
        m_sDevTag       = INVALID_VAL;
        m_sMileage      = INVALID_VAL;
        m_sContact      = INVALID_VAL;
        m_sIconUrl      = INVALID_VAL;
        m_sTimeUpload   = INVALID_VAL;
    }
}
