/*
 * Holds a named list of tracker devices, and builds these groups from nested JSON of the form data
 * → g_list → g_idx_N → d_list → d_idx_N. The static parser walks the indexed keys up to the
 * declared counts g_size and d_size, creates a trackerUsrGroup per group and adds each device that
 * passes its filters. It then collects trackers that are near expiry or expired into a list the
 * caller supplies.
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taltarex.contxt;

import java.util.ArrayList;
import java.util.List;

public class trackerUsrGroup {
    public static final String TAG = "trackerUsrGroup";
    public static final String TGK_KEY_GROUP_DATA 	        = "data";
    public static final String TKG_KEY_GROUP_SIZE 		    = "g_size";
    public static final String TKG_KEY_GROUP_LIST 		    = "g_list";
    public static final String TKG_KEY_GROUP_NAME 		    = "g_name";
    public static final String TKG_KEY_GROUP_INDEX 	        = "g_idx_";
    public static final String TKG_KEY_DEV_SIZE 	        = "d_size";
    public static final String TKG_KEY_DEV_LIST 	        = "d_list";
    public static final String TKG_KEY_DEV_INDEX 	        = "d_idx_";

    public String groupName(){
        return m_szName;
    }

    public void groupName(final String szName){
        m_szName = szName;
    }

    /**
     * An index at or past the end returns a new blank tracker rather than throwing; a negative
     * index still throws from ArrayList.get.
     */
    public tracker usr(int index){
        return index >= m_aryUsr.size() ? new tracker() : m_aryUsr.get(index);
    }

    public int usrSize() {
        return m_aryUsr.size();
    }
    public void add(tracker _usr){
        m_aryUsr.add(_usr);
    }

    public void reset(){
        m_szName = "";
        m_aryUsr.clear();
    }

    /**
     * The last tracker is appended separately so that no trailing ", " is left. An empty group
     * gives "{groupName: A, tracker:{null}".
     */
    @Override
    public String toString() {
        String szRet = "";

        szRet = "{groupName: " + m_szName + ", tracker:{";
        if(m_aryUsr.size() > 0){
            for(int index = 0; index < m_aryUsr.size() - 1; ++index){
                szRet += m_aryUsr.get(index).name() + ": {" + String.valueOf(m_aryUsr.get(index)) +  "}, ";
            }

            szRet += m_aryUsr.get(m_aryUsr.size() - 1).name() + ": {" + String.valueOf(m_aryUsr.get(m_aryUsr.size() - 1)) + "}";
        }else{
            szRet += "null";
        }

        return szRet + "}";
    }

    private String                  m_szName = "";

    private List<tracker>        	m_aryUsr = new ArrayList<>();

    /**
     * Returns the live list rather than a copy. After setM_aryUsr, add and reset act on the list
     * the caller passed in, so reset clears that caller's list.
     */
    public List<tracker> getM_aryUsr() {
        return m_aryUsr;
    }

    public void setM_aryUsr(List<tracker> m_aryUsr) {
        this.m_aryUsr = m_aryUsr;
    }

    public static final String getGroupIndexKey(int index){
        return TKG_KEY_GROUP_INDEX + index;
    }

    public static final String getDevIndexKey(int index){
        return TKG_KEY_DEV_INDEX + index;
    }

    /**
     * Reads an empty string as no groups. A JSONException stops parsing but keeps the groups
     * already added, and they still go through the expiry scan below.
     */
    public static final ArrayList<trackerUsrGroup> parser(final String data, ArrayList<tracker> retrackers){
        int                         gSize = 0;

        JSONObject                  dataObj = null;
        JSONObject                  gListObj = null;
        JSONObject                  gIndexObj = null;
        JSONObject                  dListObj = null;
        JSONObject                  dIndexObj = null;

        tracker                     tr = null;
        trackerUsrGroup             usrGroup = null;

        ArrayList<trackerUsrGroup>  aryData = new ArrayList<trackerUsrGroup>();

        if(data.length() != 0){
            try {
                JSONObject obj = JSON.parseObject(data);

                dataObj = null;
                if(obj.containsKey(TGK_KEY_GROUP_DATA)){
                    dataObj = obj.getJSONObject(TGK_KEY_GROUP_DATA);
                }

                if(dataObj != null){

                    gSize = 0;
                    if(dataObj.containsKey(TKG_KEY_GROUP_SIZE)){
                        gSize = dataObj.getIntValue(TKG_KEY_GROUP_SIZE);
                    }

                    // A missing or zero g_size skips g_list completely, even if it holds groups.
                    if(gSize != 0){
                        gListObj = null;
                        if(dataObj.containsKey(TKG_KEY_GROUP_LIST)){
                            gListObj = dataObj.getJSONObject(TKG_KEY_GROUP_LIST);
                        }

                        if(gListObj != null){
                            String szGname;
                            // Only keys g_idx_0 up to g_idx_(gSize-1) are tried. With g_size 2 and
                            // only g_idx_1 present, one group is produced; extra keys beyond the
                            // count are ignored.
                            for(int gIndex  = 0; gIndex < gSize; ++gIndex) {
                                szGname = getGroupIndexKey(gIndex);

                                if(gListObj.containsKey(szGname)){
                                    gIndexObj = gListObj.getJSONObject(szGname);

                                    if(gIndexObj != null){

                                        // The group name falls back to the key itself, for example
                                        // "g_idx_0", when there is no g_name.
                                        if(gIndexObj.containsKey(TKG_KEY_GROUP_NAME)){
                                            szGname = gIndexObj.getString(TKG_KEY_GROUP_NAME);
                                        }

                                        int dSize = 0;
                                        if(gIndexObj.containsKey(TKG_KEY_DEV_SIZE)){
                                            dSize = gIndexObj.getIntValue(TKG_KEY_DEV_SIZE);
                                        }

                                        usrGroup = new trackerUsrGroup();
                                        usrGroup.groupName(szGname);
                                        dListObj = null;
                                        if(gIndexObj.containsKey(TKG_KEY_DEV_LIST)){
                                            dListObj = gIndexObj.getJSONObject(TKG_KEY_DEV_LIST);
                                        }

                                        // A group with no d_list is still returned, with no
                                        // devices.
                                        if(dListObj == null){
                                            aryData.add(usrGroup);
                                        }else{
                                            String szDIndex;
                                            // Missing d_size means no devices are read, even when
                                            // d_list has entries.
                                            for(int dIndex = 0;dIndex < dSize;++dIndex) {
                                                szDIndex = getDevIndexKey(dIndex);

                                                if(dListObj.containsKey(szDIndex)){
                                                    dIndexObj = dListObj.getJSONObject(szDIndex);

                                                    if(dIndexObj != null){
                                                        tr = new tracker(dIndexObj);
                                                        // Devices whose did or name fail these
                                                        // contxt.strIsAllSubStr checks against "0" and
                                                        // "_empty" are not added.
                                                        if(!contxt.strIsAllSubStr(tr.did(), "0")
                                                                && !contxt.strIsAllSubStr(tr.name(), "_empty")){
                                                            // 跳过空设备
                                                            usrGroup.add(tr);
                                                        }
                                                    }

                                                }
                                            }

                                            aryData.add(usrGroup);
                                        }
                                    }
                                    
                                }


                            }
                        }

                    }

                }
            } catch(JSONException e) {

                e.printStackTrace();
            }
        }

        // Each tracker with getExpireDay() of 30 or less, or that reports isExpire, is appended
        // once per group it appears in. This happens only when retrackers is not null.
        for(trackerUsrGroup item : aryData){

            for(tracker t : item.getM_aryUsr()){
                if(retrackers != null && (t.getExpireDay() <= 30 ||t.isExpire()))
                    retrackers.add(t);
            }
        }
        return aryData;
    }


}
