/*
 * Maps each calculator id from 0 to 10 to its layout, title, description, icon, activity label,
 * activity class, initial value and history menu, all through the one shared instance from
 * getInstance. Each lookup table is filled on its first use and kept for later calls. getCalcIds
 * gives the ids to show, in display order, for the current locale, and every id it can return has
 * an entry in every table. An id with no entry gets 0 from the int tables and null from the class
 * and menu tables.
 */
package com.aldatix.supercalc;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.aldatix.supercalcGp.R;

import java.util.ArrayList;

public class CalcRegistry {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static CalcRegistry instance = new CalcRegistry();

	public static CalcRegistry getInstance() {
		return instance;
	}

	private SparseIntArray layouts;

	/**
	 * Private, so the instance above is the only one.
	 */
	private CalcRegistry() {

	}

	/**
	 * The table is built on the first call only. SparseIntArray.get returns 0 for an absent key,
	 * so an id such as 11 gives 0 rather than a layout.
	 */
	public int getLayoutRes(int calcId) {
		if (layouts == null) {
			layouts = new SparseIntArray();

			layouts.put(0, R.layout.activity_math_calc);
			layouts.put(1, R.layout.activity_unit_calc);
			layouts.put(2,
					R.layout.activity_exchange_calc);
			layouts.put(3, R.layout.activity_time_calc);
			layouts.put(4, R.layout.activity_date_calc);
			layouts.put(5, R.layout.activity_era_calc);
			layouts.put(6, R.layout.activity_loan_calc);
			layouts.put(7, R.layout.activity_dutch_calc);
			layouts.put(8,
					R.layout.activity_discount_calc);
			layouts.put(9, R.layout.activity_bmi_calc);
			layouts.put(10, R.layout.activity_pay_calc);
		}
		return layouts.get(calcId);
	}

	private SparseIntArray titles;

	public int getTitleRes(int calcId) {
		if (titles == null) {
			titles = new SparseIntArray();
			titles.put(0, R.string.title_activity_math_calc);
			titles.put(1, R.string.title_activity_unit_calc);
			titles.put(2,
					R.string.title_activity_exchange_calc);
			titles.put(3, R.string.title_activity_time_calc);
			titles.put(4, R.string.title_activity_date_calc);
			titles.put(5, R.string.title_activity_era_calc);
			titles.put(6,
					R.string.title_activity_loan_calc);
			titles.put(7,
					R.string.title_activity_dutch_calc);
			titles.put(8,
					R.string.title_activity_discount_calc);
			titles.put(9, R.string.title_activity_bmi_calc);
			titles.put(10, R.string.title_activity_pay_calc);
		}
		return titles.get(calcId);
	}

	private ArrayList<Integer> japanCalcIds;
	private ArrayList<Integer> overseasCalcIds;

	/**
	 * The locale is checked on every call, but each locale's list is built once. Later calls
	 * return that same ArrayList object, so a caller that changes it also changes what later calls
	 * return.
	 */
	public ArrayList<Integer> getCalcIds() {
		if (CalcUtils.isJapaneseLocale()) {
			if (japanCalcIds == null) {
				japanCalcIds = new ArrayList<Integer>();

				japanCalcIds.add(0);
				japanCalcIds.add(1);
				japanCalcIds.add(2);
				japanCalcIds.add(3);
				japanCalcIds.add(4);
				japanCalcIds.add(5);
				japanCalcIds.add(6);
				japanCalcIds.add(7);
				// Id 10 is placed before 8 and 9, so the list order differs from numeric order.
				// This list holds all 11 ids.
				japanCalcIds.add(10);
				japanCalcIds.add(8);
				japanCalcIds.add(9);
			}
			return japanCalcIds;
		} else {
			if (overseasCalcIds == null) {
				overseasCalcIds = new ArrayList<Integer>();

				// This list holds 9 ids: ids 6 and 10 are left out, so those calculators are not
				// listed outside the Japanese locale.
				overseasCalcIds.add(0);
				overseasCalcIds.add(1);
				overseasCalcIds.add(2);
				overseasCalcIds.add(3);
				overseasCalcIds.add(4);
				overseasCalcIds.add(5);
				overseasCalcIds.add(7);
				overseasCalcIds.add(8);
				overseasCalcIds.add(9);
			}
			return overseasCalcIds;
		}
	}

