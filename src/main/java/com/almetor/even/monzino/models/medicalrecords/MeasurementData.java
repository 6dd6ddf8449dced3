/*
 * Groups the readings taken for one vital parameter: an integer id plus a list of
 * MeasurableParameterValue id/value pairs, exposed through public fields, accessors and two
 * constructors.
 */
package com.almetor.even.monzino.models.medicalrecords;

import java.util.List;

public class MeasurementData {

    public int vitalParameterId;
    /**
     * The list is stored by reference, not copied. It stays null after the no-argument constructor
     * until the setter or a direct assignment provides one.
     */
    public List<MeasurableParameterValue> measurableParameterValue;

    public MeasurementData() {
    }

    public List<MeasurableParameterValue> getMeasurableParameterValue() {
        return measurableParameterValue;
    }

    public int getVitalParameterId() {
        return vitalParameterId;
    }

    public void setMeasurableParameterValue(List<MeasurableParameterValue> measurableParameterValue) {
        this.measurableParameterValue = measurableParameterValue;
    }

    public void setVitalParameterId(int vitalParameterId) {
        this.vitalParameterId = vitalParameterId;
    }

    public MeasurementData(int vitalParameterId, List<MeasurableParameterValue> measurableParameterValue) {
        this.vitalParameterId = vitalParameterId;
        this.measurableParameterValue = measurableParameterValue;
    }
}
