/*
 * Holds a featured list's id, title and description. A feature is built from a JSON object, or
 * rebuilt from a Parcel through CREATOR, and is shown by its title wherever toString is used.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, or fields
 * would be read into the wrong slots.
 */
package com.zalletro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A list of tracks that the label features. An ArrayAdapter shows it by its title.
 */
public class Feature implements Parcelable {

	/**
	 * Stays null for features made by the two-argument constructor; only fromJSON and the Parcel
	 * constructor set the description.
	 */
	private String mId = null;
	private String mTitle = null;
	private String mDescription = null;
	
	public static final Parcelable.Creator<Feature> CREATOR = new Creator<Feature>() {
		public Feature createFromParcel(Parcel source) { return new Feature(source); }
		public Feature[] newArray(int size) { return new Feature[size]; }
	};
	
	public Feature(String id, String title) {
		mId = id;
		mTitle = title;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: id, title, description.
	 */
	private Feature(Parcel p) {
		mId = p.readString();
		mTitle = p.readString();
		mDescription = p.readString();
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public static Feature fromJSON(JSONObject obj) {
		// optString returns its default rather than null for an absent key, so a feature built
		// from JSON holds no null fields.
		Feature ret = new Feature(obj.optString("feature_id"), obj.optString("title"));
		ret.mDescription = obj.optString("description");
		return ret;
	}
	
	@Override
	public String toString() {
		return mTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
	}
}
