package com.welveTo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ixdevel.tracker.AppMoreInfoTabOpt;
import com.ixdevel.tracker.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.util.CmdEntity;
import com.widget.CustomDialog;

/**
 * Base of the device command screens. It keeps the last command reply of each screen and device in
 * m_app.getListCmd() (type = the screen's class name, imei = m_szDevDid), so that a screen opened
 * again within five minutes shows the cached reply instead of asking the device again.
 * <p>
 * The subclass sets m_szDevDid, m_szDevProtocol and m_httpRspHdlr in its onCreate; the cache is
 * looked up afterwards in onPostCreate and ends in hasCache() or noCache().
 */
public abstract class BaseCmdCacheActivity extends AppBaseActivity
{
	protected String TAG = getClass().getSimpleName();
	
	/** 网络失败重试对话框 */
	private static final int DLG_ID_NET_RETRY = 0x0F01;
	/** 修改未提交的退出确认对话框 */
	private static final int DLG_ID_EXIT_CONFIRM = 0x0F02;
	
	/** 请求失败标记 */
	private static final String HTTP_ON_FAILURE = AppMoreInfoTabOpt.OPT_HTTP_ON_FAILURE;
	
	protected String m_szDevDid = null;
	protected String m_szDevProtocol = null;
	protected String m_szResponse = "";
	protected int m_ihttpStatus = 0;
	protected ResponseHandler m_httpRspHdlr = null;
	/** 界面内容被用户改动且尚未提交 */
	protected boolean isAltered = false;
	/** 当前界面的缓存(无缓存为null) */
	protected CmdEntity cmd = null;
	
