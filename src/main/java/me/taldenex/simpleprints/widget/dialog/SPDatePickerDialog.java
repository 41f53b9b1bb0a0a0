/*
 * Wraps two NumberPickers from dialog_date_picker in an AlertDialog. The month picker runs from 1
 * to 12, while callers pass and receive 0-based months, and the year picker spans the current year
 * to 20 years ahead. The constructor does all the set-up, and only the OK button reads the pickers
 * back.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;

/**
 * Month and year picker for a card's expiry. OK reports the choice through the
 * DatePickerDialog listener, with a 0-based month and the day it was opened with.
 */
public class SPDatePickerDialog extends AlertDialog {

    /**
     * Expiry years offered from the current year on.
     */
    private static final int YEARS_AHEAD = 20;

    @BindView(R.id.dialog_date_picker_month)
    protected NumberPicker monthPicker;

    @BindView(R.id.dialog_date_picker_year)
    protected NumberPicker yearPicker;

    public SPDatePickerDialog(Activity activity, final DatePickerDialog.OnDateSetListener listener,
                              int year, int month, final int day) {
        super(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_date_picker, null);
        ButterKnife.bind(this, view);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Turns the caller's 0-based month into the picker's 1-based range, so 0 (January) shows
        // as 1.
        monthPicker.setValue(month + 1);

        // The year range follows the device clock when the dialog is constructed.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(currentYear);
        yearPicker.setMaxValue(currentYear + YEARS_AHEAD);
        yearPicker.setValue(year);

        setView(view);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes null for the DatePicker because there is none, and turns the picked month
                // back to 0-based, so a picked 3 arrives as 2 (March).
                listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue() - 1, day);
            }
        });
        // The cast selects the OnClickListener overload of setButton, and with a null listener the
        // button only closes the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
