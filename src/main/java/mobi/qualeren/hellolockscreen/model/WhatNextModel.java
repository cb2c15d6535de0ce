/*
 * Plain holder for one upcoming item, with public fields and no logic; times are longs, and which
 * fields a row reads depends on type.
 */
package mobi.qualeren.hellolockscreen.model;

/**
 * One row of the "what's next" card. type 1000 is the next alarm, 1001 an all-day event, and any
 * other value (0) an event with a start and end time.
 */
public final class WhatNextModel {
	public String title;
	public String description;
	/**
	 * HTML, shown by type 1001 rows in place of the time.
	 */
	public String detail;
	public long type;
	public long startTime;
	public long endTime;
	public String location;
}