	/**
	 * Shared listener of the confirm dialogs: routes the answer by the CustomDialog id to
	 * onDialogClick.
	 */
	protected DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			int id = 0;
			if (dialog instanceof CustomDialog)
			{
				id = ((CustomDialog) dialog).getId();
			}
			onDialogClick(id, which);
		}
	};
	
	/** 无缓存时要做的动作(一般为查询设备) */
	protected abstract void noCache();
	
	/** 有缓存时要做的动作(cmd 与 m_szResponse 已为缓存内容) */
	protected abstract void hasCache();
	
	/** 网络出错Retry做的动作 */
	protected abstract void netRetry();
	
	/** 网络开始时要做的动作 */
	protected abstract void netStart();
	
	/** 网络完成时要做的动作(请求失败时不调用) */
	protected abstract void netFinish();
	
	/** 确认退出时要做的动作 */
	protected abstract void sureExit();
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The subclass has finished onCreate here, so the device id is known.
		checkCache();
	}
	
	private void checkCache()
	{
		cmd = null;
		String szType = getClass().getSimpleName();
		for (CmdEntity entity : m_app.getListCmd())
		{
			// isExpire() is true while the entry is still fresh (under five minutes old).
			if (szType.equals(entity.getType())
					&& null != m_szDevDid
					&& m_szDevDid.equals(entity.getImei())
					&& entity.isExpire())
			{
				cmd = entity;
				break;
			}
		}
		
		if (null != cmd)
		{
			Log.i(TAG, "hasCache: " + cmd);
			m_szResponse = cmd.getContent();
			hasCache();
		}
		else
		{
			Log.i(TAG, "noCache");
			noCache();
		}
	}
	
	/**
	 * 保存当前应答 m_szResponse 为本界面本设备的缓存(替换旧的), 时间为当前时间
	 */
	protected void saveStutes()
	{
		String szType = getClass().getSimpleName();
		long lTime = System.currentTimeMillis();
		
		for (CmdEntity entity : m_app.getListCmd())
		{
			if (szType.equals(entity.getType())
					&& null != m_szDevDid
					&& m_szDevDid.equals(entity.getImei()))
			{
				entity.setContent(m_szResponse);
				entity.setTime(lTime);
				cmd = entity;
				return;
			}
		}
		cmd = new CmdEntity(m_szDevDid, m_szResponse, lTime, szType);
		m_app.getListCmd().add(cmd);
	}
	
	/**
	 * 删除本界面本设备的缓存(设置成功后, 下次进入重新查询)
	 */
	protected void deleteStutes()
	{
		String szType = getClass().getSimpleName();
		
		for (int i = m_app.getListCmd().size() - 1; i >= 0; i--)
		{
			CmdEntity entity = m_app.getListCmd().get(i);
			if (szType.equals(entity.getType())
					&& null != m_szDevDid
					&& m_szDevDid.equals(entity.getImei()))
			{
				m_app.getListCmd().remove(i);
			}
		}
		cmd = null;
	}
	
	/**
	 * 网络请求成功: 保存应答, 并按应答码标记 m_httpRspHdlr 的 httpCode<br>
	 * 1 = 设备正常应答, 2 = 设备/服务器返回错误码
	 * @param szContxt 应答内容
	 */
	protected void netSuccess(String szContxt)
	{
		m_szResponse = (null == szContxt) ? "" : szContxt;
		
		if (null != m_httpRspHdlr)
		{
			m_httpRspHdlr.setHttpCode(isErrReply(m_szResponse) ? 2 : 1);
		}
	}
	
	/**
	 * An error reply is an empty body, a short "<code>&!" reply with a non-zero code, or a full
	 * "<status>&<ord>&<payload>" reply whose status is not 0. Any other text (e.g. "OK") is a
	 * normal answer.
	 */
	private boolean isErrReply(String szRsp)
	{
		String[] ary = szRsp.split("&");
		String szCode;
		
		if (3 == ary.length)
		{
			szCode = ary[0].replaceAll("\n", "").replaceAll("\r", "");
		}
		else
		{
			szCode = AppMoreInfoTabOpt.getOptCode(szRsp);
			if (AppMoreInfoTabOpt.OPT_ERR_CODE_UNDEFINE.equals(szCode))
			{
				return false;
			}
		}
		return !AppMoreInfoTabOpt.OPT_ERR_CODE_SUCCESS.equals(szCode);
	}
	
	/**
	 * 对话框点击(由 dialogClick 按对话框id分发)
	 * @param id 对话框id
	 * @param which 按钮
	 */
	protected void onDialogClick(int id, int which)
	{
		switch (id)
		{
			case DLG_ID_NET_RETRY:
				if (DialogInterface.BUTTON_POSITIVE == which)
				{
					netRetry();
				}
				break;
			case DLG_ID_EXIT_CONFIRM:
				if (DialogInterface.BUTTON_POSITIVE == which)
				{
					sureExit();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 退出: 有未提交的改动先确认
	 */
	private void toBack()
	{
		if (isAltered)
		{
			showConfirmDlg(DLG_ID_EXIT_CONFIRM, getString(R.string.cmd_cache_exit_unsaved), dialogClick);
		}
		else
		{
			sureExit();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			toBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void backTo(View view)
	{
		toBack();
	}
	
	/**
	 * 设备指令应答处理: 开始 -> netStart(), 成功 -> netSuccess(String),
	 * 完成 -> 关闭loading后 netFinish(); 失败则提示重试(netRetry())
	 */
	public class ResponseHandler extends AsyncHttpResponseHandler
	{
		/**
		 * 1 = 设备正常应答; 2 = 返回错误码; 0 = 请求失败或尚无应答
		 */
		private int m_iHttpCode = 0;
		private boolean m_bFailure = false;
		
		public void setHttpCode(int iCode)
		{
			m_iHttpCode = iCode;
		}
		
		public int getHttpCode()
		{
			return m_iHttpCode;
		}
		
		@Override
		public void onStart()
		{
			Log.i(TAG, "onStart(" + m_ihttpStatus + ")");
			m_bFailure = false;
			netStart();
		}
		
		@Override
		public void onSuccess(String szResponse)
		{
			Log.i(TAG, "onSuccess(" + szResponse + ")");
			// The reply is kept before netSuccess, which a subclass may override without calling
			// super (AlarmAll does for its push replies and then reads m_szResponse).
			m_szResponse = (null == szResponse) ? "" : szResponse;
			netSuccess(szResponse);
		}
		
		@Override
		public void onFailure(Throwable error, String szErrMsg)
		{
			Log.i(TAG, "onFailure(" + (null == error ? null : error.getMessage()) + ", " + szErrMsg + ")");
			m_bFailure = true;
			m_iHttpCode = 0;
			m_szResponse = HTTP_ON_FAILURE;
		}
		
		@Override
		public void onFinish()
		{
			Log.i(TAG, "onFinish(" + m_ihttpStatus + ", " + m_iHttpCode + ")");
			loadingDialogDismiss();
			
			if (m_bFailure)
			{
				if (!isFinishing())
				{
					showConfirmDlg(DLG_ID_NET_RETRY, getString(R.string.str_app_main_in_send_timeout),
							dialogClick, getString(R.string.network_retry));
				}
				return;
			}
			
			netFinish();
		}
	}
}
