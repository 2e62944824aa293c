/*
 * Builds the list screen of diagnostic trouble codes for one tab of the parent examination
 * activity. The fragment is made through newInstance with a bundle whose "tabId" picks which set
 * of codes to show. onCreateView reads that id, asks the hosting activity for the matching list
 * and shows either a divider-free list backed by ExaminationDtcsAdapter or an empty-state panel.
 * The lifecycle overrides other than onCreateView only call through to the base class.
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.ExaminationDtcsAdapter;
import com.util.Dtc;

import java.util.List;

public class AppMoreInfoTabOptExaminationDtcsFragment extends AppBaseFragment
{
    private static final String TAG = AppMoreInfoTabOptExaminationDtcsFragment.class.getSimpleName();
    
    /**
     * Codes for this tab as returned by the parent activity; null and an empty list are handled as
     * separate cases below.
     */
    private List<Dtc> m_data = null;
    private ListView m_lv = null;
    private LinearLayout m_llEmpty = null;
    private AppMoreInfoTabOptExamination m_actParent = null;
    private Bundle m_bundle = null;
    

    /**
     * The bundle becomes the fragment arguments and should carry an int "tabId"; Bundle.getInt
     * gives 0 if the key is absent.
     */
    public static AppMoreInfoTabOptExaminationDtcsFragment newInstance(Bundle bundle)
    {
        AppMoreInfoTabOptExaminationDtcsFragment frag = new AppMoreInfoTabOptExaminationDtcsFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreateView() -> Entry");
        View layoutView = null;
        int iFun = 0;
        // Without a container nothing is inflated and the fragment shows no view.
        if(null == container)
        {
            return null;
        }
        // The cast requires the host to be AppMoreInfoTabOptExamination, since the data comes from
        // its getDtcData; any other host fails here with a ClassCastException.
        m_actParent = (AppMoreInfoTabOptExamination)getActivity();
        if(null == m_actParent)
        {
            throw new IllegalStateException("Parent's Activity null in [" + TAG + "]");
        }
        m_bundle = getArguments();
        if(null == m_bundle)
        {
            throw new IllegalStateException("getArguments() null in [" + TAG + "]");
        }
        iFun = m_bundle.getInt("tabId");
        // inflate view
        layoutView = inflater.inflate(R.layout.app_more_info_tab_opt_sub_examination_fragment, container, false);
        m_lv = (ListView)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_list);
        m_llEmpty = (LinearLayout)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll);
        // get DTC Data
        m_data = m_actParent.getDtcData(iFun);
        // Null data shows the empty panel with whatever icon and text the layout itself defines.
        if(null == m_data)
        {
            m_lv.setVisibility(View.GONE);
            m_llEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            // An empty list also shows the empty panel, but swaps in the "no fault" icon and text.
            if(0 == m_data.size())
            {
                m_lv.setVisibility(View.GONE);
                m_llEmpty.setVisibility(View.VISIBLE);
                ImageView emptyIcon = (ImageView)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll_imageView);
                TextView emptyText = (TextView)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll_textView);
                emptyIcon.setImageResource(R.drawable.dev_examination_dtcs_none);
                emptyText.setText(R.string.str_app_opt_examination_has_none_fault);
            }
            else
            {
                m_llEmpty.setVisibility(View.GONE);
                m_lv.setVisibility(View.VISIBLE);
                //不显示listview中item间的分隔线
                m_lv.setDivider(null);
                m_lv.setBackgroundColor(getResources().getColor(R.color.right_bg));
                m_lv.setAdapter(new ExaminationDtcsAdapter(m_actParent, m_data));
            }
        }
        Log.i(TAG, "onCreateView() -> Exit");
        
        return layoutView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated() -> Entry");
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated() -> Exit");
    }
}
