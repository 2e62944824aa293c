/*
 * Binds a list of Baidu offline-map update elements to list rows, one row per city, showing name,
 * size, an update or download status and a progress bar. getView inflates a row once, caches its
 * children in a ViewHolder and then rebinds every field on each call, because rows are recycled.
 * Each row carries three actions. The download button restarts the city through MKOfflineMap, the
 * delete button removes the city and its element, and tapping the row toggles its action bar.
 * After a download or a successful delete, the owning AppSettingOfflineMap is called through
 * updateAdapter4Down. updateData swaps the backing list, and getUpdateEnable and getStatusList
 * return filtered copies of it.
 */
package com.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.ixdevel.tracker.AppSettingOfflineMap;
import com.ixdevel.tracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示百度离线地图的城市列表的Adapter类
 */
public class OfflineUpdateAdapter extends BaseAdapter
{
    /**
     * Used only to prefix the exception messages thrown by the row click handler.
     */
    private final String TAG = OfflineUpdateAdapter.class.getSimpleName();

    private AppSettingOfflineMap m_context = null;
    private MKOfflineMap m_mKOfflineMap= null;
    /**
     * Never null once the constructor returns, because updateData replaces null with an empty
     * list.
     */
    private List<MKOLUpdateElement> m_data = null;

    public OfflineUpdateAdapter(AppSettingOfflineMap cxt, List<MKOLUpdateElement> data, MKOfflineMap mKOfflineMap)
    {
        m_context = cxt;
        m_mKOfflineMap = mKOfflineMap;
        updateData(data);
    }


    @Override
    public int getCount()
    {
        return m_data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return m_data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is just the position, so ids shift when an element is deleted.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder vHolder;
        if (null == convertView)
        {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.local_map_download_list_city, parent, false);
            vHolder    = new ViewHolder();
            vHolder.m_llAll         = (LinearLayout)    convertView.findViewById(R.id.local_map_download_list_city_info_all);
            vHolder.m_cyName        = (TextView)        convertView.findViewById(R.id.local_map_download_list_city_name);
            vHolder.m_cySize        = (TextView)        convertView.findViewById(R.id.local_map_download_list_city_size);
            vHolder.m_cyStatus      = (TextView)        convertView.findViewById(R.id.local_map_download_list_city_status);
            vHolder.m_cyProgressBar = (ProgressBar)     convertView.findViewById(R.id.local_map_download_list_city_progress);
            vHolder.m_llAction      = (LinearLayout)    convertView.findViewById(R.id.local_map_download_list_city_action_bar);
            vHolder.m_btnView       = (Button)          convertView.findViewById(R.id.local_map_download_list_city_view_map);
            vHolder.m_btnDown       = (Button)          convertView.findViewById(R.id.local_map_download_list_city_download);
            vHolder.m_btnDel        = (Button)          convertView.findViewById(R.id.local_map_download_list_city_delete);
            // Saves the button's default colours and background at inflation time, so a recycled
            // row that was greyed out by the non-updatable branch can be restored when it later
            // shows an updatable city.
            vHolder.m_downTextColors = vHolder.m_btnDown.getTextColors();
            vHolder.m_downBackground = vHolder.m_btnDown.getBackground();
            convertView.setTag(vHolder);
        } else
        {
            vHolder    = (ViewHolder)convertView.getTag();
        }

        vHolder.m_cyName.setText(this.m_data.get(position).cityName);
        vHolder.m_cySize.setText(HotCityAdapter.formatDataSize(this.m_data.get(position).serversize));

