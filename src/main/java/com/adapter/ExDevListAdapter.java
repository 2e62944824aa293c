/*
 * Backs an expandable list of tracker groups: each group row shows the group name and an
 * online/total count, and each child row shows one tracker's position, name, did and status. All
 * counts, views and ids are read from m_usrGroup at call time, so every position passed in must be
 * in range of the current list. That list starts empty and is replaced only through setGroupData.
 * Group and child rows reuse recycled views through a holder kept in the view's tag. The header's
 * online count and the child's status text follow different rules, given at getOnLineCount and
 * getChildView.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevel.tracker.R;
import com.taltarex.contxt;
import com.util.tracker;
import com.util.trackerUsrGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExDevListAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate layouts and read colours; set once in the constructor.
     */
    Context m_context = null;
    /**
     * Never null after construction or setGroupData; a group position indexes straight into it.
     */
    List<trackerUsrGroup> m_usrGroup = null;
    /**
     * Caches the group row's views so a recycled row skips findViewById.
     */
    class GroupHolder {
        TextView title;
        TextView total;
        ImageView image;
    }
    class ChildHolder {
        TextView tvIndex;
        TextView tvDid;
        TextView tvName;
        TextView tvStatus;
    }
    
    /**
     * Starts with an empty list, so the list shows no groups until setGroupData is called.
     */
    public ExDevListAdapter(Context context) {
        m_context = context;
        m_usrGroup = new ArrayList<trackerUsrGroup>();
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored in the tag. Otherwise the tag holds the GroupHolder made here on an earlier
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.expandable_list_group_view, null);
            holder = new GroupHolder();
            holder.title = (TextView) convertView.findViewById(R.id.expandable_list_group_view_textView_name);
            holder.total = (TextView) convertView.findViewById(R.id.expandable_list_group_view_textView_total);
            holder.image = (ImageView) convertView.findViewById(R.id.expandable_list_group_view_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The icon is set on every bind because a recycled row may still carry the other icon.
        if (isExpanded) {
            holder.image.setImageResource(R.drawable.item_icon_collapse);
        } else {
            holder.image.setImageResource(R.drawable.item_icon_expand);
        }
        
        holder.title.setText(getGroup(groupPosition).toString());
        
        // Shows online over total: a group of 5 trackers, 2 of them with status "1", reads [2/5].
        holder.total.setText("[" + getOnLineCount(groupPosition) + "/" 
                                + getChildrenCount(groupPosition) + "]");
        return convertView;
    }
    
    /**
     * Counts only the children whose status is exactly "1". Null, "0" and any other value are not
     * counted, and expiry is not checked, so this count can differ from the online text on the
     * child rows.
     */
    private int getOnLineCount(int groupPosition) {
        int nOnCount = 0;
        for (int i=0; i<getChildrenCount(groupPosition); i++) {
            if ("1".equals(getChildStatus(groupPosition, i))) {
                nOnCount ++;
            }
        }
        return nOnCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_usrGroup.get(groupPosition).groupName();
    }

    @Override
    public int getGroupCount() {
        return m_usrGroup.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        // Recycles rows the same way as the group rows, with a ChildHolder in the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(m_context).inflate(R.layout.expandable_list_child_view, null);
            holder = new ChildHolder();
            holder.tvIndex = (TextView) convertView.findViewById(R.id.expandable_list_child_view_textView_index);
            holder.tvName = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_name);
            holder.tvDid = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_did);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_status_val);
            convertView.setTag(holder);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }
        // The position is one-based and padded to two digits: child 0 shows 01, child 11 shows 12
        // and child 99 shows 100.
        holder.tvIndex.setText(new DecimalFormat("00").format(childPosition+1));
        // Appending "" turns a null name or did into the text null instead of passing null to
        // setText.
        holder.tvName.setText(getChild(groupPosition, childPosition) + "");
        holder.tvDid.setText(getChildDid(groupPosition, childPosition) + "");
        holder.tvStatus.setVisibility(View.VISIBLE);
        // Expiry takes precedence over status. Only a non-expired child looks at status: "0" or a
        // null status shows offline and any other value shows online.
        if (getChildItem(groupPosition, childPosition).isExpire()) {
            holder.tvStatus.setText(R.string.str_global_expire);
            holder.tvStatus.setTextColor(m_context.getResources().getColor(R.color.gray));
        } else {
            if (getChildStatus(groupPosition, childPosition) == null
                    || getChildStatus(groupPosition, childPosition).equals("0")) {
                holder.tvStatus.setText(R.string.str_global_offline);
                holder.tvStatus.setTextColor(m_context.getResources().getColor(R.color.color_red));
            } else {
                holder.tvStatus.setText(R.string.str_global_online);
                holder.tvStatus.setTextColor(m_context.getResources().getColor(R.color.color_green));
            }
        }
        
        return convertView;
    }

    /**
     * Gives each child an id that is unique across groups. The id is the sizes of all earlier
     * groups, plus groupPosition + 1, plus childPosition. With group sizes 3 and 2, group 0 child
     * 2 gets 0 + 1 + 2 = 3, and group 1 child 0 gets 3 + 2 + 0 = 5. Ids come from positions, so
     * they change when groups are resized or reordered.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long lChildId = 0;
        for (int nIndex=0; nIndex < groupPosition; nIndex++) {
            lChildId += m_usrGroup.get(nIndex).usrSize();
        }
        lChildId += groupPosition + 1;
        return lChildId + childPosition;
    }
    
    /**
     * Returns the tracker object itself. getChild, getChildDid and getChildStatus each read one
     * field of the tracker at the same position.
     */
    public tracker getChildItem(int groupPosition, int childPosition) {
        return m_usrGroup.get(groupPosition).usr(childPosition);
    }
    
    /**
     * Returns the tracker name, which getChildView shows as the row title.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return m_usrGroup.get(groupPosition).usr(childPosition).name();
    }
    
    public Object getChildDid(int groupPosition, int childPosition) {
        return m_usrGroup.get(groupPosition).usr(childPosition).did();
    }

    public String getChildStatus(int groupPosition, int childPosition) {
        return m_usrGroup.get(groupPosition).usr(childPosition).status();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return m_usrGroup.get(groupPosition).usrSize();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Keeps the given list itself, not a copy, and replaces null with an empty list so the count
     * and lookup methods never see null. notifyDataSetChanged then makes the list rebind every row
     * from the new data.
     */
    public void setGroupData(List<trackerUsrGroup> aryUsrGroup) {
        if(aryUsrGroup == null){
            m_usrGroup = new ArrayList<trackerUsrGroup>();
        }else {
            m_usrGroup = aryUsrGroup;
        }
        this.notifyDataSetChanged();
    }

    /**
     * A child counts as invalid only when two things hold: its name passes the
     * contxt.strIsAllSubStr check against one of the two name markers, and its did passes the same
     * check against "0". Failing either part returns false.
     */
    public boolean isChildInvalid(int groupPosition, int childPosition) {
        boolean isInvalid = true;
        if (!contxt.strIsAllSubStr(m_usrGroup.get(groupPosition).usr(childPosition).name(), "空")
                && !contxt.strIsAllSubStr(m_usrGroup.get(groupPosition).usr(childPosition).name(), "_empty")) {
            isInvalid = false;
        } else {
            isInvalid = true;
        }
        if (!contxt.strIsAllSubStr(m_usrGroup.get(groupPosition).usr(childPosition).did(), "0")) {
            isInvalid = false;
        }
        return isInvalid;
    }
}
