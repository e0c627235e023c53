package edu.illinois.isws.mrcc.mrcc;

import android.app.Application;

import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the app's current date and station, shared by every screen. Both start unset; each setter
 * stores the value, then tells its listeners.
 */
public class MRCCApplication extends Application {

    public interface OnDateChangedListener {
        void onDateChanged(Calendar date);
    }

    public interface OnStationChangedListener {
        void onStationChanged(Station station);
    }

    private Calendar mDate;
    private Station mStation;
    private List<OnDateChangedListener> mDateListeners = new ArrayList<OnDateChangedListener>();
    private List<OnStationChangedListener> mStationListeners = new ArrayList<OnStationChangedListener>();

    public Calendar getDate() {
        return mDate;
    }

    public void setDate(Calendar date) {
        mDate = date;
        for (OnDateChangedListener listener : mDateListeners) {
            listener.onDateChanged(date);
        }
    }

    /**
     * The month is zero-based, as the date picker gives it.
     */
    public void setDate(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        setDate(date);
    }

    public Station getStation() {
        return mStation;
    }

    public void setStation(Station station) {
        mStation = station;
        for (OnStationChangedListener listener : mStationListeners) {
            listener.onStationChanged(station);
        }
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        mDateListeners.add(listener);
    }

    public void addOnStationChangedListener(OnStationChangedListener listener) {
        mStationListeners.add(listener);
    }

    public void removeOnDateChangedListener(OnDateChangedListener listener) {
        mDateListeners.remove(listener);
    }

    public void removeOnStationChangedListener(OnStationChangedListener listener) {
        mStationListeners.remove(listener);
    }
}
