/*
 * Lists a device's geofences, held in numbered slots, in a swipeable list and lets the user add,
 * edit and delete them. A query command fills rawDatas with one line per slot, with NONE marking a
 * free slot. Each occupied slot is parsed into a FenceUtil in usefulDatas, carrying its 1-based
 * slot number, a reverse-geocoded address and a name stored through FenceName. Queries and deletes
 * share the base class's response handler: doFenceE2linkCmd records which one is pending in
 * m_ihttpStatus, and netFinish routes the reply on it. Adding and editing happen in AppFenceNew,
 * and onActivityResult merges its results back into the list.
 */
package com.ixdevel.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.ResponseSplit;
import com.evraRex.SvrRequestParams;
import com.jalroLix.LatLngToPosition;
import com.util.FenceName;
import com.util.FenceUtil;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class SafetyZone extends BaseCmdCacheActivity {

    public static final String FENCE_ID_KEY = "fence_id_key";

    public static final String FENCE_UTIL = "fence_util";

    /**
     * Dialog id of the delete confirmation, checked in onDialogClick.
     */
    private final int delete_fence = 802;
    private SwipeMenuListView swipeList;
    private SwipeMenuCreator creator;
    private SafetyAdapter adapter;
    /**
     * Parsed occupied slots in slot order; optIndex and the adapter use the position in this list,
     * not the slot number.
     */
    private List<FenceUtil> usefulDatas;
    private SvrRequestParams httpRequest;
    /**
     * One entry per slot from the last query, where an entry containing none_mark is free; it
     * stays null until a query succeeds unless the protocol is 1.
     */
    private String[] rawDatas;
    /**
     * Index into usefulDatas of the fence being deleted or edited; it is set on click and read
     * again when the reply or result arrives.
     */
    private int optIndex = 0;
    /**
     * Stays 1 only when there are no extras; a missing key in the extras reads as 0.
     */
    private int mapType = 1;
    /**
     * Created only once fences are loaded, added or edited, so readers must allow null.
     */
    private FenceName names;
    private final String none_mark = "NONE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safety_zone_layout);
        parserBundle();
        initWidget();
        initVal();
    }

    private void initWidget() {
        TextView title = (TextView) findViewById(R.id.app_items_textView_title);
        title.setText(R.string.safety_zone_title);
        ImageView refresh = (ImageView) findViewById(R.id.app_items_imageButton_right);
        // Protocol 1 devices get no refresh button and never query; initVal starts them with eight
        // free slots.
        if ("1".equals(m_szDevProtocol)) {
            refresh.setVisibility(View.INVISIBLE);
        } else {
            refresh.setImageResource(R.drawable.img_title_bt_right_refresh_selector);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noCache();
                }
            });
        }
        swipeList = (SwipeMenuListView) this.findViewById(R.id.safety_list);
    }

    private void initVal() {
        httpRequest = new SvrRequestParams(getApplication());
        usefulDatas = new ArrayList<FenceUtil>();
        this.m_httpRspHdlr = new BaseCmdCacheActivity.ResponseHandler();
        adapter = new SafetyAdapter();
        // This empty header shifts item positions by one, which the item click listener corrects.
        swipeList.addHeaderView(new View(this));
        swipeList.setAdapter(adapter);
        swipeList.setDivider(getResources().getDrawable(R.drawable.ivory_white));
        swipeList.setDividerHeight(dp2px(16));

        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                0x3F, 0x25)));
                deleteItem.setWidth(dp2px(100));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        swipeList.setMenuCreator(creator);
        swipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Remembers the row so the confirmed delete and its reply act on the same fence.
                optIndex = position;
                showConfirmDlg(delete_fence,
                                getString(R.string.fence_delete_confirm),
                                dialogClick);
            }
        });

        swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View headerView,
                            int position, long id) {
                // 列表有一个头部视图，位置需减一
                optIndex = position - 1;
                launchTabOpt(1351,
                                AppFenceNew.class, true);
            }
        });

        if ("1".equals(m_szDevProtocol)) {
            rawDatas = new String[] { none_mark, none_mark, none_mark,
                            none_mark, none_mark, none_mark, none_mark,
                            none_mark };
        }
    }

    @Override
    protected void onDialogClick(int id, int select) {
        super.onDialogClick(id, select);
        if (id == delete_fence && select == DialogInterface.BUTTON_POSITIVE) {
            // Sends FENCE,<slot>#, e.g. FENCE,3# for slot 3, tagged 1 so netFinish routes the
            // reply to onDeleteFinish; slot 0 sends nothing.
            int idx = usefulDatas.get(optIndex).getIndex();
            if (idx != 0) {
                doFenceE2linkCmd(1, "FENCE,"
                                + idx + "#",
                                getString(R.string.fence_in_del));
            }
        }
    }

    private void parserBundle() {
        Bundle m_bundle = this.getIntent().getExtras();
        if (m_bundle != null) {
            m_szDevDid = m_bundle.getString("devDid");
            m_szDevProtocol = m_bundle.getString("devProtocol");
            mapType = m_bundle.getInt("mapType");
        }
    }

    @Override
    protected void sureExit() {
        toExit(RESULT_OK, true);
    }

    @Override
    protected void noCache() {
        // Queries all slots, tagged 0 so the reply goes to onQueryFinish.
        doFenceE2linkCmd(0, "FENCE,0?",
                        getString(R.string.fence_in_query) + "...");
    }

    @Override
    protected void hasCache() {

    }

    @Override
    protected void netRetry() {
    }

    @Override
    protected void netStart() {
    }

    @Override
    protected void netFinish() {
        // m_ihttpStatus was set by the doFenceE2linkCmd call that started this request.
        if (m_ihttpStatus == 0) {
            onQueryFinish();
        } else if (m_ihttpStatus == 1) {
            onDeleteFinish();
        }
    }

    private void doFenceE2linkCmd(int iHttpTag, String szCmdContext,
                    String szTip) {
        // Set before sending so netFinish can tell a query reply from a delete reply.
        m_ihttpStatus = iHttpTag;
        // Pending requests are cancelled first so only the latest command's reply is handled.
        httpRequest.cancelRequests();
        httpRequest.setTimeOut(45);
        // Fence commands always use command id 9, whatever the protocol.
        httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
                        m_szDevProtocol, szCmdContext, "9", m_httpRspHdlr);
        Log.i(TAG, "doFenceE2linkCmd() -> " + szCmdContext);
        loadingDialogShow(szTip, false);
    }

    private void onQueryFinish() {
        ResponseSplit rs = new ResponseSplit(m_szResponse);
        try {
            // The third part of the reply holds one line per slot; with fewer parts get(2) throws,
            // the catch below swallows it, and rawDatas and usefulDatas keep their old contents.
            rawDatas = rs.split().get(2).split("\n");
            Log.i(TAG, "rawDatas length = " + rawDatas.length);
            usefulDatas = new ArrayList<FenceUtil>();
            for (int i = 0; i < rawDatas.length; i++) {
                if (!rawDatas[i].contains(none_mark)) {
                    // 如果有，进行解析和处理
                    FenceUtil util = new FenceUtil(mapType, "wgs_84");
                    util.parser(rawDatas[i]);
                    util.setIndex(i + 1);
                    // The address lookup runs separately and refreshes the list when it returns.
                    addRessReverseGeocode(util);
                    usefulDatas.add(util);
                }
            }
            if (usefulDatas.size() > 0) {
                // 如果围栏有数据，就进行围栏名设置
                names = new FenceName(this, m_szDevDid);
                for (FenceUtil useful : usefulDatas) {
                    String name = names.getName("" + useful.getIndex());
                    if (!"".equals(name)) {
                        // 围栏名数据不为空，进行设置
                        useful.setName(name);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            // 发生数组越界的异常。
        }
    }

    private void onDeleteFinish() {
        // Success is any reply containing OK; otherwise nothing changes and no message is shown.
        if (m_szResponse.contains("OK")) {
            showTipDlg(getString(R.string.fence_del_ok));
            // Frees the slot so adding can reuse it, then drops its name and row; optIndex must
            // still point at the fence confirmed in the dialog.
            rawDatas[usefulDatas.get(optIndex).getIndex() - 1] = none_mark;

            names.deleteName("" + usefulDatas.get(optIndex).getIndex());
            usefulDatas.remove(optIndex);
            adapter.notifyDataSetChanged();
        }
    }

    private void addRessReverseGeocode(FenceUtil util) {
        LatLngToPosition toPosition = new LatLngToPosition(getApplication(),
                        util, mapType);
        toPosition.setPosition(new LatLngToPosition.GetPositionListener() {
            @Override
            public void position(String mAddInfo) {
                adapter.notifyDataSetChanged();
            }
        });
        toPosition.startPosition();
    }

    public void toSetFence(View view) {
        // Nothing happens once eight fences exist.
        if (usefulDatas.size() < 8) {
            if (usefulDatas.size() == 0 && rawDatas == null) {
                // 如果服务器返回为null则不能进入编辑围栏
                showTipDlg(getString(R.string.query_fence_fail));
            } else {
                launchTabOpt(1350, AppFenceNew.class,
                                true);
            }
        }
    }

    private void launchTabOpt(int requestCode, Class<?> cls,
                    boolean bRequestOnLine) {
        Intent intent = new Intent(this, cls);
        Bundle bundle = this.getIntent().getExtras();

        // For a new fence, passes the first free slot number: with slots 1 and 2 used and 3 free
        // it passes 3; if no slot is free, no id is added.
        if (requestCode == 1350) {
            // 新增围栏
            for (int i = 0; i < rawDatas.length; i++) {
                if (rawDatas[i].contains(none_mark)) {
                    bundle.putInt(FENCE_ID_KEY, i + 1);
                    break;
                }
            }
        } else {
            // For an edit, passes the selected fence itself.
            bundle.putParcelable(FENCE_UTIL, usefulDatas.get(optIndex));
        }
        // Any map type other than 1 is sent as 2.
        if (1 == m_app.m_cfg.m_mapType) {
            bundle.putInt("mapType", 1);

        } else {
            bundle.putInt("mapType", 2);
        }
        intent.putExtras(bundle);
        toIntent(intent, bRequestOnLine, requestCode, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {// 返回结果正常
            switch (requestCode) {
                case 1350:
                    fenceAdd(data);
                    break;

                case 1351:
                    fenceUpd(data);
                    break;
                default:
                    break;
            }
        }
        // The list is refreshed even when the result was not RESULT_OK.
        adapter.notifyDataSetChanged();
    }

    private void fenceAdd(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle.containsKey(FENCE_UTIL)) {
            FenceUtil util = (FenceUtil) bundle.getParcelable(FENCE_UTIL);
            // A fence without a slot number is ignored; otherwise its text fills the slot so it is
            // no longer free, and its name is stored.
            if (util.getIndex() != 0) {
                rawDatas[util.getIndex() - 1] = util.toString();
                usefulDatas.add(util);
                if (names == null) {
                    names = new FenceName(this, m_szDevDid);
                }
                names.setName("" + util.getIndex(), util.getName());
            }
        }
    }

    private void fenceUpd(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle.containsKey(FENCE_UTIL)) {
            FenceUtil util = (FenceUtil) bundle.getParcelable(FENCE_UTIL);
            // Matched by slot number; a result whose slot isn't listed changes nothing.
            for (int i = 0; i < usefulDatas.size(); i++) {
                if (usefulDatas.get(i).getIndex() == util.getIndex()) {
                    usefulDatas.set(i, util);
                    Log.i(TAG, "return = " + util.getName());
                    if (names == null) {
                        names = new FenceName(this, m_szDevDid);
                    }
                    names.setName("" + util.getIndex(), util.getName());
                    break;
                }
            }
        }
    }

    private class SafetyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usefulDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read by position from usefulDatas and the click handlers use optIndex, so
            // these two return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SafetyZone.this).inflate(
                                R.layout.safety_zone_list_item, null);
                holder = new ViewHolder(convertView);
            } else {
                // A recycled row carries its ViewHolder in its tag.
                holder = (ViewHolder) convertView.getTag();
            }
            FenceUtil util = usefulDatas.get(position);
            holder.safetyRadius.setText(getString(R.string.str_app_main_fence_radius)
                            + util.roundRadius()
                            + "m");
            // An empty address shows the lookup-failed text.
            if ("".equals(util.getPosition())) {
                holder.safetyAdress.setText(R.string.str_mksearch_get_poi_error);
            } else {
                holder.safetyAdress.setText(util.getPosition());
            }
            int res = R.drawable.safety_zone_icon1;
            // Icons alternate: even rows use icon1 and odd rows icon2.
            if (position % 2 == 1) {
                res = R.drawable.safety_zone_icon2;
            }
            holder.safetyIcon.setImageResource(res);
            // When names is null the name view is left untouched; otherwise an empty name falls
            // back to the generic fence label.
            if (names != null) {
                String name = names.getName("" + util.getIndex());
                if (!"".equals(name)) {
                    holder.safetyName.setText(name);
                } else {
                    holder.safetyName.setText(R.string.opt_push_type_fence);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView safetyIcon;
            TextView safetyName;
            TextView safetyAdress;
            TextView safetyRadius;

            public ViewHolder(View view) {
                safetyIcon = (ImageView) view.findViewById(R.id.safety_icon);
                safetyName = (TextView) view.findViewById(R.id.safety_name);
                safetyRadius = (TextView) view.findViewById(R.id.safety_radius);
                safetyAdress = (TextView) view.findViewById(R.id.safety_address);
                // Stores itself as the row's tag so getView can reuse it.
                view.setTag(this);
            }
        }
    }
}
