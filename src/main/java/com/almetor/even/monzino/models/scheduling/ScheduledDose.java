/*
 * Describes one scheduled drug dose for a patient: the drug, quantity, band, day of week, dose
 * time, reminder time, notification and note, plus a reminder status set later. The reminder time
 * is copied when stored and both times are cloned when read, so callers cannot alter them through
 * the Date objects they get back.
 */
package com.almetor.even.monzino.models.scheduling;

import app.core.model.shared.types.DayOfWeek;
import app.model.types.ReminderStatus;

import com.almetor.even.monzino.models.registry.Drug;

import java.math.BigInteger;
import java.util.Date;

public class ScheduledDose {
	public Band band;
	public Drug drug;
	public Date doseTime;
	public Date remindTime;
	public BigInteger patientId;
	public BigInteger id;
	public DayOfWeek dayOfWeek;
	public Notification notification;
	public String quantity;
	public String note;
	/**
	 * Reminder status, null until setValue is called; the constructor does not set it.
	 */
	public ReminderStatus value;
	
	public ScheduledDose()
	{
	}
	
	private void setBand(Band band)
	{
		this.band=band;
	}
	
	private void setDayOfWeek(DayOfWeek day)
	{
		this.dayOfWeek=day;
	}
	
	private void setDoseTime(Date doseTime)
	{
		this.doseTime=doseTime;
	}
	
	private void setDrug(Drug drug)
	{
		this.drug=drug;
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
	
	
	private void setQuantity(String quantity)
	{
		this.quantity=quantity;
	}
	
	public Band getBand() {
		return band;
	}
	
	public DayOfWeek getDayOfWeek() {
		return dayOfWeek;
	}
	
	public Date getDoseTime() {
		// Returns a clone, so changing the result leaves the stored dose time untouched; doseTime
		// must be non-null here.
		return (Date)doseTime.clone();
	}
	
	public Drug getDrug() {
		return drug;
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

	public BigInteger getPatientId() {
		return patientId;
	}
	
	public String getQuantity() {
		return quantity;
	}
	
	public Date getRemindTime() {
		return (Date)remindTime.clone();
	}
	
	public ReminderStatus getValue() {
		return value;
	}
	
	
	public void setRemindTime(Date d) {
		// Stores a fresh Date with the same millisecond value; because the constructor also goes
		// through here, it needs a non-null remindTime too.
		this.remindTime = new Date(d.getTime());
	}
	
	public void setValue(ReminderStatus value) {
		this.value = value;
	}
	
	public ScheduledDose(BigInteger id, BigInteger patientId, Drug drug, Band band, Date doseTime, 
			Date remindTime, DayOfWeek day, Notification notification, String quantity, String note) {
		setId(id);
		setPatientId(patientId);
		setDrug(drug);
		setBand(band);
		setDoseTime(doseTime);
		setRemindTime(remindTime);
		setDayOfWeek(day);
		setNotification(notification);
		setQuantity(quantity);
		setNote(note);
	}
	
}
