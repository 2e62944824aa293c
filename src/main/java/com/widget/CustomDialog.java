package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdevel.tracker.R;

/**
 * Tip / confirm dialog: a title, a message and one or two buttons. A button calls its listener
 * with this dialog and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes the dialog
 * (also when the listener is null). The id set with setId lets one listener serve several
 * dialogs.
 */
public class CustomDialog extends Dialog
{
	private int m_id = 0;
	
	public CustomDialog(Context context)
	{
		super(context, R.style.Dialog);
	}
	
	public void setId(int id)
	{
		m_id = id;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	public static class Builder
	{
		private Context m_context;
		private String m_szTitle = null;
		private String m_szMessage = null;
		private String m_szPositive = null;
		private String m_szNegative = null;
		private DialogInterface.OnClickListener m_positiveListener = null;
		private DialogInterface.OnClickListener m_negativeListener = null;
		
		public Builder(Context context)
		{
			m_context = context;
		}
		
		public Builder setMessage(String szMessage)
		{
			m_szMessage = szMessage;
			return this;
		}
		
		public Builder setTitle(int resId)
		{
			m_szTitle = m_context.getString(resId);
			return this;
		}
		
		public Builder setTitle(String szTitle)
		{
			m_szTitle = szTitle;
			return this;
		}
		
		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener)
		{
			return setPositiveButton(m_context.getString(resId), listener);
		}
		
		public Builder setPositiveButton(String szText, DialogInterface.OnClickListener listener)
		{
			m_szPositive = szText;
			m_positiveListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener)
		{
			return setNegativeButton(m_context.getString(resId), listener);
		}
		
		public Builder setNegativeButton(String szText, DialogInterface.OnClickListener listener)
		{
			m_szNegative = szText;
			m_negativeListener = listener;
			return this;
		}
		
		public CustomDialog create()
		{
			final CustomDialog dialog = new CustomDialog(m_context);
			View view = LayoutInflater.from(m_context).inflate(R.layout.widget_custom_dialog, null);
			
			// White card with rounded corners.
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(m_context.getResources().getColor(R.color.white));
			bg.setCornerRadius(8 * m_context.getResources().getDisplayMetrics().density);
			view.setBackgroundDrawable(bg);
			
			TextView tvTitle = (TextView) view.findViewById(R.id.widget_custom_dialog_title);
			if (null == m_szTitle || 0 == m_szTitle.length())
			{
				tvTitle.setVisibility(View.GONE);
			}
			else
			{
				tvTitle.setText(m_szTitle);
			}
			
			TextView tvMessage = (TextView) view.findViewById(R.id.widget_custom_dialog_message);
			tvMessage.setText(null == m_szMessage ? "" : m_szMessage);
			
			TextView btnPositive = (TextView) view.findViewById(R.id.widget_custom_dialog_btn_positive);
			TextView btnNegative = (TextView) view.findViewById(R.id.widget_custom_dialog_btn_negative);
			bindButton(dialog, btnPositive, m_szPositive, m_positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, btnNegative, m_szNegative, m_negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// The divider only stands between two buttons.
			if (null == m_szPositive || null == m_szNegative)
			{
				view.findViewById(R.id.widget_custom_dialog_btn_divider).setVisibility(View.GONE);
			}
			
			dialog.setContentView(view);
			return dialog;
		}
		
		private void bindButton(final CustomDialog dialog, TextView btn, String szText,
				final DialogInterface.OnClickListener listener, final int which)
		{
			if (null == szText)
			{
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(szText);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (null != listener)
					{
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
