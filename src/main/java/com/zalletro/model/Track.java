/*
 * Track model that moves between three forms: server JSON through fromJSON, database rows through
 * the TrackTable singleton and TrackCursorWriter, and Android Parcels through CREATOR and
 * writeToParcel. Fields start null or false and are filled by whichever path creates the track.
 * The parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.zalletro.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalletro.db.table.TrackTable;

import org.json.JSONObject;

public class Track implements StorableModel, Parcelable {

	private static final String TAG = "Track";
	
	private String mId = null;
	private String mTitle = null;
	private String mArtist = null;
	private String mRecordCompany = null;
	private boolean mUserOwned = false;
	
	/**
	 * Required by Parcelable; rebuilds tracks through the private parcel constructor.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Creator<Track>() {
		public Track createFromParcel(Parcel source) { return new Track(source); }
		public Track[] newArray(int size) { return new Track[size]; }
	};
	
	public Track() { }
	
	private Track(Parcel p) {
		mId = p.readString();
		mTitle = p.readString();
		mArtist = p.readString();
		mRecordCompany = p.readString();		
		// Ownership travels as an int, and any positive value reads back as true.
		mUserOwned = p.readInt() > 0;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getArtist() {
		return mArtist;
	}
	
	public void setArtist(String artistName) {
		this.mArtist = artistName;
	}
	
	public String getRecordCompany() {
		return mRecordCompany;
	}
	
	public boolean getUserOwned() {
		return mUserOwned;
	}
	
	public void setUserOwned(boolean isOwnedByUser) {
		this.mUserOwned = isOwnedByUser;
	}
	
	/**
	 * optString yields an empty string for a missing key, so absent fields become empty rather
	 * than null; ownership is not read from the JSON and stays false.
	 */
	public static Track fromJSON(JSONObject obj) {
		Track ret = new Track();
		
		ret.mId = obj.optString("title_id");
		ret.mTitle = obj.optString("title");
		ret.mArtist = obj.optString("artist");
		ret.mRecordCompany = obj.optString("recordcompany");
			
		return ret;
	}
	
	@Override
	public void put(SQLiteDatabase db) {
		TrackTable.getInstance().put(this, db);
	}
	
	public void delete(SQLiteDatabase db) {
		TrackTable.getInstance().delete(this, db);
	}
	
	@Override
	public CursorWriter getCursorWriter() {
		return new TrackCursorWriter();
	}
	
	public class TrackCursorWriter implements CursorWriter {

		@Override
		public void write(Cursor c) {
			// Writes into the enclosing Track from whatever row the cursor currently points at.
			mId = c.getString(c.getColumnIndex(TrackTable.COLUMN_ID));
			mTitle = c.getString(c.getColumnIndex(TrackTable.COLUMN_TITLE));
			mArtist = c.getString(c.getColumnIndex(TrackTable.COLUMN_ARTIST));
			mUserOwned = c.getInt(c.getColumnIndex(TrackTable.COLUMN_USER_OWNED)) > 0;
		}		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getTitle());
		dest.writeString(getArtist());
		dest.writeString(getRecordCompany());
		// Written last as 1 or 0, matching the read order in the parcel constructor.
		dest.writeInt(mUserOwned ? 1 : 0);
	}
}