	private SparseIntArray descriptions;

	/**
	 * Same pattern as getLayoutRes, with an absent id returning 0.
	 */
	public int getDescriptionRes(int calcId) {
		if (descriptions == null) {
			descriptions = new SparseIntArray();
			descriptions.put(0,
					R.string.description_math_calc);
			descriptions.put(1,
					R.string.description_unit_calc);
			descriptions.put(2,
					R.string.description_exchange_calc);
			descriptions.put(3,
					R.string.description_time_calc);
			descriptions.put(4,
					R.string.description_date_calc);
			descriptions.put(5,
					R.string.description_era_calc);
			descriptions.put(6,
					R.string.description_loan_calc);
			descriptions.put(7,
					R.string.description_dutch_calc);
			descriptions.put(8,
					R.string.description_discount_calc);
			descriptions.put(9, R.string.description_bmi_calc);
			descriptions.put(10, R.string.description_pay_calc);
		}

		return descriptions.get(calcId);
	}

	private SparseIntArray icons;

	/**
	 * Same pattern as getLayoutRes, with an absent id returning 0.
	 */
	public int getIconRes(int calcId) {
		if (icons == null) {
			icons = new SparseIntArray();

			icons.put(0, R.drawable.icon_math);
			icons.put(1, R.drawable.icon_unit);
			icons.put(2, R.drawable.icon_exchange);
			icons.put(3, R.drawable.icon_time);
			icons.put(4, R.drawable.icon_date);
			icons.put(5, R.drawable.icon_era);
			icons.put(6, R.drawable.icon_loan);
			icons.put(7, R.drawable.icon_dutch);
			icons.put(8, R.drawable.icon_discount);
			icons.put(9, R.drawable.icon_bmi);
			icons.put(10, R.drawable.icon_pay);
		}
		return icons.get(calcId);
	}

	private SparseIntArray actLabels;

	/**
	 * Same pattern as getLayoutRes, with an absent id returning 0.
	 */
	public int getActLabelRes(int calcId) {
		if (actLabels == null) {
			actLabels = new SparseIntArray();
			actLabels.put(0,
					R.string.act_activity_math_calc);
			actLabels.put(1,
					R.string.act_activity_unit_calc);
			actLabels.put(2,
					R.string.act_activity_exchange_calc);
			actLabels.put(3,
					R.string.act_activity_time_calc);
			actLabels.put(4,
					R.string.act_activity_date_calc);
			actLabels.put(5, R.string.act_activity_era_calc);
			actLabels
					.put(6, R.string.act_activity_loan_calc);
			actLabels.put(7,
					R.string.act_activity_dutch_calc);
			actLabels.put(8,
					R.string.act_activity_discount_calc);
			actLabels.put(9, R.string.act_activity_bmi_calc);
			actLabels.put(10, R.string.act_activity_pay_calc);
		}
		return actLabels.get(calcId);
	}

	private SparseArray<Class<?>> activityClasses;

	/**
	 * SparseArray.get returns null for an id with no entry.
	 */
	public Class<?> getActivityClass(int calcId) {
		if (activityClasses == null) {
			activityClasses = new SparseArray<Class<?>>();
			activityClasses.put(0, MathCalcActivity.class);
			activityClasses.put(1, UnitCalcActivity.class);
			activityClasses.put(2,
					ExchangeCalcActivity.class);
			activityClasses.put(3, TimeCalcActivity.class);
			activityClasses.put(4, DateCalcActivity.class);
			activityClasses.put(5, EraCalcActivity.class);
			activityClasses.put(6, LoanCalcActivity.class);
			activityClasses.put(7, DutchCalcActivity.class);
			activityClasses
					.put(8, DiscountCalcActivity.class);
			activityClasses.put(9, BmiCalcActivity.class);
			activityClasses.put(10, PayCalcActivity.class);
		}

		return activityClasses.get(calcId);
	}

