/*
 * Shows the full offline map city tree as an expandable list: top-level records are the groups and
 * their childCities are the children. A group with no children to show is drawn as a city row, the
 * same as a child row; this includes the two records whose cityID matches the constants below.
 * Every other group gets a province header with an expand arrow. City rows find their update
 * element through HotCityAdapter.getUe4SearchRecord, show the download state and size, and call
 * MKOfflineMap.start with the city's ID when tapped. getChildrenCount decides which group layout
 * is used, and getChildId also depends on it.
 */
package com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.ixdevel.tracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类继承BaseExpandableListAdapter类,为ExpandableListView提供Adapter
 */
public class OfflineExAdapter extends BaseExpandableListAdapter {
    /**
     * A group with one of these cityID values is treated as having no children, so it is drawn as
     * a single city row even when childCities is set.
     */
    public static final int MK_CITY_ID_AOMEN = 2911;
    public static final int MK_CITY_ID_HONGKONG = 2912;
    private Context                   m_context = null;
    private List<MKOLSearchRecord>    m_dataSr = null;
    /**
     * May stay null. getUe4SearchRecord returns null for a null list, and a null result shows the
     * city as not downloaded.
     */
    private List<MKOLUpdateElement>   m_dataUpdate = null;
    private MKOfflineMap              m_mKOfflineMap = null;

    /**
     * Stores the map object, then fills the lists the same way updateData does; the update list
     * may be null.
     */
    public OfflineExAdapter(Context cxt, List<MKOLSearchRecord> dataEntireCountry, List<MKOLUpdateElement> dataUpdate, MKOfflineMap mKOfflineMap) {
        m_context = cxt;
        m_mKOfflineMap = mKOfflineMap;
        updateData(dataEntireCountry, dataUpdate);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads childCities directly. The list never asks for the children of a group that
        // getChildrenCount reports as 0.
        return m_dataSr.get(groupPosition).childCities.get(childPosition);
    }

