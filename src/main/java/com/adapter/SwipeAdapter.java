/*
 * Binds a list of user groups to swipe-style rows, showing each group's name and two tappable text
 * views in the row's right panel. getView inflates and caches row views once, then on each bind
 * attaches click handlers that pass the view and the row position to an optional
 * OnRightItemClickListener. setGroupData replaces the list and refreshes the rows.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevel.tracker.R;
import com.util.trackerUsrGroup;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {

    private Context     m_context   = null;
    private List<trackerUsrGroup> m_usrGroup = null;

    /**
     * Null until setOnRightItemClickListener is called, and taps are ignored while it stays null.
     */
    private OnRightItemClickListener m_listener = null;

    /**
     * The Left and Right callbacks correspond to the two text views inside the row's right panel.
     */
    public interface OnRightItemClickListener {
        void onRightItemClickLeft(View v, int position);
        void onRightItemClickRight(View v, int position);
    }

    /**
     * Only the context is checked. data must be non-null before the list first asks for getCount,
     * which dereferences it directly.
     */
    public SwipeAdapter(Context cxt, List<trackerUsrGroup> data) {
        m_context = cxt;
        m_usrGroup = data;
        if (null == m_context) {
            throw new IllegalStateException("SwipeAdapter Context no null when new SwipeAdapter(Context ctx,List<trackerUsrGroup> data)");
        }
    }

    @Override
    public int getCount() {
        return m_usrGroup.size();
    }

    @Override
    public Object getItem(int position) {
        return m_usrGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.swipe_list_group_item, parent, false);

            vHolder = new ViewHolder();
            vHolder.m_rl_left = (RelativeLayout)convertView.findViewById(R.id.swipe_item_left);
            vHolder.m_rl_right = (RelativeLayout)convertView.findViewById(R.id.swipe_item_right);
            vHolder.m_tv_right_sub_left = (TextView)convertView.findViewById(R.id.swipe_item_right_sub_ll_left);
            vHolder.m_tv_right_sub_right = (TextView)convertView.findViewById(R.id.swipe_item_right_sub_ll_right);
            vHolder.m_tvName = (TextView)convertView.findViewById(R.id.swipe_item_ll_details_textView_group_name);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        vHolder.m_tvName.setText(m_usrGroup.get(position).groupName());
        // The listener is read at click time, so one registered after the rows were bound still
        // receives taps. The captured position is refreshed whenever the recycled row is rebound.
        vHolder.m_tv_right_sub_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != m_listener) {
                    m_listener.onRightItemClickLeft(v, position);
                }
            }
        });

        vHolder.m_tv_right_sub_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != m_listener) {
                    m_listener.onRightItemClickRight(v, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Static nested class, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        public RelativeLayout   m_rl_left   = null;
        public RelativeLayout   m_rl_right  = null;
        public TextView         m_tv_right_sub_left = null;
        public TextView         m_tv_right_sub_right    = null;
        public TextView         m_tvName    = null;
    }

    /**
     * Unlike the constructor, nothing here prevents a null list, and getCount would fail on the
     * next refresh.
     */
    public void setGroupData(List<trackerUsrGroup> aryUsrGroup)
    {
        m_usrGroup = null;
        m_usrGroup = aryUsrGroup;
        this.notifyDataSetChanged();
    }

    public void setOnRightItemClickListener(OnRightItemClickListener listener) {
        m_listener = listener;
    }
}
