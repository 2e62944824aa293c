/*
 * Checks a server for newer copies of four kinds of device data in turn and stores any that come
 * back. onCreate builds the ordered list of items and picks the language. onStartCommand chooses
 * the first item and starts the chain. For the current item, httpQuest derives a file name and a
 * preference key, then sends the locally stored version. Success or failure of each reply calls
 * next, which moves to the following list entry until the last one stops the service. Fields
 * curInit, fileName and preferen are shared between the request and its callback, so only one
 * request may be in flight at a time.
 */
package com.ixdevel.tracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 更新终端信息
 */

public class UpdateInfoService extends Service {

    private static final String TAG = UpdateInfoService.class.getSimpleName();
    public static final String ACTION_UPDATE = "com.ixdevel.tracker.UpdateInfoService";
    /**
     * These names are sent as the request parameter and also build the storage names: with lang
     * "en", "config" gives the file "config.en.json" and the key "config_en".
     */
    public static final String INFO_LUA            = "lua";
    public static final String INFO_MODEL       = "modelInfo";
    public static final String INFO_CONFIG     = "config";
    public static final String INFO_PLAYBACK        = "playback";
    // 返回JSONObject.
    private final String VERSION    = "version";
    private final String INFO            = "info";
    private final String UPDATE       = "update";

    private SvrRequestParams	httpRequest;
    private String                         lang = "en";
    /**
     * Both initial values are overwritten by httpQuest before any reply arrives.
     */
    private String                         fileName ="model.cn.json";
    private String                         preferen ="model_cn";
    private List<ConfigInit>       inits;
    private ConfigInit                 curInit;
    private SharedPreferences preferences;

