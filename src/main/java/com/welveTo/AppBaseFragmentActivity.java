/*
 * Base for FragmentActivity screens. It registers with the application object on create and
 * unregisters on finish and destroy. It also offers slide-animated navigation, dialogs with an
 * optional title and a reused loading dialog. Calls to the shorter dialog methods are passed to
 * the full forms: tip and error dialogs get an empty title, and confirm dialogs get the standard
 * tips title. Each loadingDialogShow overload first closes a visible dialog, then shows it again
 * with new text and flags. Two of them also attach a dismiss listener or a cancel listener, which
 * stay on the dialog until loadingDialogDismiss drops it. This base has no media player.
 */
package com.welveTo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;

import com.ixdevel.tracker.AppContext;
import com.ixdevel.tracker.R;
import com.util.netConnect;
import com.widget.CustomDialog;
import com.widget.CustomLoadingDialog;

public class AppBaseFragmentActivity extends FragmentActivity
{
	public netConnect m_net = null;
	public AppContext m_app = null;
	private CustomLoadingDialog m_loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_app = (AppContext) getApplication(); // 全局变量量
		m_app.addActivity(this); // 利用全局变量将当前窗口句柄传递(在其它线程会用)

		m_net = new netConnect(AppBaseFragmentActivity.this);
	}

	@Override
	public void finish()
	{
		// Removal happens here and again in onDestroy, so an activity that is destroyed without
		// finish() is also unregistered.
		m_app.removeActivity(AppBaseFragmentActivity.this);

		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		m_app.removeActivity(AppBaseFragmentActivity.this);
		// No media state here, so destroy only unregisters.
		super.onDestroy();
	}

	public void toExit(int nExitCode, boolean bAnim)
	{
		setResult(nExitCode);
		finish();
		if (bAnim)
		{
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	public void toExit(int nExitCode, Intent intent, boolean bAnim)
	{
		setResult(nExitCode, intent);
		finish();
		if (bAnim)
		{
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	public void toIntent(Intent intent, boolean bRequest, int requestCode,
			boolean bAnim)
	{
		if (bRequest)
		{
			startActivityForResult(intent, requestCode);
			if (bAnim)
			{
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
		else
		{
			startActivity(intent);
			if (bAnim)
			{
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			// Finishing comes after startActivity and the transition, and finish itself does the
			// unregistering.
			finish();
		}
	}

	public void showErrDlg(String szContxt)
	{
		// Error and tip dialogs here pass an empty title, unlike the other base classes, which use
		// the tips title.
		showDlg(0, "", szContxt, null, null);
	}

	public void showTipDlg(String szContxt)
	{
		showDlg(0, "", szContxt, null, null);
	}

	public void showDlg(int id, String szContxt,
			DialogInterface.OnClickListener onClickListener, String str)
	{
		showDlg(id, "", szContxt, onClickListener, str);
	}

	public void showDlg(int id, String title, String szContxt,
			DialogInterface.OnClickListener onClickListener, String str)
	{
		Log.i("showDlg", "entry...");
		CustomDialog.Builder builder = new CustomDialog.Builder(
				AppBaseFragmentActivity.this);
		builder.setMessage(szContxt);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.str_msg_dlg_btn_ok,
				onClickListener);
		if (str != null && !"".equals(str))
		{
			// A non-empty str replaces the default OK text; the listener, even null, is kept.
			builder.setPositiveButton(str, onClickListener);
		}
		CustomDialog mAlertDialog = builder.create();
		mAlertDialog.setId(id);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}

	public void showConfirmDlg(int id, String title, String szContxt,
			DialogInterface.OnClickListener onClickListener, String... strs)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(
				AppBaseFragmentActivity.this);
		builder.setMessage(szContxt);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.str_msg_dlg_btn_ok,
				onClickListener);
		builder.setNegativeButton(R.string.str_msg_dlg_btn_cancel,
				onClickListener);
		if (strs != null)
		{
			// Index 0 replaces OK and every later index replaces Cancel, so the last extra label
			// is the one shown on Cancel.
			for (int i = 0; i < strs.length; i++)
			{
				if (i == 0)
				{
					builder.setPositiveButton(strs[i], onClickListener);
				}
				else
				{
					builder.setNegativeButton(strs[i], onClickListener);
				}
			}
		}
		CustomDialog mAlertDialog = builder.create();
		mAlertDialog.setId(id);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}

	public void showConfirmDlg(int id, String szContxt,
			DialogInterface.OnClickListener onClickListener, String... strs)
	{
		// The title-less form fills in the standard tips title string.
		showConfirmDlg(id, getString(R.string.tips_title), szContxt,
				onClickListener, strs);
	}

	public void loadingDialogShow(String szMsg, boolean bCancelable)
	{
		if (m_loadingDialog == null)
		{
			m_loadingDialog = new CustomLoadingDialog(
					AppBaseFragmentActivity.this);
		}
		// A visible dialog is dismissed before being shown again; its dismiss listener is cleared
		// first, so replacing it does not fire an earlier caller's listener.
		if (m_loadingDialog.isShowing())
		{
			m_loadingDialog.setOnDismissListener(null);
			try
			{
				m_loadingDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		m_loadingDialog.setLoadText(szMsg);
		m_loadingDialog.setCancelable(bCancelable);
		// Outside touches never cancel; back cancels only when bCancelable is true.
		m_loadingDialog.setCanceledOnTouchOutside(false);
		m_loadingDialog.show();
	}

	public void loadingDialogShow(String szMsg, boolean bCancelable,
			DialogInterface.OnDismissListener listener)
	{
		if (m_loadingDialog == null)
		{
			m_loadingDialog = new CustomLoadingDialog(
					AppBaseFragmentActivity.this);
		}
		// The old dismiss listener is cleared before the replacing dismiss, then the new listener
		// is attached below.
		if (m_loadingDialog.isShowing())
		{
			m_loadingDialog.setOnDismissListener(null);
			try
			{
				m_loadingDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		m_loadingDialog.setLoadText(szMsg);
		m_loadingDialog.setCancelable(bCancelable);
		// Listeners stay on the reused dialog until loadingDialogDismiss drops it, so a later
		// plain show keeps them unless it replaces a visible dialog.
		m_loadingDialog.setOnDismissListener(listener);
		m_loadingDialog.show();
	}

	public void loadingDialogShow(String szMsg, boolean bCancelable,
			DialogInterface.OnCancelListener onCanceLst)
	{
		if (m_loadingDialog == null)
		{
			m_loadingDialog = new CustomLoadingDialog(
					AppBaseFragmentActivity.this);
		}
		if (m_loadingDialog.isShowing())
		{
			// This overload does not clear the dismiss listener, so one set by an earlier call
			// still runs when a visible dialog is replaced here.
			try
			{
				m_loadingDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		m_loadingDialog.setLoadText(szMsg);
		m_loadingDialog.setCancelable(bCancelable);
		// The cancel listener runs when the dialog is cancelled, for example by back when
		// bCancelable is true; a plain dismiss does not call it.
		m_loadingDialog.setOnCancelListener(onCanceLst);
		m_loadingDialog.show();
	}

	protected void setCancelDialog()
	{
		// Needs an existing dialog; m_loadingDialog is null before the first show and after
		// loadingDialogDismiss.
		m_loadingDialog.setCancelable(true);
	}

	public boolean loadingDialogInShowing()
	{
		return m_loadingDialog == null ? false : m_loadingDialog.isShowing();
	}

	public void loadingDialogUpdate(String szMsg)
	{
		if (m_loadingDialog != null)
		{
			m_loadingDialog.setLoadText(szMsg);
		}
	}

	public void loadingDialogDismiss()
	{
		if (m_loadingDialog != null)
		{
			try
			{
				// dismiss throws IllegalArgumentException on a detached window; catching it keeps
				// the field reset below reachable.
				m_loadingDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		// Clearing the field also drops any listeners, so the next show starts from a new dialog.
		m_loadingDialog = null;
	}

	public int dp2px(int dp)
	{
		// dp is scaled by screen density and truncated; at density 2.0, 7 dp gives 14.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this
				.getResources().getDisplayMetrics());
	}
}
