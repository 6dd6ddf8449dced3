/*
 * Mutable agenda entry carrying an id, event type, time, title and free-text extra, readable
 * through public fields or accessors. Entries order by time alone, so a sorted list runs earliest
 * first.
 */
package com.almetor.even.monzino.models.scheduling;

import app.model.types.EventType;

import java.math.BigInteger;
import java.util.Date;

public class Agenda implements Comparable<Agenda> {
	public  BigInteger id;
	public  EventType type;
	public  Date time;
	public  String title;
	public  String extra;
	
	public Agenda(BigInteger id, EventType type, Date time, String title,
			String extra) {
		this.id = id;
		this.type = type;
		this.time = time;
		this.title = title;
		this.extra = extra;
	}
	
	public String getExtra() {
		return extra;
	}
	public BigInteger getId() {
		return id;
	}
	public Date getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public EventType getType() {
		return type;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public void setId(BigInteger id) {
		this.id = id;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(EventType type) {
		this.type = type;
	}

	/**
	 * Only times are compared, so two entries at the same instant return 0 whatever their ids or
	 * titles.
	 */
	@Override
	public int compareTo(Agenda other) {
		return time.compareTo(other.getTime());
	}

}