	private SparseIntArray initialValues;

	/**
	 * Every entry is 0, and an absent id also yields 0, so any id returns 0.
	 */
	public int getInitialValue(int calcId) {
		if (initialValues == null) {
			initialValues = new SparseIntArray();
			initialValues.put(0, 0);
			initialValues.put(1, 0);
			initialValues.put(2, 0);
			initialValues.put(3, 0);
			initialValues.put(4, 0);
			initialValues.put(5, 0);
			initialValues.put(6, 0);
			initialValues.put(7, 0);
			initialValues.put(8, 0);
			initialValues.put(9, 0);
			initialValues.put(10, 0);
		}
		return initialValues.get(calcId);
	}

	private SparseIntArray historyMenuLabels;
	private SparseArray<int[]> historyMenuItems;

	/**
	 * Returns string resources in the same order as getHistoryMenuItems, so index i of both arrays
	 * describes the same menu entry.
	 */
	public int[] getHistoryMenuLabelRes(int calcId) {
		// This table is keyed by menu item code, not by calculator id. Code 7 appears only in
		// calculator 2's item list below.
		if (historyMenuLabels == null) {
			historyMenuLabels = new SparseIntArray();
			historyMenuLabels.put(0,
					R.string.historymenu_answer);
			historyMenuLabels.put(1,
					R.string.historymenu_formura);
			historyMenuLabels.put(2,
					R.string.historymenu_clipboard);
			historyMenuLabels.put(3,
					R.string.historymenu_mail);
			historyMenuLabels.put(4,
					R.string.historymenu_other);
			historyMenuLabels.put(5,
					R.string.historymenu_delete);
			historyMenuLabels.put(6,
					R.string.historymenu_deleteall);
			historyMenuLabels.put(7,
					R.string.historymenu_initexchange);
		}

		// For a calcId with no item list this is null, and reading items.length then throws
		// NullPointerException.
		int[] items = getHistoryMenuItems(calcId);

		int[] histLabels = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			// Example: calcId 1 has items {2, 3, 4, 5, 6}, which gives the clipboard, mail, other,
			// delete and delete-all labels.
			histLabels[i] = historyMenuLabels.get(items[i]);
		}
		return histLabels;
	}

	/**
	 * Each array lists menu item codes in menu order. The stored array itself is returned, not a
	 * copy made here.
	 */
	public int[] getHistoryMenuItems(int calcId) {
		if (historyMenuItems == null) {
			historyMenuItems = new SparseArray<int[]>();
			// Ids 0 and 3 are the only calculators whose lists start with codes 0 and 1.
			historyMenuItems.put(0, new int[] {
					0, 1, 2, 3, 4, 5, 6 });
			historyMenuItems.put(1, new int[] {
					2, 3, 4, 5, 6 });
			// This is the only list holding code 7, so only calculator 2 gets that item.
			historyMenuItems.put(2, new int[] {
					2, 3, 4, 5, 6, 7 });
			historyMenuItems.put(3, new int[] {
					0, 1, 2, 3, 4, 5, 6 });
			historyMenuItems.put(4, new int[] {
					1, 2, 3, 4, 5, 6 });
			historyMenuItems.put(5, new int[] {
					2, 3, 4, 5, 6 });
			historyMenuItems.put(6, new int[] {
					1, 2, 3, 4, 5, 6 });
			historyMenuItems.put(7, new int[] {
					1, 2, 3, 4, 5, 6 });
			historyMenuItems.put(8, new int[] {
					2, 3, 4, 5, 6 });
			historyMenuItems.put(9, new int[] {
					1, 2, 3, 4, 5, 6 });
			historyMenuItems.put(10, new int[] {
					1, 2, 3, 4, 5, 6 });
		}
		return historyMenuItems.get(calcId);
	}

}
