/*
 * Parses a server JSON reply into error, entry, power, login and app-update fields, and carries
 * them between Android components as a Parcelable. The public constructor first resets every field
 * to defaults and then, unless both inputs are empty, runs parser without a Context. A later
 * parser call with a Context also passes the server host to SvrRequestParams and records a flag in
 * the default SharedPreferences. Top-level keys fill the error, entry, power and login values,
 * while package, version, URL and checksum come from the nested "apk" object only when the mark
 * passed in is "apk". writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evraRex.SvrRequestParams;

/**
 * The lint warning about preference edits is suppressed for the whole class; parser calls commit
 * right after its single put, and commit writes synchronously.
 */
@SuppressLint("CommitPrefEdits")
public class AppVerInfo implements Parcelable {
    /**
     * ERR_CODE, ENTER_CODE, SVR_HOST, USER_POWER and the LOGIN_ keys are read from the top-level
     * object. The APP_ keys, and ENTER_CODE a second time, are read inside the object stored under
     * APK_MARK, which is also the mark value that enables that read.
     */
    private static final String ERR_CODE = "err";
    private static final String ENTER_CODE = "enter";
    private static final String SVR_HOST = "host";
    private static final String USER_POWER = "power";
    private static final String APK_MARK = "apk";
    private static final String APP_PACKAGE = "package";
    private static final String APP_VERSIONCODE = "versionCode";
    private static final String APP_VERSIONNAME = "versionName";
    private static final String APP_MINSDKVERSION = "minSdkVersion";
    private static final String APP_URL = "url";
    private static final String APP_CHECKSUM = "checksum";
    private static final String LOGIN_USR = "uid";
    private static final String LOGIN_PASSW = "pwd";
    private static final String LOGIN_NICKNAME = "name";
    private static final String LOGIN_PIC_URL = "pic";
    private static final String LOGIN_CONNECT_TYPE = "type";
    private static final String LOGIN_OPEN_ID = "openid";
    private static final String LOGIN_BIND = "bind";
    private static final String LOGIN_FIRST_CONNECT = "fst";

    /**
     * Set only by the public constructor and the Parcel constructor; reset and parser leave it
     * alone, and it travels as the last entry of the parcel.
     */
    public OpenInfo m_openInfo;

    /**
     * Raw JSON from the last parser call; parser parses this field, and it is written into the
     * parcel, but toString leaves it out.
     */
    private String m_szContext;
    /**
     * Mark passed to parser; the nested app object is read only when this equals "apk" exactly.
     */
    private String m_szMark;
    private String m_szPackageName;
    private String m_szVersionCode;
    private String m_szVersionName;
    private String m_szMinSdkVersion;
    private String m_szUrl;
    private String m_szChecksum;
    private int m_iErr;
    private boolean m_bEnter;
    private int m_power;
    private String m_szLoginUsr;
    private String m_szLoginPassW;
    private String m_szLoginType;
    private String m_szNickName;
    private String m_szPic;
    private String m_szOpenId;
    private boolean m_bBind;
    private boolean m_bFirst;

    /**
     * Fields are reset first so keys missing from the reply keep the class defaults instead of
     * Java's zero values; for example, power stays 1, not 0. When both strings are empty, parsing
     * is skipped. Otherwise parser runs with a null Context, so the host key is ignored here even
     * if present.
     */
    public AppVerInfo(String szJson, String szMark, OpenInfo openInfo) {
        reset();
        m_openInfo = openInfo;
        if ("".equals(szJson) && "".equals(szMark)) return;
        parser(szJson, szMark, null);
    }

    public int errCode() {
        return m_iErr;
    }

    public boolean enterCode() {
        return m_bEnter;
    }

    public int power() {
        return m_power;
    }

    public String packageName() {
        return m_szPackageName;
    }

    public String versionCode() {
        return m_szVersionCode;
    }

    public String versionName() {
        return m_szVersionName;
    }

    public String minSdkVersion() {
        return m_szMinSdkVersion;
    }

    public String url() {
        return m_szUrl;
    }

    public String checksum() {
        return m_szChecksum;
    }

    public String loginUsr() {
        return m_szLoginUsr;
    }

    public String loginPassW() {
        return m_szLoginPassW;
    }

    public String loginTypeName() {
        return m_szLoginType;
    }

    /**
     * Maps the connect type letter to a number: "Q" gives 1, "S" gives 2, "M" gives 3, and
     * anything else gives 0, including the reset default "AP". The comparison is case-sensitive,
     * so "q" also gives 0.
     */
    public int loginTypeId() {
        int id = 0;
        if (m_szLoginType.equals("M"))
            id = 3;
        else if (m_szLoginType.equals("Q"))
            id = 1;
        else if (m_szLoginType.equals("S"))
            id = 2;
        return id;
    }

    public String nickName() {
        return m_szNickName;
    }

