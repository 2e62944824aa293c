/*
 * Shows the user's device groups as an expandable list inside the parent AppMain's side menu, with
 * a pull-to-refresh wrapper, a tutorial overlay, a search entry and a bottom bar. The list data
 * comes from the parent's user list through ExDevListAdapter. A pull or a tap on the refresh icon
 * runs GetDataTask, which queries over HTTP off the UI thread, then parses the reply and hands the
 * same list to both the adapter and the parent. onCreateView must bind the widgets before
 * onActivityCreated resolves the parent and builds the adapter, because every listener and later
 * public call relies on m_actParent and the bound views.
 */
package com.ixdevel.tracker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.ExDevListAdapter;
import com.welveTo.ExpandableListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.http.QyjHttp;
import com.util.trackerUsrGroup;

import java.util.List;

public class AppDevListFragment extends ExpandableListFragment
{
    /** 日志标识. */
    static final String TAG = AppDevListFragment.class.getSimpleName();

    /**
     * One shared handler for all seven views bound in initWidget, so every tap is routed through
     * the single switch in procOnClickListener.
     */
    private View.OnClickListener m_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            procOnClickListener(v);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ExpandableListView> m_refreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>()
    {
        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView)
        {
            // A fresh task is created on each pull because an AsyncTask instance can be executed
            // only once.
            new GetDataTask().execute();
        }
    };

    /** listener for clicking group view. */
    private ExpandableListView.OnGroupClickListener m_exListGroupListener = new ExpandableListView.OnGroupClickListener()
    {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
        {
            // The expand and collapse toggle is done by hand here; returning true consumes the
            // click so the list's default handling does not toggle the group a second time.
            if (parent.isGroupExpanded(groupPosition))
            {
                parent.collapseGroup(groupPosition);
            } else
            {
                parent.expandGroup(groupPosition);
            }

            return true;
        }
    };

    /** listener for clicking child view. */
    private ExpandableListView.OnChildClickListener m_exListChildListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id)
        {
            // Only a valid child closes the start-side menu and navigates; an invalid one leaves
            // the menu open and shows an error dialog instead.
            if (false == ((ExDevListAdapter) mAdapter).isChildInvalid(groupPosition, childPosition))
            {
                m_actParent.closeMenu(Gravity.START);

                // The parent's current scene picks the destination: playback goes to the playback
                // query, and any other scene opens the monitor for the clicked group and child.
                if (AppMain.Scene.playback == m_actParent.getMainScene())
                {
                    m_actParent.toPlayBackQuery();
                } else
                {
                    m_actParent.toMonitor(groupPosition, childPosition, false);
                }
            } else
            {
                m_actParent.showErrDlg(m_actParent
                                               .getString(R.string.str_msg_dlg_dev_list_child_invalid));
            }

            return true;
        }
    };

    /** listener for item long click. */
    private AdapterView.OnItemLongClickListener m_OnItemLongClick = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only logs the event. Returning false leaves the long click unconsumed.
            Log.i(TAG, "onItemLongClick(" + view.getId() + ", " + position + ", " + id + ")");
            return false;
        }
    };

    public static AppDevListFragment newInstance(Bundle bundle)
    {
        Log.i(TAG, "newInstance(" + bundle + ")->Entry");
        // The bundle is stored as the fragment arguments rather than passed to a constructor, so
        // the framework can restore it when it recreates the fragment.
        AppDevListFragment f = new AppDevListFragment();
        f.setArguments(bundle);

        Log.i(TAG, "newInstance(" + bundle + ")->Exit");
        return f;
    }

    /**
     * Callback that procOnClickListener fires right after the search fragment has been committed.
     */
    interface OnSearchListener
    {
        public void listener();
    }

    private OnSearchListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreateView()->Entry");
        View layoutView = null;

        // With no container the method returns null and skips initWidget, so every widget field
        // stays null and later calls that touch those widgets would fail.
        if (container == null)
        {
            // Skip instantiation when the container is null.
            Log.i(TAG, "(container == null)->Exit");
            return layoutView;
        }

        {
            // Inflate the pull to refresh layout to get the top view.
            layoutView = inflater.inflate(R.layout.app_fragment_dev_list, container, false);
            // The 3rd parameter is false, the framework adds the inflated view to the
            // container itself.

            this.initWidget(layoutView);
            Log.i(TAG, "onCreateView()->Exit");
        }

        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Entry");
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppMain; any other activity type makes this cast throw.
        m_actParent = (AppMain) this.getActivity();

        if (null == m_actParent)
        {
            throw new IllegalStateException(TAG + " Can't get parent Activity!");
        }

        Log.i(TAG, "parentActivity = " + this.getActivity().getClass().getName());
        // This must run after m_actParent is set, because the adapter is built from it and filled
        // with its user list.
        this.initExpandableList();

        // The flag defaults to true and is cleared before the tutorial is shown, so the overlay
        // appears only on the first launch that reaches this point.
        if (m_actParent.m_app.getBoolVal4Key("SPKEY_FIRST_LAUNCH_DEV_LIST", true))
        {
            m_actParent.m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_DEV_LIST", false);
            this.showTutorial(true);
        }

        // Runs after the adapter has data, because it reads the group and child counts to choose
        // what to expand.
        this.expandableListExpand();
        Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Exit");
    }

    public void newVersion()
    {
        // Swaps the settings icon for its new-version variant; it needs initWidget to have run
        // first.
        m_iv_below_setting.setImageResource(R.drawable.btn_setting_new_ind);
    }

    private void initWidget(View v)
    {
        m_exPullRefreshList = (PullToRefreshExpandableListView) v
                .findViewById(R.id.app_dev_list_pull_to_refresh_expandable_list_view);
        m_tutorial = (ImageView) v.findViewById(R.id.app_dev_list_fragment_tutorial_image_view);
        m_rl_my = (RelativeLayout) v.findViewById(R.id.app_dev_list_linear_layout_my_ll_rl);
        m_ll_below_setting = (LinearLayout) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
        m_iv_below_setting = (ImageView) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting_icon);
        m_ll_below_edit = (LinearLayout) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit);
        m_ll_below_exit = (LinearLayout) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit);
        m_search = (ImageView) v.findViewById(R.id.app_dev_list_linear_layout_my_ll_rl_sub_arrow_iv);
        m_refresh = (ImageView) v.findViewById(R.id.app_dev_list_refresh);

        m_rl_my.setOnClickListener(m_OnClickListener);
        m_tutorial.setOnClickListener(m_OnClickListener);
        m_search.setOnClickListener(m_OnClickListener);
        m_refresh.setOnClickListener(m_OnClickListener);
        m_ll_below_setting.setOnClickListener(m_OnClickListener);
        m_ll_below_edit.setOnClickListener(m_OnClickListener);
        m_ll_below_exit.setOnClickListener(m_OnClickListener);
        // Pulling the list starts GetDataTask through m_refreshListener.
        m_exPullRefreshList.setOnRefreshListener(m_refreshListener);
    }

    private void initExpandableList()
    {
        /** Initialise data adapter. */
        this.setListAdapter(new ExDevListAdapter(m_actParent));

        // Throws rather than going on without a list, since every listener and the expand logic
        // below depend on mList.
        mList = getExpandableListView();

        if (null == mList)
        {
            throw new IllegalStateException(TAG + " Can't get ower ExpandableListView!");
        }

        /** Prevent indicator display. */
        mList.setGroupIndicator(null);
        mList.setBackgroundColor(this.getResources().getColor(R.color.es_theme_item));
        // mAdapter is cast to ExDevListAdapter right after this, so it must hold the adapter
        // installed just above.
        mList.setAdapter(mAdapter);
        ((ExDevListAdapter) mAdapter).setGroupData(m_actParent.getUsrListData());

        /** Register some listeners for any view. */
        mList.setOnGroupClickListener(m_exListGroupListener);
        mList.setOnChildClickListener(m_exListChildListener);
        mList.setOnItemLongClickListener(m_OnItemLongClick);
    }

    private void expandableListExpand()
    {
        // This guard also prevents a modulo by zero in the group wrap below.
        if (0 != mAdapter.getGroupCount())
        {
            int nGId = m_actParent.getCurMonitorGroupId();
            int nCId = m_actParent.getCurMonitorChildId();

            // In the playback scene the stored playback position replaces the monitor position.
            if (AppMain.Scene.playback == m_actParent.getMainScene())
            {
                nGId = m_actParent.getCurPlayBackGroupId();
                nCId = m_actParent.getCurPlayBackChildId();
            }

            /* Make some group has been expandened. */
            nGId = nGId % mAdapter.getGroupCount();
            mList.expandGroup(nGId);

            /* Highlight some device which has been focused. */
            if (0 != mAdapter.getChildrenCount(nGId))
            {
                // The same wrap is applied to the child index, for example child 4 in a group of 3
                // gives 1, and it is skipped for an empty group to avoid dividing by zero.
                nCId = nCId % mAdapter.getChildrenCount(nGId);
                mList.setSelectedChild(nGId, nCId, true);
            }
        }
    }

    private void showTutorial(boolean bShow)
    {
        if (bShow)
        {
            // The screen stays on only while the tutorial is visible.
            m_tutorial.setKeepScreenOn(true);
            m_tutorial.setVisibility(View.VISIBLE);
        } else
        {
            m_tutorial.setKeepScreenOn(false);
            m_tutorial.setVisibility(View.GONE);
        }
    }

    private void procOnClickListener(View v)
    {
        switch (v.getId())
        {
            case R.id.app_dev_list_linear_layout_my_ll_rl_sub_arrow_iv:
            {
                // The search panel slides in from the bottom while the current content stays in
                // place.
                FragmentTransaction fT = m_actParent.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.stay_limo);
                // The search fragment is created once and reused, so its state survives repeated
                // opens.
                if (searchDevice == null)
                    searchDevice = AppDeviceSearchFragment.newInstance(null);

                // It is added to the menu container the first time and only shown after that; the
                // device fragment is hidden in both cases.
                if (!searchDevice.isAdded())
                    fT.hide(m_actParent.getDeviceFragment()).add(R.id.id_lv_left_menu, searchDevice);
                else
                    fT.hide(m_actParent.getDeviceFragment()).show(searchDevice);
                fT.commit();

                if (listener != null)
                    listener.listener();
            }
            break;

            case R.id.app_dev_list_refresh:
                this.devRefresh();
                break;

            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit:
                this.procOnClickBtnBarEdit();
                break;

            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting:
                m_actParent.launchItem(1304, 19, AppSettingItems.class);
                break;

            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit:
                m_actParent.exitApp();
                break;

            case R.id.app_dev_list_fragment_tutorial_image_view:
                // Dismissing the tutorial plays the list's pull demo on the list.
                this.showTutorial(false);
                m_exPullRefreshList.demo();
                break;

            default:
                break;
        }
    }

    private void devRefresh()
    {
        // This skips the call while a refresh is already running, so repeated taps do not stack up
        // requests.
        if (false == m_exPullRefreshList.isRefreshing())
        {
            m_exPullRefreshList.startRefresh();
        }
    }

    public void setOnSearchListener(OnSearchListener listener)
    {
        this.listener = listener;
    }

    private void procOnClickBtnBarEdit()
    {
        m_actParent.launchItem(1320,
                               6,
                               AppDevManage.class);
    }

    /**
     * It does nothing until initExpandableList has created the adapter, then reloads the adapter
     * from the parent's current user list.
     */
    public void dataChanged()
    {
        if (null != mAdapter)
        {
            Log.i(TAG, "dataChanged..");
            ((ExDevListAdapter) mAdapter).setGroupData(m_actParent.getUsrListData());
            ((ExDevListAdapter) mAdapter).notifyDataSetChanged();
        }
    }

    /**
     * This returns null until the search icon has been tapped at least once.
     */
    public Fragment getSearchFragment()
    {
        return searchDevice;
    }

    /**
     * Runs the HTTP device query off the UI thread and applies the result on the UI thread in
     * onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... params)
        {
            QyjHttp eeHttp = new QyjHttp();
            boolean isOk = false;

            try
            {
                // A one-second pause runs before the query, and an interrupt only shortens that
                // pause.
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
            }

            // The query is made for the logged-in user name from the parent's app config.
            isOk = eeHttp.QyjQueryGps(m_actParent.getAppcfg().login_szUsr);

            String rs;

            if (isOk)
                rs = eeHttp.GetQueryString();
            else
                rs = "OPT_HTTP_ON_FAILURE";

            return rs;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result.equals("OPT_HTTP_ON_FAILURE"))
            {
                Toast.makeText(m_actParent, R.string.str_app_main_device_list_refresh_fail, Toast.LENGTH_SHORT).show();
            } else
            {
                // The parsed list goes to both the adapter and the parent, so a later dataChanged
                // call reloads the same data.
                List<trackerUsrGroup> aryData = trackerUsrGroup.parser(result, null);
                ((ExDevListAdapter) mAdapter).setGroupData(aryData);
                m_actParent.updateUsrListData(aryData);

                Toast.makeText(m_actParent, R.string.str_app_main_device_list_refresh_succeed, Toast.LENGTH_SHORT).show();
            }

            // Call onRefreshComplete when the list has been refreshed.
            m_exPullRefreshList.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /* SYS components. */
    private AppMain m_actParent = null;
    private PullToRefreshExpandableListView m_exPullRefreshList = null;
    private ImageView m_tutorial = null;
    private RelativeLayout m_rl_my = null;
    private ImageView m_search = null;
    private ImageView m_refresh = null;

    private LinearLayout m_ll_below_setting = null;
    private ImageView m_iv_below_setting = null;
    private LinearLayout m_ll_below_edit = null;
    private LinearLayout m_ll_below_exit = null;

    private Fragment searchDevice=null;

}
