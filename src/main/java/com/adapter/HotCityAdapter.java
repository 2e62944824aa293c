/*
 * Lists offline map city records and builds a fresh row for each position, showing the city name,
 * a download state and a size. The state comes from matching the record's cityID against the list
 * of update elements held alongside it. A row with no match, or one flagged as updatable, calls
 * MKOfflineMap.start with that city's ID when tapped. The static helpers formatDataSize and
 * getUe4SearchRecord are also used by OfflineExAdapter.
 */
package com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.ixdevel.tracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 此类继承BaseAdapter类,为ListView提供Adapter
 */
public class HotCityAdapter extends BaseAdapter {
    private Context m_context = null;
    /**
     * Never null after updateDate; a position indexes straight into it.
     */
    private List<MKOLSearchRecord>   m_dataSr = null;
    /**
     * Searched linearly for every row; a null list is replaced by an empty one.
     */
    private List<MKOLUpdateElement>  m_dataUpdate = null;
    private MKOfflineMap m_mKOfflineMap = null;
    
    public HotCityAdapter(Context cxt, List<MKOLSearchRecord> dataSr, List<MKOLUpdateElement> dataUpdate, MKOfflineMap mKOfflineMap) {
        m_context = cxt;
        // updateDate stores this list again, or an empty one when it is null.
        m_dataUpdate = dataUpdate;
        m_mKOfflineMap = mKOfflineMap;
        updateDate(dataSr, dataUpdate);
    }
    
    @Override
    public int getCount() {
        return m_dataSr.size();
    }

    @Override
    public Object getItem(int position) {
        return m_dataSr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no listener,
        // status or background from an earlier bind carries over.
        View view = LayoutInflater.from(m_context).inflate(R.layout.local_map_city_list_city, null);
        TextView tvName = (TextView)view.findViewById(R.id.local_map_city_list_city_name);
        TextView tvStatus = (TextView)view.findViewById(R.id.local_map_city_list_city_status);
        TextView tvSize = (TextView)view.findViewById(R.id.local_map_city_list_city_size);
        ImageView ivIcon = (ImageView)view.findViewById(R.id.local_map_city_list_city_download);
        
        tvName.setText(m_dataSr.get(position).cityName);
        MKOLUpdateElement ue = getUe4SearchRecord(m_dataSr.get(position), m_dataUpdate);
        if (ue != null) {
            // An updatable city gets a red note and a tap listener. A city that is already
            // downloaded gets a plain note and no listener.
            if (ue.update) {
                String s = m_context.getString(R.string.str_app_setting_offline_status_updatable);
                tvStatus.setText(Html.fromHtml("<font color='red'>(" + s + ")</font>"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record is read again at tap time from the current list, using the
                        // captured position.
                        m_mKOfflineMap.start(m_dataSr.get(position).cityID);
                    }
                });
            } else {
                String s = m_context.getString(R.string.str_app_setting_offline_downloaded);
                tvStatus.setText("(" + s + ")");
            }
            // status 1: downloading, 2: waiting, 3: suspended
            if (1 == ue.status) {
                String s = m_context.getString(R.string.str_app_setting_offline_status_downloading);
                tvStatus.setText(Html.fromHtml("<font color='green'>" + s + "&nbsp&nbsp(" + ue.ratio + "%)</font>"));
            } else if (2 == ue.status) {
                String s = m_context.getString(R.string.str_app_setting_offline_status_waiting);
                tvStatus.setText(Html.fromHtml("<font color=\'green\'>" + s + "</font>"));
            } else if (3 == ue.status) {
                String s = m_context.getString(R.string.str_app_setting_offline_status_suspended);
                tvStatus.setText(Html.fromHtml("<font color='red'>" + s + "</font>"));
            }
            
            // Every row that has an update element is drawn disabled, whatever its status.
            ivIcon.setImageResource(R.drawable.localmap_download_no_padding_disabled);
            view.setBackgroundResource(R.drawable.item_right_preference_disable);
        } else {
            tvStatus.setText("");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_mKOfflineMap.start(m_dataSr.get(position).cityID);
                }
            });
        }
        tvSize.setText(formatDataSize(m_dataSr.get(position).size));
        
        return view;
    }
    
    /**
     * Keeps both lists by reference and replaces either one with an empty list if it is null, then
     * asks the list to rebind.
     */
    public void updateDate(List<MKOLSearchRecord> dataSr, List<MKOLUpdateElement> dataUpdate) {
        m_dataSr = null;
        m_dataUpdate = null;
        m_dataSr = dataSr;
        m_dataUpdate = dataUpdate;
        if (null == m_dataSr) {
            m_dataSr = new ArrayList<MKOLSearchRecord>();
        }
        if (null == m_dataUpdate) {
            m_dataUpdate = new ArrayList<MKOLUpdateElement>();
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Values below 1048576 are divided by 1024 and truncated, so 524288 gives 512K and 1000 gives
     * 0K. Larger values are shown in M with one decimal, so 3670016 gives 3.5M. The default locale
     * picks the decimal separator.
     */
    public static String formatDataSize(int size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format(Locale.getDefault(), "%dK", size / 1024);
        } else {
            ret = String.format(Locale.getDefault(), "%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }
    
    /**
     * Returns the first update element whose cityID equals the record's. Returns null when the
     * record is null, the list is null or empty, or nothing matches.
     */
    public static MKOLUpdateElement getUe4SearchRecord(MKOLSearchRecord sr, List<MKOLUpdateElement> mListUpdate) {
        MKOLUpdateElement retObj = null;
        if (sr != null && null != mListUpdate && 0 != mListUpdate.size()) {
            for (int i = 0; i < mListUpdate.size(); i++) {
                if (sr.cityID == mListUpdate.get(i).cityID) {
                    retObj = mListUpdate.get(i);
                    break;
                }
            }
        }
        return retObj;
    }
}
