/*
 * Holds a span of playback data: start and end PlaybackPoints, their indices and a mileage. The
 * constructor sets the points to null and the numbers to zero, and the class declares only read
 * accessors.
 */
package com.util;

public class TrackerRange {
	public TrackerRange() {
		start_tr	= null;
		end_tr		= null;
		start_index	= 0;
		end_index	= 0;
		mileage		= 0;
	}

	public int startIndex() { return start_index; };
	public int endIndex() { return end_index; };
	
	public PlaybackPoint startTr() { return start_tr; };
	public PlaybackPoint endTr() { return end_tr; };

	public double mileage() { return mileage; };
	
	private PlaybackPoint start_tr;
	private PlaybackPoint end_tr;
	private int start_index;
	private int end_index;
	private double mileage;
}
