/*
 * Fills the year, month, day, hour and minute wheels found in a layout view and reads the chosen
 * values back as formatted text. initDateTimePicker must run before getTime, because it looks up
 * the wheels and creates their adapters. It also adds a listener on year and month that rebuilds
 * the day wheel when the month length changes. screenheight only affects text size if it is set
 * before initDateTimePicker.
 */
package com.elvifen.eduapp.ui.TimePicker;

import android.view.View;

import com.elvifen.eduapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 年月日（可带时分）滚轮组：在 timepicker 布局里找到 year、month、day、hour、min 五个 WheelView，
 * 用 initDateTimePicker 设初值，getTime 按格式取出所选时间。
 */
public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private final View view;
	private final boolean hasTime;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	/** 屏幕高度（像素），决定滚轮文字大小 */
	public int screenheight;

	public WheelMain(View view) {
		this(view, false);
	}

	/**
	 * @param hasTime 为 true 时同时选时、分
	 */
	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * @param month 从 0 开始，同 Calendar.MONTH
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = wheel(R.id.year, range(START_YEAR, END_YEAR), "年", false);
		// The index is year − 1900, e.g. 2015 gives 115; years above 2100 clamp to the last item
		// and years below 1900 to the first.
		wv_year.setCurrentItem(Math.max(0, Math.min(END_YEAR, year) - START_YEAR));
		wv_month = wheel(R.id.month, range(1, 12), "月", true);
		wv_month.setCurrentItem(month);
		// The initial day range comes from the given year and month, e.g. year 2016, month 1 gives
		// 29 items.
		wv_day = wheel(R.id.day, range(1, daysOf(year, month)), "日", true);
		wv_day.setCurrentItem(day - 1);
		wv_hours = wheel(R.id.hour, range(0, 23), "时", true);
		wv_hours.setCurrentItem(h);
		wv_mins = wheel(R.id.min, range(0, 59), "分", true);
		wv_mins.setCurrentItem(m);
		wv_hours.setVisibility(hasTime ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(hasTime ? View.VISIBLE : View.GONE);

		// 年、月变化时按当月天数更新日
		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads both wheels, so a change to either gives the right length, e.g. moving to
				// February 2015 shrinks the days to 28. WheelView.setAdapter clamps a day index
				// that no longer fits.
				int days = daysOf(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
				if (wv_day.getAdapter().getItemsCount() != days) {
					wv_day.setAdapter(new ArrayWheelAdapter1<String>(range(1, days)));
				}
			}
		};
		wv_year.addChangingListener(daysListener);
		wv_month.addChangingListener(daysListener);
	}

	private WheelView wheel(int id, String[] items, String label, boolean cyclic) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setAdapter(new ArrayWheelAdapter1<String>(items));
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		if (screenheight > 0) {
			// Integer division happens first: a height of 1920 gives 19*3 = 57 px.
			wheel.TEXT_SIZE = screenheight / 100 * 3;
		}
		return wheel;
	}

	private static String[] range(int from, int to) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			// Zero-padded with Locale.US, so months read 01 to 12 and years print as four digits.
			items[i] = String.format(Locale.US, "%02d", from + i);
		}
		return items;
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// getActualMaximum accounts for leap years, e.g. (2000, 1) gives 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 所选时间，格式 yyyy-MM-dd，带时分时为 yyyy-MM-dd HH:mm */
	public String getTime() {
		return getTime(hasTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
	}

	/** 按给定的 SimpleDateFormat 格式返回所选时间 */
	public String getTime(String format) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The day index is zero-based, hence +1; hours and minutes are 0 when the time wheels are
		// hidden.
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1,
				hasTime ? wv_hours.getCurrentItem() : 0, hasTime ? wv_mins.getCurrentItem() : 0);
		return new SimpleDateFormat(format, Locale.getDefault()).format(c.getTime());
	}
}
