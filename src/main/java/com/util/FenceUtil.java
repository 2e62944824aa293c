/*
 * Models one geofence that can be passed between Android components as a Parcelable and shown on
 * Baidu or Google maps. The constructor fills defaults, and parser overwrites the circle fields
 * from a comma-separated reply. center4Baidu, center4Google and round2Wgs84 convert the stored
 * circle center into the datum each consumer needs. Coordinates are kept as strings and parsed to
 * double on every conversion, so they must hold numeric text before those methods run. Only the
 * circular shape is parsed; the rectangle fields change only through their setters or a parcel.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;

/**
 * Fence information.
 *
 */

public class FenceUtil implements Parcelable{
    public static final String TAG = FenceUtil.class.getSimpleName();

    public static final String FENCE_CENTER_LAT = "0.000000";
    public static final String FENCE_CENTER_LNG = "0.000000";
    private static final int MIN_FENCE_SIZE = 300;

    public static final String FENCE_SHAPE_ROUND = "R";

    public static final String FENCE_ALARM_IN = "I";
    public static final String FENCE_ALARM_OUT = "O";
    public static final String FENCE_ALARM_CROSS = "C";

    public static final String WGS_84 = "wgs_84";
    public static final String BD_09LL = "bd_09ll";
    public static final String GCJ_02 = "gcj_02";


    //// These are the circular fence.
    private String m_szRoundLat;
    private String m_szRoundLng;
    private int m_iRadius;

    //// These are the rectangular fence.
    private String m_szRectLat1;
    private String m_szRectLng1;
    private String m_szRectLat2;
    private String m_szRectLng2;

    //// These are the common information.
    private String m_szShape;
    private String m_szAlarm;

    /**
     * Datum code set from the constructor's maptype; round2Wgs84 converts only for 1 and 2 and
     * treats any other value as already WGS-84.
     */
    private int m_eGpsType;

    private int index;
    private String name;
    private String position;
    /**
     * Datum name of the stored coordinates, compared with WGS_84, BD_09LL and GCJ_02 by
     * center4Baidu and center4Google; an unmatched value means no conversion.
     */
    private String curLatLng;

    public  FenceUtil(int maptype,String curLatLng) {
        reSet(maptype,curLatLng);
    }

    /**
     * Places a circle of radius MIN_FENCE_SIZE (300) at 0,0 with an exit alarm, empty name and
     * position, and index 0, so the coordinate, shape and alarm strings are non-null before parser
     * or the setters run.
     */
    private void reSet(int maptype,String curLatLng) {
        roundLat(FENCE_CENTER_LAT);
        roundLng(FENCE_CENTER_LNG);
        roundRadius(MIN_FENCE_SIZE);

        rectLat1(FENCE_CENTER_LAT);
        rectLng1(FENCE_CENTER_LNG);
        rectLat2(FENCE_CENTER_LAT);
        rectLng2(FENCE_CENTER_LNG);

        shape(FENCE_SHAPE_ROUND);
        alarm(FENCE_ALARM_OUT);
        gpsType(maptype);

        setPosition("");
        setName("");
        setIndex(0);

        this.curLatLng = curLatLng;
     }

    public String roundLat() {return m_szRoundLat;}
    public String roundLng() {return m_szRoundLng;}
    public int roundRadius() {return m_iRadius;}

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String shape() {return m_szShape;}
    public String alarm() {return m_szAlarm;}

    public void roundLat(String val) {m_szRoundLat = val;}
    public void roundLng(String val) {m_szRoundLng = val;}
    public String getCurLatLng() {
        return curLatLng;
    }
    public void setCurLatLng(String curLatLng) {
        this.curLatLng = curLatLng;
    }
    public void roundRadius(int val) {m_iRadius = val;}
    public  int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void rectLat1(String val) {m_szRectLat1 = val;}
    public void rectLat2(String val) {m_szRectLat2 = val;}
    public void rectLng1(String val) { m_szRectLng1 = val; }
    public void rectLng2(String val) { m_szRectLng2 = val; }

    public void shape(String val) { m_szShape = val; }
    public void alarm(String val) { m_szAlarm = val; }

    public void gpsType(int eType) {m_eGpsType = eType;}
    public int gpsType() { return m_eGpsType; }

    /// Fence center converted to BD-09 for the Baidu map.
    public LatLng center4Baidu() {
        // Converts only when mx_inChina accepts the point and curLatLng names a known datum;
        // otherwise bd stays null and the raw coordinates go to point4Baidu unchanged. With
        // curLatLng equal to BD_09LL, the point is used as it is.
        E2lPoint bd = null;
        double lat = Double.parseDouble(m_szRoundLat);
        double lng = Double.parseDouble(m_szRoundLng);

        if (E2MxGeographic.mx_inChina(lat, lng))
        {
            if (WGS_84.equals(curLatLng)) {
                bd = E2MxGeographic.mx_wgs2bd(new E2lPoint(lat, lng));
            } else if (GCJ_02.equals(curLatLng)) {
                bd = E2MxGeographic.mx_gcj2bd(new E2lPoint(lat, lng));
            } else if (BD_09LL.equals(curLatLng)) {
                bd = new E2lPoint(lat, lng);
            }
        }

        if (null == bd) {
            bd = new E2lPoint(lat, lng);
        }

        return bd.point4Baidu();
    }

