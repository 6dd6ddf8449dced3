/*
 * Describes one scheduled activity for a patient: what to do, when, on which day of week and band,
 * with a note, a notification and a reminder time. The long constructor fills every field except
 * the reminder status through private setters, so afterwards only the remind time and reminder
 * status have public setters, though each field is also public. The activity category is flattened
 * into a string rather than kept as an object.
 */
package com.almetor.even.monzino.models.scheduling;

import app.model.types.ActivityCategory;
import app.core.model.shared.types.DayOfWeek;
import app.model.types.ReminderStatus;

import java.math.BigInteger;
import java.util.Date;

public class ScheduledActivity {
	public Band band;	
	public Date activityTime;
	public Date remindTime;
	public BigInteger patientId;
	public BigInteger id;
	public DayOfWeek dayOfWeek;
	public Notification notification;
	public String activity;
	public String note;
	public String activityType;
	/**
	 * Not set by the constructor, so it stays null until setNotificationStatus is called.
	 */
	public ReminderStatus notificationStatus;
	
	public ScheduledActivity()
	{
	}
	
	private void setActivity(String activity)
	{
		this.activity=activity;
	}
	
	private void setActivityTime(Date activityTime)
	{
		this.activityTime=activityTime;
	}

	// Stored as "<value>-<description>"
	private void setActivityType(ActivityCategory type)
	{
		this.activityType= type.value+"-"+type.description;
	}
	
	private void setBand(Band band)
	{
		this.band=band;
	}

	private void setDayOfWeek(DayOfWeek day)
	{
		this.dayOfWeek=day;
	}
	
	private void setId(BigInteger id)
	{
		this.id=id;
	}
	
	private void setNote(String note)
	{
		this.note=note;
	}

	private void setNotification(Notification notification)
	{
		this.notification=notification;
	}
	
	private void setPatientId(BigInteger id)
	{
		this.patientId=id;
	}
	
	public String getActivity() {
		return activity;
	}

	public Date getActivityTime() {
		return activityTime;
	}
	
	public String getActivityType() {
		return activityType;
	}
	
	public Band getBand() {
		return band;
	}
	
	public DayOfWeek getDayOfWeek() {
		return dayOfWeek;
	}

	public BigInteger getId() {
		return id;
	}
	
	public String getNote() {
		return note;
	}
	public Notification getNotification() {
		return notification;
	}
	public ReminderStatus getNotificationStatus() {
		return notificationStatus;
	}
	public BigInteger getPatientId() {
		return patientId;
	}
	public Date getRemindTime() {
		return remindTime;
	}
	
	public void setNotificationStatus(ReminderStatus notificationStatus) {
		this.notificationStatus = notificationStatus;
	}
	public void setRemindTime(Date remindTime) {
		this.remindTime = remindTime;
	}
	
	/**
	 * Argument order differs from field order, with the patient id second and the category third;
	 * remindTime is stored as the same Date object, not a copy.
	 */
	public ScheduledActivity( BigInteger id, BigInteger patientId,
			ActivityCategory category, Band band, Date activityTime, Date remindTime, DayOfWeek day,
			Notification notification, String activity, String note) {
		setId(id);
		setPatientId(patientId);
		setActivityType(category);
		setBand(band);
		setActivityTime(activityTime);
		setRemindTime(remindTime);
		setDayOfWeek(day);
		setNotification(notification);
		setActivity(activity);
		setNote(note);
	}
	
}
