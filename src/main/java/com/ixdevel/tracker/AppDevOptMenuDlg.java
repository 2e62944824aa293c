/*
 * Shows an option menu for one device (modify, move to another group, or cancel) and returns the
 * choice as result code 0, 1 or 2 through toExit. The launch extras must hold groupNameAry;
 * positionGroup marks the current group and reads as 0 if absent. Tapping the move row expands or
 * collapses a list of the group names with the current group ticked, and picking a row exits with
 * code 1 and the picked position as positionGroup.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;

import java.text.DecimalFormat;

public class AppDevOptMenuDlg extends AppBaseFragmentActivity {

    // 0-edit 1-move 2-cancel
    public static final int OPT_ACTION_MENU_MODIFY = 0;
    public static final int OPT_ACTION_MENU_MOVE = 1;
    public static final int OPT_ACTION_MENU_NONE = 2;

    private RelativeLayout m_rlModify;
    private RelativeLayout m_rlMove;
    private ImageView m_ivMove;
    private ListView m_lvMove;
    private Button m_btn;

    private GroupNameAdapter m_adapter;

    private int m_iGroup;
    private String[] m_aryGroupName;

    private final static String TAG = "AppDevOptMenuDlg";

    private View.OnClickListener m_onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    private AdapterView.OnItemClickListener m_lstItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            procOnLstItemClick(parent, view, position, id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dev_opt_menu_dlg);

        parserBundle();
        initWidget();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        do {
            if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
                // Back is treated like the cancel button: code 2 and no data.
                toExit(OPT_ACTION_MENU_NONE, null, false);
                return true;
            }
        } while (false);

        return super.onKeyUp(keyCode, event);
    }

    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();

        // Without extras or a group name array the menu has nothing to list, so launch fails at
        // once.
        if (null == bundle) {
            throw new IllegalStateException("(null == bundle)" + TAG);
        }

        m_aryGroupName = bundle.getStringArray("groupNameAry");
        if (null == m_aryGroupName) {
            throw new IllegalStateException("(null == m_aryGroupName)" + TAG);
        }

        // Index of the device's current group, used only to tick that row; Bundle.getInt yields 0
        // when the key is missing.
        m_iGroup = bundle.getInt("positionGroup");
    }

    private void initWidget() {
        m_rlModify = (RelativeLayout) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl);
        m_rlMove = (RelativeLayout) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl);
        m_ivMove = (ImageView) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl_img);
        m_lvMove = (ListView) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_listView);
        m_btn = (Button) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_btn);

        m_rlModify.setOnClickListener(m_onClick);
        m_rlMove.setOnClickListener(m_onClick);
        m_btn.setOnClickListener(m_onClick);

        initList();
    }

    private void initList() {
        m_adapter = new GroupNameAdapter(this, m_aryGroupName, m_iGroup);

        m_lvMove.setAdapter(m_adapter);
        m_lvMove.setOnItemClickListener(m_lstItemClick);

        // The move list starts collapsed; procOnClickMove opens it.
        m_lvMove.setVisibility(View.GONE);
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_dev_opt_menu_dlg_rl_ll_btn:
                toExit(OPT_ACTION_MENU_NONE, null, false);
                break;
            case R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl:
                toExit(OPT_ACTION_MENU_MODIFY, null, false);
                break;
            case R.id.app_dev_opt_menu_dlg_rl_ll_move_rl:
                procOnClickMove();
                break;
        }
    }

    private void procOnClickMove() {
        // isShown is true only while the list and its ancestors are visible, so the list toggles,
        // with the arrow pointing down when open and right when closed.
        if (m_lvMove.isShown()) {
            m_ivMove.setImageResource(R.drawable.arrow_indicator_right);
            m_lvMove.setVisibility(View.GONE);
        } else {
            m_ivMove.setImageResource(R.drawable.arrow_indicator_down);
            m_lvMove.setVisibility(View.VISIBLE);
        }
    }

    private void procOnLstItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AppDevManage.class);
        Bundle bundle = new Bundle();
        // The row index is also the index into groupNameAry, so the caller can map it straight
        // back to a group name.
        bundle.putInt("positionGroup", position);
        intent.putExtras(bundle);

        toExit(OPT_ACTION_MENU_MOVE, intent, false);
    }

    /**
     * Lists the group names by array index, each with a two-digit number and a tick on the current
     * group.
     */
    final class GroupNameAdapter extends BaseAdapter {

        private Context m_cxt;
        private String[] m_lstGroupName;
        private int m_iCurGroup;

        private GroupNameAdapter(Context cxt, String[] lstGroupName, int iCurGroup) {
            this.m_cxt = cxt;
            this.m_lstGroupName = lstGroupName;
            this.m_iCurGroup = iCurGroup;
        }

        @Override
        public int getCount() {
            return m_lstGroupName.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewItem = convertView;

            do {
                // A recycled row is reused as is; a new one is inflated only when none is offered.
                // Every field is set below in both cases, so stale values from a reused row are
                // overwritten.
                if (null != viewItem) {
                    break;
                }

                viewItem = LayoutInflater.from(m_cxt).inflate(R.layout.group_name_list_item, null);

            } while (false);

            TextView tvIndex = (TextView) viewItem.findViewById(R.id.group_list_item_view_textView_index);
            // Numbering starts at 1 and is padded to two digits: position 0 shows 01, position 11
            // shows 12.
            tvIndex.setText(new DecimalFormat("00").format(position + 1));

            TextView tvName = (TextView) viewItem.findViewById(R.id.group_list_item_view_textView_name);
            tvName.setText(m_lstGroupName[position]);

            final ImageView ivCheck = (ImageView) viewItem.findViewById(R.id.group_list_item_view_img_check_icon);
            // Set to GONE explicitly because a recycled row may still show the tick from another
            // position.
            ivCheck.setVisibility((position == m_iCurGroup) ? View.VISIBLE : View.GONE);

            return viewItem;
        }
    }
}
