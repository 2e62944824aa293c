/*
 * Lists the split playback route in a side drawer. onCreateView fetches the ranges from the parent
 * AppMain, registers devListener under TAG so the parent can refresh the list, and fills headers
 * with the total mileage and the queried time span. The list alternates stop rows and section
 * rows, giving 2n+1 rows for n sections. Tapping a section marks it as current, asks AppMain to
 * play that block and closes the END drawer. A toDevList call with this fragment's TAG and isquery
 * true reloads the ranges and clears the selection; otherwise it only redraws the list and scrolls
 * to the current section.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.TrackerRange;
import com.util.timeConversion;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class AppFragmentPlaybackSplitList extends AppBaseFragment {
    // log tag
    static final String TAG = AppFragmentPlaybackSplitList.class.getSimpleName();
    private AppMain.OnDevListListener devListener = new AppMain.OnDevListListener() {    
        @Override
        public void toDevList(String tag,boolean isquery) {          
            Log.i(TAG, "entry --> toDevList(AppFragmentPlaybackSplitList) and value = " + isquery);  
            // Skips calls meant for other tags, and calls made before the list was built;
            // m_adapter stays null when there was no data at creation.
            if(TAG.equals(tag) && m_adapter != null){  
                if (isquery) {           
                    // Clears the selection because the old index would point into the replaced
                    // range list.
                    m_adapter.curSection = -1;
                    m_rangeData.clear();
                    
                    m_rangeData = m_parentActivity.getPbSplitRange();
                    
                    initWidgetVal();
                }           
                m_adapter.notifyDataSetChanged();
                
                if (m_adapter.curSection != -1) {
                    // Row curSection*2 is the stop row just above the section. For section 2 the
                    // list scrolls to row 4 and the title shows the 1-based number 3.
                    m_list.smoothScrollToPosition(m_adapter.curSection * 2);
                    divi_title.setText(getString(R.string.playback_divi)
                            + " " + getString(R.string.playback_no)
                            + " " + (m_adapter.curSection + 1) + " "
                            + getString(R.string.playback_section));
                }
            }
            
            if (m_adapter == null && m_rangeData == null) {
                Log.i(TAG, "exit --> toDevList(AppFragmentPlaybackSplitList)");
            }
        }
    };
    
    private AdapterView.OnItemClickListener m_onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // odd positions are section data items
            if (position % 2 == 1) {
                // Maps a row to its range index: row 5 is section 2. Even stop rows are ignored.
                procOnClickItem(position / 2, id);
            }       
        }
    };

    private timeConversion m_tCov = null;
    private AppMain m_parentActivity = null;
    private ListView m_list = null;
    private TextView all_mileage = null;
    private TextView start_tv = null;
    private TextView end_tv = null;
    private TextView divi_title = null;
    
    // m_inflater, used to render split range item layout
    private LayoutInflater m_inflater = null;
    // m_rangeData, data for rendering data list section
    private List<TrackerRange> m_rangeData = null;
    private SplitAdapter m_adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layoutView = null;

        // Without a container no view is built and null is returned.
        if (container != null) {
            m_parentActivity = (AppMain) this.getActivity();
            m_tCov = new timeConversion();
            
            if (m_parentActivity != null) {
                                
                m_parentActivity.setDevListener(devListener,TAG);
                
                m_rangeData = m_parentActivity.getPbSplitRange();
                
                // With no ranges nothing is inflated; null is returned and the drawer is closed,
                // so the widgets and m_adapter stay null.
                if(m_rangeData != null && m_rangeData.size()!=0){
                    Log.i(TAG, m_rangeData.size() + "");
                    m_inflater = (LayoutInflater) m_parentActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    layoutView = m_inflater.inflate(
                            R.layout.app_fragment_playback_split, container, false);

                    initWigdet(layoutView);   
                }else{
                    m_parentActivity.closeMenu(Gravity.END);
                }
                
            } else {
                throw new IllegalStateException(
                        "Parent's Activity no null in [AppFragmentPlaybackSplitList]");
            }
        }

        return layoutView;
    }

    private void initWigdet(View v) {
        all_mileage = (TextView) v.findViewById(R.id.all_mileage);
        start_tv = (TextView) v.findViewById(R.id.start_val_tv);
        end_tv = (TextView) v.findViewById(R.id.end_val_tv);

        divi_title = (TextView) v.findViewById(R.id.playback_divi_title);

        m_list = (ListView) v
                .findViewById(R.id.app_fragment_playback_linear_layout_middle_list_view);
        m_adapter = new SplitAdapter();
        m_list.setAdapter(m_adapter);
        m_list.setOnItemClickListener(m_onItemClick);

        initWidgetVal();
    }
    
    private void initWidgetVal() {
        all_mileage.setText(getTotalMileage());
        // The query's From and To times come from the parent as server time strings and are shown
        // in local form.
        start_tv.setText(m_tCov.parseSvrTime2Locale(m_parentActivity.getM_szDurationFrom()));
        end_tv.setText(m_tCov.parseSvrTime2Locale(m_parentActivity.getM_szDurationTo()));
        
        divi_title.setText(getString(R.string.playback_divi) + " " + getString(R.string.playback_all) + " " 
                + m_rangeData.size() + " " + getString(R.string.playback_section_all));

    }
    
    private String getTotalMileage() {
        double mileage = 0d;
        String szVal;
        
        for (int i = 0; i < m_rangeData.size(); i++) {
            mileage += (m_rangeData.get(i).mileage());
        }
        
        // Above 1000 the sum is shown in kilometres with two decimals, so 2345.6 becomes "2.35".
        // Otherwise whole metres are shown with the fraction truncated, so 1000.0 gives "1000" and
        // 850.7 gives "850".
        if (mileage > 1000) {
            szVal = new DecimalFormat("0.00").format(mileage / 1000d)
                    + " "
                    + getString(R.string.str_map_distance_kilometre);
        } else {
            szVal = ((int)mileage) + " " + getString(R.string.str_map_distance_meter);
        }
        
        return szVal;
    }

    private void procOnClickItem(int position, long id) {
        Log.i(TAG, "procOnClickItem(" + position + ",  " + id + ") -> Entry");
        
        m_adapter.curSection = position;
        // The range index goes to playBackBlockPlayPoint when m_pbmode is 1 and to
        // playBackBlockPlay for any other mode.
        if(m_parentActivity.m_pbmode == 1){
            m_parentActivity.playBackBlockPlayPoint(position);
        }else{
            m_parentActivity.playBackBlockPlay(position);
        }
        
        m_parentActivity.closeMenu(Gravity.END);

        Log.i(TAG, "procOnClickItem(" + position + ",  " + id + ") -> Exit");
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each with a leading space and each part
     * only when non-zero. For example, 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2
     * minutes, then 5 seconds. Anything under one second gives an empty string.
     */
    private String getStr4LongTime(long time) {
        String szVal = "";
        long _1h = 60 * 60 * 1000;
        long _1m = 60 * 1000;
        long _1s = 1000;
        long longDuration = time;
        
        if (_1h <= longDuration) {
            long timeUtil = longDuration / _1h;
            szVal = " " + timeUtil + " "
                    + getString(R.string.str_global_time_hour);
                    longDuration -= (timeUtil * _1h);
        }
        
        if (_1m <= longDuration) {
            long timeUtil = longDuration / _1m;
            szVal += (" " + timeUtil + " " + getString(R.string.str_global_time_minute));                  
            longDuration -= (timeUtil * _1m);
        }               
    
        
        // The remainder below one second is dropped by integer division.
        long timeUtil = longDuration / _1s;
        
        if(timeUtil>=1){
            szVal += (" " + timeUtil + " " + getString(R.string.str_global_time_second));
        }
        
        return szVal;
    }

    private class SplitAdapter extends BaseAdapter {
        /**
         * Index of the selected range, or -1 for none. procOnClickItem sets it, toDevList resets
         * it, and getView reads it to highlight a row.
         */
        private int curSection = -1;

        @Override
        public int getCount() {
            // One stop row before each section plus one after the last: 3 sections give 7 rows,
            // with stop rows at 0, 2, 4, 6 and sections at 1, 3, 5.
            return 2 * m_rangeData.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return m_rangeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                // The row type depends only on position, and getViewTypeCount makes the ListView
                // recycle views within a type, so a reused holder always matches its row kind.
                if (getItemViewType(position) == 0) {

                    convertView = m_inflater.inflate(
                            android.R.layout.test_list_item, null);
                    holder.tvStopovers = (TextView) convertView
                            .findViewById(android.R.id.text1);
                    holder.tvStopovers.setPadding(4, 4, 4, 4);
                    holder.tvStopovers.setGravity(Gravity.CENTER);
                    holder.tvStopovers.setTextSize(16);
                    holder.tvStopovers.setTextColor(getResources().getColor(R.color.playback_mileage_font_color));
                    holder.tvStopovers.setBackgroundColor(getResources().getColor(R.color.playback_stay_item_bg));

                } else {
                    convertView = m_inflater
                            .inflate(
                                    R.layout.app_fragment_playback_split_list_item_details,
                                    null);

                    holder.tvTimeStart = (TextView) convertView
                            .findViewById(R.id.app_fragment_playback_split_item_ll_time_sub_rl_start_val);
                    holder.tvTimeEnd = (TextView) convertView
                            .findViewById(R.id.app_fragment_playback_split_item_ll_time_sub_rl_end_val);
                    holder.rlDuration = (RelativeLayout) convertView
                            .findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_duration);
                    holder.tvDuration = (TextView) convertView
                            .findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_duration_val);
                    holder.rlMileage = (RelativeLayout) convertView
                            .findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_mileage);
                    holder.tvMileage = (TextView) convertView
                            .findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_mileage_val);
                    holder.info_layout = (LinearLayout) convertView.findViewById(R.id.info_layout);
                    // Section rows reuse the tvStopovers field for their selection marker.
                    holder.tvStopovers = (TextView) convertView.findViewById(R.id.isSelect);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            if (getItemViewType(position) == 0) {
                /*
                 * vector data index
                 */
                int i = position / 2;
                String dateStart;
                String dateEnd;
                                

                // The last stop row is checked first because only i equal to the range count
                // satisfies 2i+1 == getCount(). With 3 ranges that is row 6, spanning from the end
                // of range 2 to the query's end time.
                if (getCount() == (i * 2 + 1)) {
                    dateStart = m_rangeData.get(i - 1).endTr().getGpsT();
                    dateEnd = m_parentActivity.getM_szDurationTo();
                } else {
                    // The first stop row runs from the query start to the start of range 0. Each
                    // middle row runs from the end of range i-1 to the start of range i, so row 2
                    // covers the gap between ranges 0 and 1.
                    if (i == 0) {
                        dateStart = m_parentActivity.getM_szDurationFrom();

                        dateEnd = m_rangeData.get(i).startTr().getGpsT();
                    } else {
                        dateStart = m_rangeData.get(i - 1).endTr().getGpsT();

                        dateEnd = m_rangeData.get(i).startTr().getGpsT();
                    }
                }

                // The stay length is the difference of the two parsed times in milliseconds.
                long longDuration = timeConversion.parseTimeStr2Date(dateEnd).getTime()
                        - timeConversion.parseTimeStr2Date(dateStart).getTime();

                // A stay shorter than one second shows only the label, since getStr4LongTime then
                // returns an empty string.
                holder.tvStopovers.setText(getString(R.string.playback_stayed) + getStr4LongTime(longDuration));

            } else {

                /*
                 * vector data index
                 */
                int i = position / 2;
                
                
                
                // Only the selected range shows its marker and the selection border; other rows
                // get the default background, which resets recycled views.
                if (i == curSection) {
                    holder.tvStopovers.setVisibility(View.VISIBLE);
                    
                    convertView.setBackgroundResource(R.drawable.playback_select_border);
                } else {
                    holder.tvStopovers.setVisibility(View.GONE);
                    
                    convertView.setBackgroundResource(R.drawable.playback_item_drawble);
                }

                holder.tvTimeStart.setText(m_tCov.parseSvrTime2Locale(
                        m_rangeData.get(i).startTr().getGpsT()));
                holder.tvTimeEnd.setText(m_tCov.parseSvrTime2Locale(
                        m_rangeData.get(i).endTr().getGpsT()));

                /*
                 * playback range duration
                 */
                Date dateStart = timeConversion.parseTimeStr2Date(m_rangeData.get(i)
                        .startTr().getGpsT());
                Date dateEnd = timeConversion.parseTimeStr2Date(m_rangeData.get(i)
                        .endTr().getGpsT());
                long longDuration = dateEnd.getTime() - dateStart.getTime();

                String szVal = getStr4LongTime(longDuration);
                holder.tvDuration.setText(szVal);

                /*
                 * playback range mileage
                 */
                double mileage = m_rangeData.get(i).mileage();
                
                // When the start and end indexes are equal, the duration and mileage blocks are
                // hidden, although the duration text was still set above.
                if (m_rangeData.get(i).startIndex() == m_rangeData.get(i).endIndex()) {

                    holder.rlDuration.setVisibility(View.GONE);
                    holder.rlMileage.setVisibility(View.GONE);

                } else {
                    
                    String szVal1;
                    DecimalFormat df = null;

                    holder.rlDuration.setVisibility(View.VISIBLE);
                    holder.rlMileage.setVisibility(View.VISIBLE);

                    // Uses the same metre and kilometre rule as getTotalMileage.
                    if (mileage > 1000) {
                        df = new DecimalFormat("0.00");
                        szVal1 = df.format(mileage / 1000) + " "
                                + getString(R.string.str_map_distance_kilometre);

                    } else {
                        szVal1 = ((int)mileage) + " " + getString(R.string.str_map_distance_meter);
                    }
                    holder.tvMileage.setText(szVal1);
                    
                }

            }
            return convertView;
        }

        /**
         * Stop rows fill only tvStopovers; section rows fill all fields.
         */
        class ViewHolder {
            LinearLayout info_layout;
            TextView tvTimeStart;
            TextView tvTimeEnd;
            RelativeLayout rlDuration;
            TextView tvDuration;
            TextView tvMileage;
            RelativeLayout rlMileage;
            TextView tvStopovers;
        }

        /*
         * item type 0: section divder, item type 1: section data
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions are stop rows (type 0) and odd positions are section rows (type 1).
            return position % 2 == 0 ? 0 : 1;
        }

    }

}
