package edu.illinois.isws.mrcc.mrcc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import edu.illinois.isws.mrcc.mrcc.MRCCActivity;
import edu.illinois.isws.mrcc.mrcc.MRCCApplication;
import edu.illinois.isws.mrcc.mrcc.R;
import edu.illinois.isws.mrcc.mrcc.StationSelectorActivity;
import edu.illinois.isws.mrcc.mrcc.adapters.StationListAdapter;
import edu.illinois.isws.mrcc.mrcc.data.Station;
import edu.illinois.isws.mrcc.mrcc.handlers.FavoritesHandler;
import edu.illinois.isws.mrcc.mrcc.handlers.NearbyHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * StationIndicatorFragment, is the fragment displayed in the navigation
 * drawer.  When no station is set, it prompts users to select one.
 * When one is selected, it shows a short version of that station.
 */
public class StationIndicatorFragment extends Fragment {

    private Context mContext;
    private MRCCActivity mActivity;

    // These are the views this Fragment Controls
    private View mRootView;
    private ListView mStationList;
    private TextView mCurrentStationName;
    private TextView mCurrentDate;
    private TextView mFindAStation;
    private ToggleButton mFavoriteToggle;

    // Helpers for managing favorites and nearby stations, and the station list adapter
    private FavoritesHandler mFavHandler;
    private NearbyHandler mNearbyHandler;
    private StationListAdapter mStationListAdapter;

    /**
     * This listener will set a default station when one is found that is
     * closest (assuming one has not been found by the user already)
     */
    private NearbyHandler.OnNearbyStationsListener mNearbyStationListener = new NearbyHandler.OnNearbyStationsListener() {
        // At most the first 10 nearby stations go to the list; subList is a view backed by the
        // original list.
        public void onNearbyStations(List<Station> nearbyStations, Station closestStation) {
            List<Station> nearby = nearbyStations.size() > 10 ? nearbyStations.subList(0, 10) : nearbyStations;
            mStationListAdapter.setNearbyStations(nearby);
            // The closest station becomes the current station only when none is set yet, so a
            // user's choice is never replaced here.
            if (((MRCCApplication) mActivity.getApplication()).getStation() == null) {
                Log.i("NEARBY", "IS NULL");
                ((MRCCApplication) mActivity.getApplication()).setStation(closestStation);
            }
        }
    };

    private MRCCApplication.OnDateChangedListener mDateChangedListener = new MRCCApplication.OnDateChangedListener() {
        @Override
        public void onDateChanged(Calendar date) {
            if (mCurrentDate != null) {
                if (date == null) {
                    mCurrentDate.setText("No Date Selected");
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    mCurrentDate.setText(dateFormat.format(date.getTime()));
                }
            }
        }
    };

    /**
     * The view checks guard against changes that arrive before onCreateView has run.
     */
    private MRCCApplication.OnStationChangedListener mStationChangedListener = new MRCCApplication.OnStationChangedListener() {
        @Override
        public void onStationChanged(Station station) {
            if (mCurrentStationName != null) {
                if (station == null) {
                    mCurrentStationName.setText(getResources().getString(R.string.no_station));
                } else {
                    mCurrentStationName.setText(station.mName + " (" + station.mState + ")");
                    // setChecked fires the toggle's change listener when the state flips, so this
                    // also adds or removes the current station in favorites.
                    mFavoriteToggle.setChecked(mFavHandler.isFavorited(station));
                    // start ellipsizing by selecting after updating text
                    mCurrentStationName.setSelected(true);
                }
            }
        }
    };

    /**
     * This returns a new Fragment with context set
     *
     * @param context the context for this fragment, usually the activity
     */
    public static StationIndicatorFragment newInstance(Context context,
                                                       MRCCActivity activity) {
        StationIndicatorFragment newFrag = new StationIndicatorFragment();
        newFrag.mContext = context;
        newFrag.mActivity = activity;
        return newFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MRCCActivity) activity;
        // The attached activity replaces any context given to newInstance.
        mContext = activity;
        ((MRCCApplication) activity.getApplication()).addOnDateChangedListener(mDateChangedListener);
        ((MRCCApplication) activity.getApplication()).addOnStationChangedListener(mStationChangedListener);
        mFavHandler = new FavoritesHandler(activity);
        mNearbyHandler = new NearbyHandler(activity);

        // Favorites must be loaded before onCreateView builds the list adapter from getFavList().
        mFavHandler.init();

