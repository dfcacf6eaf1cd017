/*
 * Shows a Holo-themed time picker that starts at the current hour and minute, in 24-hour form when
 * the device setting asks for it. The host activity must implement
 * TimePickerDialog.OnTimeSetListener, or the cast throws ClassCastException when the dialog is
 * created.
 */
package com.privoria.booost;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // the hosting activity receives the picked time
        return new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, (TimePickerDialog.OnTimeSetListener)getActivity(),hour,min, DateFormat.is24HourFormat(getActivity()));

    }
}
