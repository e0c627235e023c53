package edu.illinois.isws.mrcc.mrcc.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that passes the chosen date to a DateSelectorFragment. Its fields are set only
 * through newInstance; the parent's container id, kept in the arguments, finds the parent again
 * when the dialog is rebuilt, for example after a rotation.
 */
public class StationSelectorDateDialog extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    Context mContext;
    Calendar mStartCal;
    DateSelectorFragment mParentFrag;

    public static StationSelectorDateDialog newInstance(Context context,
                                                        DateSelectorFragment parentFrag,
                                                        Calendar cal) {
        StationSelectorDateDialog newFrag = new StationSelectorDateDialog();
        newFrag.mContext = context;
        newFrag.mParentFrag = parentFrag;
        newFrag.mStartCal = cal;
        Bundle args = new Bundle();
        args.putInt("parent", ((Fragment) parentFrag).getId());
        newFrag.setArguments(args);
        return newFrag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog;

        // With no starting date, the picker opens on today.
        if (mStartCal == null) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        } else {
            // Calendar.MONTH is zero-based, matching what DatePickerDialog expects, so the month
            // is passed unchanged.
            dialog = new DatePickerDialog(getActivity(), this, mStartCal.get(Calendar.YEAR), mStartCal.get(Calendar.MONTH), mStartCal.get(Calendar.DAY_OF_MONTH));
        }

        return dialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month from the picker is zero-based and is passed on unchanged.
        if (mParentFrag == null) {
            mParentFrag = (DateSelectorFragment) getFragmentManager().findFragmentById(getArguments().getInt("parent"));
        }
        mParentFrag.setDate(year, month, day);
    }
}
