/*
 * Holds a device's twelve push-notification switches, sets them all to on, and can overlay values
 * from a JSON settings string. Nine switches live in push_item at fixed indices, and three
 * (travel, ACC off, ACC on) live in separate fields. The named getter/setter pairs and the index
 * accessors read and write the same array. The string constructor calls init and then parser, so
 * any key missing from the JSON keeps its default of true. toJson writes the settings back with
 * 1/0 values under the keys parser reads.
 */
package com.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DevPush {

    public static final String TAG = DevPush.class.getSimpleName();

    /// Key words of the device push setting.
    public static final String KEY_SOS = "sos";
    public static final String KEY_POWER_SHUT = "pw_shut";
    public static final String KEY_BATTERY_LOW = "bat_low";
    public static final String KEY_MOTION = "motion";
    public static final String KEY_CRASH = "crash";
    public static final String KEY_FALL = "fall";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_FENCE = "fence";
    public static final String KEY_SHIFT = "shift";
    public static final String KEY_TRAVEL = "travel";
    public static final String KEY_ACC_OFF = "accoff";
    public static final String KEY_ACC_ON = "accon";

    /**
     * Index map used by every accessor, toString, toJson and parser: 0 sos, 1 pw_shut, 2 bat_low,
     * 3 motion, 4 crash, 5 fall, 6 speed, 7 shift, 8 fence.
     */
    private boolean[] push_item;
    private boolean m_bTravel;
    private boolean m_bAccOff;
    private boolean m_bAccOn;

    public DevPush() {
        this.push_item = new boolean[9];
        init();
    }

    public DevPush(String szJson) {
        // init must run before parser so that keys absent from szJson stay true; the no-argument
        // constructor stops after init, leaving all twelve switches on.
        this.push_item = new boolean[9];
        init();
        parser(szJson);
    }

    public boolean Sos() {
        return push_item[0];
    }
    public void Sos(boolean val) { this.push_item[0] = val;  }
    public boolean Motion() {return push_item[3];}
    public void Motion(boolean val) {push_item[3] = val;}
    public boolean PowerShut() { return push_item[1]; }
    public void PowerShut(boolean val) { this.push_item[1] = val; }
    public boolean BatteryLow() { return push_item[2]; }
    public void BatteryLow(boolean val) { this.push_item[2] = val; }
    public boolean Crash() { return push_item[4]; }
    public void Crash(boolean val) { this.push_item[4] = val; }
    public boolean Fall() { return push_item[5]; }
    public void Fall(boolean val) { this.push_item[5] = val; }
    public boolean Speed() { return push_item[6]; }
    public void Speed(boolean val) { this.push_item[6] = val; }
    public boolean Fence() { return push_item[8]; }
    public void Fence(boolean val) { this.push_item[8] = val; }
    public boolean Shift() { return push_item[7]; }
    public void Shift(boolean val) { this.push_item[7] = val; }
    public boolean Travel() { return m_bTravel; }
    public void Travel(boolean val) { this.m_bTravel = val; }
    public boolean AccOff() {return m_bAccOff; }
    public void AccOff(boolean val) { this.m_bAccOff = val; }
    public boolean AccOn() { return m_bAccOn; }
    public void AccOn(boolean val) { this.m_bAccOn = val; }


    /**
     * Follows the push_item index map and accepts only 0 to 8; other indices throw
     * ArrayIndexOutOfBoundsException, and the travel and ACC switches cannot be reached this way.
     */
    public void setValByIndex(boolean val, int index) {
        push_item[index] = val;
    }

    public boolean getValByIndex(int index) {
        return push_item[index];
    }

    /**
     * Lists the switches in a fixed key order, not index order, with unquoted keys and true/false
     * values, so the result is meant for reading and cannot be fed back to parser.
     */
    public String toString() {
        String szVal = "";

        szVal += "{";

        szVal += KEY_SOS + ":" + push_item[0] + ", ";
        szVal += KEY_MOTION + ":" + push_item[3] + ", ";
        szVal += KEY_POWER_SHUT + ":" + push_item[1] +", ";
        szVal += KEY_BATTERY_LOW + ":" + push_item[2] + ", ";
        szVal += KEY_CRASH + ":" + push_item[4] + ", ";
        szVal += KEY_FALL + ":" + push_item[5] + ", ";
        szVal += KEY_SPEED + ":" + push_item[6] + ", ";
        szVal += KEY_FENCE + ":" + push_item[8] + ", ";
        szVal += KEY_SHIFT + ":" + push_item[7] + ", ";
        szVal += KEY_TRAVEL + ":" + m_bTravel + ", ";
        szVal += KEY_ACC_OFF + ":" + m_bAccOff + ", ";
        szVal += KEY_ACC_ON + ":" + m_bAccOn;

        szVal += "}";

        return szVal;
    }

    /**
     * Emits quoted keys with 1 for on and 0 for off, the same encoding parser expects; the
     * all-default state gives 1 for every key. The string is also written to the Android info log.
     */
    public String toJson() {
        String szVal = "";

        szVal += "{";

        szVal += "\"" + KEY_SOS + "\":" + (push_item[0] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_MOTION + "\":" + (push_item[3] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_POWER_SHUT + "\":" + (push_item[1] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_BATTERY_LOW + "\":" + (push_item[2] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_CRASH + "\":"+ (push_item[4] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_FALL + "\":"+ (push_item[5] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_SPEED + "\":"+ (push_item[6] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_FENCE + "\":"+ (push_item[8] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_SHIFT + "\":"+ (push_item[7] == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_TRAVEL + "\":"+ (m_bTravel == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_ACC_OFF + "\":"+ (m_bAccOff == true ? 1 : 0) + ", ";
        szVal += "\"" + KEY_ACC_ON + "\":"+ (m_bAccOn ==  true ? 1 : 0) + "";

        szVal += "}";

        Log.i(TAG, szVal);

        return szVal;
    }

    /**
     * Defaults every switch to on, including the three separate flags.
     */
    private void init() {
        push_item[0] = true;
        push_item[1] = true;
        push_item[2] = true;
        push_item[3] = true;
        push_item[4] = true;
        push_item[5] = true;
        push_item[6] = true;
        push_item[7] = true;
        push_item[8] = true;
        m_bTravel = true;
        m_bAccOff = true;
        m_bAccOn = true;
    }

    private void parser(String szJson) {

        if (null == szJson)
            return;

        /// Too short to be a JSON object.
        int iLen = szJson.length();
        // Anything under five characters is ignored; "{}" (length 2) therefore leaves the defaults
        // in place, while {"a":1} (length 7) passes this check.
        if (iLen < 5) {
            return;
        }

        /// Must start with '{' and end with '}'.
        if (('{' != szJson.charAt(0)) || ('}' != szJson.charAt(iLen - 1))) {
            // Only text whose first and last characters are braces reaches org.json; leading or
            // trailing whitespace also causes a silent return.
            return;
        }

        try {
            JSONObject JsonObj = new JSONObject(szJson);
            this.parser(JsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are matched by literal strings equal to the KEY_ constants. A switch is on only for the
     * integer 1, and any other integer turns it off, so {"sos":0,"fall":2} sets push_item[0] and
     * push_item[5] to false and leaves the rest unchanged.
     */
    private void parser(JSONObject JsonObj) {
        if (null == JsonObj)
            return;

        try {
            if (JsonObj.has("sos"))
                push_item[0] = (1 == JsonObj.getInt("sos"));
            if (JsonObj.has("pw_shut"))
                push_item[1] = (1 == JsonObj.getInt("pw_shut"));
            if (JsonObj.has("bat_low"))
                push_item[2] = (1 == JsonObj.getInt("bat_low"));
            if (JsonObj.has("motion"))
                push_item[3] = (1 == JsonObj.getInt("motion"));
            if (JsonObj.has("crash"))
                push_item[4] = (1 == JsonObj.getInt("crash"));
            if (JsonObj.has("fall"))
                push_item[5] = (1 == JsonObj.getInt("fall"));
            if (JsonObj.has("speed"))
                push_item[6] = (1 == JsonObj.getInt("speed"));
            if (JsonObj.has("shift"))
                push_item[7] = (1 == JsonObj.getInt("shift"));
            if (JsonObj.has("fence"))
                push_item[8] = (1 == JsonObj.getInt("fence"));
            if (JsonObj.has("travel"))
                m_bTravel = (1 == JsonObj.getInt("travel"));
            if (JsonObj.has("accoff"))
                m_bAccOff = (1 == JsonObj.getInt("accoff"));
            if (JsonObj.has("accon"))
                m_bAccOn = (1 == JsonObj.getInt("accon"));
        } catch (JSONException e) {
            // getInt throws on a non-numeric value; switches earlier in this read order keep their
            // new values and later ones keep their previous ones.
            e.printStackTrace();
        }
    }

}
