/*
 * Shows one day's observations for the station held by the application. It asks AcisClient for
 * that station and date when it resumes and whenever the application reports a new station or
 * date, and one shared JSON handler fills the views from the answer. The handler reads the first
 * row of "data" as a date followed by six values and drops rows for another day. It then shows
 * either the values view, with a missing row for each -1, or the missing view when all six are -1.
 * The listeners are added in onAttach and removed in onDetach, and the handler writes to views
 * found in onCreateView, so those views must exist before an answer arrives.
 */
package edu.illinois.isws.mrcc.mrcc.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import edu.illinois.isws.mrcc.mrcc.MRCCActivity;
import edu.illinois.isws.mrcc.mrcc.MRCCApplication;
import edu.illinois.isws.mrcc.mrcc.R;
import edu.illinois.isws.mrcc.mrcc.Util;
import edu.illinois.isws.mrcc.mrcc.clients.AcisClient;
import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataFragment deals with querying and displaying station observational data
 */
public class DataFragment extends Fragment implements DateSelectorFragment {

    /**
     * Menu item id used both when the date item is added and when a selection is matched against
     * it.
     */
    public static final int dateMenuItemId = 1112;

    /**
     * Set by newInstance and set again in onAttach; the listeners, the response handler and
     * onResume all reach the application through it.
     */
    private MRCCActivity mActivity;
    private LinearLayout mDataRoot;
    private ProgressBar mProgress;
    private TextView mTitle;
    private TextView mMaxt;
    private TextView mMint;
    private TextView mPrecip;
    private TextView mAvgt;
    private TextView mSnow;
    private TextView mSnwd;
    private LinearLayout mMintLayout;
    private LinearLayout mMintMissing;
    private LinearLayout mMaxtLayout;
    private LinearLayout mMaxtMissing;
    private LinearLayout mPrecipLayout;
    private LinearLayout mPrecipMissing;
    private LinearLayout mAvgtLayout;
    private LinearLayout mAvgtMissing;
    private LinearLayout mSnowLayout;
    private LinearLayout mSnowMissing;
    private LinearLayout mSnwdLayout;
    private LinearLayout mSnwdMissing;
    /**
     * Shown instead of mDataRoot when none of the six values exists for the day.
     */
    private LinearLayout mMissingRoot;
    private TextView mMissingText;

    /**
     * When the station changes, fetch its data for the date already held by the application. No
     * station (none nearby) fetches nothing.
     */
    private MRCCApplication.OnStationChangedListener mStationChangedListener = new MRCCApplication.OnStationChangedListener() {
        @Override
        public void onStationChanged(Station station) {
            if (station != null) {
                AcisClient.getDataForStation(station.mUid,
                                             ((MRCCApplication) mActivity.getApplication()).getDate(),
                                             mDataResponseHandler);
            }
        }
    };

    /**
     * When the date changes, fetch data for the current station; with no station set, nothing is
     * fetched.
     */
    private MRCCApplication.OnDateChangedListener mDateChangedListener = new MRCCApplication.OnDateChangedListener() {
        @Override
        public void onDateChanged(Calendar date) {
            Station station = ((MRCCApplication) mActivity.getApplication()).getStation();
            if (station != null) {
                AcisClient.getDataForStation(station.mUid,
                                             date,
                                             mDataResponseHandler);
            }
        }
    };

    /**
     * The month passed on comes straight from the date picker dialog. Calling onResume directly
     * repeats its setup and then requests data for the station and the newly stored date.
     */
    @Override
    public void setDate(int year, int month, int day) {
        mActivity.mApplication.setDate(year, month, day);
        onResume();
    }

