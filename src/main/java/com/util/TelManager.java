/*
 * Wraps the system TelephonyManager, fetched once from the given Context, and forwards most calls
 * to it unchanged. getCellInfo is the one method with its own logic. It picks GSM-family or
 * CDMA-family cell fields by network type, formats them, logs the result, and, when neighboring
 * cells are listed and a serving-cell summary exists, nests both into one string.
 */
package com.util;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.List;

public class TelManager {

	private TelephonyManager m_tm;
	private Context m_cxt;

	public TelManager(Context context) {
		m_cxt = context;

		m_tm = (TelephonyManager)m_cxt.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public int getCallState() {
		return m_tm.getCallState();
	}

	public CellLocation getCellLocation() {
		return m_tm.getCellLocation();
	}

	public String getCellInfo() {
		String szCell = "";
		int type = m_tm.getNetworkType();

		// Only GPRS, EDGE and HSDPA take the GSM branch, and only CDMA, EVDO_A, 1xRTT and EVDO_B
		// take the CDMA branch. Any other type reaches default and leaves szCell empty.
		switch (type) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				GsmCellLocation location = (GsmCellLocation) m_tm.getCellLocation();
				String operator = m_tm.getNetworkOperator();
				// The operator string is the 3-digit country code followed by the network code;
				// for example, "31026" gives mcc 310 and mnc 26, and parseInt drops any leading
				// zeros.
				int mcc = Integer.parseInt(operator.substring(0, 3));
				int mnc = Integer.parseInt(operator.substring(3));
				int cid = location.getCid();
				int lac = location.getLac();
				szCell = "{NetworkType: " + type + ", " +
					"Cid: " + cid + ", " +
					"Lac: " + lac + ", " +
					"Mcc: " + mcc + ", " +
					"Mnc: " + mnc +
					"}";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				CdmaCellLocation location2 = (CdmaCellLocation) m_tm.getCellLocation();
				int systemId = location2.getSystemId();
				String operator2 = m_tm.getNetworkOperator();
				int cellIDs = location2.getBaseStationId();
				int networkID = location2.getNetworkId();
				// In the CDMA case the system id is reported as mnc; the round trip through a
				// string gives back the same int.
				int mnc2 = Integer.parseInt(""+systemId);
				// The country code is taken from the first three characters of the operator
				// string, as in the GSM branch.
				int mcc2 = Integer.parseInt(operator2.substring(0,3));
				szCell = "{NetworkType: " + type + ", " +
					"StationId: "+ cellIDs + ", " +
					"NetworkId: " + networkID + ", " +
					"mcc: " + mcc2 + ", " +
					"mnc: " + mnc2 + "}";
				break;
			default:
				break;
		}

		Log.i("TelManager", "type = " + type + ", szCell = " + szCell);

		List<NeighboringCellInfo> infos = m_tm.getNeighboringCellInfo(); //可获取相邻基站
		// The neighbor section is built only when the list is non-null and non-empty.
		if (infos != null && infos.size() > 0) {
			StringBuffer sb = new StringBuffer("NeighboringCellInfo:{Cnt:" + infos.size() + ", ");
			int i = 0;
			// All cells except the last are written with a trailing ", " separator. The last cell
			// is written after the loop with the closing braces, so two cells give Cell1: {...},
			// Cell2: {...}}.
			for(; i < infos.size() - 1; i++){
				sb.append("Cell" + (i + 1) + ": {");
				sb.append(" LAC: " + infos.get(i).getLac());
				sb.append(" CID: " + infos.get(i).getCid());
				// Converts the reported ASU value to dBm as 2*asu-113; for example, ASU 20 gives
				// -73.
				sb.append(" BSSS: " + ((infos.get(i).getRssi() * 2) - 113));
				sb.append("}, ");
			}
			sb.append("Cell" + (i + 1) + ": {");
			sb.append(" LAC: " + infos.get(i).getLac());
			sb.append(" CID: " + infos.get(i).getCid());
			sb.append(" BSSS: " + ((infos.get(i).getRssi() * 2) - 113));
			sb.append("}}");

			// Neighbor data is kept only when a serving-cell summary was produced, so an unhandled
			// network type still returns "" even when neighbors were found.
			if (szCell.length() > 0) {
				szCell = "{NetWork: " + szCell + ", " + sb.toString() + "}";
			}
		}

		return szCell;
	}

	public String getImei() {
		return m_tm.getDeviceId();
	}

	public String getDevSwVer() {
		return m_tm.getDeviceSoftwareVersion();
	}

	public String getLineNumber() {
		return m_tm.getLine1Number();
	}

	/**
	 * Returns the same list that getCellInfo formats, without formatting; getCellInfo checks it
	 * for null before use.
	 */
	public List<NeighboringCellInfo> getCellsInfo() {
		return m_tm.getNeighboringCellInfo();
	}

	public String getNetworkIsoPrefix() {
		return m_tm.getNetworkCountryIso();
	}

	public String getOperatorCode() {
		return m_tm.getNetworkOperator();
	}

	public String getOperatorName() {
		return m_tm.getNetworkOperatorName();
	}

	public int getNetworkType() {
		return m_tm.getNetworkType();
	}

	/**
	 * Returns the phone radio type from getPhoneType rather than any signal measurement.
	 */
	public int getNetworkSignalType() {
		return m_tm.getPhoneType();
	}

	public String getSimIsoPrefix() {
		return m_tm.getSimCountryIso();
	}

	public String getSimOperatorCode() {
		return m_tm.getSimOperator();
	}

	public String getSimOperatorName() {
		return m_tm.getSimOperatorName();
	}

	public String getSimSerialNum() {
		return m_tm.getSimSerialNumber();
	}

	public int getSimState() {
		return m_tm.getSimState();
	}

	public String getImsi() {
		return m_tm.getSubscriberId();
	}

	public String getVoiceMailTag() {
		return m_tm.getVoiceMailAlphaTag();
	}

	public String getVoiceMailNumber() {
		return m_tm.getVoiceMailNumber();
	}

	public boolean hasIcc() {
		return m_tm.hasIccCard();
	}

	public boolean hasRoaming() {
		return m_tm.isNetworkRoaming();
	}
}
