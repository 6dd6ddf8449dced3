/*
 * Bundles the medical records for two days, today and yesterday. Each day has three maps: doses by
 * drug, activities by category and measurements by vital parameter. A list of surveys is added to
 * these. The seven-argument constructor routes each argument through a private setter that only
 * assigns it. Outside code can change a record only by writing the public fields or the maps
 * returned by the getters. Neither constructor calls a status-setting base constructor, so the
 * status stays ERROR with error code 0 until a caller sets it.
 */
package com.almetor.even.monzino.managers.network.response;

import app.model.types.ActivityCategory;

import com.almetor.even.monzino.models.registry.Drug;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.report.Survey;
import com.almetor.even.monzino.models.scheduling.ScheduledActivity;
import com.almetor.even.monzino.models.scheduling.ScheduledDose;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;

import java.util.HashMap;
import java.util.List;

/**
 * Response of medical records retrieving
 */
public class MedicalRecordsResponse extends BaseResponse {
	/**
	 * Today's doses, where each drug maps to its list of scheduled doses.
	 */
	public HashMap<Drug, List<ScheduledDose>> scheduledDosesToday;
	public HashMap<ActivityCategory, List<ScheduledActivity>> scheduledActivitiesToday;
    public HashMap<VitalParameter,List<ScheduledMeasurement>> scheduledMeasurementsToday;
	/**
	 * Yesterday's maps mirror the three today maps with the same key and value types.
	 */
	public HashMap<Drug, List<ScheduledDose>> scheduledDosesYesterday;
	public HashMap<ActivityCategory, List<ScheduledActivity>> scheduledActivitiesYesterday;
	public HashMap<VitalParameter,List<ScheduledMeasurement>> scheduledMeasurementsYesterday;
	/**
	 * Surveys are the only record not split into today and yesterday.
	 */
	public List<Survey> surveys;

    /**
     * Parameter order differs from field order: for each day the doses come before the
     * measurements, and both activity maps come last before the surveys. Arguments of the same
     * kind for today and yesterday share a type, so swapping them still compiles.
     */
    public MedicalRecordsResponse(HashMap<Drug, List<ScheduledDose>> scheduledDosesToday, HashMap<VitalParameter,List<ScheduledMeasurement>> scheduledMeasurementsToday, 
                                  HashMap<Drug,List<ScheduledDose>> scheduledDosesYesterday, HashMap<VitalParameter,List<ScheduledMeasurement>> scheduledMeasurementsYesterday,
                                  HashMap<ActivityCategory, List<ScheduledActivity>> scheduledActivitiesToday, HashMap<ActivityCategory, List<ScheduledActivity>> scheduledActivitiesYesterday,
                                   List<Survey> surveys) {
		// Each setter only assigns its argument, so the order of these calls has no effect and a
		// null argument leaves its field null.
		setScheduledDosesToday(scheduledDosesToday);
		setScheduledMeasurementsToday(scheduledMeasurementsToday);
		setScheduledDosesYesterday(scheduledDosesYesterday);
		setScheduledMeasurementsYesterday(scheduledMeasurementsYesterday);
		setScheduledActivitiesToday(scheduledActivitiesToday);
		setScheduledActivitiesYesterday(scheduledActivitiesYesterday);
		setSurveys(surveys);
    }
    
	
	/**
	 * @param scheduledActivitiesToday the scheduledActivitiesToday to set
	 */
	private void setScheduledActivitiesToday(
			HashMap<ActivityCategory, List<ScheduledActivity>> scheduledActivitiesToday) {
		this.scheduledActivitiesToday = scheduledActivitiesToday;
	}


	/**
	 * @param scheduledActivitiesYesterday the scheduledActivitiesYesterday to set
	 */
	private void setScheduledActivitiesYesterday(
			HashMap<ActivityCategory, List<ScheduledActivity>> scheduledActivitiesYesterday) {
		this.scheduledActivitiesYesterday = scheduledActivitiesYesterday;
	}


	/**
	 * @param scheduledDosesToday the scheduledDosesToday to set
	 */
	private void setScheduledDosesToday(
			HashMap<Drug, List<ScheduledDose>> scheduledDosesToday) {
		this.scheduledDosesToday = scheduledDosesToday;
	}


	/**
	 * @param scheduledDosesYesterday the scheduledDosesYesterday to set
	 */
	private void setScheduledDosesYesterday(
			HashMap<Drug, List<ScheduledDose>> scheduledDosesYesterday) {
		this.scheduledDosesYesterday = scheduledDosesYesterday;
	}


	/**
	 * @param scheduledMeasurementsToday the scheduledMeasurementsToday to set
	 */
	private void setScheduledMeasurementsToday(
			HashMap<VitalParameter, List<ScheduledMeasurement>> scheduledMeasurementsToday) {
		this.scheduledMeasurementsToday = scheduledMeasurementsToday;
	}


	/**
	 * @param scheduledMeasurementsYesterday the scheduledMeasurementsYesterday to set
	 */
	private void setScheduledMeasurementsYesterday(
			HashMap<VitalParameter, List<ScheduledMeasurement>> scheduledMeasurementsYesterday) {
		this.scheduledMeasurementsYesterday = scheduledMeasurementsYesterday;
	}


	/**
	 * @param surveys the surveys to set
	 */
	private void setSurveys(List<Survey> surveys) {
		this.surveys = surveys;
	}


	/**
	 * @return the scheduledActivitiesToday
	 */
	public HashMap<ActivityCategory, List<ScheduledActivity>> getScheduledActivitiesToday() {
		// The getters return the stored maps themselves, so a caller's changes to a returned map
		// show up in this response.
		return scheduledActivitiesToday;
	}


	/**
	 * @return the scheduledActivitiesYesterday
	 */
	public HashMap<ActivityCategory, List<ScheduledActivity>> getScheduledActivitiesYesterday() {
		return scheduledActivitiesYesterday;
	}


	/**
	 * @return the scheduledDosesToday
	 */
	public HashMap<Drug, List<ScheduledDose>> getScheduledDosesToday() {
		return scheduledDosesToday;
	}


	/**
	 * @return the scheduledDosesYesterday
	 */
	public HashMap<Drug, List<ScheduledDose>> getScheduledDosesYesterday() {
		return scheduledDosesYesterday;
	}


	/**
	 * @return the scheduledMeasurementsToday
	 */
	public HashMap<VitalParameter, List<ScheduledMeasurement>> getScheduledMeasurementsToday() {
		return scheduledMeasurementsToday;
	}


	/**
	 * @return the scheduledMeasurementsYesterday
	 */
	public HashMap<VitalParameter, List<ScheduledMeasurement>> getScheduledMeasurementsYesterday() {
		return scheduledMeasurementsYesterday;
	}


	/**
	 * @return the surveys
	 */
	public List<Survey> getSurveys() {
		return surveys;
	}


	/**
	 * Leaves all seven record fields null, so code that reads a response built this way must
	 * handle null maps and a null survey list.
	 */
	public MedicalRecordsResponse() {
	}
}
