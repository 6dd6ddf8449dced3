/*
 * Pairs an integer parameter id with a reading held as a string; the fields are public and are
 * also reachable through getters, setters and two constructors.
 */
package com.almetor.even.monzino.models.medicalrecords;

public class MeasurableParameterValue {

    public int measurableParameterId;
    /**
     * The reading is kept as text, and nothing here parses it or checks its range.
     */
    public String value;

    public MeasurableParameterValue() {
    }

    public int getMeasurableParameterId() {
        return measurableParameterId;
    }

    public String getValue() {
        return value;
    }

    public void setMeasurableParameterId(int measurableParameterId) {
        this.measurableParameterId = measurableParameterId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MeasurableParameterValue(int measurableParameterId, String value) {
        this.measurableParameterId = measurableParameterId;
        this.value = value;
    }
}