    /**
     * Every request the fragment makes shares this handler, so answers can come back in any order;
     * the date check below keeps a late answer from overwriting the chosen day.
     */
    private JsonHttpResponseHandler mDataResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // get the only data point
                JSONArray dataPoint = response.getJSONArray("data").getJSONArray(0);
                // The first column is split on '-' into year, month and day parts; the month part
                // minus one becomes the Calendar month because Calendar months start at zero, so a
                // month part of 03 becomes 2.
                String[] dateSplit = dataPoint.getString(0).split("-");
                GregorianCalendar gregCal = new GregorianCalendar(Integer.parseInt(dateSplit[0]),
                                                                  Integer.parseInt(dateSplit[1]) - 1,
                                                                  Integer.parseInt(dateSplit[2]));
                // An answer for another day than the one now chosen comes from an earlier request,
                // such as the station change just before a date change, and is dropped.
                Calendar chosen = mActivity.mApplication.getDate();
                // Only year and day of year are compared, so the time of day on the stored
                // Calendar has no effect.
                if (gregCal.get(Calendar.YEAR) != chosen.get(Calendar.YEAR) ||
                    gregCal.get(Calendar.DAY_OF_YEAR) != chosen.get(Calendar.DAY_OF_YEAR)) {
                    return;
                }
                // Columns one to six hold maxt, mint, precip, avgt, snow and snwd in that order; a
                // parsed -1 counts as missing here and in setItemText.
                double maxt = Util.parseDataDouble(dataPoint.getString(1));
                double mint = Util.parseDataDouble(dataPoint.getString(2));
                double precip = Util.parseDataDouble(dataPoint.getString(3));
                double avgt = Util.parseDataDouble(dataPoint.getString(4));
                double snow = Util.parseDataDouble(dataPoint.getString(5));
                double snwd = Util.parseDataDouble(dataPoint.getString(6));

