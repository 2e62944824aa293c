/*
 * Turns a JSON reply into per-day chart series of mileage, fuel and fuel per 100 km, plus rounded
 * axis limits for a line chart. The constructor runs parser, which resets every field through init
 * and reads err and size. It builds an ObdNote for each key n_0, n_1, ... present under note, and
 * hands the notes to calc only when at least one was found. calc walks the notes in order, merges
 * neighbouring notes that share a day into one point, then rounds each axis maximum up to a
 * multiple of 35 steps. The getters expose the resulting lists and limits.
 */
package com.brivelio;

import com.util.ObdNote;
import com.util.Tools;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartData4ObdLine {

	/**
	 * Handed by the chart view to the data axis as its detail-mode step count.
	 */
	public static final double STEP_MODE = 5;
	/**
	 * Every axis maximum is set to its step times this value, so each axis spans exactly 35 steps.
	 */
	public static final double STEP_TOTAL = 35;

	/**
	 * Stays -1 unless the reply carries err; only 0 lets parsing go on.
	 */
	private int m_iErr = -1;
	/**
	 * Ends up as the number of notes actually parsed, not the size the reply claims.
	 */
	private int m_iSize = 0;

	private LinkedList<ObdNote> m_notes = null;

	/**
	 * Parallel lists with one entry per day group, all of equal length and in note order.
	 */
	private LinkedList<Double> m_mileages = null;
	private LinkedList<Double> m_fuel = null;
	private LinkedList<Double> m_100KmFuel = null;
	private LinkedList<String> m_labels = null;

	//控制刻度线步长
	private double m_dAxisFuelMax = -1;
	private double m_dAxisFuelStep = -1;

	private double m_dAxisMileageMax = -1;
	private double m_dAxisMileageStep = -1;

	private double m_dAxis100KmFuelMax = -1;
	private double m_dAxis100KmFuelStep = -1;

	public static final String KEY_ERR = "err";
	public static final String KEY_SIZE = "size";
	public static final String KEY_NOTES = "note";
	public static final String KEY_INDEX_BASE0 = "n_";

	public ChartData4ObdLine(String szJson) {
		parser(szJson);
	}

	public int err() {
		return m_iErr;
	}

	public int size() {
		return m_iSize;
	}

	public double AxisFuelMax() {
		return m_dAxisFuelMax;
	}

	public double AxisFuelStep() {
		return m_dAxisFuelStep;
	}

	public double Axis100KmFuelMax() {
		return m_dAxis100KmFuelMax;
	}

	public double Axis100KmFuelStep() {
		return m_dAxis100KmFuelStep;
	}

	public double AxisMileageMax() {
		return m_dAxisMileageMax;
	}

	public double AxisMileageStep() {
		return m_dAxisMileageStep;
	}

	public LinkedList<String> labels() {
		return m_labels;
	}

	public LinkedList<Double> mileages() {
		return m_mileages;
	}

	public LinkedList<Double> fuel() {
		return m_fuel;
	}

	public LinkedList<Double> fuel100Km() {
		return m_100KmFuel;
	}

	@Override
	public String toString() {
		String szVal = "";

		szVal += "{";
		szVal += "\t" + KEY_ERR + ": " + m_iErr;

		// Data lines are only written for a successful reply with at least one note.
		if (0 == m_iErr) {
			szVal += ",\n";
			szVal += "\t" + KEY_SIZE + ": " + m_iSize;

			if (0 != m_iSize) {
				int i;

				szVal += ",\n";

				szVal += "\tData:\n\t {\n";

				// Stops one short so the last point is written without a trailing comma; this
				// needs non-empty lists, which calc ensures whenever size is non-zero.
				for (i = 0; i < m_mileages.size() - 1; ++i) {
					szVal += "\t\t" + m_labels.get(i);
					szVal += ": {" + "mileage:"
							+ new DecimalFormat("0.00").format(m_mileages
									.get(i));
					szVal += ",\tfuel:"
							+ new DecimalFormat("0.00").format(m_fuel.get(i));
					szVal += ",\t100KmFuel:"
							+ new DecimalFormat("0.00").format(m_100KmFuel
									.get(i));
					szVal += "}," + "\n";
				}

				szVal += "\t\t" + m_labels.get(i);
				szVal += ": {" + "mileage:"
						+ new DecimalFormat("0.00").format(m_mileages.get(i));
				szVal += ",\tfuel:" + new DecimalFormat("0.00").format(m_fuel.get(i));
				szVal += ",\t100KmFuel:" + new DecimalFormat("0.00").format(m_100KmFuel.get(i));
				szVal += "}" + "\n";

				szVal += "\t" + "AxisFuelMax:" + m_dAxisFuelMax
						+ ",  AxisFuelStep:" + m_dAxisFuelStep + ","
						+ "\n";
				szVal += "\t" + "Axis100KmFuelMax:" + m_dAxis100KmFuelMax
						+ ",  Axis100KmFuelStep:" + m_dAxis100KmFuelStep + ","
						+ "\n";
				szVal += "\t" + "AxisMileageMax:" + m_dAxisMileageMax
						+ ",  AxisMileageStep:" + m_dAxisMileageStep + "\n";
				szVal += "\t }\n";
			}
		}
		szVal += "}";

		return szVal;
	}

	/**
	 * Gives every list a fresh empty instance and every limit -1, so after a failed or empty parse
	 * the getters return empty lists rather than null.
	 */
	private void init() {
		m_iErr = -1;
		m_iSize = 0;

		m_dAxisFuelMax = -1;
		m_dAxisFuelStep = -1;
		m_dAxisMileageMax = -1;
		m_dAxisMileageStep = -1;
		m_dAxis100KmFuelMax = -1;
		m_dAxis100KmFuelStep = -1;

		m_mileages = new LinkedList<Double>();
		m_fuel = new LinkedList<Double>();
		m_100KmFuel = new LinkedList<Double>();
		m_notes = new LinkedList<ObdNote>();
		m_labels = new LinkedList<String>();
	}

	private void parser(String szJson) {
		init();

		try {
			JSONObject json = new JSONObject(szJson);

			//平台返回标识
			if (json.has(KEY_ERR)) {
				m_iErr = json.getInt(KEY_ERR);
			}

			//成功
			if (0 == m_iErr) {

				//数据长度，返回0，则、标识服务器上无数据
				if (json.has(KEY_SIZE)) {
					m_iSize = json.getInt(KEY_SIZE);
				}

				if (0 != m_iSize) {
					if (!json.has(KEY_NOTES)) {
						// A non-zero size with no note object counts as failure: init puts err
						// back to -1.
						init();
					} else {
						String szNoteKey;
						JSONObject notes = json.getJSONObject(KEY_NOTES);
						for (int i = 0; i < m_iSize; ++i) {
							szNoteKey = KEY_INDEX_BASE0 + i;
							// Missing indices are skipped rather than failing, so the parsed notes
							// keep index order with the gaps closed.
							if (notes.has(szNoteKey)) {
								ObdNote note = new ObdNote(
										notes.getJSONObject(szNoteKey));
								m_notes.add(note);
							}
						}
						// If no note was found, calc is skipped and the lists stay empty.
						m_iSize = m_notes.size();
						if (0 != m_iSize) {
							calc();
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; the fields keep whatever was set before the
			// exception.
			e.printStackTrace();
		}
	}

	/**
	 * Needs at least one note, each with a TimeEnd of at least ten characters and numeric Mileage
	 * and Fuel strings. Only adjacent notes of the same day are merged, so a day that turns up
	 * again later yields a second point.
	 */
	private void calc() {
		double dMileage = Double.parseDouble(m_notes.get(0).Mileage());
		double dFuel = Double.parseDouble(m_notes.get(0).Fuel());
		double d100KmFuel = 0.0;
		String sLastDay = m_notes.get(0).TimeEnd().substring(0, 10);

		for (int index = 1; index < m_notes.size(); ++index) {
			String sCurDay = m_notes.get(index).TimeEnd().substring(0, 10);
			if (sLastDay.equals(sCurDay)) {
				dMileage += Double.parseDouble(m_notes.get(index).Mileage());
				dFuel += Double.parseDouble(m_notes.get(index).Fuel());
			} else {
				// A day change closes the running group: its short date, totals and fuel per 100
				// km are stored, then the current note starts the next group. For example 6 fuel
				// over 80 km gives 6 / 80 * 100 = 7.5.
				m_labels.add(Tools.shortDate(sLastDay));
				m_mileages.add(dMileage);
				m_fuel.add(dFuel);
				d100KmFuel = (0 != dMileage) ? dFuel / dMileage * 100 : 0.0;
				m_100KmFuel.add(d100KmFuel);
				sLastDay = sCurDay;
				dMileage = Double.parseDouble(m_notes.get(index).Mileage());
				dFuel = Double.parseDouble(m_notes.get(index).Fuel());
			}
			// Checked after every note against the running totals; the per-100-km value here is
			// that of the last closed group.
			if (m_dAxisMileageMax < dMileage) {
				m_dAxisMileageMax = dMileage;
			}
			if (m_dAxisFuelMax < dFuel) {
				m_dAxisFuelMax = dFuel;
			}
			if (m_dAxis100KmFuelMax < d100KmFuel) {
				m_dAxis100KmFuelMax = d100KmFuel;
			}
		}

		// The last group is never closed inside the loop, so it is stored here.
		m_labels.add(Tools.shortDate(sLastDay));
		m_mileages.add(dMileage);
		m_fuel.add(dFuel);
		d100KmFuel = (0 != dMileage) ? dFuel / dMileage * 100 : 0.0;
		m_100KmFuel.add(d100KmFuel);

		//里程最大值
		if (m_dAxisMileageMax < dMileage) {
			m_dAxisMileageMax = dMileage;
		}
		// Step is the integer part of max / 35 + 1 and the maximum becomes step * 35: a largest
		// day of 100 km gives 3.857, so step 3 and an axis up to 105.
		m_dAxisMileageStep = Double.valueOf(m_dAxisMileageMax
				/ STEP_TOTAL + 1).intValue();
		m_dAxisMileageMax = m_dAxisMileageStep * STEP_TOTAL;

		//油耗最大值
		if (m_dAxisFuelMax < dFuel) {
			m_dAxisFuelMax = dFuel;
		}
		if (m_dAxis100KmFuelMax < d100KmFuel) {
			m_dAxis100KmFuelMax = d100KmFuel;
		}
		// The fuel axis is widened to the per-100-km maximum because the fuel chart draws both
		// series against it.
		if (m_dAxisFuelMax < m_dAxis100KmFuelMax) {
			m_dAxisFuelMax = m_dAxis100KmFuelMax;
		}

		// Per-100-km limits are rounded from their own maximum; the fuel axis is rounded
		// afterwards from the widened value.
		m_dAxis100KmFuelStep = Double.valueOf(m_dAxis100KmFuelMax
				/ STEP_TOTAL + 1).intValue();
		m_dAxis100KmFuelMax = m_dAxis100KmFuelStep * STEP_TOTAL;

		m_dAxisFuelStep = Double.valueOf(m_dAxisFuelMax / STEP_TOTAL
				+ 1).intValue();
		m_dAxisFuelMax = m_dAxisFuelStep * STEP_TOTAL;
	}
}
