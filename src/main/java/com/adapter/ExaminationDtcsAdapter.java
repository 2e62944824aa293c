/*
 * Lists Dtc entries, one row each, showing a one-based index, the entry's m_szKey and its
 * m_szDscr. When the list is null or empty, a single placeholder row is shown instead. getCount,
 * getItem and getView all branch on empty(), so in that case the placeholder is the only row and
 * getItem returns null for it.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevel.tracker.R;
import com.util.Dtc;

import java.util.ArrayList;
import java.util.List;

public class ExaminationDtcsAdapter extends BaseAdapter {
    private Context m_context = null;
    private List<Dtc>  m_data = null;
    
    public ExaminationDtcsAdapter(Context cxt, List<Dtc> data) {
        m_context = cxt;
        m_data = data;
    }
    
    @Override
    public int getCount() {
        // Returns 1 for a null or empty list so that the placeholder row gets drawn.
        return empty() ? 1 : m_data.size();
    }
    
    @Override
    public Object getItem(int position) {
        return empty() ? null : m_data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated when convertView is null or has the other layout, and is filled each
        // time, so a recycled view shows this position.
        LayoutInflater inflater = LayoutInflater.from(m_context);
        if(empty()){
            if(view == null || view.findViewById(R.id.dev_scan_empty_imageView) == null)
                view = inflater.inflate(R.layout.dev_examination_dtcs_list_item_empty, null);
            // Only an empty non-null list sets the no-fault icon and text. With null data the
            // placeholder layout is left as it was inflated or recycled.
            if (!isNull()) {
                ImageView emptyIcon = (ImageView) view.findViewById(R.id.dev_scan_empty_imageView);
                TextView emptyText = (TextView) view.findViewById(R.id.dev_scan_empty_textView);
                emptyIcon.setImageResource(R.drawable.dev_examination_dtcs_none);
                emptyText.setText(R.string.str_app_opt_examination_has_none_fault);
            }
        }else{
            if(view == null || view.findViewById(R.id.dev_scan_details_index_textView) == null)
                view = inflater.inflate(R.layout.dev_examination_dtcs_list_item_details, null);
            TextView index = (TextView) view.findViewById(R.id.dev_scan_details_index_textView);
            TextView name = (TextView) view.findViewById(R.id.dev_scan_details_dtc_name_textView);
            TextView info = (TextView) view.findViewById(R.id.dev_scan_details_dtc_info_textView);
            // The index is one-based: position 0 shows 1.
            index.setText(position + 1 + "");
            name.setText(m_data.get(position).m_szKey);
            info.setText(m_data.get(position).m_szDscr);
        }
        return view;
    }
    
    /**
     * Keeps the list by reference and replaces null with an empty list. After this call the
     * placeholder therefore always shows the no-fault text.
     */
    public void updateData(List<Dtc> data){
        m_data = data;
        if(m_data == null){
            m_data = new ArrayList<Dtc>();
            m_data.clear();
        }
        this.notifyDataSetChanged();
    }
    
    private boolean isNull(){
        return m_data == null;
    }
    
    private boolean isNone(){
        return m_data.size() == 0;
    }
    
    private boolean empty(){
        return isNull() || isNone();
    }
}
