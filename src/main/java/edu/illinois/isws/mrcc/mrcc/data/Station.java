/*
 * Holds one weather station and moves it between components in two forms. One is a
 * semicolon-separated text that toString writes and parseStationString reads back; the other is an
 * Android Parcel, written by writeToParcel and read by the Parcel constructor. Only the Parcel
 * form carries the distance, which compareTo uses to order stations.
 */
package edu.illinois.isws.mrcc.mrcc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Station implements Comparable<Station>, Parcelable {
	public String mName;
	public String mState;
	public LatLng mLoc;
	public int mUid;
	/**
	 * -1 means no distance is known; both the field constructor and parsing leave it at -1.
	 */
	public float mDistance;
	
	public static final Parcelable.Creator<Station> CREATOR
	= new Parcelable.Creator<Station>() {
			public Station createFromParcel(Parcel parcel) {
				return new Station(parcel); 
			}
			
			public Station[] newArray(int size) {
				return new Station[size];
			}
	};
	
	public static Station parseStationString(String str) {
		Station station;
		String [] parts = str.split(";");
		String name, state;
		LatLng loc;
		int uid;
		
		// Exactly four parts are required; a name or state containing ';' changes the count and
		// yields null, while a malformed number throws instead.
		if(parts.length != 4) {
			station = null;
		} else {
			name = parts[0];
			state = parts[1];
			String [] latlon = parts[2].split(":");
			loc = new LatLng(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
			uid = Integer.parseInt(parts[3]);
			station = new Station(name, state, loc, uid);
		}
		
		return station;
	}
	
	public Station(String name, String state, LatLng loc, int uid) {
		mName = name;
		mLoc = loc;
		mUid = uid;
		mState = state;
		mDistance = -1;
	}
	
	public Station(Parcel in) {
		mName = in.readString();
		mState = in.readString();
		// Reads must follow the write order in writeToParcel; Java evaluates the arguments left to
		// right, so latitude is read first.
		mLoc = new LatLng(in.readDouble(), in.readDouble());
		mUid = in.readInt();
		mDistance = in.readFloat();
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(mName).append(';');
		builder.append(mState).append(';');
		// The text form, e.g. "Name;IL;40.1:-88.2;1234", leaves out the distance.
		builder.append(mLoc.latitude).append(':').append(mLoc.longitude).append(';');
		builder.append(mUid);
		
		return builder.toString();
	}

	// stations without a known distance (-1) sort last
	@Override
	public int compareTo(Station another) {
		int result;
		
		if(this.mDistance == -1) {
			// Two unknown distances compare equal; e.g. distances 5, -1 and 2 sort as 2, 5, -1.
			result = another.mDistance == -1 ? 0 : 1;
		} else if(another.mDistance == -1) {
			result = -1;
		} else if(this.mDistance > another.mDistance) {
			result = 1;
		} else if(this.mDistance < another.mDistance) {
			result = -1;
		} else {
			result = 0;
		}
		
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mState);
		dest.writeDouble(mLoc.latitude);
		dest.writeDouble(mLoc.longitude);
		dest.writeInt(mUid);
		dest.writeFloat(mDistance);
	}
}
