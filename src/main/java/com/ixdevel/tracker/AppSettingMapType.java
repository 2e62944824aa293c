/*
 * Lets the user pick between two map types and reports back only whether the choice differs from
 * the current one. The current type arrives in the "mapType" extra. refresh marks it with a check
 * image and makes the second row clickable only when m_app.m_isGmsAct is set. procOnClick closes
 * the screen with RESULT_OK for a change or 0 otherwise, and the caller flips its own value on
 * RESULT_OK, so no map type is put in the result.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;

public class AppSettingMapType extends AppBaseActivity {
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    private ImageButton m_ib_left = null;
    private Button m_btn_back = null;
    private RelativeLayout m_rl_baidu = null;
    private ImageView m_iv_baidu = null;
    private RelativeLayout m_rl_google = null;
    private ImageView m_iv_google = null;
    private TextView m_tv_google = null;
    private TextView m_tv_gms_tip = null;

    /**
     * Current type from the caller: 2 marks the second row, and any other value marks the first.
     */
    private int m_eMapType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_setting_items_maptype);

        parserBundle();

        // initWidget must run before refresh. setOnClickListener makes a view clickable, so
        // calling it after refresh would undo setClickable(false) on the second row.
        initWidget();
        
        refresh();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();

        Log.i(TAG, "onReStart");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = false;

        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // Back leaves with result 0, which the caller treats as no change.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(0, true);

            bRet = true;
        } else {
            bRet = super.onKeyUp(keyCode, event);
        }

        return bRet;
    }

    /**
     * Left empty because nothing in this class starts a screen for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void parserBundle() {
        Bundle b = getIntent().getExtras();

        if (null != b) {
            // getInt yields 0 when the key is missing, and refresh shows 0 the same way as 1.
            m_eMapType = b.getInt("mapType");
        }
    }
    
    private void refresh() 
    {
        if (2 == m_eMapType)
        {
            m_iv_baidu.setVisibility(View.GONE);
            m_iv_google.setVisibility(View.VISIBLE);
        } 
        else 
        {
            m_iv_baidu.setVisibility(View.VISIBLE);
            m_iv_google.setVisibility(View.GONE);
        }
        
        // Without this flag the second row stays visible but ignores taps, and a tip is shown
        // beside it.
        if (m_app.m_isGmsAct)
        {
            m_rl_google.setClickable(true);
            m_tv_gms_tip.setVisibility(View.GONE);
            m_tv_google.setText(R.string.str_app_main_switch_map_type_google);
        }
        else
        {
            m_rl_google.setClickable(false);
            m_tv_gms_tip.setVisibility(View.VISIBLE);
            m_tv_google.setText(R.string.str_app_main_switch_map_type_google_invalid);
        }
    }

    private void initWidget() {
        m_ib_left = (ImageButton) this.findViewById(R.id.app_setting_items_maptype_imageButton_left);
        m_btn_back = (Button) this.findViewById(R.id.app_setting_items_maptype_button_exit);
        m_rl_baidu = (RelativeLayout) this.findViewById(R.id.app_setting_items_map_type_baidu_layout);
        m_iv_baidu = (ImageView) this.findViewById(R.id.app_setting_items_map_type_baidu_img);
        m_rl_google = (RelativeLayout) this.findViewById(R.id.app_setting_items_map_type_google_layout);
        m_iv_google = (ImageView) this.findViewById(R.id.app_setting_items_map_type_google_img);
        m_tv_google = (TextView) this.findViewById(R.id.app_setting_items_map_type_google_txt);
        m_tv_gms_tip = (TextView) this.findViewById(R.id.app_setting_items_map_type_google_tv_gms_tip);

        m_ib_left.setOnClickListener(m_onClick);
        m_btn_back.setOnClickListener(m_onClick);
        m_rl_baidu.setOnClickListener(m_onClick);
        m_rl_google.setOnClickListener(m_onClick);
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
        case R.id.app_setting_items_maptype_imageButton_left:
        case R.id.app_setting_items_maptype_button_exit: {
            // The header and bottom buttons leave with 0, the same as the back key.
            toExit(0, true);
        }
            break;
            
        // Choosing the first row counts as a change only when the current type is 2. Re-selecting
        // the current row returns 0.
        case R.id.app_setting_items_map_type_baidu_layout: 
        {
            // RESULT_OK tells the caller that the map type was switched
            if(2 == m_eMapType)
            {
                refresh();
                toExit(RESULT_OK, true);
            }
            else
            {
                toExit(0, true);
            }
        }
            break;
            
        case R.id.app_setting_items_map_type_google_layout:
        {
            // Only a current type of exactly 1 counts as a change here. With type 0, picking the
            // second row returns 0 and the caller keeps its value.
            if(1 == m_eMapType)
            {
                refresh();
                toExit(RESULT_OK, true);
            }
            else
            {
                toExit(0, true);
            }
        }
            break;
            
        default:
            break;
        }
    }

    private final String TAG = "AppSettingMapType";
}
