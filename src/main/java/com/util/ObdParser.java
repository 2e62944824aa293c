/*
 * Decodes a hex-text packet of vehicle readings into a list of ObdItem. The constructor strips
 * line breaks, init builds the table mapping each supported code to name and unit resource ids,
 * and calItems then decodes the packet. calItems checks the header with dataCheck and cuts the
 * body into fixed 10-character items, each turned into a value by calc. The header is 4 hex
 * characters of length, 4 of index and 8 of timestamp in seconds. Results are read afterwards
 * through getItems, getItem and timeStamp; the packet is never parsed again.
 */
package com.util;

import android.util.Log;

import com.ixdevel.tracker.R;
import com.taltarex.contxt;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ObdParser
{
    /**
     * These share values with the matching OBD_CODE constants (PID_RPM 0x0C equals OBD_CODE_0C,
     * which is 12), so either set can be passed to getItem.
     */
    public static final int PID_Control_module_voltage = 0x42;
    public static final int PID_Engine_oil_temperature = 0x5C;
    public static final int PID_RPM = 0x0C;
    public static final int PID_TEMP = 0x05;
    public static final int PID_Vehicle_speed = 0x0D;
    public static final int PID_FUEL_HOUR = 0x88;
    public static final int PID_FUEL_100KM = 0x89;
    public static final int PID_MILEAGE = 0x8A;
    public static final int PID_OIL = 0x8B;

    /**
     * Widths in hex characters; the timestamp spans characters 8 to 16, because dataCheck slices
     * up to OBD_ITEM_START rather than using OBD_PACKET_TIME_STAMP.
     */
    public static final int OBD_PACKET_LEN = 4;
    public static final int OBD_PACKET_INDEX = 4;
    public static final int OBD_PACKET_TIME_STAMP = 4;
    // 4 hex chars length + 4 hex chars index + 8 hex chars timestamp
    public static final int OBD_ITEM_START = 16;
    /**
     * One item is 10 hex characters, i.e. 5 bytes: a code byte and four data bytes.
     */
    public static final int OBD_ITEM_LEN = 10;
    public static final int OBD_RADIX = 16;
    private static final String TAG = "ObdParser";

    /**
     * Decimal values equal the hex code they name, e.g. 13 is 0x0D.
     */
    public static final int OBD_CODE_02 = 2;// Freeze DTC
    public static final int OBD_CODE_03 = 3;// Fuel system status
    public static final int OBD_CODE_04 = 4;// Engine Load
    public static final int OBD_CODE_05 = 5;// Coolant temperature
    public static final int OBD_CODE_06 = 6;// Short term fuel % trim Bank
    public static final int OBD_CODE_07 = 7;// Long term fuel % trim Bank
    public static final int OBD_CODE_08 = 8;// Short term fuel % trim Bank
    public static final int OBD_CODE_09 = 9;// Long term fuel % trim Bank
    public static final int OBD_CODE_0A = 10;// Fuel pressure
    public static final int OBD_CODE_0B = 11;// Intake manifold pressure
    public static final int OBD_CODE_0C = 12;// Engine RPM
    public static final int OBD_CODE_0D = 13;// Vehicle speed
    public static final int OBD_CODE_0F = 15;// Intake air temperature
    public static final int OBD_CODE_10 = 16;// MAF air flow rate
    public static final int OBD_CODE_11 = 17;// Throttle position
    public static final int OBD_CODE_1C = 28;// OBD standards this vehicle conforms to
    public static final int OBD_CODE_1F = 31;// Run time since engine start
    public static final int OBD_CODE_21 = 33;// Distance traveled with malfunction indicator lamp (MIL) on
    public static final int OBD_CODE_42 = 66;// Control module voltage

    public static final int OBD_CODE_46 = 70;// Ambient air temperature
    public static final int OBD_CODE_4D = 77;// Time run with MIL on
    public static final int OBD_CODE_5C = 92;// Engine oil temperature
    public static final int OBD_CODE_5E = 94;// Engine fuel rate

    public static final int OBD_CODE_88 = 0x88;// FUEL PER HOUR
    public static final int OBD_CODE_89 = 0x89;// FUEL PER 100KM
    public static final int OBD_CODE_8A = 0x8a;// MILAGE
    public static final int OBD_CODE_8B = 0x8b;// OIL

    private List<ObdItem> m_lstObdItem;
    /**
     * Lookup table filled by init; calc uses it to accept a code and to get its name and unit ids.
     */
    private List<ObdUtil> m_lstObdUtil;
    private String m_data;
    /**
     * Header values filled in by dataCheck; they stay 0 when the header is rejected early.
     */
    private int m_iPacketLen = 0;
    private int m_iPacketIndex = 0;
    private long m_iTimestamp = 0;

    public ObdParser(String szData)
    {
        // szData must not be null; removing CR and LF lets line-wrapped input still pass the exact
        // length check.
        m_data = szData.replaceAll("\r|\n", "");
        // init must come before calItems, because calc reads m_lstObdUtil through getUtil.
        init();
        calItems();
    }

    /**
     * Returns the internal list, which is empty when the header check failed.
     */
    public List<ObdItem> getItems()
    {
        return m_lstObdItem;
    }

    /**
     * Linear search that returns the first item with the code, or null if none; later items with
     * the same code cannot be reached.
     */
    public ObdItem getItem(int iPid)
    {
        ObdItem oRet = null;
        for (int i = 0; i < m_lstObdItem.size(); i++)
        {
            if (m_lstObdItem.get(i).m_pid == iPid)
            {
                oRet = m_lstObdItem.get(i);
                break;
            }
        }

        return oRet;
    }
    
    /**
     * Milliseconds, i.e. header seconds times 1000; stays 0 when the packet was rejected before
     * the timestamp was parsed.
     */
    public long timeStamp()
    {
        return m_iTimestamp;
    }

    /**
     * Accepts the packet only when the total length equals 4 + 2 × the length field, so that field
     * counts the bytes after itself. Example: a header and two items are 16 + 20 = 36 characters,
     * so 36 = 4 + 2 × 16, giving a length field of "0010".
     */
    private boolean dataCheck()
    {
        boolean bRet = false;
        // Fewer than 16 characters cannot hold the full header.
        if (OBD_ITEM_START > m_data.length())
        {
            Log.i(TAG, "OBD_ITEM_START > " + m_data.length());
        }
        else
        {
            Log.i(TAG, "m_data.length() = " + m_data.length());
            String szSection = m_data.substring(0, OBD_PACKET_LEN);
            try
            {
                m_iPacketLen = Integer.parseInt(szSection, OBD_RADIX);
            }
            catch (NumberFormatException e)
            {
                // A non-hex length field rejects the packet and leaves m_iPacketLen at its
                // previous value.
                return false;
            }
            Log.i(TAG, "substring(0, " + OBD_PACKET_LEN + ") = " + szSection + ", m_iPacketLen = " + m_iPacketLen);

            if (m_data.length() == (OBD_PACKET_LEN + m_iPacketLen * 2))
            {
                szSection = m_data.substring(OBD_PACKET_LEN, OBD_PACKET_LEN + OBD_PACKET_INDEX);
                // Unlike the length, the index and timestamp parses are not wrapped in try, so
                // non-hex characters here throw NumberFormatException out of the constructor.
                m_iPacketIndex = Integer.parseInt(m_data.substring(OBD_PACKET_LEN, OBD_PACKET_LEN + OBD_PACKET_INDEX), OBD_RADIX);
                Log.i(TAG, "substring(" + OBD_PACKET_LEN + ", " + (OBD_PACKET_LEN + OBD_PACKET_INDEX) + ") = " + szSection + ", m_iPacketIndex = " + m_iPacketIndex);

                szSection = m_data.substring(OBD_PACKET_LEN + OBD_PACKET_INDEX, OBD_ITEM_START);
                // Eight hex digits go up to 0xFFFFFFFF, which fits in a long, and the
                // multiplication by 1000 still fits.
                m_iTimestamp = Long.parseLong(szSection, OBD_RADIX);
                m_iTimestamp *= 1000L;// utc second convert to utc millisecond
                Log.i(TAG, "substring(" + (OBD_PACKET_LEN + OBD_PACKET_INDEX) + ", " + OBD_ITEM_START + ") = " + szSection + ", m_iTimestamp = " + m_iTimestamp);

                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Walks the items at offsets 16, 26, 36, and so on, and stops at the first slot with fewer
     * than 10 characters left, so a trailing partial item is ignored.
     */
    private void calItems()
    {
        m_lstObdItem = new ArrayList<ObdItem>();
        ObdItem oItem;
        String szObdVal;

        if (dataCheck())
        {
            for (int i = 0;; i++)
            {
                if (m_data.length() > OBD_ITEM_START + i * OBD_ITEM_LEN
                        && m_data.substring(OBD_ITEM_START + i * OBD_ITEM_LEN).length() >= OBD_ITEM_LEN)
                {
                    szObdVal = m_data.substring(OBD_ITEM_START + i * OBD_ITEM_LEN, OBD_ITEM_START + i * OBD_ITEM_LEN + OBD_ITEM_LEN);
                    // An all-zero slot is skipped without decoding; other slots that calc rejects
                    // are dropped through its null result.
                    if (!szObdVal.equals("0000000000"))
                    {
                        oItem = calc(szObdVal);
                        if (null != oItem)
                        {
                            m_lstObdItem.add(oItem);
                        }
                    }
                }
                else
                {
                    break;
                }
            }
        }
    }

    /**
     * Splits the item into five bytes: byte 0 selects the code, and bytes 1 to 4 (iCode1 to
     * iCode4) are data. Returns null when contxt.isPatternMatch rejects the text against ten hex
     * digits, when the code is not in the table, or when the code has no case below. DecimalFormat
     * uses the default locale, so the decimal separator may be a comma.
     */
    private ObdItem calc(String szObdItemVal)
    {
        ObdItem oRet = null;
        String szPattern = "[0-9a-fA-F]{" + OBD_ITEM_LEN + "}";

        if (contxt.isPatternMatch(szObdItemVal, szPattern))
        {
            oRet = new ObdItem();

            int iCode0 = 0;
            int iCode1 = 0;
            int iCode2 = 0;
            int iCode3 = 0;
            int iCode4 = 0;

            String szCode0 = szObdItemVal.substring(0, 2);
            String szCode1 = szObdItemVal.substring(2, 4);
            String szCode2 = szObdItemVal.substring(4, 6);
            String szCode3 = szObdItemVal.substring(6, 8);
            String szCode4 = szObdItemVal.substring(8, 10);

            iCode0 = Integer.parseInt(szCode0, OBD_RADIX);
            iCode1 = Integer.parseInt(szCode1, OBD_RADIX);
            iCode2 = Integer.parseInt(szCode2, OBD_RADIX);
            iCode3 = Integer.parseInt(szCode3, OBD_RADIX);
            iCode4 = Integer.parseInt(szCode4, OBD_RADIX);

            // The table supplies pid, name id and unit id; a code missing from it gives null.
            ObdUtil sUtil = getUtil(iCode0);
            if (null != sUtil)
            {
                oRet.m_pid = sUtil.m_code;
                oRet.m_nameId = sUtil.m_nameId;
                oRet.m_unitId = sUtil.m_utilId;

                switch (sUtil.m_code)
                {
                    case OBD_CODE_02:// Freeze DTC
                        // Keeps the raw hex text of bytes 1 and 2, e.g. "0201230000" becomes
                        // "0123".
                        oRet.m_szVal = "" + szCode1 + szCode2;
                        break;

                    case OBD_CODE_04:// Engine Load
                        DecimalFormat decFMT = new DecimalFormat("0.0");
                        // A × 100 / 255 with one decimal; A = 0x80 (128) gives 50.196, shown as
                        // "50.2".
                        String szVal = decFMT.format(iCode1 * 100 / 255f);
                        oRet.m_szVal = "" + szVal;
                        break;

                    case OBD_CODE_0A:// Fuel pressure
                        // A × 3; A = 0x64 (100) gives "300".
                        oRet.m_szVal = "" + (iCode1 * 3);
                        break;

                    case OBD_CODE_05:// Coolant temperature
                        // A − 40, so the range is −40 to 215; A = 0x7B (123) gives "83". The same
                        // formula is used for codes 0x0F, 0x46 and 0x5C.
                        oRet.m_szVal = "" + (iCode1 - 40);
                        break;

                    case OBD_CODE_0B:// Intake manifold pressure
                        oRet.m_szVal = "" + iCode1;
                        break;

                    case OBD_CODE_0C:// Engine RPM
                        DecimalFormat decFMT2 = new DecimalFormat("0.00");
                        // (256A + B) / 4; A = 0x1A and B = 0xF8 give 6904 / 4, shown as "1726.00".
                        String szVal2 = decFMT2.format((float) (256 * iCode1 + iCode2) / 4.0);
                        oRet.m_szVal = "" + szVal2 + "";
                        break;

                    case OBD_CODE_0D:// Vehicle speed
                        // Range =0~255
                        if (0 <= iCode1 && iCode1 <= 255)
                        {
                            oRet.m_szVal = "" + iCode1;
                        }
                        else
                            oRet = null;
                        break;

                    case OBD_CODE_11:// Throttle position
                        // Range =0~100
                        oRet.m_szVal = "" + (iCode1 * 100 / 255);
                        break;

                    case OBD_CODE_0F:// Intake air Temperature
                        oRet.m_szVal = "" + (iCode1 - 40);
                        break;

                    case OBD_CODE_10:// Mass Air Flow
                        DecimalFormat decFMT3 = new DecimalFormat("0.00");
                        // (256A + B) / 100; A = 0x01 and B = 0xF4 give 500, shown as "5.00".
                        String szVal3 = decFMT3.format((float) (256 * iCode1 + iCode2) / 100.0);
                        oRet.m_szVal = "" + szVal3 + "";
                        break;

                    case OBD_CODE_1C:// The vehicle's OBD standards
                        oRet.m_szVal = getVal1C(iCode1);
                        break;

                    case OBD_CODE_1F:// Run time since engine start
                        // Raw 16-bit value 256A + B; A = 0x01 and B = 0x2C give 300.
                        oRet.m_szVal = "" + (iCode1 * 256 + iCode2);
                        break;

                    case OBD_CODE_21:// Distance traveled with malfunction indicator lamp (MIL) on
                        oRet.m_szVal = "" + (iCode1 * 256 + iCode2);
                        break;

                    case OBD_CODE_42:// Control module voltage
                        DecimalFormat decFMT4 = new DecimalFormat("0.00");
                        // (256A + B) / 1000; A = 0x31 and B = 0x38 give 12600, shown as "12.60".
                        String szVal4 = decFMT4.format((float) (256 * iCode1 + iCode2) / 1000.0);
                        oRet.m_szVal = "" + szVal4 + "";
                        break;

                    case OBD_CODE_46:// Ambient air temperature
                        oRet.m_szVal = "" + (iCode1 - 40);
                        break;

                    case OBD_CODE_4D:// Time run with MIL on
                        oRet.m_szVal = "" + (256 * iCode1 + iCode2);
                        break;

                    case OBD_CODE_5C:// Engine oil temperature
                        oRet.m_szVal = "" + (iCode1 - 40);
                        break;

                    case OBD_CODE_5E:// Engine fuel rate
                        DecimalFormat decFMT5 = new DecimalFormat("0.00");
                        // (256A + B) × 0.05; A = 0x01 and B = 0x00 give 256 × 0.05, shown as
                        // "12.80".
                        String szVal5 = decFMT5.format((float) (256 * iCode1 + iCode2) * 0.05);
                        oRet.m_szVal = "" + szVal5;
                        break;
                    
                    case OBD_CODE_88:// fuel is used each hour
                    case OBD_CODE_89:// fuel is used each 100 kilometer
                    case OBD_CODE_8A:// return mileage
                        // Four data bytes read big-endian: 00 01 86 A0 gives 100000. If the first
                        // byte is 0x80 or higher, the shift sets bit 31 and the int is negative.
                        oRet.m_szVal = "" + ((iCode1 << 24) + (iCode2 << 16) + (iCode3 << 8) + iCode4);// big-endian
                        break;

                    case OBD_CODE_8B:// return oil
                        int iOil = (iCode1 << 24) + (iCode2 << 16) + (iCode3 << 8) + iCode4;
                        double dOil = 0;
                        // Values below 32768 are divided by 10 with unit units_2; otherwise 32768
                        // is subtracted first and unit units_1 is used, replacing the table
                        // default. Example: 0x1F4 (500) gives "50.0" with units_2, and 0x81F4
                        // (33268) gives "50.0" with units_1. A negative iOil also takes the first
                        // branch.
                        if(32768 > iOil)
                        {
                            dOil = iOil / 10.0;
                            oRet.m_unitId = R.string.str_obd_code_8B_units_2;
                        }
                        else
                        {
                            dOil = (iOil - 32768) / 10.0;
                            oRet.m_unitId = R.string.str_obd_code_8B_units_1;
                        }
                        DecimalFormat decFMT8B = new DecimalFormat("0.0");
                        String szValOil = decFMT8B.format(dOil);
                        oRet.m_szVal = "" + szValOil;
                        break;

                    // Codes that are in the table but have no case here, such as OBD_CODE_03, end
                    // here and the item is dropped.
                    default:
                        oRet = null;
                        break;
                }
            }
            else
            {
                oRet = null;
            }
        }

        return oRet;
    }

    /**
     * Turns byte A of code 0x1C into a label: 14–16 and 30–250 give "reserved", 251 and above give
     * "invalid", and the rest go through the switch. 0 has no case and keeps "un-know"; 22 and 27
     * give "reserved" through their own cases.
     */
    private String getVal1C(int iVal1)
    {
        String retVal = "un-know";

        if ((14 <= iVal1 && iVal1 <= 16) || (30 <= iVal1 && iVal1 <= 250))
        {
            retVal = "reserved";
        }
        else if (251 <= iVal1)
        {
            retVal = "invalid";
        }
        else
        {
            switch (iVal1)
            {
                case 1:
                    retVal = "OBD\u2161(California ARB)";
                    break;
                case 2:
                    retVal = "OBD(US Federal EPA)";
                    break;
                case 3:
                    retVal = "OBD and OBD\u2161";
                    break;
                case 4:
                    retVal = "OBD \u2160";
                    break;
                case 5:
                    retVal = "NO OBD";
                    break;
                case 6:
                    retVal = "EOBD";
                    break;
                case 7:
                    retVal = "EOBD and OBD\u2161";
                    break;
                case 8:
                    retVal = "EOBD and OBD";
                    break;
                case 9:
                    retVal = "EOBD,OBD and OBD \u2161";
                    break;
                case 10:
                    retVal = "JOBD";
                    // 0x0A
                    break;
                case 11:
                    retVal = "JOBD and OBD\u2161";
                    break;
                case 12:
                    retVal = "JOBD and EOBD";
                    break;
                case 13:
                    retVal = "JOBD,EOBD,and OBD\u2161";
                    break;
                case 17:
                    retVal = "EMD";
                    // 0x11
                    break;
                case 18:
                    retVal = "EMD+";
                    break;
                case 19:
                    retVal = "HD OBD-C";
                    break;
                case 20:
                    retVal = "HD-OBD";
                    break;
                case 21:
                    retVal = "WWH OBD";
                    break;
                case 22:
                    retVal = "reserved";
                    break;
                case 23:
                    retVal = "HD EOBD-\u2160";
                    break;
                case 24:
                    retVal = "HD EOBD-\u2160N";
                    break;
                case 25:
                    retVal = "HD EOBD-\u2161";
                    break;
                case 26:
                    retVal = "HD EOBD-\u2161 N";
                    break;
                case 27:
                    retVal = "reserved";
                    break;
                case 28:
                    retVal = "OBDBr-1";
                    break;
                case 29:
                    retVal = "OBDBr-2";
                    break;
            }
        }

        return retVal;
    }

    /**
     * First match wins, so a code listed twice in init (0x8A) always resolves to its first entry.
     */
    private ObdUtil getUtil(int iCode)
    {
        ObdUtil oRet = null;
        for (int i = 0; i < m_lstObdUtil.size(); i++)
        {
            if (m_lstObdUtil.get(i).m_code == iCode)
            {
                oRet = m_lstObdUtil.get(i);
                break;
            }
        }

        return oRet;
    }

    /**
     * One table row linking a code to its name and unit resource ids; note that the constructor
     * takes the name before the unit.
     */
    private class ObdUtil
    {
        public int m_code;
        public int m_utilId;
        public int m_nameId;

        public ObdUtil(int iCode, int iNameId, int iUtilId)
        {
            m_code = iCode;
            m_nameId = iNameId;
            m_utilId = iUtilId;
        }
    }

    /**
     * Also resets the header fields; calItems replaces m_lstObdItem with a fresh list again
     * afterwards.
     */
    private void init()
    {
        m_lstObdItem = new ArrayList<ObdItem>();
        
        m_lstObdUtil = new ArrayList<ObdUtil>();
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_02, R.string.str_obd_code_02_name, R.string.str_obd_code_02_units));// Freeze DTC
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_03, R.string.str_obd_code_03_name, R.string.str_obd_code_03_units));// Fuel system status
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_04, R.string.str_obd_code_04_name, R.string.str_obd_code_04_units));// Engine Load
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_05, R.string.str_obd_code_05_name, R.string.str_obd_code_05_units));// Coolant temperature
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0A, R.string.str_obd_code_0A_name, R.string.str_obd_code_0A_units));// Fuel pressure
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0B, R.string.str_obd_code_0B_name, R.string.str_obd_code_0B_units));// Intake manifold pressure
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0C, R.string.str_obd_code_0C_name, R.string.str_obd_code_0C_units));// Engine RPM
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0D, R.string.str_obd_code_0D_name, R.string.str_obd_code_0D_units));// Vehicle speed
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0F, R.string.str_obd_code_0F_name, R.string.str_obd_code_0F_units));// Intake air temperature
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_10, R.string.str_obd_code_10_name, R.string.str_obd_code_10_units));// MAF air flow rate
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_11, R.string.str_obd_code_11_name, R.string.str_obd_code_11_units));// Throttle position
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_1C, R.string.str_obd_code_1C_name, R.string.str_obd_code_1C_units));// OBD standards this vehicle conforms to
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_1F, R.string.str_obd_code_1F_name, R.string.str_obd_code_1F_units));// Run time since engine start
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_21, R.string.str_obd_code_21_name, R.string.str_obd_code_21_units));// Distance traveled with malfunction indicator lamp(MIL)on

        m_lstObdUtil.add(new ObdUtil(OBD_CODE_42, R.string.str_obd_code_42_name, R.string.str_obd_code_42_units));// Control module voltage
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_46, R.string.str_obd_code_46_name, R.string.str_obd_code_46_units));// Ambient air temperature
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_4D, R.string.str_obd_code_4D_name, R.string.str_obd_code_4D_units));// Time run with MIL on
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_5C, R.string.str_obd_code_5C_name, R.string.str_obd_code_5C_units));// Engine oil temperature
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_5E, R.string.str_obd_code_5E_name, R.string.str_obd_code_5E_units));// Engine fuel rate
        
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_88, R.string.str_obd_code_88_name, R.string.str_obd_code_88_units));
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_89, R.string.str_obd_code_89_name, R.string.str_obd_code_89_units));
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_8A, R.string.str_obd_code_8A_name, R.string.str_obd_code_8A_units));
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_8A, R.string.str_obd_code_8A_name, R.string.str_obd_code_8A_units));
        // units_1 is only the default for 0x8B; calc picks units_1 or units_2 from each value.
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_8B, R.string.str_obd_code_8B_name, R.string.str_obd_code_8B_units_1));
        
        m_iPacketLen = 0;
        m_iPacketIndex = 0;
        m_iTimestamp = 0;
    }
}
