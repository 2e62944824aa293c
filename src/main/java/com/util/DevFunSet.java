/*
 * Decodes a device's feature switches and alarm switches from a fastjson object into public
 * booleans, one per key constant. A flag becomes true only when its key is present and its value
 * converts to exactly 1; 0, any other number or a missing key leaves it false. The object is read
 * once, in the constructor, and an exception during conversion stops the remaining keys.
 */
package com.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class DevFunSet {
    public static final String TAG = DevFunSet.class.getSimpleName();

    /**
     * First group: feature switches (gps, brk, lst, acc, obd, health, bat).
     */
    private static final String KEY_GPS = "gps";
    private static final String KEY_BRK = "brk";
    private static final String KEY_LISTEN = "lst";
    private static final String KEY_ACC = "acc";
    private static final String KEY_OBD = "obd";
    private static final String KEY_HEALTH = "health";
    private static final String KEY_BAT = "bat";

    /**
     * Second group: alarm switches; efc feeds m_bAlarmFence and crh feeds m_bAlarmCollide.
     */
    private static final String KEY_EPD = "epd";
    private static final String KEY_LOW = "low";
    private static final String KEY_SOS = "sos";
    private static final String KEY_SPEED = "spd";
    private static final String KEY_SHIFT = "shf";
    private static final String KEY_COLLIDE = "crh";
    private static final String KEY_FALL = "fall";
    private static final String KEY_VIBRATE = "vib";
    private static final String KEY_EFC = "efc";

    /**
     * Third group: live and k30. KEY_PDM is the only public key constant, so other code can use
     * the same name; its flag, m_pdm, is declared among the alarm fields.
     */
    private static final String KEY_LIVE = "live";
    private static final String KEY_K30 = "k30";
    public static final String KEY_PDM = "pdm";

    // 0关闭，1打开
    public boolean m_bGps;
    public boolean m_bBrk;
    public boolean m_bListen;
    public boolean m_bAcc;
    public boolean m_bObd;
    public boolean m_bHealth;
    public boolean m_bBattery;

    // 0关闭，1打开
    public boolean m_bAlarmEpd;
    public boolean m_bAlarmLow;
    public boolean m_bAlarmSos;
    public boolean m_bAlarmSpeed;
    public boolean m_bAlarmShift;
    public boolean m_bAlarmCollide;
    public boolean m_bAlarmFall;
    public boolean m_bAlarmVib;
    public boolean m_bAlarmFence;
    /**
     * Set from KEY_PDM, decoded the same way as the other switches.
     */
    public boolean m_pdm;

    /**
     * Like every flag here, it has no initialiser and stays false unless its key arrives with
     * value 1.
     */
    public boolean m_bLive;
    public boolean m_bk30;

    /**
     * A null object leaves every flag false.
     */
    public DevFunSet(JSONObject obj) {
        parser(obj);
    }

    private void parser(JSONObject obj)
    {
        if (null == obj) return;
        try
        {
            // getIntValue also converts numeric strings, so "1" sets the flag too; a JSON null
            // gives 0, and 0 or 2 both leave the flag false.
            if (obj.containsKey(KEY_GPS))
                m_bGps = (1 == obj.getIntValue(KEY_GPS));
            if (obj.containsKey(KEY_BRK))
                m_bBrk = (1 == obj.getIntValue(KEY_BRK));
            if (obj.containsKey(KEY_LISTEN))
                m_bListen = (1 == obj.getIntValue(KEY_LISTEN));
            if (obj.containsKey(KEY_ACC))
                m_bAcc = (1 == obj.getIntValue(KEY_ACC));
            if (obj.containsKey(KEY_OBD))
                m_bObd = (1 == obj.getIntValue(KEY_OBD));
            if (obj.containsKey(KEY_HEALTH))
                m_bHealth= (1 == obj.getIntValue(KEY_HEALTH));
            if (obj.containsKey(KEY_BAT))
                m_bBattery = (1 == obj.getIntValue(KEY_BAT));

            if (obj.containsKey(KEY_EPD))
                m_bAlarmEpd = (1 == obj.getIntValue(KEY_EPD));
            if (obj.containsKey(KEY_LOW))
                m_bAlarmLow = (1 == obj.getIntValue(KEY_LOW));
            if (obj.containsKey(KEY_SOS))
                m_bAlarmSos = (1 == obj.getIntValue(KEY_SOS));
            if (obj.containsKey(KEY_SPEED))
                m_bAlarmSpeed = (1 == obj.getIntValue(KEY_SPEED));
            if (obj.containsKey(KEY_SHIFT))
                m_bAlarmShift = (1 == obj.getIntValue(KEY_SHIFT));
            if (obj.containsKey(KEY_COLLIDE))
                m_bAlarmCollide = (1 == obj.getIntValue(KEY_COLLIDE));
            if (obj.containsKey(KEY_FALL))
                m_bAlarmFall = (1 == obj.getIntValue(KEY_FALL));
            if (obj.containsKey(KEY_VIBRATE))
                m_bAlarmVib = (1 == obj.getIntValue(KEY_VIBRATE));
            if (obj.containsKey(KEY_EFC))
                m_bAlarmFence = (1 == obj.getIntValue(KEY_EFC));

            if (obj.containsKey(KEY_LIVE))
                m_bLive = (1 == obj.getIntValue(KEY_LIVE));
            if (obj.containsKey(KEY_K30))
                m_bk30 = (1 == obj.getIntValue(KEY_K30));
            if(obj.containsKey(KEY_PDM))
                m_pdm = (1 == obj.getIntValue(KEY_PDM));
        }
        catch (JSONException e)
        {
            // The exception is printed; flags read before it keep their values and the later ones
            // stay false.
            e.printStackTrace();
        }
    }
}
