/*
 * Keeps the user's favorite stations both in an in-memory list and in the "favorites" preferences
 * file, where each entry is keyed by the station uid as text and holds station.toString(). init
 * must run before any other method, because it opens the preferences and fills mFavList by parsing
 * each stored string with Station.parseStationString. Adding and removing then update the file and
 * the list together.
 */
package edu.illinois.isws.mrcc.mrcc.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoritesHandler {
	
	private static final String FAVORITES_SET = "FAVORITES";
	
	/* Context */
	Context mContext;
	
	/* Current activity */
	Activity mActivity;
	
	/* List of favorite stations */
	List<Station> mFavList;
	
	/* Shared preferences to save favorite stations */
	SharedPreferences mFavPrefs;
	
	
	public FavoritesHandler(Activity activity) {
		mContext = activity;
		mActivity = activity;
	}
	
	public void init(){
    	// Mode 0 is Context.MODE_PRIVATE.
    	mFavPrefs = mContext.getSharedPreferences("favorites", 0);
    	
    	Map<String, ?> stationPrefs = mFavPrefs.getAll();
    	
    	if(stationPrefs.size()>0){
    		mFavList = parseExistingStations(stationPrefs);
    	} else {
    		mFavList = new ArrayList<Station>();
    	}

	}
	
	private List<Station> parseExistingStations(Map<String, ?> prefs){
		List<Station> stationList = new ArrayList<Station>();
		
		for(String uid: prefs.keySet()){
			// The cast assumes every value in the file is a String; the list follows whatever
			// order the map's key set yields.
			String stationString = (String) prefs.get(uid);
			
			Station favStation = Station.parseStationString(stationString);
			
			stationList.add(favStation);
			
		}
		
		
		return stationList;
	}
	
	//Adds a station to the favorites and saves it to the shared preferences
	public void addFavStation(Station station) {
		
		// A null station or a uid that is already stored is ignored, with no write and no Toast,
		// so duplicates never reach the list.
		if(station!=null && !mFavPrefs.contains(station.mUid +"")){
			
			// commit writes synchronously, so the file holds the station before it is added to the
			// list.
			mFavPrefs.edit().putString(station.mUid+"", station.toString()).commit();
			
			mFavList.add(station);
			
    		if (mContext != null)
    			Toast.makeText(mContext, station.mName + " (" + station.mState + ")" + " added to favorites.", Toast.LENGTH_SHORT).show();
		}
	}

	//Removes a station from the favorites and updates the favorites list
	public void removeFavStation(Station station) {
		if(station!=null && mFavPrefs.contains(station.mUid+"")){
			
			mFavPrefs.edit().remove(station.mUid+"").commit();

			// Only the first list entry with a matching uid is removed, and the Toast appears only
			// when such an entry is found.
			if(isFavorited(station)){
				for(int i=0; i< mFavList.size(); i++){
					if(mFavList.get(i).mUid== station.mUid){
						mFavList.remove(i);
						
			    		if (mContext != null)
			    			Toast.makeText(mContext, station.mName + " (" + station.mState + ")" + " removed from favorites.", Toast.LENGTH_SHORT).show();

						return;
					}
				}
			}
		}
	}

	
	//Checks whether a station is in the favorites list
    public boolean isFavorited(Station station) {
        boolean isFavorite = false;

        for (Station s : mFavList) {
            // Matches on uid alone, so a separate Station object for the same station counts as
            // favorited.
            if (station.mUid == s.mUid) {
                isFavorite = true;
                break;
            }
        }

        return isFavorite;
    }
	
	//Obtains the list of favorite stations
	public List<Station> getFavList(){
		// A copy is returned, so callers cannot add or remove favorites without going through the
		// preferences; the Station objects themselves are shared.
		List<Station> list = new ArrayList<Station>();
		
		for(Station station: mFavList){
			list.add(station);
		}
		
		return list;
	}

}
