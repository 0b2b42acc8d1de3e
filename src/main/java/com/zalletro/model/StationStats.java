/*
 * Pairs a station name with a play count that can grow, and orders instances by that count.
 */
package com.zalletro.model;

public class StationStats implements Comparable {
	
	private String mStationName;
	private int mPlayCount;
	
		
	public StationStats(String stationName, int playCount){
		mPlayCount = playCount;
		mStationName = stationName;		
	}
	
	
	public int getPlayCount(){
		return mPlayCount;
	}
	
	
	public void addCount(int count){
		mPlayCount += count;
	}
	
	
	public String getStationName(){
		return mStationName;
	}
	

	@Override
	public int compareTo(Object another) {
		// Ascending by count: counts 3 and 5 give a negative result, so sorting puts the smaller
		// count first.
		return (Integer.valueOf(mPlayCount).compareTo(((StationStats) another).mPlayCount));
	}
	
}
