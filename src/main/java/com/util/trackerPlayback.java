/*
 * Turns playback JSON into a LuaTable holding "errorcode", "pbtype" and "data". "data" is a nested
 * LuaTable of point tables keyed from 0, in array order. Each point's fields are read through
 * setVal, which folds alternative key names into a single name. Parse failures are printed, and
 * whatever was set before the failure is kept.
 */
package com.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaTable;

public class trackerPlayback {

	public static final String TM_KEY_PBTYPE 			= "pbtype";
	public static final String TM_KEY_DATA 				= "data";

	/**
	 * Stays -1 when the JSON has no "pbtype" key.
	 */
	private int pbtype = -1;

	private LuaTable m_table;

	public trackerPlayback(final String szJson){

		reset();
		parser(szJson);
	}

	public LuaTable getM_table() {
		return m_table;
	}
    public int getPbtype() {
        return pbtype;
    }

	private void parser(final String szJson) {

		// A fresh table is created before parsing, so after the constructor getM_table returns a
		// table, possibly empty, rather than the null that reset left.
		m_table = new LuaTable();
		try {
			JSONObject jsonObj = new JSONObject(szJson);

			if (jsonObj != null) {
                if (jsonObj.has("errorcode")) {
                    m_table.set("errorcode", jsonObj.getString("errorcode"));
                }
				if (jsonObj.has(TM_KEY_PBTYPE)) {
					pbtype = jsonObj.getInt(TM_KEY_PBTYPE);
					m_table.set(TM_KEY_PBTYPE, pbtype);
				}
				if (jsonObj.has(TM_KEY_DATA)) {

					LuaTable data = new LuaTable();
					JSONArray dataObj = jsonObj.getJSONArray(TM_KEY_DATA);
					// An empty or missing array returns before "data" is set, so the table then
					// holds only errorcode and pbtype.
					if (dataObj == null || dataObj.length() == 0) {
						return ;
					}
					Log.i("CallbackAnalytical","decode start...");
					// Each point is stored at index i1, from 0 up. A conversion error on any point
					// aborts the whole loop, and "data" is not stored.
					for (int i1 = 0; i1 < dataObj.length(); i1++) {
						LuaTable luaTable = new LuaTable();
						JSONObject json = dataObj.getJSONObject(i1);
						setVal(luaTable, json, double.class, "blng", "b_lng");
						setVal(luaTable, json, double.class, "blat", "b_lat");
						setVal(luaTable, json, double.class, "glng", "g_lng");
						setVal(luaTable, json, double.class, "glat", "g_lat");
						setVal(luaTable, json, String.class, "GpsT");
						setVal(luaTable, json, String.class, "GpsS");
						setVal(luaTable, json, int.class, "spd");
						setVal(luaTable, json, int.class, "drct");
						setVal(luaTable, json, double.class, "lbs_blng");
						setVal(luaTable, json, double.class, "lbs_blat");
						setVal(luaTable, json, double.class, "lbs_glng");
						setVal(luaTable, json, double.class, "lbs_glat");
						data.set(i1, luaTable);
					}

					Log.i("CallbackAnalytical", "decode end...");

					m_table.set(TM_KEY_DATA, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 按顺序查找各个键名，值统一存到第一个键名下
	private void setVal(LuaTable m_table, JSONObject object, Class aClass, String... keys) throws JSONException {
		// Every key that is present is written in turn, so the last one wins. For example, with
		// both "blng" and "b_lng" present, the value of "b_lng" ends up under "blng". A class
		// other than double, String or int writes nothing.
		for (String key : keys) {
			if (object.has(key)) {
				if (aClass == double.class)
					m_table.set(keys[0], object.getDouble(key));
				else if (aClass == String.class) {
					m_table.set(keys[0], object.getString(key));
				} else if (aClass == int.class)
					m_table.set(keys[0],object.getInt(key));
			}
		}
	}

	/**
	 * -1 marks a missing pbtype; the constructor's parser replaces the null table straight away.
	 */
	private void reset(){

		pbtype = -1;
		m_table = null;
	}

}
