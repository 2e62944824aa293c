/*
 * Receives JPush broadcasts and an in-app "pushMsg" broadcast, and turns their extras into pushMsg
 * records. For a received notification, the record is taken from the "pushMsg" parcelable or
 * parsed from the JSON extras. It is then stored through DbManger and re-broadcast twice so other
 * screens can refresh. An opened notification is parsed again and routed to a detail screen,
 * chosen by its coordinates and by whether Google Play services are available. The static parser
 * is shared with PushViewBaidu, which calls it when the launching extras carry "from" = 13, the
 * marker that openMsg sets.
 */
package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalroLix.E2MxGeographic;
import com.zalneren.DbManger;
import com.util.pushMsg;

public class OwerPushReceiver extends BroadcastReceiver {
    private static final String TAG = "OwerPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String szAction = intent.getAction();
        Log.i(TAG, "onReceive - " + szAction);
        // Registration and custom-message actions are only logged; nothing is stored for them.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(szAction)) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.i(TAG, "Action = " + JPushInterface.ACTION_REGISTRATION_ID + ", regId = " + regId);
        }else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(szAction)) {
            String szEXTRA_MESSAGE = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Log.i(TAG, "Action = " + JPushInterface.ACTION_MESSAGE_RECEIVED + ", " +
                    JPushInterface.EXTRA_MESSAGE + " = " + szEXTRA_MESSAGE);
        }else if ( JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(szAction) ||
                   "pushMsg".equals(szAction) ){//Inner Intent
            // The in-app "pushMsg" action shares this branch, so its bundle also reaches push2db,
            // where a parcelable under that key is used instead of parsing JSON; without a
            // notification id, Bundle.getInt yields 0.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.i(TAG, "Action = " + JPushInterface.ACTION_NOTIFICATION_RECEIVED + ", notifactionId = " + notifactionId);
            push2db(context, bundle);
        }else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(szAction)) {
            // The opened branch only routes to a screen and writes nothing to the database.
            openMsg(context, bundle);
        }else{
            Log.i(TAG, "Unhandled intent - " + szAction);
        }
    }

    private void openMsg(Context context, Bundle bundle) {
        pushMsg msg = parser(bundle);
        if( null != msg ) {
            Intent intent;
            // 13 is the value PushViewBaidu.parserBundle checks to know it must run parser on
            // these raw JPush extras instead of reading a parcelable.
            bundle.putInt("from", 13);
            // Routing order: an empty latitude goes to pushMsgDetails, and coordinates inside
            // China go to the Baidu view. Elsewhere the Google view is used only when Play
            // services report SUCCESS, with pushMsgDetails as the fallback. Once latitude is
            // non-empty, both coordinates are parsed as doubles.
            if ( msg.m_szLat.equals("") ) {//No geo
                intent = new Intent(context, pushMsgDetails.class);
            } else if ( E2MxGeographic.mx_inChina(Double.parseDouble(msg.m_szLat), Double.parseDouble(msg.m_szLng)) ) {//In CHINA
                intent = new Intent(context, PushViewBaidu.class);
            } else if ( ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) ) {//Google
                intent = new Intent(context, PushViewGoogle.class);
            } else {
                intent = new Intent(context, pushMsgDetails.class);
            }
            // Needed because this context belongs to a receiver, not an activity, and Android
            // requires a new task to start an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The whole received bundle, with the JSON extras and "from", is forwarded so the
            // target screen can rebuild the message itself.
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /// push to db
    private void push2db(Context context, Bundle bundle) {
        // A null context is only logged; otherwise the message is persisted and announced.
        if( null == context ){
            Log.i(TAG, "push2db(null == context)");
        }else{
            // A "pushMsg" parcelable takes priority over the JSON extras. When parser returns null
            // because mandatory fields are missing, nothing is stored or broadcast.
            pushMsg msg = bundle.containsKey("pushMsg") ? (pushMsg) bundle.getParcelable("pushMsg") : parser(bundle);
            if ( null != msg ) {
                // A fresh DbManger is opened on the application context and closed straight after
                // the single insert.
                DbManger dbM = new DbManger(context.getApplicationContext());
                dbM.addMsg(msg);
                dbM.close();
                /// send to History to add it to list.
                Intent intent = new Intent();
                // The same Intent object serves both broadcasts; only its action changes, so both
                // receivers get the original extras.
                intent.setAction( "com.ixdevel.tracker.push2history" );
                intent.putExtras(bundle);
                context.sendBroadcast(intent);

                /// show the num alarm msg unreaded;
                intent.setAction( "com.ixdevel.tracker.push2tab" );
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Builds a pushMsg from the JSON in EXTRA_EXTRA and returns null unless "time" has exactly 19
     * characters and "mt" and "dname" are non-empty. Absent, empty or "{}" JSON also gives null,
     * as does a JSONException, which is only printed.
     */
    public static final pushMsg parser(Bundle bundle) {
        pushMsg msg = null;
        if (null != bundle) {
            String szJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i(TAG, "parser(Bundle) szJson = " + szJson);
            if ( null != szJson && !szJson.equals("") && !szJson.equals("{}") ) {
                String szJsonLat  = "", szJsonLng  = "";
                String szJsonTime = "";
                // alias defaults to "all" when the key is absent or its array is empty.
                String szJsonMt   = "", szJsonAlias = "all";
                String szJsonDevName   = "";
                try {
                    JSONObject jPushMsg = JSON.parseObject(szJson);
                    if(jPushMsg.containsKey("time")) {
                        szJsonTime = jPushMsg.getString("time");
                        if ( null != szJsonTime && 19 == szJsonTime.length() ) {
                            if(jPushMsg.containsKey("mt")) {
                                szJsonMt = jPushMsg.getString("mt");
                                if ( null != szJsonMt && !szJsonMt.equals("") ) {
                                    if(jPushMsg.containsKey("dname")) {
                                        szJsonDevName = jPushMsg.getString("dname");
                                        if ( null != szJsonDevName && !szJsonDevName.equals("") ) {
                                            // geographic info is optional.
                                            if(jPushMsg.containsKey("lat"))
                                                szJsonLat = jPushMsg.getString("lat");
                                            if(jPushMsg.containsKey("lng"))
                                                szJsonLng = jPushMsg.getString("lng");
                                            // An alias other than "all" is read as a JSON array
                                            // and only its first element is kept: ["dev1","dev2"]
                                            // gives "dev1", while [] leaves "all".
                                            if(jPushMsg.containsKey("alias")) {
                                                String szVal = jPushMsg.getString("alias");
                                                if( !szVal.equals("all") ) {
                                                    JSONArray jsonArray = JSON.parseArray(szVal);
                                                    if (0 != jsonArray.size())
                                                        szJsonAlias = jsonArray.getString(0);
                                                }
                                            }
                                            Log.i(TAG, "lat = "+szJsonLat+", lng = "+szJsonLng+", time = "+szJsonTime +
                                                    ", mt = "+szJsonMt+", dname = "+szJsonDevName+", alias = "+szJsonAlias);
                                            // all got
                                            msg = new pushMsg();
                                            msg.m_szAlias = szJsonAlias;
                                            // The id comes from the bundle's notification id, not
                                            // from the JSON, as a decimal string; a bundle without
                                            // one gives "0".
                                            msg.m_szId = ""+bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                                            // The message text is the notification's alert text,
                                            // also taken from the bundle rather than the JSON.
                                            msg.m_szContxt = bundle.getString(JPushInterface.EXTRA_ALERT);
                                            msg.m_szTime = szJsonTime;
                                            msg.m_szType = szJsonMt;
                                            msg.m_szDevName = szJsonDevName;
                                            // lat and lng stay "" when absent, which openMsg reads
                                            // as a message without coordinates.
                                            msg.m_szLat = szJsonLat;
                                            msg.m_szLng = szJsonLng;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }
}
