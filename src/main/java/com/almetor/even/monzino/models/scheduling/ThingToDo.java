/*
 * Item for a to-do list with an int id, reading type, time, title and extra text, set at
 * construction through private setters. Items sort by time, earliest first.
 */
package com.almetor.even.monzino.models.scheduling;

import app.model.types.ReadingType;

import java.util.Date;

public class ThingToDo implements Comparable<ThingToDo> {
	public int id;
	public ReadingType type;
	public Date time;
	public String title;
	public String extra;
	
	
	public ThingToDo(int id, ReadingType type, Date time, String title,
			String extra) {
		setId(id);
		setType(type);
		setTime(time);
		setTitle(title);
		setExtra(extra);
	}
	
	private void setExtra(String extra)
	{
		this.extra=extra;
	}
	
	private void setId(int id)
	{
		this.id=id;
	}
	
	private void setTime(Date time)
	{
		this.time=time;
	}
	
	private void setTitle(String title)
	{
		this.title=title;
	}
	
	private void setType(ReadingType type)
	{
		this.type=type;
	}
	
	public String getExtra() {
		return extra;
	}
	
	public int getId() {
		return id;
	}
	
	public Date getTime() {
		// Returns a copy, so compareTo and other callers get a Date they can change without
		// touching this item.
		return new Date(time.getTime());
	}
	
	public String getTitle() {
		return title;
	}
	
	public ReadingType getType() {
		return type;
	}
	@Override
	public int compareTo(ThingToDo ttd) {
		return time.compareTo(ttd.getTime());
	}
	
}