    public String pic() {
        return m_szPic;
    }

    public String openId() {
        return m_szOpenId;
    }

    public boolean bind() {
        return m_bBind;
    }

    public boolean first() {
        return m_bFirst;
    }

    /**
     * Builds a brace-wrapped, comma-separated dump labelled with the same key names parser reads.
     * A freshly reset object begins {err: -1, enter: false, apk: , ...}, because the mark is an
     * empty string. The raw JSON and m_openInfo are not included.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("err: " + m_iErr + ", ");
        sb.append("enter: " + m_bEnter + ", ");
        sb.append("apk: " + m_szMark + ", ");
        sb.append("package: " + packageName() + ", ");
        sb.append("versionCode: " + versionCode() + ", ");
        sb.append("versionName: " + versionName() + ", ");
        sb.append("minSdkVersion: " + minSdkVersion() + ", ");
        sb.append("url: " + url() + ", ");
        sb.append("checksum: " + checksum() + ", ");
        sb.append("power: " + power() + ", ");
        sb.append("uid: " + loginUsr() + ", ");
        sb.append("pwd: " + loginPassW() + ", ");
        sb.append("name: " + nickName() + ", ");
        sb.append("pic: " + pic() + ", ");
        sb.append("type: " + loginTypeName() + ", ");
        sb.append("bind: " + bind() + ", ");
        sb.append("fst: " + first() + ", ");
        sb.append("openid: " + openId());
        sb.append("}");

        return sb.toString();
    }

    /**
     * Public and reusable on one instance. The raw text and mark are always overwritten first, but
     * every other field changes only when its key is present, so values from reset or an earlier
     * call survive when a later reply omits that key. A non-null Context additionally enables the
     * host handling below.
     */
    public void parser(String szJson, String szMark, Context context) {
        m_szContext = szJson;
        m_szMark = szMark;

        try {
            JSONObject jsonObj = JSON.parseObject(m_szContext);
            // A null parse result ends the call early, and only the text and mark have changed.
            if (null == jsonObj) return;

            // Host handling runs only when a Context is supplied, which the public constructor
            // never does.
            if (null != context) {
                if (jsonObj.containsKey(SVR_HOST)) {
                    String svr_host = jsonObj.getString(SVR_HOST);
                    SvrRequestParams.setSvrBase(svr_host);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor prefsEditor = sp.edit();
                    // The isChina preference is false only when the host equals this one fixed
                    // address exactly. Any other host, including an empty string, stores true.
                    if ("http://hk.tracker.example".equals(svr_host)) {
                        prefsEditor.putBoolean("isChina", false);
                    } else {
                        prefsEditor.putBoolean("isChina", true);
                    }
                    prefsEditor.commit();
                }
            }

            // Without this key, power keeps the reset default of 1; a received value is also
            // logged under the tag "power".
            if (jsonObj.containsKey(USER_POWER)) {
                m_power = jsonObj.getIntValue(USER_POWER);
                Log.i("power", "power = " + m_power);
            }

            if (jsonObj.containsKey(ERR_CODE))
                m_iErr = jsonObj.getIntValue(ERR_CODE);

            // When the apk branch below runs and its object has its own enter key, that value
            // replaces this top-level one.
            if (jsonObj.containsKey(ENTER_CODE))
                m_bEnter = jsonObj.getBoolean(ENTER_CODE);

            if (jsonObj.containsKey(LOGIN_USR))
                m_szLoginUsr = jsonObj.getString(LOGIN_USR);

            if (jsonObj.containsKey(LOGIN_PASSW))
                m_szLoginPassW = jsonObj.getString(LOGIN_PASSW);

            if (jsonObj.containsKey(LOGIN_NICKNAME))
                m_szNickName = jsonObj.getString(LOGIN_NICKNAME);

            if (jsonObj.containsKey(LOGIN_PIC_URL))
                m_szPic = jsonObj.getString(LOGIN_PIC_URL);

            if (jsonObj.containsKey(LOGIN_CONNECT_TYPE))
                m_szLoginType = jsonObj.getString(LOGIN_CONNECT_TYPE);

            if (jsonObj.containsKey(LOGIN_OPEN_ID))
                m_szOpenId = jsonObj.getString(LOGIN_OPEN_ID);

            if (jsonObj.containsKey(LOGIN_BIND))
                m_bBind = jsonObj.getBoolean(LOGIN_BIND);

            if (jsonObj.containsKey(LOGIN_FIRST_CONNECT))
                m_bFirst = jsonObj.getBoolean(LOGIN_FIRST_CONNECT);

            // The nested object is read only when the caller's mark is exactly "apk" and the reply
            // has that key. Example: mark "apk" with reply
            // {"enter":false,"apk":{"enter":true,"versionCode":"12"}} leaves enter true and
            // versionCode "12". With any other mark, enter stays false and versionCode keeps its
            // previous value, "" on a fresh object.
            if (m_szMark.equals(APK_MARK) && jsonObj.containsKey(APK_MARK)) {
                JSONObject subObj = jsonObj.getJSONObject(APK_MARK);

                if (subObj.containsKey(ENTER_CODE))
                    m_bEnter = subObj.getBoolean(ENTER_CODE);

                if (subObj.containsKey(APP_PACKAGE))
                    m_szPackageName = subObj.getString(APP_PACKAGE);

                if (subObj.containsKey(APP_VERSIONCODE))
                    m_szVersionCode = subObj.getString(APP_VERSIONCODE);

                if (subObj.containsKey(APP_VERSIONNAME))
                    m_szVersionName = subObj.getString(APP_VERSIONNAME);

                if (subObj.containsKey(APP_MINSDKVERSION))
                    m_szMinSdkVersion = subObj.getString(APP_MINSDKVERSION);

                if (subObj.containsKey(APP_URL))
                    m_szUrl = subObj.getString(APP_URL);

                if (subObj.containsKey(APP_CHECKSUM))
                    m_szChecksum = subObj.getString(APP_CHECKSUM);
            }
        } catch (JSONException e) {
            // Only JSONException is caught. The trace is printed and the method returns normally;
            // fields assigned before the failure keep their new values and the rest keep their old
            // ones.
            e.printStackTrace();
        }
    }

