package com.valmezo;

import android.view.View;

import com.ixdevel.tracker.R;

import java.util.Calendar;
import java.util.Locale;

/**
 *  日期时间选择器: 驱动 R.layout.playback_duration_picker 中的 年/月/日/时/分 五个滚轮.
 *  initDateTimePicker 的月份从0开始(同 Calendar), get(Calendar.MONTH) 返回从1开始的月份.
 */
public class WheelMain {
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;
	private static final int VISIBLE_ITEMS = 5;
	
	/** 屏幕高度(像素), 用于决定滚轮的文字大小; 须在 initDateTimePicker 之前设置 */
	public int screenheight;
	
	private boolean hasSelectTime;
	private int startYear = START_YEAR;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	
	/**
	 * @param view 由 R.layout.playback_duration_picker 生成的视图
	 * @param hasSelectTime false 则隐藏时、分滚轮
	 */
	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wv_year = (WheelView) view.findViewById(R.id.playback_duration_picker_year);
		wv_month = (WheelView) view.findViewById(R.id.playback_duration_picker_month);
		wv_day = (WheelView) view.findViewById(R.id.playback_duration_picker_day);
		wv_hours = (WheelView) view.findViewById(R.id.playback_duration_picker_hour);
		wv_mins = (WheelView) view.findViewById(R.id.playback_duration_picker_minute);
	}
	
	/**
	 * @param year 年
	 * @param month 月(0-11)
	 * @param day 日
	 * @param hour 时
	 * @param minute 分
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		int endYear = Math.max(END_YEAR, year);
		startYear = Math.min(START_YEAR, year);
		
		int textSize = 0;
		if (screenheight > 0) {
			textSize = screenheight / 100 * 3;
		}
		
		initWheel(wv_year, new NumericWheelAdapter(startYear, endYear, "%04d"), false, textSize);
		wv_year.setCurrentItem(year - startYear);
		
		initWheel(wv_month, new NumericWheelAdapter(1, 12, "%02d"), true, textSize);
		wv_month.setCurrentItem(month);
		
		initWheel(wv_day, new NumericWheelAdapter(1, daysOf(year, month), "%02d"), true, textSize);
		wv_day.setCurrentItem(day - 1);
		
		initWheel(wv_hours, new NumericWheelAdapter(0, 23, "%02d"), true, textSize);
		wv_hours.setCurrentItem(hour);
		
		initWheel(wv_mins, new NumericWheelAdapter(0, 59, "%02d"), true, textSize);
		wv_mins.setCurrentItem(minute);
		
		// The number of days follows the selected year and month.
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);
		
		int visibility = hasSelectTime ? View.VISIBLE : View.GONE;
		wv_hours.setVisibility(visibility);
		wv_mins.setVisibility(visibility);
	}
	
	private void initWheel(WheelView wheel, WheelAdapter adapter, boolean cyclic, int textSize) {
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setVisibleItems(VISIBLE_ITEMS);
		if (textSize > 0) {
			wheel.TEXT_SIZE = textSize;
		}
	}
	
	private void updateDays() {
		int days = daysOf(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem());
		int day = wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		if (day >= days) {
			wv_day.setCurrentItem(days - 1);
		}
	}
	
	/**
	 * @param month 月(0-11)
	 * @return 该月天数
	 */
	private static int daysOf(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * @param field Calendar.YEAR, MONTH(1-12), DATE, HOUR_OF_DAY 或 MINUTE
	 * @return 选择的值, 其它字段为 -1
	 */
	public int get(int field) {
		switch (field) {
		case Calendar.YEAR:
			return startYear + wv_year.getCurrentItem();
		case Calendar.MONTH:
			return wv_month.getCurrentItem() + 1;
		case Calendar.DATE:
			return wv_day.getCurrentItem() + 1;
		case Calendar.HOUR_OF_DAY:
			return wv_hours.getCurrentItem();
		case Calendar.MINUTE:
			return wv_mins.getCurrentItem();
		default:
			return -1;
		}
	}
	
	/**
	 * @return "yyyy-MM-dd HH:mm"(无时间选择时为 "yyyy-MM-dd")
	 */
	public String getTime() {
		String szTime = String.format(Locale.US, "%04d-%02d-%02d", get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE));
		if (hasSelectTime) {
			szTime += String.format(Locale.US, " %02d:%02d", get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE));
		}
		return szTime;
	}
	
	/**
	 *  数字滚轮适配器: min..max, 按 format 显示
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;
		private String format;
		
		NumericWheelAdapter(int minValue, int maxValue, String format) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
		}
		
		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}
		
		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return String.format(Locale.US, format, minValue + index);
			}
			return null;
		}
		
		@Override
		public int getMaximumLength() {
			return Math.max(String.format(Locale.US, format, minValue).length(), String.format(Locale.US, format, maxValue).length());
		}
	}
}
