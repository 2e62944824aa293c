/*
 * Holds one tracker position report, keeping every field as a string whose default is the literal
 * "invalid". The report can be built from JSON text, a fastjson object, a tracker or a
 * PlaybackPoint, and each constructor runs reset before its parser so that unset fields stay
 * "invalid". The numeric getters turn those strings into floats and give 0 for "invalid". cmpOther
 * uses them to measure distance, time gap, speed and heading between two reports. When the JSON
 * marks a fix as WIFI ("W"), the constructor may swap in the LBS coordinates and change the tag to
 * "B".
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taltarex.contxt;

import java.io.Serializable;
import java.util.Date;

public class trackerMonitor implements Cloneable, Serializable {

	/**
	 * Primary JSON keys read by parser(JSONObject); the alternative spellings such as "b_lat" and
	 * "GpsT" are read after these and win when both are present.
	 */
	private static final String MONITOR_STA			= "sta";
	private static final String MONITOR_DATETIME 	= "datetime";
	private static final String MONITOR_LASTTIME 	= "lasttime";
	private static final String MONITOR_STATE 		= "state";
	private static final String MONITOR_SPEED 		= "speed";
	private static final String MONITOR_DEGREE 		= "degree";
	private static final String MONITOR_ACC 		= "acc";
	private static final String MONITOR_BAT 		= "bat";
	
	private static final String MONITOR_BLNG		= "blng";
	private static final String MONITOR_BLAT 		= "blat";
	private static final String MONITOR_GLNG 		= "glng";
	private static final String MONITOR_GLAT 		= "glat";
	private static final String LBS_B_LAT 			= "lbs_blat";
	private static final String LBS_B_LNG 			= "lbs_blng";
	private static final String LBS_G_LAT 			= "lbs_glat";
	private static final String LBS_G_LNG 			= "lbs_glng";
	
	/**
	 * Set only through setAbnormal and cleared by reset; it appears in toString, so it takes part
	 * in equals.
	 */
	private boolean 	m_abnormal;
	private String  	datetime;
	private String  	lasttime;
	private String  	state;
	private String		blat;
	private String		blng;
	private String		glat;
	private String		glng;
	private String 		speed;
	private String 		degree;
	private String 		acc;
	private String 		bat;
	private String 		sta;
	
	private String		lbs_blat;
	private String		lbs_blng;
	private String		lbs_glat;
	private String		lbs_glng;

	/**
	 * Unused by the public API; it still runs reset so a copy made this way starts with every
	 * string at "invalid" rather than null.
	 */
	private trackerMonitor(){
		reset();
	};

	public String isOnline() {
		return sta;
	}
	
	/**
	 * wifiDistance is the threshold that checkWIFIisAble compares against the distance from the
	 * WIFI fix to the LBS fix.
	 */
	public trackerMonitor(final String szJson, int wifiDistance){
		reset();
		parser(szJson, wifiDistance);
	};

	public trackerMonitor(final JSONObject jsonObj, int wifiDistance){
		reset();
		parser(jsonObj, wifiDistance);
	}

	public trackerMonitor(final tracker t){
		reset();
		parser(t);
	}
		
	public trackerMonitor(final PlaybackPoint point){
		reset();
		parser(point);
	}

	public String timeGps() {
		return datetime;
	}

	public void timeGps(String timeGps) {
		this.datetime = timeGps;
	}

	public String gpsTag() {
		return state;
	}

	public String bLat() {
		return blat;
	}

	public String bLng() {
		return blng;
	}

	public String gLat() {
		return glat;
	}

	public String gLng() {
		return glng;
	}

	/**
	 * The string "invalid" (in any case) maps to 0; any other non-numeric text makes
	 * Float.parseFloat throw NumberFormatException. The three coordinate getters that follow use
	 * the same rule.
	 */
	public float bLatF() {
		float fVal = 0.0f;
		if(!blat.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(blat);
		return fVal;
	}

	public float bLngF() {
		float fVal = 0.0f;
		if(!blng.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(blng);
		return fVal;
	}

	public float gLatF() {
		float fVal = 0.0f;
		if(!glat.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(glat);
		return fVal;
	}

	public float gLngF() {
		float fVal = 0.0f;
		if(!glng.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(glng);
		return fVal;
	}

	/**
	 * The stored value is divided by 10, so a speed string of "125" returns 12.5.
	 */
	public float speedF() {
		float fSpeed = 0.0f;
		if(!speed.equalsIgnoreCase("invalid")) {
			fSpeed = Float.parseFloat(speed)/10;
		}
		return fSpeed;
	}

	/**
	 * The stored value is divided by 100, so "9000" returns 90.0.
	 */
	public float directionF() {
		float fDirection = 0.0f;
		if(!degree.equalsIgnoreCase("invalid")) {
			fDirection = Float.parseFloat(degree)/100;
		}
		return fDirection;
	}

	public String getAcc() {
		return acc;
	}

	public String getBat() {
		return bat;
	}

	public String timeUpload() {
		return lasttime;
	}

	public void timeUpload(String szTime) {
		lasttime = szTime;
	}

	public boolean getAbnormal(){
		return m_abnormal;
	}

	public void setAbnormal(boolean status){
		m_abnormal = status;
	}

	/**
	 * Identical strings (compared ignoring case) return 0 without parsing; otherwise it returns
	 * the absolute gap in milliseconds between the two parsed Dates, whichever one is later.
	 */
	public long timeDiffGps(final String szGps){
		long diff = 0;

		if(!datetime.equalsIgnoreCase(szGps)){
			Date upDate = timeConversion.parseTimeStr2Date(datetime);
			Date upTagDate = timeConversion.parseTimeStr2Date(szGps);
			diff = Math.abs(upDate.getTime() - upTagDate.getTime());
		}

		return diff;
	}

	/**
	 * Fallback coordinates that checkWIFIisAble copies into the main fields; they follow the same
	 * "invalid"-to-0 rule as the other getters.
	 */
	public float lbs_blat_F(){
		float fVal = 0.0f;
		if(!lbs_blat.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(lbs_blat);
		return fVal;
	}

	public float lbs_blng_F(){
		float fVal = 0.0f;
		if(!lbs_blng.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(lbs_blng);
		return fVal;
	}

	public float lbs_glat_F(){
		float fVal = 0.0f;
		if(!lbs_glat.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(lbs_glat);
		return fVal;
	}

	public float lbs_glng_F(){
		float fVal = 0.0f;
		if(!lbs_glng.equalsIgnoreCase("invalid"))
			fVal = Float.parseFloat(lbs_glng);
		return fVal;
	}

	/**
	 * A report counts as invalid when blng was never set, or when both parsed B coordinates are
	 * exactly 0. A blat of "invalid" with a numeric blng is caught only by the 0/0 test.
	 */
	public boolean isInvalid() {

		return blng.equalsIgnoreCase("invalid")
				|| (bLatF() == 0 && bLngF() == 0);
	}

	/**
	 * tC keeps its defaults (m_bValid unset) unless both reports have usable B coordinates.
	 * Distances come from contxt.getFlatternDistance, once on the B pair and once on the G pair.
	 */
	public tmCmp cmpOther(final trackerMonitor obj){
		tmCmp tC = new tmCmp();

		if(null != obj && !isInvalid() && !obj.isInvalid()){
			tC.m_bValid = true;
			tC.m_distance = contxt.getFlatternDistance(bLatF(), bLngF(), obj.bLatF(), obj.bLngF());
			tC.m_distanceg = contxt.getFlatternDistance(gLatF(), gLngF(), obj.gLatF(), obj.gLngF());
			
			// The WIFI-to-LBS distances are measured against the other report's LBS fields, and
			// only when that report is still tagged "W".
			if(obj.gpsTag().equals("W")){
				tC.m_distance_wb = contxt.getFlatternDistance(bLatF(), bLngF(),obj.lbs_blat_F(),obj.lbs_blng_F());
				tC.m_distance_wg = contxt.getFlatternDistance(gLatF(), gLngF(), obj.lbs_glat_F(), obj.lbs_glng_F());
			}

			// A missing timestamp on either side gives a time gap of 0, which leaves m_direction
			// unset and forces the speed below to 0.
			if(datetime.compareToIgnoreCase("invalid") == 0 ||
					obj.timeGps().compareToIgnoreCase("invalid") == 0)
				tC.m_time = 0;
			else {
				Date myDate = timeConversion.parseTimeStr2Date(datetime);
				Date OhterDate = timeConversion.parseTimeStr2Date(obj.timeGps());
				tC.m_time = Math.abs(myDate.getTime() - OhterDate.getTime());
			
				// The heading is taken from whichever report is later; on equal times the other
				// report's heading is used.
				if (myDate.getTime() > OhterDate.getTime()) {
					tC.m_direction = directionF();
				} else
					tC.m_direction = obj.directionF();
			}

			// This guard keeps equal timestamps from dividing by zero. For example, a distance of
			// 100 over a gap of 36000 gives 100*3600/36000 = 10.
			if(0 == tC.m_time)
				tC.m_speed = 0.0f;
			else
				tC.m_speed = (float)(tC.m_distance * 3600.0) / tC.m_time;

		}
		return tC;
	}

	/**
	 * Compares toString output ignoring case, so lasttime, acc and bat, which toString omits, do
	 * not affect the result.
	 */
	public boolean equals(final trackerMonitor obj){
		if(null == obj)
			return false;
		return toString().equalsIgnoreCase(obj.toString());
	}

	/**
	 * Parse errors are only printed, so the object keeps its reset defaults. If parsing gives
	 * null, the JSONObject overload returns early.
	 */
	private void parser(final String szJson, int wifiDistance) {
		try {
			JSONObject obj = JSON.parseObject(szJson);
			parser(obj, wifiDistance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only keys that are present overwrite fields, so absent keys keep "invalid". A JSONException
	 * partway through leaves the fields assigned before it in place.
	 */
	private void parser(final JSONObject jsonObj, int wifiDistance){

		if(jsonObj == null)
			return;

		try {
			if (jsonObj.containsKey(MONITOR_STA)) sta = jsonObj.getString(MONITOR_STA);
			if (jsonObj.containsKey(MONITOR_DATETIME)) datetime = jsonObj.getString(MONITOR_DATETIME);
			if (jsonObj.containsKey(MONITOR_LASTTIME)) lasttime = jsonObj.getString(MONITOR_LASTTIME);
			if (jsonObj.containsKey(MONITOR_STATE)) state = jsonObj.getString(MONITOR_STATE);
			if (jsonObj.containsKey(MONITOR_SPEED)) speed = jsonObj.getString(MONITOR_SPEED);
			if (jsonObj.containsKey(MONITOR_DEGREE)) degree = jsonObj.getString(MONITOR_DEGREE);
			if (jsonObj.containsKey(MONITOR_ACC)) acc = jsonObj.getString(MONITOR_ACC);
			if (jsonObj.containsKey(MONITOR_BAT)) bat = jsonObj.getString(MONITOR_BAT);
			if (jsonObj.containsKey(MONITOR_BLNG)) blng = jsonObj.getString(MONITOR_BLNG);
			if (jsonObj.containsKey(MONITOR_BLAT)) blat = jsonObj.getString(MONITOR_BLAT);
			if (jsonObj.containsKey(MONITOR_GLNG)) glng = jsonObj.getString(MONITOR_GLNG);
			if (jsonObj.containsKey(MONITOR_GLAT)) glat = jsonObj.getString(MONITOR_GLAT);
			
			if (jsonObj.containsKey(LBS_B_LAT)) lbs_blat = jsonObj.getString(LBS_B_LAT);
			if (jsonObj.containsKey(LBS_B_LNG)) lbs_blng = jsonObj.getString(LBS_B_LNG);
			if (jsonObj.containsKey(LBS_G_LAT)) lbs_glat = jsonObj.getString(LBS_G_LAT);
			if (jsonObj.containsKey(LBS_G_LNG)) lbs_glng = jsonObj.getString(LBS_G_LNG);
			
			// These alternative key names come after the primary ones, so when "blat" and "b_lat"
			// both appear, "b_lat" wins.
			if (jsonObj.containsKey("b_lat")) blat = jsonObj.getString("b_lat");
			if (jsonObj.containsKey("b_lng")) blng = jsonObj.getString("b_lng");
			if (jsonObj.containsKey("g_lat")) glat = jsonObj.getString("g_lat");
			if (jsonObj.containsKey("g_lng")) glng = jsonObj.getString("g_lng");
			if (jsonObj.containsKey("GpsT")) datetime = jsonObj.getString("GpsT");
			if (jsonObj.containsKey("GpsS")) state = jsonObj.getString("GpsS");
			if (jsonObj.containsKey("spd")) speed = jsonObj.getString("spd");
			if (jsonObj.containsKey("drct")) degree = jsonObj.getString("drct");
		
			// This runs last because it needs the final state and the LBS coordinates parsed
			// above.
			if("W".equals(state)) checkWIFIisAble(wifiDistance);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 是否应该用wifi定位
	private void checkWIFIisAble(int wifiDistance){
		// Falls back to LBS when the WIFI fix is unusable or too far from the LBS fix; if the LBS
		// fields are also "invalid", the main coordinates become "invalid" as well.
		if(isInvalid() || wifiCompareLbs(wifiDistance)){
			blat = lbs_blat;
			blng = lbs_blng;
			glat = lbs_glat;
			glng = lbs_glng;
			
			state = "B";				// 改用基站定位
		}
	}
	
	private boolean wifiCompareLbs(int wifiDistance){
		double  distance = 0.0;
		// LBS coordinates left as "invalid" give no position to compare against.
		if(lbs_blat.equalsIgnoreCase("invalid") || lbs_blng.equalsIgnoreCase("invalid"))
			return false;
		// With wifiDistance 500, a distance of 800 returns true and triggers the LBS fallback,
		// while 300 keeps the WIFI fix.
		distance = contxt.getFlatternDistance(lbs_blat_F(), lbs_blng_F(), bLatF(), bLngF());
		return distance > wifiDistance;
	}

	/**
	 * Numbers become strings through "" concatenation. The upload time is set to the GPS time, and
	 * sta, acc, bat and the LBS fields stay "invalid".
	 */
	private void parser(final PlaybackPoint point){
		blng = "" + point.getBlng();
		blat = "" + point.getBlat();
		glng = "" + point.getGlng();
		glat = "" + point.getGlat();
		datetime = lasttime = point.getGpsT();
		state = point.getGpsS();
		speed = "" + point.getSpd();
		degree = "" + point.getDrct();
	}

	/**
	 * Copies the tracker's strings as they are; acc and the LBS fields are left at "invalid".
	 */
	private void parser(final tracker t){
		sta = t.status();
		datetime = t.timeGps();
		lasttime = t.timeUpload();
		state = t.gpsTag();
		speed = t.speed();
		degree = t.direction();
		bat = 	t.bat();

		blat = t.bLat();
		blng = t.bLng();
		glat = t.gLat();
		glng = t.gLng();
	}

	/**
	 * The class implements Cloneable, so super.clone copies every field; the String fields are
	 * immutable and can be shared.
	 */
	@Override
	public Object clone(){
		Object o = null;
		try{
			o = (trackerMonitor) super.clone();
		}catch (CloneNotSupportedException e){
			e.printStackTrace();
		}
		return o;
	}
	/**
	 * Used as the equality key by equals; it omits lasttime, acc and bat.
	 */
	@Override
	public String toString() {
		return "trackerMonitor{" +
				"m_abnormal=" + m_abnormal +
				", datetime='" + datetime + '\'' +
				", state='" + state + '\'' +
				", blat='" + blat + '\'' +
				", blng='" + blng + '\'' +
				", glat='" + glat + '\'' +
				", glng='" + glng + '\'' +
				", lbs_blat='" + lbs_blat + '\'' +
				", lbs_blng='" + lbs_blng + '\'' +
				", lbs_glat='" + lbs_glat + '\'' +
				", lbs_glng='" + lbs_glng + '\'' +
				", speed = " + speed + '\'' +
				", degree = " + degree + '\'' +
				", sta = " + sta + '\'' +
				'}';
	}

	/**
	 * Every string field starts as "invalid", the marker that all the getters and comparisons test
	 * for.
	 */
	private void reset(){
		sta = "invalid";
		datetime = "invalid";
		lasttime = "invalid";
		state = "invalid";
		speed = "invalid";
		degree = "invalid";
		acc = "invalid";
		bat = "invalid";
		blat = "invalid";
		blng = "invalid";
		glat = "invalid";
		glng = "invalid";
		m_abnormal = false;
		
		lbs_blat = "invalid";
		lbs_blng = "invalid";
		lbs_glat = "invalid";
		lbs_glng = "invalid";
	}
}