    /**
     * Sets the defaults the rest of the class relies on. Every string becomes empty rather than
     * null, err is -1, power is 1, the login type is "AP" (which loginTypeId maps to 0), and all
     * flags are false. m_openInfo is not touched.
     */
    private void reset() {
        m_szContext = "";
        m_szMark = "";
        m_szPackageName = "";
        m_szVersionCode = "";
        m_szVersionName = "";
        m_szMinSdkVersion = "";
        m_szUrl = "";
        m_szChecksum = "";
        m_iErr = -1;
        m_bEnter = false;
        m_power = 1;
        m_szLoginUsr = "";
        m_szLoginPassW = "";
        m_szLoginType = "AP";
        m_szNickName = "";
        m_szPic = "";
        m_szOpenId = "";
        m_bBind = false;
        m_bFirst = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szContext);
        dest.writeString(this.m_szMark);
        dest.writeString(this.m_szPackageName);
        dest.writeString(this.m_szVersionCode);
        dest.writeString(this.m_szVersionName);
        dest.writeString(this.m_szMinSdkVersion);
        dest.writeString(this.m_szUrl);
        dest.writeString(this.m_szChecksum);
        dest.writeInt(this.m_iErr);
        dest.writeByte(this.m_bEnter ? (byte) 1 : (byte) 0);
        dest.writeInt(this.m_power);
        dest.writeString(this.m_szLoginUsr);
        dest.writeString(this.m_szLoginPassW);
        dest.writeString(this.m_szLoginType);
        dest.writeString(this.m_szNickName);
        dest.writeString(this.m_szPic);
        dest.writeString(this.m_szOpenId);
        dest.writeByte(this.m_bBind ? (byte) 1 : (byte) 0);
        dest.writeByte(this.m_bFirst ? (byte) 1 : (byte) 0);
        // Written last through writeParcelable; a null value is allowed and reads back as null.
        dest.writeParcelable(this.m_openInfo, 0);
    }

    /**
     * Restores state straight from the parcel without calling reset, so each field takes exactly
     * what was written. Any non-zero flag byte reads back as true.
     */
    protected AppVerInfo(Parcel in) {
        this.m_szContext = in.readString();
        this.m_szMark = in.readString();
        this.m_szPackageName = in.readString();
        this.m_szVersionCode = in.readString();
        this.m_szVersionName = in.readString();
        this.m_szMinSdkVersion = in.readString();
        this.m_szUrl = in.readString();
        this.m_szChecksum = in.readString();
        this.m_iErr = in.readInt();
        this.m_bEnter = in.readByte() != 0;
        this.m_power = in.readInt();
        this.m_szLoginUsr = in.readString();
        this.m_szLoginPassW = in.readString();
        this.m_szLoginType = in.readString();
        this.m_szNickName = in.readString();
        this.m_szPic = in.readString();
        this.m_szOpenId = in.readString();
        this.m_bBind = in.readByte() != 0;
        this.m_bFirst = in.readByte() != 0;
        // OpenInfo's class loader is passed so the parcel can find and build the nested object
        // when it is read back.
        this.m_openInfo = in.readParcelable(OpenInfo.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<AppVerInfo> CREATOR = new Creator<AppVerInfo>() {
        @Override
        public AppVerInfo createFromParcel(Parcel source) {
            return new AppVerInfo(source);
        }

        @Override
        public AppVerInfo[] newArray(int size) {
            return new AppVerInfo[size];
        }
    };
}
