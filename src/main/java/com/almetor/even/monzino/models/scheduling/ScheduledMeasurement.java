/*
 * Describes one scheduled vital-parameter measurement for a patient, with band, day of week,
 * measuring time, notification, note and a custom flag. Two constructors fill these through
 * private setters, the longer one also recording a result id. Measured values, the detected date
 * and the sent-to-server flag are set afterwards through public setters. Identity for equals and
 * hashCode rests on the id alone.
 */
package com.almetor.even.monzino.models.scheduling;

import app.core.model.shared.types.DayOfWeek;

import com.almetor.even.monzino.models.medicalrecords.MeasurableParameterValue;
import com.almetor.even.monzino.models.registry.VitalParameter;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

public class ScheduledMeasurement {
	public boolean isCustom;
	public Band band;	
	public Date measuringTime;
	public Date measuringDateDetected;
	public BigInteger patientId;
	public BigInteger id;
	/**
	 * Set only by the ten-argument constructor; the nine-argument one leaves it null.
	 */
	public BigInteger scheduledMeasurementResultId;
	public DayOfWeek dayOfWeek;
	public Notification notification;
	public VitalParameter vitalParameter;
	public String note;
	public List<MeasurableParameterValue> values;
	
	/**
	 * False by default and changed through setSentToServer.
	 */
	public boolean sentToServer;

	public ScheduledMeasurement()
	{
	}
	
	private void setBand(Band band)
	{
		this.band=band;
	}
	
	private void setCustom(boolean isCustom)
	{
		this.isCustom = isCustom;
	}
	
	private void setDayOfWeek(DayOfWeek day)
	{
		this.dayOfWeek=day;
	}
	
	private void setId(BigInteger id)
	{
		this.id=id;
	}
	
	private void setMeasuringTime(Date measuringTime)
	{
		this.measuringTime=measuringTime;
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
	
	private void setScheduledMeasurementResultId(BigInteger id)
	{
		this.scheduledMeasurementResultId=id;
	}
	
	private void setVitalParameter(VitalParameter vitalParameter)
	{
		this.vitalParameter=vitalParameter;
	}

	
	/**
	 * Two measurements are equal when their ids match, whatever their times, values or patients;
	 * any other type, including null, gives false. This object's id must be set, since it is
	 * dereferenced.
	 */
	@Override
	public boolean equals(Object object)
	{
	    boolean isEqual= false;

	    if ((object instanceof ScheduledMeasurement) )
	    {
	    	ScheduledMeasurement p= (ScheduledMeasurement)object;
	        if (id.equals(p.getId()))
	        	isEqual=true;
	    }
	    return isEqual;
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
	
	public Date getMeasuringDateDetected() {
		return measuringDateDetected;
	}
	
	public Date getMeasuringTime() {
		// Returns a new Date with the same milliseconds, so callers cannot change the stored time
		// through it.
		return new Date(measuringTime.getTime());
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
	
	public BigInteger getScheduledMeasurementResultId() {
		return scheduledMeasurementResultId;
	}
	
	public List<MeasurableParameterValue> getValues() {
		return values;
	}
	
	public VitalParameter getVitalParameter() {
		return vitalParameter;
	}
	
	
	/**
	 * Uses the low 32 bits of the id, so equal ids give equal hashes as equals requires; ids 1 and
	 * 4294967297 both hash to 1 but stay unequal.
	 */
	@Override
	public int hashCode()
	{
	    return id.intValue();
	}
	
	public boolean isCustom() {
		return isCustom;
	}
	
	/**
	 * Reads the same flag as isCustom(), so both accessors always agree.
	 */
	public boolean isIsCustom() {
		return isCustom;
	}
	
	public boolean isSentToServer() {
		return sentToServer;
	}
	
	public void setIsCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}
	
	public void setMeasuringDateDetected(Date measuringDateDetected) {
		this.measuringDateDetected = measuringDateDetected;
	}
	
	
	public void setSentToServer(boolean sentToServer) {
		this.sentToServer = sentToServer;
	}
	
	
	/**
	 * Keeps the given list reference, so later changes to that list show through getValues.
	 */
	public void setValues(List<MeasurableParameterValue> values) {
		this.values = values;
	}
	
	public ScheduledMeasurement( 
			BigInteger id, BigInteger patientId, VitalParameter vitalParameter, Band band, 
			Date measuringTime, DayOfWeek day, Notification notification, boolean isCustom, String note) {
		setId(id);
		setPatientId(patientId);
		setVitalParameter(vitalParameter);
		setBand(band);
		setMeasuringTime(measuringTime);
		setDayOfWeek(day);
		setNotification(notification);
		setCustom(isCustom);
		setNote(note);
	}
	
	
	/**
	 * Same as the other constructor but first records the measurement result id; the remaining
	 * arguments follow in the same order.
	 */
	public ScheduledMeasurement(BigInteger scheduledMeasurementResultId,
			BigInteger id, BigInteger patientId, VitalParameter vitalParameter, Band band, 
			Date measuringTime, DayOfWeek day, Notification notification, boolean isCustom, String note) {
		setScheduledMeasurementResultId(scheduledMeasurementResultId);
		setId(id);
		setPatientId(patientId);
		setVitalParameter(vitalParameter);
		setBand(band);
		setMeasuringTime(measuringTime);
		setDayOfWeek(day);
		setNotification(notification);
		setCustom(isCustom);
		setNote(note);
	}
	
}
