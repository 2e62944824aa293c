package com.ixdevel.tracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivelio.ChartData4ObdLine;
import com.brivelio.ChartObdLine;
import com.evraRex.SvrRequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.util.timeConversion;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chart tab of AppMoreInfoTab for OBD devices: the trip notes of the last days (qmOBDNote.php)
 * summed per day and drawn as a fuel chart (fuel used and fuel per 100 km) or a mileage chart.
 * The parsed data is kept in AppMoreInfoTab.m_dataObdLine, so a recreated tab does not ask again.
 */
public class AppMoreInfoTabChart extends Fragment
{
	private static final String TAG = AppMoreInfoTabChart.class.getSimpleName();
	
	/** Days asked for, ending now. */
	private static final int DAYS = 7;
	
	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.app_more_info_tab_chart_fuel:
					showChart(ChartObdLine.chartType.fuel);
					break;
				case R.id.app_more_info_tab_chart_mileage:
					showChart(ChartObdLine.chartType.mileage);
					break;
				case R.id.app_more_info_tab_chart_status:
					doQuery();
					break;
				default:
					break;
			}
		}
	};
	
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		
		@Override
		public void onSuccess(String szResponse)
		{
			m_szResponse = szResponse;
		}
		
		@Override
		public void onFailure(Throwable error, String szResponse)
		{
		}
		
		@Override
		public void onFinish()
		{
			onHttpFinish();
		}
	};
	
	private AppMoreInfoTab m_actParent = null;
	private SvrRequestParams m_httpReq = null;
	private String m_szResponse = "";
	private String m_szDevDid = "";
	private ChartObdLine.chartType m_cType = ChartObdLine.chartType.fuel;
	
	private TextView m_tvFuel = null;
	private TextView m_tvMileage = null;
	private TextView m_tvStatus = null;
	private FrameLayout m_flContent = null;
	
	public static AppMoreInfoTabChart newInstance(Bundle bundle)
	{
		AppMoreInfoTabChart f = new AppMoreInfoTabChart();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (null == container)
		{
			return null;
		}
		
		View v = inflater.inflate(R.layout.app_more_info_tab_chart, container, false);
		m_tvFuel = (TextView) v.findViewById(R.id.app_more_info_tab_chart_fuel);
		m_tvMileage = (TextView) v.findViewById(R.id.app_more_info_tab_chart_mileage);
		m_tvStatus = (TextView) v.findViewById(R.id.app_more_info_tab_chart_status);
		m_flContent = (FrameLayout) v.findViewById(R.id.app_more_info_tab_chart_content);
		
		m_tvFuel.setOnClickListener(m_onClick);
		m_tvMileage.setOnClickListener(m_onClick);
		m_tvStatus.setOnClickListener(m_onClick);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		m_actParent = (AppMoreInfoTab) getActivity();
		
		Bundle bundle = getArguments();
		if (null != bundle)
		{
			m_szDevDid = bundle.getString("devDid");
		}
		m_httpReq = new SvrRequestParams(m_actParent);
		
		if (null != m_actParent.m_dataObdLine)
		{
			showChart(m_cType);
		}
		else
		{
			doQuery();
		}
	}
	
	/**
	 * Asks for the notes from DAYS days ago until now, as server (UTC) times.
	 */
	private void doQuery()
	{
		long lNow = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeConversion tCov = new timeConversion();
		String szStart = tCov.parseLocaleTime2Uct(format.format(new Date(lNow - DAYS * 24L * 3600 * 1000)));
		String szEnd = tCov.parseLocaleTime2Uct(format.format(new Date(lNow)));
		
		m_flContent.removeAllViews();
		m_tvStatus.setVisibility(View.VISIBLE);
		m_tvStatus.setClickable(false);
		m_tvStatus.setText(R.string.str_app_main_in_qureying);
		
		m_httpReq.cancelRequests();
		m_httpReq.ahcToGetObdNote(m_actParent.m_app.m_cfg.login_szUsr, m_szDevDid, szStart, szEnd, m_rspHdlr);
	}
	
	/**
	 * Failure texts can be tapped to ask again. Only a reply with err 0 and notes is kept.
	 */
	private void onHttpFinish()
	{
		Log.i(TAG, "m_szResponse = " + m_szResponse);
		
		if (!isAdded())
		{
			return;
		}
		
		if ("OPT_HTTP_ON_FAILURE".equals(m_szResponse))
		{
			showStatus(R.string.str_msgdlg_network_disconnected_server);
			return;
		}
		
		ChartData4ObdLine data = null;
		try
		{
			data = new ChartData4ObdLine(m_szResponse);
		}
		catch (RuntimeException e)
		{
			// A note with a non-numeric value or a short time makes the day sums throw.
			Log.e(TAG, "ChartData4ObdLine: " + e);
		}
		
		if ((null == data) || (0 != data.err()))
		{
			showStatus(R.string.str_msgdlg_splash_query_fail);
		}
		else if (0 == data.size())
		{
			showStatus(R.string.str_chart_no_data);
		}
		else
		{
			m_actParent.m_dataObdLine = data;
			showChart(m_cType);
		}
	}
	
	private void showStatus(int resId)
	{
		m_flContent.removeAllViews();
		m_tvStatus.setVisibility(View.VISIBLE);
		m_tvStatus.setText(resId);
		m_tvStatus.setClickable(true);
	}
	
	private void showChart(ChartObdLine.chartType cType)
	{
		m_cType = cType;
		m_tvFuel.setSelected(ChartObdLine.chartType.fuel == cType);
		m_tvMileage.setSelected(ChartObdLine.chartType.mileage == cType);
		m_tvFuel.setTextColor(getResources().getColor((ChartObdLine.chartType.fuel == cType) ? R.color.actionbar_color : R.color.gray));
		m_tvMileage.setTextColor(getResources().getColor((ChartObdLine.chartType.mileage == cType) ? R.color.actionbar_color : R.color.gray));
		
		if (null == m_actParent.m_dataObdLine)
		{
			return;
		}
		
		m_tvStatus.setVisibility(View.GONE);
		m_flContent.removeAllViews();
		m_flContent.addView(new ChartObdLine(m_actParent, m_actParent.m_dataObdLine, cType),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