        // The default date must be set before mNearbyHandler.init, which receives it.
        if (((MRCCApplication) activity.getApplication()).getDate() == null) {
            // the default date is yesterday
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, -1);
            ((MRCCApplication) activity.getApplication()).setDate(date);
        }

        // The listener is attached before init so it is in place from the start.
        mNearbyHandler.setOnNearbyStationsListener(mNearbyStationListener);
        mNearbyHandler.init(((MRCCApplication) activity.getApplication()).getDate());

    }

    /**
     * Inflates the indicator layout and wires up its views and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newView = inflater.inflate(R.layout.fragment_indicator, container, false);
        mRootView = newView;

        mCurrentStationName = (TextView) mRootView.findViewById(R.id.station_name);
        mCurrentDate = (TextView) mRootView.findViewById(R.id.date_text);
        mFindAStation = (TextView) mRootView.findViewById(R.id.station_title);

        // Touches on the right-hand compound drawable open the station selector
        mFindAStation.setOnTouchListener(new View.OnTouchListener() {

            // Extra touch tolerance, in pixels, around the search icon.
            int fuzz = 10;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                Drawable searchDrawable = null;
                Drawable[] drawables = ((TextView) v).getCompoundDrawables();
                if (drawables != null && drawables.length == 4) {
                    searchDrawable = drawables[DRAWABLE_RIGHT];
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && searchDrawable != null) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    Rect bounds = searchDrawable.getBounds();
                    // Hit box: from the drawable's left edge minus fuzz to the padded right edge
                    // plus fuzz, across the padded height plus fuzz, all in the view's own
                    // coordinates. E.g. with getWidth() 500, icon width 40 and right padding 8, x
                    // must fall between 450 and 502.
                    if (x >= (v.getWidth() - bounds.width() - fuzz) && x <= (
                            (v.getWidth() - v.getPaddingRight()) +
                            fuzz
                                                                            ) &&
                        y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight()
                                                                  - v.getPaddingBottom())
                                                                 + fuzz)) {
                        Intent launchActivity = new Intent(mContext,
                                                           StationSelectorActivity.class);
                        // Started from the fragment, so the result comes back to this fragment
                        // under request code 1000.
                        startActivityForResult(launchActivity, 1000);
                        return true;
                    }
                }

                // Touches outside the icon are not consumed, so the TextView handles them
                // normally.
                return false;
            }
        });

        mStationList = (ListView) mRootView.findViewById(R.id.station_list);
        mStationListAdapter = new StationListAdapter(mContext,
                                                     mFavHandler.getFavList(),
                                                     new ArrayList<Station>());
        mStationList.setAdapter(mStationListAdapter);
        mStationList.setOnItemClickListener(mStationListClickListener);

        mFavoriteToggle = (ToggleButton) mRootView.findViewById(R.id.fav_button);
        mFavoriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mFavHandler.addFavStation(((MRCCApplication) mActivity.getApplication()).getStation());
                    mStationListAdapter.setFavoriteStations(mFavHandler.getFavList());
                } else {
                    mFavHandler.removeFavStation(((MRCCApplication) mActivity.getApplication()).getStation());
                    mStationListAdapter.setFavoriteStations(mFavHandler.getFavList());
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context is reset to the activity now hosting the fragment.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The nearby handler follows this fragment's resume and pause.
        mNearbyHandler.onResume();

        Station station = ((MRCCApplication) mActivity.getApplication()).getStation();
        Calendar calendar = ((MRCCApplication) mActivity.getApplication()).getDate();

        if (station == null) {
            mCurrentStationName.setText(getResources().getString(R.string.no_station));
        } else {
            // Here the station name is separated from the state by a comma, while the station
            // listener uses parentheses.
            mCurrentStationName.setText(station.mName + ", " + station.mState);
            mFavoriteToggle.setChecked(mFavHandler.isFavorited(station));
            // start ellipsizing by selecting after updating text
            mCurrentStationName.setSelected(true);
        }

        if (calendar == null) {
            mCurrentDate.setText("No Date Selected");
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            mCurrentDate.setText(dateFormat.format(calendar.getTime()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mNearbyHandler.onPause();
    }

    /**
     * Undoes what onAttach set up: the application's listeners and the nearby handler.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MRCCApplication) mActivity.getApplication()).removeOnDateChangedListener(mDateChangedListener);
        ((MRCCApplication) mActivity.getApplication()).removeOnStationChangedListener(mStationChangedListener);
        mNearbyHandler.removeOnNearbyStationsListener();
        mNearbyHandler.onDetach();
    }

    /**
     * Adds the current station to favorites if it is not already one.
     */
    public void favoriteCurrentStation() {
        // The isFavorited check keeps the same station from being added twice.
        if (!mFavHandler.isFavorited(((MRCCApplication) mActivity.getApplication()).getStation())) {
            mFavHandler.addFavStation(((MRCCApplication) mActivity.getApplication()).getStation());
            mStationListAdapter.setFavoriteStations(mFavHandler.getFavList());
        }
    }

    /**
     * The onClickListener that will handle clicks in the ListView containing all of the stations
     */
    private AdapterView.OnItemClickListener mStationListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A non-negative id is a station row whose view tag holds the Station. The add-favorite
            // row opens the full station selector, and any other negative id is ignored.
            if (id >= 0) {
                Station stationClicked = (Station) view.getTag();
                mActivity.closeDrawer();
                ((MRCCApplication) mActivity.getApplication()).setStation(stationClicked);
            } else if (id == StationListAdapter.mAddFavoriteId) {
                mActivity.closeDrawer();
                Intent launchActivity = new Intent(mContext,
                                                   StationSelectorActivity.class);
                // Started from the activity, so the result goes to the activity under request code
                // 2000.
                mActivity.startActivityForResult(launchActivity, 2000);
            }
        }
    };
}
