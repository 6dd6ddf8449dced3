package com.almetor.even.monzino.models.registry;

import java.util.List;

/**
 * Vital parameter with the measurable parameters and devices that belong to it. Equality and hash
 * use the id only.
 */
public class VitalParameter {

    public String description;
    public int id;
    public List<MeasurableParameter> measurableParameters;
    public List<MedicalDevice> medicalDevices;
    public String name;
    public int DataTypeCode;
    public boolean allowedManualInsert;
    public VitalParameter() {
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setMeasurableParameters(List<MeasurableParameter> measurableParameters) {
        this.measurableParameters = measurableParameters;
    }

    private void setMedicalDevices(List<MedicalDevice> medicalDevices) {
        this.medicalDevices = medicalDevices;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * Returns true if this object is the same as the obj argument.
     *
     * @param obj object
     * @return boolean
     */
    @Override
    public boolean equals(java.lang.Object obj) {

        // Only ids are compared. Names, lists and the manual-insert flag are ignored.
        if (obj instanceof VitalParameter) {

            return this.id == ((VitalParameter) obj).getId();

        } else {

            return false;

        }
    }

    public int getDataTypeCode() {
        return DataTypeCode;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    /**
     * Permette di recuperare il measurable parameter a partire dall' id. ritorna null se non trovato.
     *
     * @param id id del measurable parameter
     * @return measurable parameter
     */
    public MeasurableParameter getMeasurableParameterById(int id) {
        // Linear scan that returns the first match, so with duplicate ids the later entries are
        // never returned. measurableParameters must be non-null, or the loop throws
        // NullPointerException.
        for (MeasurableParameter mp: measurableParameters
        ) {
            if(mp.getId()==id){
                return mp;
            }
        }
        return null;
    }

    /**
     * Permette di recuperare la lista completa dei measurable parameter
     *
     * @return lista di measurable parameter
     */
    public List<MeasurableParameter> getMeasurableParameters() {
        return measurableParameters;
    }

    /**
     * Permette di recuperare la lista completa dei medical device
     *
     * @return lista di medical device
     */
    public List<MedicalDevice> getMedicalDevices() {
        return medicalDevices;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a hash code value for the object.
     * Override this method so that two objects that are equal
     * return the same hash code value.
     *
     * @return int hash code value
     */
    @Override
    public int hashCode() {

        // Agrees with equals: equal objects share an id, hence a hash.
        return this.id;

    }
    public boolean isAllowedManualInsert() {
        return allowedManualInsert;
    }

    public void setAllowedManualInsert(boolean allowedManualInsert) {
        this.allowedManualInsert = allowedManualInsert;
    }

    public void setDataTypeCode(int dataTypeCode){
        DataTypeCode = dataTypeCode;
    }

    /**
     * Assigns fields directly rather than through the private setters. Both lists are kept by
     * reference, not copied.
     */
    public VitalParameter(int id, String name, String description, List<MeasurableParameter> measurableParameters,
                          List<MedicalDevice> medicalDevices, int DataTypeCode, boolean allowedManualInsert) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.measurableParameters = measurableParameters;
        this.medicalDevices = medicalDevices;
        this.DataTypeCode = DataTypeCode;
        this.allowedManualInsert = allowedManualInsert;
    }

}
