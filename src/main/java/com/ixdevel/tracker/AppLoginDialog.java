/*
 * Login screen that prefills the account and password fields from the launching intent's extras
 * and then waits for one of three buttons. Trial returns RESULT_OK with an intent for AppMain that
 * carries only the "from" value. Sign-in first checks the typed account and password, and only if
 * both pass does it return an intent for AppMain that also carries them. Close and the back key
 * return RESULT_CANCELED with no intent. The two string fields pass the credentials from the
 * extras into the widgets, and later from the widgets into the result intent.
 */
package com.ixdevel.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welveTo.AppBaseActivity;
import com.taltarex.contxt;

public class AppLoginDialog extends AppBaseActivity {

	// Listener
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClickListener(v);
		}
	};

	// Widget
	private AutoCompleteTextView	m_edUsr			= null;
	private EditText				m_edPasW		= null;

	private Button					m_btnUe			= null;
	private Button					m_btnSignIn		= null;
	private ImageButton				m_btnClose		= null;

	// Variable
	private String					m_szUsr			= null;
	private String					m_szPassw		= null;

	// Log
	private final String			TAG				= "AppLoginDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_login_dialog);

		// The order matters: initVal sets empty defaults, parserBundle overwrites them from the
		// extras, and initWidget then copies the result into the fields, so swapping any two would
		// lose the prefilled values.
		initVal();
		parserBundle();
		initWidget();

		return;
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
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		boolean bRet = false;

		if (4 == keyCode && !event.isCanceled()) // 4 = Back key ...
		{
			// The press is consumed and no intent is passed, so the result is the same as tapping
			// the close button.
			toExit(Activity.RESULT_CANCELED, null, false);

			bRet = true;

		} else {
			bRet = super.onKeyUp(keyCode, event);
		}

		return bRet;
	}

	private void initVal() {
		m_szUsr = "";
		m_szPassw = "";

		return;
	}

	private void initWidget() {
		m_edUsr = (AutoCompleteTextView) this.findViewById(R.id.login_usr_input_account);
		m_edPasW = (EditText) this.findViewById(R.id.login_usr_password_input_val);

		m_btnUe = (Button) this.findViewById(R.id.login_button_act_trial);
		m_btnSignIn = (Button) this.findViewById(R.id.login_button_act_login);
		m_btnClose = (ImageButton) this.findViewById(R.id.login_button_close);

		m_btnUe.setOnClickListener(m_OnClickListener);
		m_btnSignIn.setOnClickListener(m_OnClickListener);
		m_btnClose.setOnClickListener(m_OnClickListener);

		// With no extras, or with neither key present, both fields start empty.
		m_edUsr.setText(m_szUsr);
		m_edPasW.setText(m_szPassw);

		return;
	}

	private void parserBundle() {
		Log.i(TAG, "parserBundle() -> Entry");

		Intent intent = this.getIntent();

		Bundle bundle = intent.getExtras();

		if (null == bundle) {
			Log.i(TAG, "(null == bundle)");

		} else {
			if (bundle.containsKey("loginUsr")) {
				m_szUsr = bundle.getString("loginUsr");
			}

			if (bundle.containsKey("loginPassW")) {
				m_szPassw = bundle.getString("loginPassW");
			}

			// Only the account is written to the log; the password extra is read but not logged.
			Log.i(TAG, "Usr = " + m_szUsr);
		}

		Log.i(TAG, "parserBundle() -> Exit");

		return;
	}

	private boolean isUsrPasswordVaild() {
		boolean bRet = false;

		// The fields are re-read on every call, so validation and the sign-in intent use the text
		// as typed at click time, not the prefilled values.
		m_szUsr = m_edUsr.getText().toString();
		m_szPassw = m_edPasW.getText().toString();

		if (!contxt.isPatternMatch(m_szUsr,
				"^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
			// Is invalid email ..
			showTipDlg(this.getString(R.string.str_msgdlg_login_usr_invalid));

		} else if (6 > m_szPassw.length()) {
			// Password length lt 6 ..
			showTipDlg(this.getString(R.string.str_msgdlg_login_passw_invalid));

		} else {
			// all OK ...
			bRet = true;
		}

		return bRet;
	}

	private void procOnClickListener(View v) {
		switch (v.getId()) {
			// Trial skips validation and puts no credentials in the intent.
			case R.id.login_button_act_trial:
				Log.i(TAG, "procOnClickListener(R.id.login_button_act_trial)");

				// to jump ...
				Intent jumpIntent_Trial = new Intent(this, AppMain.class);
				Bundle bundle = new Bundle();
				bundle.putInt("from", 4);

				jumpIntent_Trial.putExtras(bundle);

				toExit(Activity.RESULT_OK, jumpIntent_Trial, false);
				break;

			case R.id.login_button_act_login:
				Log.i(TAG, "procOnClickListener(R.id.login_button_act_login)");

				// On failure no intent is sent and the dialog stays open; the tip was already
				// shown inside isUsrPasswordVaild.
				if (isUsrPasswordVaild()) {
					Intent jumpIntent_LoginAnt = new Intent(this, AppMain.class);
					bundle = new Bundle();
					bundle.putInt("from", 4);

					// login info ..
					bundle.putString("loginUsr", m_szUsr);
					bundle.putString("loginPassW", m_szPassw);

					jumpIntent_LoginAnt.putExtras(bundle);

					toExit(Activity.RESULT_OK, jumpIntent_LoginAnt, false);
				}
				break;

			case R.id.login_button_close:
				Log.i(TAG, "procOnClickListener(R.id.login_button_close)");
				toExit(Activity.RESULT_CANCELED, null, false);
				break;
		}

		return;
	}
}
