/*
 * Date picker wrapper that, when built with an initial time, opens an Android DatePickerDialog
 * preset to a date written like "2011年11月02日", or to today when the text is null or empty. The
 * initial text is split on 年, 月 and 日 into year, month and day. When the user confirms, the picked
 * date is formatted back into the same pattern, stored in currentDateTime and passed to the
 * OnGetDateListener. Since the picker opens inside the constructor, the listener should be set
 * right after constructing, before the user picks a date.
 */
package com.miriria.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

//日期选择对话框
public class DateTimeAlertDialog extends AlertDialog {
    private Context context;
    private AlertDialog.Builder builder;
    LinearLayout dateTimeLayout;
    DatePickerDialog datePicker;
    //  定义初始时间
    private String initDateTime;
    public String currentDateTime;

    OnGetDateListener onGetDateListener;

    /**
     * These constructors leave context null and open no picker; only the String constructor sets
     * everything up.
     */
    protected DateTimeAlertDialog(Context context) {
        super(context);
    }

    protected DateTimeAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    protected DateTimeAlertDialog(Context context, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DateTimeAlertDialog(Context context, String initTime) {
        super(context);
        this.context = context;
        builder = new Builder(getContext());
        initDateTime = initTime;
        currentDateTime = initTime;
        dateTimeLayout = (LinearLayout) ViewGroup.inflate(getContext(),
                R.layout.common_datetime, null);
        // Runs last, after context and initDateTime are set, because it reads both and shows the
        // picker straight away.
        initDatePicker();
    }


    private void initDatePicker() {
        //首先设置默认时间，如果带来的时间不为空则使用带进来的时间
        Calendar calendar = Calendar.getInstance();//初始化默认时间
        // Null or empty initial text falls back to the current date.
        if (initDateTime != null && !"".equals(initDateTime)) {
            calendar = getCalendarByInintData(initDateTime);
        } else {
            initDateTime = calendar.get(Calendar.YEAR) + "年" + calendar.get(Calendar.MONTH) + "月" + calendar.get(Calendar.DATE) + "日" + " ";
        }

        if (datePicker == null) {
            datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    Log.e("DATEPICKER", "YEAR==" + year + "month== " + monthOfYear + " day == " + dayOfMonth);
                    Calendar calendar = Calendar.getInstance();
                    Log.e("DATEPICKER", "YEAR==" + year + "month== " + monthOfYear + " day == " + dayOfMonth);
                    // set(year, month, day) keeps the current time of day, which the format below
                    // drops; monthOfYear is zero-based like Calendar.MONTH, so no shift is needed.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Log.e("DATEPICKER", "YEAR==" + year + "month== " + monthOfYear + " day == " + dayOfMonth);

                    // Same pattern that getCalendarByInintData parses, so currentDateTime can be
                    // passed back as the initial time of a new dialog.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

                    currentDateTime = sdf.format(calendar.getTime());
                    if (onGetDateListener != null)
                        onGetDateListener.onGetDate(currentDateTime);
                }


            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }
        datePicker.show();
    }

    private Calendar getCalendarByInintData(String initDateTime) {
        Calendar calendar = Calendar.getInstance();

        // 将初始日期（如2011年11月02日）拆分成年 月 日
        String date_str = spliteString(initDateTime, "日", "index", "front"); // 日期
        // For "2011年11月02日": date_str is "2011年11月02", year_str "2011", month_str "11月02",
        // mMonth_str "11" and mDay_str "02", giving year 2011, month 10 (Calendar months start at
        // 0) and day 2.
        String year_str = spliteString(date_str, "年", "index", "front"); // 年份
        String month_str = spliteString(date_str, "年", "index", "back"); // 月份
        String mMonth_str = spliteString(month_str, "月", "index", "front"); // 月
        String mDay_str = spliteString(month_str, "月", "index", "back"); // 日

        // A missing separator leaves an empty piece, and Integer.valueOf then throws
        // NumberFormatException.
        int currentYear = Integer.valueOf(year_str.trim()).intValue();
        int currentMonth = Integer.valueOf(mMonth_str.trim()).intValue() -1;
        int currentDay = Integer.valueOf(mDay_str.trim()).intValue();
        calendar.set(currentYear, currentMonth, currentDay);

        return calendar;
    }

    /**
     * 截取子串
     *
     * @param srcStr      源串
     * @param pattern     匹配模式
     * @param indexOrLast "index"取第一次出现的位置，否则取最后一次出现的位置
     * @param frontOrBack "front"取匹配位置之前的部分，否则取之后的部分
     * @return 截取到的子串，未匹配时为空串
     */
    private static String spliteString(String srcStr, String pattern,
                                       String indexOrLast, String frontOrBack) {
        String result = "";
        int loc = -1;
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
        }
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1) result = srcStr.substring(0, loc); // 截取子串
        } else {
            // Skips exactly one character past the match, which suits the single-character
            // patterns used here.
            if (loc != -1) result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
        }

        return result;
    }

    public interface OnGetDateListener {
        void onGetDate(String dateInfo);
    }

    public void setOnGetDateListener(OnGetDateListener onGetDateListener) {
        this.onGetDateListener = onGetDateListener;
    }
}
