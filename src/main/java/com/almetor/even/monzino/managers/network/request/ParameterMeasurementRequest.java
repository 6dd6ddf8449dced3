/*
 * Request reporting one measurement for a scheduled measurement: the scheduled measurement id, a
 * result id, the MeasurementData, the measurement date and a note, plus the sid. The constructor
 * stores each value through private setters, and getMeasurementDate hands out a copy of the date.
 */
package com.almetor.even.monzino.managers.network.request;

import com.almetor.even.monzino.models.medicalrecords.MeasurementData;

import java.math.BigInteger;
import java.util.Date;

public class ParameterMeasurementRequest extends BaseRequest {

    public BigInteger scheduledMeasurementId;
    public BigInteger scheduledMeasurementResultId;
    public Date measurementDate;
    public MeasurementData measurementData;
    public String note;

    /**
     * The result id comes before the scheduled measurement id, the reverse of the field order;
     * both are BigInteger, so swapped arguments still compile.
     */
    public ParameterMeasurementRequest(String sid, BigInteger scheduledMeasurementResultId, BigInteger scheduledMeasurementId,
                                       MeasurementData measurementData, Date measurementDate, String note) {
        super(sid);

        setScheduledMeasurementResultId(scheduledMeasurementResultId);
        setScheduledMeasurementId(scheduledMeasurementId);
        setMeasurementData(measurementData);
        setMeasurementDate(measurementDate);
        setNote(note);
    }

    private void setMeasurementData(MeasurementData measurementData) {
        this.measurementData = measurementData;
    }

    private void setMeasurementDate(Date measurementDate) {
        this.measurementDate = measurementDate;
    }

    private void setNote(String note) {
        this.note = note;
    }

    private void setScheduledMeasurementId(BigInteger scheduledMeasurementId) {
        this.scheduledMeasurementId = scheduledMeasurementId;
    }

    private void setScheduledMeasurementResultId(BigInteger scheduledMeasurementResultId) {
        this.scheduledMeasurementResultId = scheduledMeasurementResultId;
    }

    public MeasurementData getMeasurementData() {
        return measurementData;
    }

    /**
     * A new Date with the same time keeps callers from changing the stored date; measurementDate
     * must be non-null here.
     */
    public Date getMeasurementDate() {
        return new Date(measurementDate.getTime());
    }

    public String getNote() {
        return note;
    }

    public BigInteger getScheduledMeasurementId() {
        return scheduledMeasurementId;
    }

    public BigInteger getScheduledMeasurementResultId() {
        return scheduledMeasurementResultId;
    }
}