    /**
     * Every outcome, including failure and unparseable replies, calls next, so one bad item never
     * stalls the rest of the chain.
     */
    private AsyncHttpResponseHandler callback = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(Throwable error, String responseBody) {
            next();
        }

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject jsonObj = JSON.parseObject(content);            // 将result转化成JSONObject
                // Data is saved only when the reply carries "update" set to true; otherwise the
                // stored version stays as it was.
                if (jsonObj.containsKey(UPDATE) && jsonObj.getBooleanValue(UPDATE)) {
                    saveInfo(jsonObj);
                }
            } catch (Exception e) {
            }

            next();
        }
    };

    private void next() {
        // The chain relies on each item's index equalling its list position; both next and
        // onStartCommand look items up by index.
        if(curInit.index == inits.size() - 1){
            stopSelf();
        }
        else{
            curInit = inits.get(curInit.index + 1);

            httpQuest();
        }
    }

    private void httpQuest() {
        fileName = curInit.par + "." + lang + ".json";
        preferen = curInit.par + "_" + lang;
        httpRequest.ahcToDeviceNote(curInit.par, getVersion(preferen), lang, callback);
    }

    private void saveInfo(JSONObject jsonObj) {
        // A reply without "version" records 0, so the next check asks again from version 0.0.
        float version = 0;
        if(jsonObj.containsKey(VERSION)){
            version = jsonObj.getFloat(VERSION);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(preferen, version);
        editor.commit();

        // Each item type is stored differently: the lua item keeps the whole reply as a file,
        // model and playback keep only the "info" text as a file, and config copies selected
        // "info" fields into app settings.
        switch(curInit.index){
            case 1:
            case 3:
                if(jsonObj.containsKey(INFO)){
                    saveFile(fileName, jsonObj.getString(INFO));
                }
                break;
            case 0:
                saveFile(fileName, jsonObj.toJSONString());
                break;
            case 2:
                if(jsonObj.containsKey(INFO)){
                    savePreferen(jsonObj.getJSONObject(INFO));
                }
        }
    }

    /**
     * Only the keys present are written; missing keys leave the previous app settings in place.
     */
    private void savePreferen(JSONObject jsonObj) {
        AppContext cxt=(AppContext)getApplication();
        if(jsonObj.containsKey("refreshRate")){
            cxt.setIntVal4Key("refreshRate", jsonObj.getIntValue("refreshRate"));
        }
        if(jsonObj.containsKey("distance")){
            cxt.setIntVal4Key("distance", jsonObj.getIntValue("distance"));
        }
        if(jsonObj.containsKey("defaultRadius")){
            cxt.setIntVal4Key("defaultRadius", jsonObj.getIntValue("defaultRadius"));
        }
        if(jsonObj.containsKey("demoAccount")){
            cxt.setStringVal4Key("demoAccount", jsonObj.getString("demoAccount"));
        }
        if(jsonObj.containsKey("demoPassword")){
            cxt.setStringVal4Key("demoPassword", jsonObj.getString("demoPassword"));
        }
        if(jsonObj.containsKey("k30_time")){
            cxt.setIntVal4Key("k30_time", jsonObj.getIntValue("k30_time"));
        }
        if(jsonObj.containsKey("gpt26_time")){
            cxt.setIntVal4Key("gpt26_time", jsonObj.getIntValue("gpt26_time"));
        }
        if(jsonObj.containsKey("defaultZoom")){
            cxt.setIntVal4Key("defaultZoom", jsonObj.getIntValue("defaultZoom"));
        }
    }

    private void saveFile(String fname, String content) {
        try {
            FileOutputStream fos = openFileOutput(fname, Context.MODE_PRIVATE);
            byte[] msg = content.getBytes();
            try {
                fos.write(msg);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            preferences.edit().remove(preferen).commit();
        } catch (IOException e) {
            e.printStackTrace();
            preferences.edit().remove(preferen).commit();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "service onCreate...");
        httpRequest = new SvrRequestParams(this);
        // Versions live in a preferences file named after this class, keyed per item and language,
        // for example "modelInfo_cn".
        preferences = getSharedPreferences(TAG, 0);
        // The item list and language must be ready before onStartCommand starts the chain, which
        // relies on onCreate having run first.
        initVal();
        getLangVal();
        super.onCreate();
    }

    /**
     * These values are both the item indexes and their positions in inits.
     */
    private final int	LUA = 0;
    private final int	MODEL = 1;		    // 终端信息。
    private final int	CONFIG = 2;
    private final int   PLAYBACK = 3;

    private class ConfigInit{
        public ConfigInit(int idx, String ty, String par){
            this.index = idx;
            this.type = ty;
            this.par = par;
        }
        private int index;
        private String type;
        private String par;
    }

    private void initVal() {
        inits = new ArrayList<>();
        inits.add(new ConfigInit(LUA, "json", INFO_LUA));
        inits.add(new ConfigInit(MODEL, "json", INFO_MODEL));
        inits.add(new ConfigInit(CONFIG, "json", INFO_CONFIG));
        inits.add(new ConfigInit(PLAYBACK, "json", INFO_PLAYBACK));
    }

    private String getVersion(String preferen) {
        // The float is sent as text, for example 1.5f becomes "1.5", and an unseen key gives
        // "0.0".
        float version = preferences.getFloat(preferen, 0);
        return "" + version;
    }

    private int power;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "service onStartCommand...");
        // Power 3 starts at the lua item and walks all four items; any other value, including the
        // default 1, starts at model and covers the last three.
        power = intent.getIntExtra("power", 1);
        if(power == 3){
            curInit = inits.get(LUA);
        }
        else{
            curInit = inits.get(MODEL);
        }
        httpQuest();
        // Not sticky: if the system kills the service, it is not restarted; the next start request
        // begins a fresh chain.
        return super.START_NOT_STICKY;
    }

    private void getLangVal(){
        Configuration cfg = getResources().getConfiguration();
        Locale locale = cfg.locale;
        String lang = locale.getLanguage();
        // Only Chinese maps to "cn"; every other language keeps the default "en".
        if(lang.endsWith("zh")){
            this.lang = "cn";
        }
        return;
    }
}
