/*
 * Styles a label for a manuscript category. Given a category id, setClassifyUi picks a matching
 * background drawable and text color from the app resources and applies both to the TextView. The
 * ids are fixed constants checked in order, and one style serves as the fallback for any
 * unrecognised id.
 */
package com.rentaren.xinwen.constant;

import android.content.Context;
import android.widget.TextView;

import com.rentaren.xinwen.R;

public class ManuscriptClassify {
	/**
	 * Category ids compared against the id passed to setClassifyUi; each one has its own drawable
	 * and color pair.
	 */
	private static final int MANUSCRIPT_HOT_ID = 10001;
	private static final int MANUSCRIPT_LOCAL_ID = 10002;
	private static final int MANUSCRIPT_ENJOY_ID = 10003;
	private static final int MANUSCRIPT_SPORT_ID = 10004;
	private static final int MANUSCRIPT_MONEY_ID = 10006;
	private static final int MANUSCRIPT_SCIENCE_ID = 10007;
	private static final int MANUSCRIPT_CAR_ID = 10008;
	private static final int MANUSCRIPT_SOCIETY_ID = 10009;
	private static final int MANUSCRIPT_ARMY_ID = 10010;

	/**
	 * Requires a non-null context and textView, since both are dereferenced on every path. Exactly
	 * one branch runs, so each call sets both the background and the text color, replacing
	 * whatever the view showed before.
	 */
	public static void setClassifyUi(Context context, int id,
			TextView textView) {
		// For example, id 10004 matches MANUSCRIPT_SPORT_ID, and the label gets
		// bg_manuscript_sport with color_manuscript_sport.
		if (id == MANUSCRIPT_HOT_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_hot));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_hot));
		} else if (id == MANUSCRIPT_LOCAL_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_local));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_local));
		} else if (id == MANUSCRIPT_ENJOY_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_enjoy));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_enjoy));
		} else if (id == MANUSCRIPT_SPORT_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_sport));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_sport));
		} else if (id == MANUSCRIPT_MONEY_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_money));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_money));
		} else if (id == MANUSCRIPT_SCIENCE_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_science));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_science));
		} else if (id == MANUSCRIPT_CAR_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_car));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_car));
		} else if (id == MANUSCRIPT_SOCIETY_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_society));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_society));
		} else if (id == MANUSCRIPT_ARMY_ID) {
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_army));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_army));
		} else {
			// Any other id, for example 10005 or 0, gets the same army styling as 10010, so the
			// label is never left without a style.
			textView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_manuscript_army));
			textView.setTextColor(context.getResources().getColor(
					R.color.color_manuscript_army));
		}

	}
}
