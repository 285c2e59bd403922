/*
 * Date picker dialog fragment that opens at a given time and reports the chosen day as a
 * zero-padded "year-MM-dd" string through IDateSet. newInstance keeps the start time in both a
 * field and the arguments; onCreateDialog reads it back from the arguments so it survives
 * recreation, while the callbacks live only in fields. onDateSet rejects the choice with a toast
 * when isAfterToday or isBeforeTooLong holds, and otherwise formats it with the 0-based month
 * moved to 1-based. ICloseCallback fires whenever the fragment's view is destroyed, whether a date
 * was picked or not.
 */
package com.belrevex.moca.view.setting;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.belrevex.moca.core.ToastUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择年月日
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * newInstance is the only place that sets the callback and the initial time; the time is also
     * kept in the arguments.
     */
    private IDateSet iDateSet;

    private long millisecond;//初始化日期选择器的日期

    private ICloseCallback iCloseCallback;

    public void setiCloseCallback(ICloseCallback iCloseCallback) {
        this.iCloseCallback = iCloseCallback;
    }

    public static DatePickerFragment newInstance(long millisecond, IDateSet iDateSet) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.iDateSet = iDateSet;
        fragment.millisecond = millisecond;
        Bundle args = new Bundle();
        args.putLong("millisecond", millisecond);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The argument wins over the field, and the field is the fallback when the key is
            // missing.
            millisecond = getArguments().getLong("millisecond", millisecond);
        }
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millisecond);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        datePickerDialog.setTitle("请选择");

        setStyle(STYLE_NORMAL, android.R.style.Widget_DatePicker);
        return datePickerDialog;

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (iCloseCallback != null) {
            iCloseCallback.close();
        }
    }

    @TargetApi(11)
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        //可能有些版本没有setMaxDate方法
        if (Build.VERSION.SDK_INT > 11) {
            // Caps the picker at the current moment when the SDK level is above 11.
            view.setMaxDate(new Date().getTime());
        }
        // Do something with the date chosen by the user
        boolean isRight = !isAfterToday(year, monthOfYear, dayOfMonth) && !isBeforeTooLong(year, monthOfYear, dayOfMonth);

        if (isRight) {
            // Month arrives 0-based, so 0 becomes "01" and 11 becomes "12"; the day is padded the
            // same way, for example 5 becomes "05".
            String month = (monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : ((monthOfYear + 1) + "");
            String day = dayOfMonth < 10 ? ("0" + dayOfMonth) : (dayOfMonth + "");
            String date = year + "-" + month + "-" + day;
            // With no callback set, a valid choice is accepted silently.
            if (iDateSet != null) {
                iDateSet.dateSetCallback(date);
            }
        } else {
            ToastUtil.showToast("请选择正确的日期", getActivity());
        }
    }

    /**
     * Compares years only: picking a year 100 or more below the current year is rejected, whatever
     * the month or day.
     */
    private boolean isBeforeTooLong(int year, int monthOfYear, int dayOfMonth) {
        boolean isBeforeTooLong = false;
        Calendar nowCalender = Calendar.getInstance();
        if (nowCalender.get(Calendar.YEAR) - year >= 100) {
            isBeforeTooLong = true;
        }
        return isBeforeTooLong;
    }

    private boolean isAfterToday(int year, int monthOfYear, int dayOfMonth) {
        boolean isAfterToday = false;
        Calendar nowCalender = Calendar.getInstance();

        // The target keeps the current time of day, so only year, month and day differ from now.
        Calendar targetCalender = Calendar.getInstance();
        // Ten years are added before comparing, so the choice is rejected when it falls within the
        // last ten years or later. For example, a day nine years back becomes a target one year
        // ahead and is rejected, while a day eleven years back becomes one year behind and is
        // accepted.
        targetCalender.set(Calendar.YEAR, year + 10);
        targetCalender.set(Calendar.MONTH, monthOfYear);
        targetCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (targetCalender.after(nowCalender) || targetCalender.equals(nowCalender)) {
            isAfterToday = true;
        }
        return isAfterToday;
    }

    public static interface IDateSet {
        public void dateSetCallback(String dateString);
    }

    public static interface ICloseCallback {
        public void close();
    }
}
