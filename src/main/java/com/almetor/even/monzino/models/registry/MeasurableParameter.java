/*
 * Describes one measurable quantity: id, name, description, unit, input and insert modes, minimum
 * and maximum held as strings, a hex color and an integer data type code, plus a mutable value.
 * The ten-argument constructor sets eight fields through private setters and the last two through
 * public ones. As a result, only the data type code, color and value have public setters.
 */
package com.almetor.even.monzino.models.registry;

import app.model.types.AnswerType;
import app.model.types.GuideMode;

public class MeasurableParameter {

    public int DataTypeCode;
    public String description;
    public String hexColor;
    public int id;
    public AnswerType inputType;
    public GuideMode insertType;
    /**
     * The bounds are strings, and nothing in this class parses them or checks that the minimum
     * does not exceed the maximum.
     */
    public String maxValue;
    public String measureUnit;
    public String minValue;
    public String name;
    /**
     * Neither constructor sets this field, so it stays null until setValue or a direct assignment
     * provides one.
     */
    public String value;

    public MeasurableParameter() {
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setInputType(AnswerType inputType) {
        this.inputType = inputType;
    }

    private void setInsertType(GuideMode insertType) {
        this.insertType = insertType;
    }

    private void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    private void setMeasureUnit(String measureUnit) {
        this.measureUnit = measureUnit;
    }

    private void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    private void setName(String name) {
        this.name = name;
    }

    public int getDataTypeCode() {
        return DataTypeCode;
    }

    public String getDescription() {
        return description;
    }

    public String getHexColor() {
        return hexColor;
    }

    public int getId() {
        return id;
    }

    public AnswerType getInputType() {
        return inputType;
    }

    public GuideMode getInsertType() {
        return insertType;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getMeasureUnit() {
        return measureUnit;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setDataTypeCode(int dataTypeCode){
        DataTypeCode = dataTypeCode;
    }

    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The parameter order is id, name, description, unit, input type, insert type, minimum,
     * maximum, color, data type code. The minimum comes before the maximum, so swapping them
     * silently inverts the range.
     */
    public MeasurableParameter(int id, String name, String description, String measureUnit, AnswerType inputType,
                               GuideMode insertType, String minValue, String maxValue, String hexColor, int dataTypeCode) {
        this.setId(id);
        this.setName(name);
        this.setDescription(description);
        this.setMeasureUnit(measureUnit);
        this.setInputType(inputType);
        this.setInsertType(insertType);
        this.setMinValue(minValue);
        this.setMaxValue(maxValue);
        this.setHexColor(hexColor);
        this.setDataTypeCode(dataTypeCode);
    }

}