                // The whole day is shown as missing only when every one of the six values is -1;
                // otherwise each missing value gets its own missing row.
                if (maxt == -1 &&
                    mint == -1 &&
                    precip == -1 &&
                    avgt == -1 &&
                    snow == -1 &&
                    snwd == -1) {
                    openMissing();
                } else {
                    mMissingRoot.setVisibility(View.GONE);
                    mDataRoot.setVisibility(View.VISIBLE);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    Station thisStation = mActivity.mApplication.getStation();
                    // With no current station nothing below runs, so the title and values keep
                    // their old text and the progress bar keeps its state.
                    if (thisStation != null) {
                        mTitle.setText(thisStation.mName + " (" + thisStation.mState +
                                       ") on " + dateFormat.format(gregCal.getTime()));
                        // Each call touches only its own three views, so the order of these calls
                        // has no effect.
                        setItemText(maxt, mMaxt, mMaxtLayout, mMaxtMissing);
                        setItemText(mint, mMint, mMintLayout, mMintMissing);
                        setItemText(avgt, mAvgt, mAvgtLayout, mAvgtMissing);
                        setItemText(precip, mPrecip, mPrecipLayout, mPrecipMissing);
                        setItemText(snow, mSnow, mSnowLayout, mSnowMissing);
                        setItemText(snwd, mSnwd, mSnwdLayout, mSnwdMissing);
                        // The progress bar is hidden only after every value has been filled in.
                        mProgress.setVisibility(View.GONE);
                        mDataRoot.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                // A malformed response is logged and shown as a day without data.
                e.printStackTrace();
                openMissing();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MRCCApplication) activity.getApplication()).addOnStationChangedListener(mStationChangedListener);
        ((MRCCApplication) activity.getApplication()).addOnDateChangedListener(mDateChangedListener);
        // Replaces the activity given to newInstance, so a fragment that the system rebuilds
        // without newInstance still has one.
        mActivity = (MRCCActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the same listener instances that onAttach added, so the application stops
        // calling into this fragment once it is detached.
        mActivity.mApplication.removeOnStationChangedListener(mStationChangedListener);
        mActivity.mApplication.removeOnDateChangedListener(mDateChangedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never called and the date item never appears.
        setHasOptionsMenu(true);
        View newView = inflater.inflate(R.layout.fragment_data, container, false);

        mMissingRoot = (LinearLayout) newView.findViewById(R.id.missing_layout);
        mMissingText = (TextView) newView.findViewById(R.id.missing_station_name);

        mProgress = (ProgressBar) newView.findViewById(R.id.progress);
        mDataRoot = (LinearLayout) newView.findViewById(R.id.data_root);

        // The title and every value view are looked up inside mDataRoot, so the layout must place
        // them inside data_root.
        mTitle = (TextView) mDataRoot.findViewById(R.id.title);

        // Each measure has three views: the text that holds the value, the layout around it, and
        // the layout shown when the value is missing. setItemText switches between the last two.
        mMaxt = (TextView) mDataRoot.findViewById(R.id.max_temp);
        mMaxtLayout = (LinearLayout) mDataRoot.findViewById(R.id.max_temp_layout);
        mMaxtMissing = (LinearLayout) mDataRoot.findViewById(R.id.max_temp_missing);
        mMint = (TextView) mDataRoot.findViewById(R.id.min_temp);
        mMintLayout = (LinearLayout) mDataRoot.findViewById(R.id.min_temp_layout);
        mMintMissing = (LinearLayout) mDataRoot.findViewById(R.id.min_temp_missing);
        mPrecip = (TextView) mDataRoot.findViewById(R.id.precip);
        mPrecipLayout = (LinearLayout) mDataRoot.findViewById(R.id.precip_layout);
        mPrecipMissing = (LinearLayout) mDataRoot.findViewById(R.id.precip_missing);
        mAvgt = (TextView) mDataRoot.findViewById(R.id.avg_temp);
        mAvgtLayout = (LinearLayout) mDataRoot.findViewById(R.id.avg_temp_layout);
        mAvgtMissing = (LinearLayout) mDataRoot.findViewById(R.id.avg_temp_missing);
        mSnow = (TextView) mDataRoot.findViewById(R.id.snow);
        mSnowLayout = (LinearLayout) mDataRoot.findViewById(R.id.snow_layout);
        mSnowMissing = (LinearLayout) mDataRoot.findViewById(R.id.snow_missing);
        mSnwd = (TextView) mDataRoot.findViewById(R.id.snwd);
        mSnwdLayout = (LinearLayout) mDataRoot.findViewById(R.id.snwd_layout);
        mSnwdMissing = (LinearLayout) mDataRoot.findViewById(R.id.snwd_missing);

        return newView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, dateMenuItemId, 0, R.string.change_date);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(android.R.drawable.ic_menu_today);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored. Only the date item reports itself as handled; any other
        // item returns false so other handlers can take it.
        super.onOptionsItemSelected(item);
        boolean handled = false;

        if (item.getItemId() == dateMenuItemId) {
            // The dialog opens at the stored date and gets this fragment as its parent, so a
            // picked date comes back through setDate.
            DialogFragment newFrag =
                StationSelectorDateDialog.newInstance(getActivity(),
                                                      this,
                                                      mActivity.mApplication.getDate());
            newFrag.show(getFragmentManager(), "datePicker");
            handled = true;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.setRotation(true);

        MRCCApplication application = (MRCCApplication) mActivity.getApplication();
        // Selecting the title, as the drawer does for its station name, starts its ellipsizing.
        mTitle.setSelected(true);
        // With no station set, no request is made and the views keep whatever they showed before.
        if (application.getStation() != null) {
            AcisClient.getDataForStation(application.getStation().mUid,
                                         application.getDate(),
                                         mDataResponseHandler);
        }
    }

    /**
     * Builds the missing view's title from the application's station and date rather than from the
     * response, and hides the data view and the progress bar. A station must be set; the handler
     * only gets here after a request that was made for one.
     */
    private void openMissing() {
        MRCCApplication application = (MRCCApplication) mActivity.getApplication();
        Station thisStation = application.getStation();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar gregCal = application.getDate();
        mDataRoot.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mMissingRoot.setVisibility(View.VISIBLE);
        mMissingText.setText(thisStation.mName + " (" + thisStation.mState +
                             ") on " + dateFormat.format(gregCal.getTime()));
    }

    /**
     * A value of -1 hides the value row and shows its missing row. Any other value is shown as
     * Java's default double text, so 72 is shown as "72.0".
     */
    private void setItemText(double value, TextView valueText, ViewGroup valueLayout, ViewGroup missingLayout) {
        if (value == -1) {
            valueLayout.setVisibility(View.GONE);
            missingLayout.setVisibility(View.VISIBLE);
        } else {
            missingLayout.setVisibility(View.GONE);
            valueLayout.setVisibility(View.VISIBLE);
            valueText.setText("" + value);
        }
    }

    /**
     * The context is not kept; only the activity is stored, and onAttach later replaces it with
     * the activity the fragment attaches to.
     */
    public static DataFragment newInstance(Context context, MRCCActivity activity) {
        DataFragment newFrag = new DataFragment();
        newFrag.mActivity = activity;
        return newFrag;
    }
}
