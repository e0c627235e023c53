/*
 * Feeds a ListView with one flat sequence of rows built from two station lists: a favorites title,
 * the favorite stations, an add-favorite row, a nearby title, then the nearby stations. getCount,
 * getItem, getItemId and getView all work out a row's kind from its position and the current
 * favorites size alone. Both lists must therefore be non-null, and replacing either through its
 * setter refreshes the view.
 */
package edu.illinois.isws.mrcc.mrcc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.illinois.isws.mrcc.mrcc.R;
import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.util.List;

public class StationListAdapter extends BaseAdapter{
	/**
	 * Negative IDs for the three non-station rows; station rows use their non-negative position as
	 * ID, so the two can never collide.
	 */
	public static final long mFavoritesTitleId = -1000;
	public static final long mNearbyTitleId = -2000;
	public static final long mAddFavoriteId = -3000;
	
	Context mContext;
	List<Station> mFavoriteStations;
	List<Station> mNearbyStations;
	
	public StationListAdapter(Context context, List<Station> favorites, List<Station> nearby) {
		mContext = context;
		mFavoriteStations = favorites;
		mNearbyStations = nearby;
	}
	
	/**
	 * Keeps the given list reference and notifies the view so that row positions are recomputed.
	 */
	public void setNearbyStations(List<Station> stations) {
		mNearbyStations = stations;
		this.notifyDataSetChanged();
	}
	
	public void setFavoriteStations(List<Station> stations) {
		mFavoriteStations = stations;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Three fixed rows on top of both lists: with 2 favorites and 3 nearby stations the count
		// is 8.
		return mFavoriteStations.size() + mNearbyStations.size() + 3;
	}

	@Override
	public Station getItem(int position) {
		Station item = null;
		
		// title rows and the add-favorite row have no station
		if(position == 0 || position == mFavoriteStations.size() + 1 || position == mFavoriteStations.size() + 2) {
			item = null;
		} else if(position < mFavoriteStations.size() + 1) {
			item = mFavoriteStations.get(position-1);
		} else {
			// Nearby stations start after the favorites and all three fixed rows; with 2
			// favorites, position 5 maps to nearby index 0.
			item = mNearbyStations.get(position - (mFavoriteStations.size() + 3));
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		// Station rows keep their position as ID; only the title and add-favorite rows get a
		// sentinel.
		long id = position;
		
		if(position == 0) {
			id = mFavoritesTitleId;
		} else if(position == mFavoriteStations.size() + 1) {
			id = mAddFavoriteId;
		} else if(position == mFavoriteStations.size() + 2) {
			id = mNearbyTitleId;
		}
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		LayoutInflater mInflater;
		TextView stationName;
		TextView titleView;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// is the recycled view a station row
		if(convertView != null && convertView.findViewById(R.id.station_name) != null) {
			// A recycled view is reused only when both it and the wanted row are station rows;
			// title and add-favorite rows are always freshly inflated because their layouts
			// differ.
			if(getItem(position) == null) {
				if(position == 0 || position == mFavoriteStations.size() + 2) {
					// inflate station title
					rowView = mInflater.inflate(R.layout.item_station_title, null);
					titleView = (TextView) rowView.findViewById(R.id.title_text);
					if(position == 0)
						titleView.setText(mContext.getResources().getString(R.string.favorites));
					else
						titleView.setText(mContext.getResources().getString(R.string.nearby));
				} else {
					// inflate add favorites
					rowView = mInflater.inflate(R.layout.item_station_add_favorite, null);
				}
			} else {
				rowView = convertView;
				stationName = (TextView) rowView.findViewById(R.id.station_name);
				stationName.setText(getItem(position).mName + " (" + getItem(position).mState + ")");
				rowView.setTag(getItem(position));
			}
		} else {
			if(getItem(position) == null) {
				if(position == 0 || position == mFavoriteStations.size() + 2) {
					// inflate station title
					rowView = mInflater.inflate(R.layout.item_station_title, null);
					titleView = (TextView) rowView.findViewById(R.id.title_text);
					if(position == 0)
						titleView.setText(mContext.getResources().getString(R.string.favorites));
					else
						titleView.setText(mContext.getResources().getString(R.string.nearby));
				} else {
					// inflate add favorites
					rowView = mInflater.inflate(R.layout.item_station_add_favorite, null);
				}
			} else {
				// A convertView that is null or is not a station row is discarded, and a new
				// station row is inflated.
				rowView = mInflater.inflate(R.layout.item_station_list, null);
				stationName = (TextView) rowView.findViewById(R.id.station_name);
				stationName.setText(getItem(position).mName + " (" + getItem(position).mState + ")");
				rowView.setTag(getItem(position));
			}
		}
		
		return rowView;
	}

}
