/*
 * Draws a combined chart for the station and date held by the application: gray bars for the
 * normal temperature range, bars for precipitation and snow on a right-hand inches scale, and red
 * and blue lines for the maximum and minimum temperatures. onResume asks AcisClient for the
 * station's data, and the JSON answer goes to mDataResponseHandler, which refills the series, sets
 * the axis bounds and replaces the chart view. Station or date changes from the application, and
 * dates picked in the menu's dialog, go through redrawChart, which resets the series and
 * renderers, shows the progress bar and calls onResume to fetch again. The dataset, the renderer
 * list and the types array must keep the same index order, because the entry at each index styles
 * and types the series at that index.
 */
package edu.illinois.isws.mrcc.mrcc.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.loopj.android.http.JsonHttpResponseHandler;

import edu.illinois.isws.mrcc.mrcc.MRCCActivity;
import edu.illinois.isws.mrcc.mrcc.MRCCApplication;
import edu.illinois.isws.mrcc.mrcc.R;
import edu.illinois.isws.mrcc.mrcc.Util;
import edu.illinois.isws.mrcc.mrcc.clients.AcisClient;
import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the DateSelectorFragment handed to StationSelectorDateDialog, which reports the picked
 * day back through setDate.
 */
public class ChartFragment extends Fragment implements DateSelectorFragment {
    private Context mContext;

    private MRCCActivity mActivity;

    /**
     * Series order here is normal range, precipitation, snow, maximum, minimum, the same order as
     * the renderers added to mRenderer and the types array in onSuccess.
     */
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    /**
     * Two scales: scale 0 is degrees Fahrenheit and scale 1 is inches.
     */
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
    private GraphicalView mChart;

    private LinearLayout mChartRoot;
    private ProgressBar mProgress;

    private XYSeries mMaxTempSeries;
    private XYSeries mMinTempSeries;
    private XYSeries mAvgTempSeries;
    private XYSeries mPrecipSeries;
    private XYSeries mSnowSeries;
    /**
     * Holds only low and high pairs with no x values; produceRangeXYSeries later pairs them with
     * the day times collected in onSuccess.
     */
    private RangeCategorySeries mNormalSeries;

    private XYSeriesRenderer mMaxTempSeriesRenderer;
    private XYSeriesRenderer mMinTempSeriesRenderer;
    private XYSeriesRenderer mAvgTempSeriesRenderer;
    private XYSeriesRenderer mPrecipSeriesRenderer;
    private XYSeriesRenderer mSnowSeriesRenderer;
    private XYSeriesRenderer mNormalSeriesRenderer;

    /**
     * Id given to the menu item in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public static final int dateMenuItemId = 1111;

    /**
     * The context and activity set here are replaced in onAttach by the activity the fragment is
     * attached to.
     */
    public static ChartFragment newInstance(Context context, MRCCActivity activity) {
        ChartFragment newFrag = new ChartFragment();
        newFrag.mContext = context;
        newFrag.mActivity = activity;
        return newFrag;
    }