    /// Fence center converted to GCJ-02 for the Google map.
    public com.google.android.gms.maps.model.LatLng center4Google() {

        // Same selection as center4Baidu but targeting GCJ-02: WGS-84 and BD-09LL inputs are
        // converted and GCJ-02 is kept. Points outside mx_inChina or with an unknown datum pass
        // through.
        E2lPoint gcj02 = null;

        double lat = Double.parseDouble(m_szRoundLat);
        double lng = Double.parseDouble(m_szRoundLng);

        if (E2MxGeographic.mx_inChina(lat, lng)) {

            if (WGS_84.equals(curLatLng)) {
                gcj02 = E2MxGeographic.mx_wgs2gcj(new E2lPoint(lat, lng));
            } else if (GCJ_02.equals(curLatLng)) {
                gcj02 = new E2lPoint(lat, lng);
            } else if (BD_09LL.equals(curLatLng)) {
                gcj02 = E2MxGeographic.mx_bd2gcj(new E2lPoint(lat, lng));
            }
        }

        if (null == gcj02) {
            gcj02 = new E2lPoint(lat, lng);
        }

        return gcj02.point4Google();
    }

    /**
     * Chooses the conversion from the integer m_eGpsType rather than the curLatLng string, so the
     * two must describe the same datum for the results to agree.
     */
    public E2lPoint round2Wgs84() {
        E2lPoint epWgs84 = null;
        double lat = Double.parseDouble(m_szRoundLat);
        double lng = Double.parseDouble(m_szRoundLng);

        if (E2MxGeographic.mx_inChina(lat, lng))
        {
            // 2: GCJ-02, 1: BD-09LL
            if (m_eGpsType == 2) {
                epWgs84 = E2MxGeographic.mx_gcj2wgs(new E2lPoint(lat, lng));
            } else if (m_eGpsType == 1) {
                epWgs84 = E2MxGeographic.mx_bd2wgs(new E2lPoint(lat, lng));
            }
        }

        if (null == epWgs84) {
            epWgs84 = new E2lPoint(lat, lng);
        }

        return epWgs84;
    }

    /**
     * Expects exactly four comma-separated parts: a first part whose last two characters are the
     * alarm and shape codes, then longitude, latitude and radius. For example
     * "IR,113.9,22.5,80000.7" gives alarm "I", shape "R", longitude "113.9", latitude "22.5" and
     * radius 50000. Returns false and changes nothing for any other part count or a shape other
     * than R.
     */
    public boolean parser(String szHttpRsp) {
        boolean ret = false;
        szHttpRsp = szHttpRsp.replaceAll("\n", "").replaceAll("\r", "");

        String[] section = szHttpRsp.split(",");

        if (4 > section.length)
            return false;

        // The first part needs at least two characters, or charAt throws
        // StringIndexOutOfBoundsException.
        String szAlarm = "" + section[0].charAt(section[0].length() - 2);
        String szShape = "" + section[0].charAt(section[0].length() - 1);

        //// Circular fence.
        if (szShape.endsWith(FENCE_SHAPE_ROUND) && (4 == section.length)) {

            //// Fence information.
            m_szShape  = szShape;
            m_szAlarm = szAlarm;

            m_szRoundLng = section[1];
            m_szRoundLat = section[2];
            // Parsing as double accepts a fractional radius and the cast truncates it before the
            // 50000 cap; non-numeric text throws NumberFormatException.
            int radius = (int)Double.parseDouble(section[3]);
            if (50000 < radius)
                radius = 50000;
            m_iRadius = radius;

            ret = true;
        }

        return ret;
    }

    /**
     * Picks the circle or rectangle layout by m_szShape, which reSet sets to a non-null value.
     */
    @Override
    public String toString() {

        String szVal = "";
        szVal += "{";

        szVal += "Alarm: " + m_szAlarm + ", ";
        szVal += "Shape: " + m_szShape + ", ";
        if (m_szShape.equals(FENCE_SHAPE_ROUND)) {
            szVal += "data: {center: {" + m_szRoundLat + ", " + m_szRoundLng + "}, " + "radius: " + m_iRadius + "}";
        }
        else {
            szVal += "data: {point1: {" + m_szRectLat1 + ", " + m_szRectLng1 + "}, point2: {" + m_szRectLat2 + ", " + m_szRectLng2 + "}}";
        }

        szVal +="}";
        return szVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the reads in FenceUtil(Parcel) field for field; a new field has to be
     * added at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szRoundLat);
        dest.writeString(m_szRoundLng);
        dest.writeInt(m_iRadius);
        dest.writeString(position);
        dest.writeInt(index);
        dest.writeString(name);

        dest.writeString(m_szRectLat1);
        dest.writeString(m_szRectLng1);
        dest.writeString(m_szRectLat2);
        dest.writeString(m_szRectLng2);

        dest.writeString(m_szShape);
        dest.writeString(m_szAlarm);

        dest.writeInt(m_eGpsType);
        dest.writeString(curLatLng);
    }

    public static final Creator<FenceUtil> CREATOR = new Creator<FenceUtil>() {
        @Override
        public FenceUtil createFromParcel(Parcel source) {
            return new FenceUtil(source);
        }

        @Override
        public FenceUtil[] newArray(int size) {
            return new FenceUtil[size];
        }
    };

    /**
     * Restores fields in writeToParcel order and skips reSet, so every value comes from the
     * parcel.
     */
    protected FenceUtil(Parcel in) {
        m_szRoundLat = in.readString();
        m_szRoundLng = in.readString();
        m_iRadius = in.readInt();
        position = in.readString();
        index = in.readInt();
        name = in.readString();

        m_szRectLat1 = in.readString();
        m_szRectLng1 = in.readString();
        m_szRectLat2 = in.readString();
        m_szRectLng2 = in.readString();

        m_szShape = in.readString();
        m_szAlarm = in.readString();

        m_eGpsType = in.readInt();
        curLatLng = in.readString();
    }
}