    /**
     * Uses the same scheme as ExDevListAdapter: the counts of all earlier groups, plus
     * groupPosition + 1, plus childPosition. A group reported as having no children adds 0, so
     * with counts 0 and 4, child 2 of group 1 gets 0 + 2 + 2 = 4.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long lChildId = 0;
        for (int nIndex=0; nIndex < groupPosition; nIndex++) {
            lChildId += getChildrenCount(nIndex);
        }
        lChildId += groupPosition +1;
        return lChildId + childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row is built on every call, as in HotCityAdapter, so nothing from a recycled
        // view carries over.
        final MKOLSearchRecord sr = m_dataSr.get(groupPosition).childCities.get(childPosition);
        MKOLUpdateElement ue = HotCityAdapter.getUe4SearchRecord(sr, m_dataUpdate);
        View view = LayoutInflater.from(m_context).inflate(R.layout.local_map_city_list_city, null);
        TextView tvName = (TextView)view.findViewById(R.id.local_map_city_list_city_name);
        TextView tvStatus = (TextView)view.findViewById(R.id.local_map_city_list_city_status);
        TextView tvSize = (TextView)view.findViewById(R.id.local_map_city_list_city_size);
        ImageView ivIcon = (ImageView)view.findViewById(R.id.local_map_city_list_city_download);
        
        tvName.setText(sr.cityName);
        if (ue != null) {
            if (ue.update) {
                String s = m_context.getString(R.string.str_app_setting_offline_status_updatable);
                tvStatus.setText(Html.fromHtml("<font color='red'>(" + s + ")</font>"));
                
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The city is looked up again at tap time from the current list, using the
                        // captured positions.
                        m_mKOfflineMap.start(m_dataSr.get(groupPosition).childCities.get(childPosition).cityID);
                    }
                });
            } else {
                String s = m_context.getString(R.string.str_app_setting_offline_downloaded);
                tvStatus.setText("(" + s + ")");
            }
            // status 1: downloading
            if (1 == ue.status) {
                String s = m_context.getString(R.string.str_app_setting_offline_status_downloading);
                tvStatus.setText(Html.fromHtml("<font color='green'>" + s + "&nbsp&nbsp(" + ue.ratio + "%)</font>"));
            }
            
            // Every child that has an update element is drawn disabled, whatever its status.
            ivIcon.setImageResource(R.drawable.localmap_download_no_padding_disabled);
            view.setBackgroundResource(R.drawable.item_right_preference_disable);
        } else {
            tvStatus.setText("");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_mKOfflineMap.start(m_dataSr.get(groupPosition).childCities.get(childPosition).cityID);
                }
            });
        }
        tvSize.setText(HotCityAdapter.formatDataSize(sr.size));
        return view;
    }

    /**
     * A group has children only when childCities is non-null and its cityID matches neither
     * constant; every other group counts 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if ((null != m_dataSr.get(groupPosition).childCities)
                && (MK_CITY_ID_AOMEN != m_dataSr.get(groupPosition).cityID)
                && (MK_CITY_ID_HONGKONG != m_dataSr.get(groupPosition).cityID)) {
            count = m_dataSr.get(groupPosition).childCities.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_dataSr.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return m_dataSr.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(m_context);
        MKOLSearchRecord sr = m_dataSr.get(groupPosition);
        View view = null;
        // Zero children means the group is itself a city, so it gets the child's row. It also gets
        // HotCityAdapter's handling of states 1, 2 and 3.
        if (getChildrenCount(groupPosition) == 0) {
            MKOLUpdateElement ue = HotCityAdapter.getUe4SearchRecord(sr, m_dataUpdate);
            view = inflater.inflate(R.layout.local_map_city_list_city, null);
            TextView tvName = (TextView)view.findViewById(R.id.local_map_city_list_city_name);
            TextView tvStatus = (TextView)view.findViewById(R.id.local_map_city_list_city_status);
            TextView tvSize = (TextView)view.findViewById(R.id.local_map_city_list_city_size);
            ImageView ivIcon = (ImageView)view.findViewById(R.id.local_map_city_list_city_download);
            
            tvName.setText(sr.cityName);
            if (ue != null) {
                if (ue.update) {
                    String s = m_context.getString(R.string.str_app_setting_offline_status_updatable);
                    tvStatus.setText(Html.fromHtml("<font color='red'>(" + s + ")</font>"));
                    
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the group record's own cityID, read at tap time.
                            m_mKOfflineMap.start(m_dataSr.get(groupPosition).cityID);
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
                
                ivIcon.setImageResource(R.drawable.localmap_download_no_padding_disabled);
                view.setBackgroundResource(R.drawable.item_right_preference_disable);
            } else {
                tvStatus.setText("");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_mKOfflineMap.start(m_dataSr.get(groupPosition).cityID);
                    }
                });
            }
            tvSize.setText(HotCityAdapter.formatDataSize(sr.size));
        } else {
            // A group with children shows only its name and an arrow that points up when expanded
            // and down when collapsed. No status, size or click listener is set here.
            view = inflater.inflate(R.layout.local_map_city_list_province, null);
            TextView tvName = (TextView)view.findViewById(R.id.local_map_city_list_city_name);
            ImageView ivIcon = (ImageView)view.findViewById(R.id.local_map_city_list_province_expand);
            
            tvName.setText(sr.cityName);
            if (isExpanded) {
                ivIcon.setImageResource(R.drawable.icon_arrow_up);
            } else {
                ivIcon.setImageResource(R.drawable.icon_arrow_down);
            }
        }
        return view;
    }

    /**
     * Ids come from positions through getGroupId and getChildId, so they shift when updateData
     * changes the lists.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Keeps the new records by reference and replaces null with an empty list. The update list is
     * stored as given, null included, and notifyDataSetChanged makes every row redraw.
     */
    public void updateData(List<MKOLSearchRecord> dataEntireCountry, List<MKOLUpdateElement> dataUpdate) {
        m_dataSr = null;
        m_dataSr = dataEntireCountry;
        if (null == m_dataSr) {
            m_dataSr = new ArrayList<MKOLSearchRecord>();
        }
        m_dataUpdate = dataUpdate;
        this.notifyDataSetChanged();
    }
}