    /**
     * Registers listeners with the application so that station and date changes call redrawChart;
     * onDetach removes the same listener objects.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MRCCApplication) activity.getApplication()).addOnStationChangedListener(mStationChangedListener);
        ((MRCCApplication) activity.getApplication()).addOnDateChangedListener(mDateChangedListener);
        mActivity = (MRCCActivity) activity;
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity.mApplication.removeOnStationChangedListener(mStationChangedListener);
        mActivity.mApplication.removeOnDateChangedListener(mDateChangedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newView = inflater.inflate(R.layout.fragment_chart, container, false);
        // Without this, onCreateOptionsMenu is not called and the date item never appears.
        setHasOptionsMenu(true);
        mProgress = (ProgressBar) newView.findViewById(R.id.progress);
        mChartRoot = (LinearLayout) newView.findViewById(R.id.chart_root);

        // The second argument is the scale index: temperatures use scale 0, and precipitation and
        // snow use the inches scale 1.
        mMaxTempSeries = new XYSeries("Maximum Temperature", 0);
        mMinTempSeries = new XYSeries("Minimum Temperature", 0);
        mAvgTempSeries = new XYSeries("Average Temperature", 0);
        mPrecipSeries = new XYSeries("Precipitation",1);
        mSnowSeries = new XYSeries("Snow", 1);
        mNormalSeries = new RangeCategorySeries("Temperature");
        // The dataset and renderer are fields that outlive the view, so clearing them here keeps a
        // re-created view from stacking duplicate series.
        mDataset.clear();
        // Index 0 holds a placeholder that onSuccess removes and replaces with a version carrying
        // real day times.
        mDataset.addSeries(mNormalSeries.toXYSeries());
        mDataset.addSeries(mPrecipSeries);
        mDataset.addSeries(mSnowSeries);
        mDataset.addSeries(mMaxTempSeries);
        mDataset.addSeries(mMinTempSeries);

        mMaxTempSeriesRenderer = new XYSeriesRenderer();
        mMaxTempSeriesRenderer.setLineWidth(5);
        mMaxTempSeriesRenderer.setColor(Color.RED);

        mMinTempSeriesRenderer = new XYSeriesRenderer();
        mMinTempSeriesRenderer.setLineWidth(5);
        mMinTempSeriesRenderer.setColor(Color.BLUE);

        mPrecipSeriesRenderer = new XYSeriesRenderer();
        mPrecipSeriesRenderer.setColor(Color.GREEN);

        mSnowSeriesRenderer = new XYSeriesRenderer();
        mSnowSeriesRenderer.setColor(Color.MAGENTA);

        mAvgTempSeriesRenderer = new XYSeriesRenderer();
        mAvgTempSeriesRenderer.setColor(Color.BLACK);

        mNormalSeriesRenderer = new XYSeriesRenderer();
        mNormalSeriesRenderer.setColor(Color.GRAY);

        // Renderers are added in the dataset's order so each renderer styles the matching series.
        mRenderer.removeAllRenderers();
        mRenderer.addSeriesRenderer(mNormalSeriesRenderer);
        mRenderer.addSeriesRenderer(mPrecipSeriesRenderer);
        mRenderer.addSeriesRenderer(mSnowSeriesRenderer);
        mRenderer.addSeriesRenderer(mMaxTempSeriesRenderer);
        mRenderer.addSeriesRenderer(mMinTempSeriesRenderer);

        mRenderer.setMarginsColor(Color.WHITE);
        mRenderer.setAxisTitleTextSize(30);
        mRenderer.setLabelsTextSize(24);
        mRenderer.setLegendTextSize(24);
        mRenderer.setPanEnabled(false);
        mRenderer.setBackgroundColor(Color.WHITE);

        mRenderer.setYTitle("Degrees Fahrenheit",0);
        mRenderer.setYTitle("Inches",1);
        // Draws the inches axis on the right so it does not collide with the temperature axis.
        mRenderer.setYAxisAlign(android.graphics.Paint.Align.RIGHT,1);

        mRenderer.setBarSpacing(10);

        // Numeric x labels are turned off; onSuccess adds one date text label per day instead.
        mRenderer.setXLabels(0);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setXLabelsColor(Color.BLACK);
        mRenderer.setYLabelsColor(0,Color.BLACK);
        mRenderer.setYLabelsColor(1,Color.BLACK);
        mRenderer.setAxesColor(Color.BLACK);
        mRenderer.setGridColor(Color.BLACK);

        mRenderer.setFitLegend(true);
        mRenderer.setMargins(new int[]{50, 50, 50, 50});
        mRenderer.setShowAxes(true);


        // Zoom works along x only.
        mRenderer.setZoomEnabled(true, false);

        Station thisStation = mActivity.mApplication.getStation();
        Calendar thisDate = mActivity.mApplication.getDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Without a station the chart has no title.
        if(thisStation != null) {
            mRenderer.setChartTitle(thisStation.mName + ", " + thisStation.mState + " on " + dateFormat.format(thisDate.getTime()));
        }
        mRenderer.setChartTitleTextSize(35);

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
        super.onOptionsItemSelected(item);
        // Opens the date dialog with this fragment and the current date and reports the item as
        // handled; any other item returns false.
        if(item.getItemId() == dateMenuItemId) {
            DialogFragment newFrag = StationSelectorDateDialog.newInstance(getActivity(),this,mActivity.mApplication.getDate());
            newFrag.show(getFragmentManager(), "datePicker");
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setRotation(true);
        MRCCApplication application = (MRCCApplication) mActivity.getApplication();
        // Data is only requested once a station is chosen; without one the progress bar stays up.
        // The answer arrives later in mDataResponseHandler.
        if(application.getStation() != null) {
            AcisClient.getDataRangeForStation(application.getStation().mUid, application.getDate(), mDataResponseHandler);
        }
    }

    @Override
    public void setDate(int year, int month, int day) {
        // Stores the picked day in the application, then refetches through redrawChart.
        mActivity.mApplication.setDate(year, month, day);
        redrawChart();
    }

    private JsonHttpResponseHandler mDataResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            // An answer whose week does not start three days before the date now chosen comes
            // from an earlier request, such as the station change just before a date change, and
            // is dropped.
            Calendar start = (Calendar) mActivity.mApplication.getDate().clone();
            // Example: a chosen day of the 10th gives the 7th as the date the first row must
            // carry.
            start.add(Calendar.DATE, -3);
            JSONArray rows = response.optJSONArray("data");
            // Without a first row the check is skipped; if "data" is missing, getJSONArray below
            // throws and the catch block runs.
            JSONArray first = rows == null ? null : rows.optJSONArray(0);
            if (first != null && !first.optString(0).equals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()))) {
                return;
            }
            mMaxTempSeries.clear();
            mMinTempSeries.clear();
            mAvgTempSeries.clear();
            mPrecipSeries.clear();
            mSnowSeries.clear();
            mNormalSeries.clear();
            // Removes the index 0 range series; it is put back either at the end of the try block
            // or in the catch, so the dataset always has five series for five renderers.
            mDataset.removeSeries(0);
            List<Long> times = new ArrayList<Long>();

            try {
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONArray dataPoint = data.getJSONArray(i);

                    // Dates arrive as year-month-day; the month is reduced by one because Calendar
                    // months start at zero. Only the date is set, so each point keeps the current
                    // time of day.
                    String[] dateStrSplit = dataPoint.getString(0).split("-");
                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(dateStrSplit[0]), Integer.parseInt(dateStrSplit[1]) - 1, Integer.parseInt(dateStrSplit[2]));

                    // Row columns used: 0 date, 1 maximum, 2 minimum, 3 precipitation, 4 average,
                    // 5 snow, 7 and 8 normal high and low. Temperatures pass false, so a missing
                    // day just leaves no point in the line.
                    addToSeries(mMaxTempSeries, dataPoint.getString(1), cal.getTimeInMillis(), false);
                    addToSeries(mMinTempSeries, dataPoint.getString(2), cal.getTimeInMillis(), false);
                    addToSeries(mAvgTempSeries, dataPoint.getString(4), cal.getTimeInMillis(), false);
                    double precip = Util.parseDouble(dataPoint.getString(3));
                    double snow = Util.parseDouble(dataPoint.getString(5));
                    // Offset the bars so precipitation and snow on the same day don't overlap
                    if(precip != 0 && snow != 0) {
                        // 5,000,000 ms is about 83 minutes on either side of the day.
                        addToSeries(mPrecipSeries, dataPoint.getString(3), cal.getTimeInMillis() - 5000000, true);
                        addToSeries(mSnowSeries, dataPoint.getString(5), cal.getTimeInMillis() + 5000000, true);
                    }
                    else {
                        // When either amount is zero both bars sit on the day itself.
                        addToSeries(mPrecipSeries, dataPoint.getString(3), cal.getTimeInMillis(), true);
                        addToSeries(mSnowSeries, dataPoint.getString(5), cal.getTimeInMillis(), true);
                    }
                    // Passing true keeps exactly one range entry per row, which
                    // produceRangeXYSeries needs so entry i/2 matches times.get(i/2).
                    addToRangeSeries(mNormalSeries, dataPoint.getString(7), dataPoint.getString(8), cal.getTimeInMillis(), true);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
                    mRenderer.addXTextLabel(cal.getTimeInMillis(), dateFormat.format(cal.getTime()));
                    // Collects each day's x value in row order for produceRangeXYSeries.
                    times.add(cal.getTimeInMillis());
                }

                // One chart type per dataset index, in the dataset's order.
                String[] types = new String[] { "RangeBar",
                        "Bar", "Bar", "Time", "Time" };

                // The precipitation series gets a point for every row, so its x span covers all
                // days; 20,000,000 ms, about 5.6 hours, of padding keeps the edge bars inside the
                // plot. Both scales get the same x range.
                mRenderer.setXAxisMin(mPrecipSeries.getMinX() - 20000000, 1);
                mRenderer.setXAxisMax(mPrecipSeries.getMaxX() + 20000000, 1);

                mRenderer.setXAxisMin(mPrecipSeries.getMinX() - 20000000, 0);
                mRenderer.setXAxisMax(mPrecipSeries.getMaxX() + 20000000, 0);

                // The inches scale tops out at the larger series maximum plus half of that series'
                // spread; for example, a maximum of 1.2 and a minimum of 0 give 1.8.
                if(mPrecipSeries.getMaxY() > mSnowSeries.getMaxY()) {
                    mRenderer.setYAxisMax(mPrecipSeries.getMaxY() + ((mPrecipSeries.getMaxY() - mPrecipSeries.getMinY()) / 2.0), 1);
                }
                else {
                    mRenderer.setYAxisMax(mSnowSeries.getMaxY() + ((mSnowSeries.getMaxY() - mSnowSeries.getMinY()) / 2.0), 1);
                }

                // Pads the temperature scale by a quarter of the spread between the highest
                // maximum and the lowest minimum; for example, 90 and 50 give a spread of 40, so
                // the axis runs from 40 to 100.
                mRenderer.setYAxisMax(mMaxTempSeries.getMaxY() + ((mMaxTempSeries.getMaxY() - mMinTempSeries.getMinY()) / 4.0), 0);
                mRenderer.setYAxisMin(mMinTempSeries.getMinY() - ((mMaxTempSeries.getMaxY() - mMinTempSeries.getMinY()) / 4.0), 0);
                // The inches scale always starts at zero.
                mRenderer.setYAxisMin(0, 1);

                mNormalSeriesRenderer.setColor(Color.GRAY);
                mDataset.addSeries(0, produceRangeXYSeries(mNormalSeries, times));

                // A new chart view is built for every answer from the shared dataset and renderer.
                mChart = ChartFactory.getCombinedXYChartView(mContext, mDataset, mRenderer, types);
                // Every answer replaces the chart shown, so mChartRoot holds only this chart.
                mChartRoot.removeAllViews();
                mChartRoot.addView(mChart);
                mProgress.setVisibility(View.GONE);
                mChartRoot.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                // Restores a placeholder at index 0 so the series count matches the renderers; the
                // old chart view and the progress state are left as they were.
                e.printStackTrace();
                mDataset.addSeries(0, mNormalSeries.toXYSeries());
            }

        }
    };

    /**
     * Resets the series and renderers, shows the progress bar and requests fresh data; the chart
     * reappears once onSuccess handles the answer.
     */
    private void redrawChart() {
        mChartRoot.removeAllViews();
        mProgress.setVisibility(View.VISIBLE);
        mChartRoot.setVisibility(View.GONE);
        // New renderers replace the old ones in the same order as the dataset, so the styling
        // stays paired with the right series.
        mRenderer.removeAllRenderers();
        mMaxTempSeries.clear();
        mMinTempSeries.clear();
        mAvgTempSeries.clear();
        mPrecipSeries.clear();
        mSnowSeries.clear();
        mNormalSeries.clear();

        mMaxTempSeriesRenderer = new XYSeriesRenderer();
        mMaxTempSeriesRenderer.setLineWidth(5);
        mMaxTempSeriesRenderer.setColor(Color.RED);

        mMinTempSeriesRenderer = new XYSeriesRenderer();
        mMinTempSeriesRenderer.setLineWidth(5);
        mMinTempSeriesRenderer.setColor(Color.BLUE);

        mPrecipSeriesRenderer = new XYSeriesRenderer();
        mPrecipSeriesRenderer.setColor(Color.GREEN);

        mSnowSeriesRenderer = new XYSeriesRenderer();
        mSnowSeriesRenderer.setColor(Color.MAGENTA);

        mAvgTempSeriesRenderer = new XYSeriesRenderer();
        mAvgTempSeriesRenderer.setColor(Color.BLACK);

        mNormalSeriesRenderer = new XYSeriesRenderer();
        mNormalSeriesRenderer.setColor(Color.GRAY);

        mRenderer.addSeriesRenderer(mNormalSeriesRenderer);
        mRenderer.addSeriesRenderer(mPrecipSeriesRenderer);
        mRenderer.addSeriesRenderer(mSnowSeriesRenderer);
        mRenderer.addSeriesRenderer(mMaxTempSeriesRenderer);
        mRenderer.addSeriesRenderer(mMinTempSeriesRenderer);

        Station thisStation = mActivity.mApplication.getStation();
        Calendar thisDate = mActivity.mApplication.getDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // As in onCreateView, the chart is left with no title without a station.
        if(thisStation != null) {
            mRenderer.setChartTitle(thisStation.mName + ", " + thisStation.mState + " on " + dateFormat.format(thisDate.getTime()));
        }

        // Triggers the data request again through the same path as a normal resume.
        onResume();
    }