        if (this.m_data.get(position).update)
        {
            // This text can still be overwritten below when the status is 1, 2 or 3, so the status
            // branch takes priority over the update flag.
            vHolder.m_cyStatus.setText(Html.fromHtml("<font color='red'>" + m_context.getString(R.string.str_app_setting_offline_status_updatable) + "</font>"));
            // Restores clickability and the saved default look, undoing any earlier disabled
            // binding of this recycled row.
            vHolder.m_btnDown.setClickable(true);
            vHolder.m_btnDown.setTextColor(vHolder.m_downTextColors);
            vHolder.m_btnDown.setBackgroundDrawable(vHolder.m_downBackground);
            vHolder.m_btnDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the city's current offline data and then starts downloading it
                    // again.
                    m_mKOfflineMap.remove(m_data.get(position).cityID);
                    m_mKOfflineMap.start(m_data.get(position).cityID);
                    // The list itself is unchanged here; this only rebinds the visible rows.
                    notifyDataSetChanged();
                    m_context.updateAdapter4Down();
                }
            });
        } else
        {
            vHolder.m_cyStatus.setText(Html.fromHtml("<font color='green'>" + m_context.getString(R.string.str_app_setting_offline_status_newest) + "</font>"));
            // Greys the button out, but the listener from an earlier binding of a recycled row is
            // not cleared.
            vHolder.m_btnDown.setClickable(false);
            vHolder.m_btnDown.setTextColor(m_context.getResources().getColor(R.color.gainsboro));
            vHolder.m_btnDown.setBackgroundResource(R.drawable.btn_default_normal_disable);
        }

        // 1: 下载中, 2: 等待下载, 3: 已暂停
        vHolder.m_cyProgressBar.setVisibility(View.VISIBLE);
        // The progress bar was made visible just above and is hidden again only in the final else
        // branch, so a recycled row never keeps a stale visibility. Max is serversize and progress
        // is size: for example, serversize 2000 and size 500 shows a quarter-filled bar.
        if (1 == m_data.get(position).status)
        {
            vHolder.m_cyStatus.setText(Html.fromHtml("<font color='green'>" + m_context.getString(R.string.str_app_setting_offline_status_downloading) + "</font>"));
            vHolder.m_cyProgressBar.setMax(m_data.get(position).serversize);
            vHolder.m_cyProgressBar.setProgress(m_data.get(position).size);
        } else if (2 == m_data.get(position).status)
        {
            vHolder.m_cyStatus.setText(Html.fromHtml("<font color='green'>" + m_context.getString(R.string.str_app_setting_offline_status_waiting) + "</font>"));
            vHolder.m_cyProgressBar.setMax(m_data.get(position).serversize);
            vHolder.m_cyProgressBar.setProgress(m_data.get(position).size);
        }  else if (3 == m_data.get(position).status)
        {
            vHolder.m_cyStatus.setText(Html.fromHtml("<font color='red'>" + m_context.getString(R.string.str_app_setting_offline_status_suspended) + "</font>"));
            vHolder.m_cyProgressBar.setMax(m_data.get(position).serversize);
            vHolder.m_cyProgressBar.setProgress(m_data.get(position).size);
        } else
        {
            vHolder.m_cyProgressBar.setVisibility(View.GONE);
        }

        //默认收缩ActionBar,隐藏地图
        vHolder.m_llAction.setVisibility(View.GONE);
        // Reset on every bind, because a recycled row may have been expanded or shown the map
        // button for another city.
        vHolder.m_btnView.setVisibility(View.GONE);

        vHolder.m_btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The element is dropped from the list only when MKOfflineMap reports success.
                // m_data is the same list object passed to updateData, so the caller's list
                // shrinks too.
                if (m_mKOfflineMap.remove(m_data.get(position).cityID))
                {
                    Toast.makeText(m_context, R.string.str_app_setting_offline_city_action_deleted, Toast.LENGTH_SHORT).show();
                    // position is the value captured at bind time, and the following
                    // notifyDataSetChanged rebinds rows so their captured positions match the
                    // shortened list.
                    m_data.remove(position);
                    notifyDataSetChanged();
                    m_context.updateAdapter4Down();
                } else
                {
                    Toast.makeText(m_context, R.string.str_app_setting_offline_city_action_can_not_be_deleted, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // v is the m_llAll container, and findViewById searches only its subtree, so the action
        // bar and the expand icon must be descendants of it or the handler throws.
        vHolder.m_llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout subllAction = (LinearLayout) v.findViewById(R.id.local_map_download_list_city_action_bar);
                ImageView subImageView = (ImageView)v.findViewById(R.id.local_map_download_list_city_expand);
                if (null == subllAction) {
                    throw new IllegalStateException(TAG + " Can't get subllAction from View(" + v.getId() + ")");
                }
                if (null == subImageView) {
                    throw new IllegalStateException(TAG + " Can't get subImageView from View(" + v.getId() + ")");
                }

                // isShown is false if the bar or any ancestor is hidden, so a collapsed bar is
                // expanded and its arrow switched.
                if (subllAction.isShown()) {
                    subllAction.setVisibility(View.GONE);
                    subImageView.setImageResource(R.drawable.icon_arrow_up);
                } else {
                    subllAction.setVisibility(View.VISIBLE);
                    subImageView.setImageResource(R.drawable.icon_arrow_down);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the backing list without copying it. A null argument becomes an empty list, so
     * getCount returns 0 instead of failing.
     */
    public void updateData(List<MKOLUpdateElement> data)
    {
        m_data = null;
        m_data = data;
        if (null == m_data)
        {
            m_data = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    /**
     * getUpdateEnable
     * @return 得到可更新的列表
     */
    public List<MKOLUpdateElement>  getUpdateEnable()
    {
        // Returns a new list in the original order holding only elements whose update flag is set,
        // and an empty list if none are.
        List<MKOLUpdateElement> enable = new ArrayList<>();

        for (int nIndex = 0; nIndex < m_data.size(); ++ nIndex)
        {
            if (m_data.get(nIndex).update)
            {
                enable.add(m_data.get(nIndex));
            }
        }

        return enable;
    }

    /**
     * getStatusList
     * @param status 下载状态
     * @return 得到对应状态的列表
     */
    public List<MKOLUpdateElement>  getStatusList(int status)
    {
        // Matches status exactly, for example 1 for downloading. An unknown value yields an empty
        // list.
        List<MKOLUpdateElement> statusLst = new ArrayList<>();

        for (int nIndex = 0; nIndex < m_data.size(); ++ nIndex)
        {
            if (status == m_data.get(nIndex).status)
            {
                statusLst.add(m_data.get(nIndex));
            }
        }

        return statusLst;
    }


    /**
     * Holds one row's child views plus the download button's original text colours and background,
     * so later binds can restore them.
     */
    private class ViewHolder
    {
        public LinearLayout m_llAll         = null;
        public TextView     m_cyName        = null;
        public TextView     m_cySize        = null;
        public TextView     m_cyStatus      = null;
        public ProgressBar  m_cyProgressBar = null;
        public LinearLayout m_llAction      = null;
        public Button       m_btnView       = null;
        public Button       m_btnDown       = null;
        public Button       m_btnDel        = null;
        public ColorStateList m_downTextColors = null;
        public Drawable     m_downBackground = null;
    }
}