    /**
     * "M" marks a missing value. With addNulls the day still gets a Double.MAX_VALUE point, so the
     * series keeps one point per row; without it the day is skipped.
     */
    private void addToSeries(XYSeries series, String valueStr, long timeInMillis, boolean addNulls) {
        if(valueStr.equals("M")) {
            if(addNulls)
                series.add(timeInMillis, Double.MAX_VALUE);
        }
        else {
            double value = Util.parseDouble(valueStr);
            series.add(timeInMillis, value);
        }
    }

    /**
     * If either bound is "M", both are stored as Double.MAX_VALUE so the range still has one entry
     * for that day. Entries are stored as low then high.
     */
    private void addToRangeSeries(RangeCategorySeries series, String highValueStr, String lowValueStr, long timeInMillis, boolean addNulls) {
        if(highValueStr.equals("M") || lowValueStr.equals("M")) {
            if(addNulls)
                series.add(Double.MAX_VALUE, Double.MAX_VALUE);
        }
        else {
            double lowValue = Util.parseDouble(lowValueStr);
            double highValue = Util.parseDouble(highValueStr);
            series.add(lowValue, highValue);
        }
    }

    /**
     * Gives the range entries real x positions: entry i goes at times.get(i/2) plus i%2
     * milliseconds. For example, i=0 is at day 0, i=1 at day 0 plus 1 ms, and i=2 at day 1, so
     * each low and high pair stays on its day at distinct x values.
     */
    private XYSeries produceRangeXYSeries(RangeCategorySeries series, List<Long> times) {
        XYSeries origSeries = series.toXYSeries();
        XYSeries producedSeries = new XYSeries("Normal Temperature", 0);

        // Each range entry yields two points (low and high), so two points share one time
        for(int i = 0; i < origSeries.getItemCount(); i ++) {
            producedSeries.add(times.get(i/2) + (i % 2), origSeries.getY(i));
        }
        return producedSeries;
    }

    private MRCCApplication.OnStationChangedListener mStationChangedListener = new MRCCApplication.OnStationChangedListener() {
        @Override
        public void onStationChanged(Station station) {
            // mChartRoot is only set once onCreateView has run, so changes before the view exists
            // do not redraw.
            if(mChartRoot != null)
                redrawChart();
        }
    };

    private MRCCApplication.OnDateChangedListener mDateChangedListener = new MRCCApplication.OnDateChangedListener() {
        @Override
        public void onDateChanged(Calendar date) {
            // Same guard as the station listener: a redraw needs the views from onCreateView.
            if(mChartRoot != null)
                redrawChart();
        }
    };
}
