/*
 * Represents one survey question: id, title text, expected answer type, an optional list of answer
 * options, and a mutable value. Only the value has a public setter; the four-argument constructor
 * sets the rest through private setters.
 */
package com.almetor.even.monzino.models.report;

import app.model.types.QuestionType;

import java.util.ArrayList;

public class Question {
    public QuestionType expectedAnswer;
    public int id;
    public ArrayList<String> optionsAnswer;
    //titolo della domanda
    public String text;
    /**
     * Initialised inline, so both constructors start from an empty answer, and getValue returns
     * null only if null is set explicitly.
     */
    public String value="";
    public Question() {
    }

    private void setExpectedAnswer(QuestionType expectedAnswer) {
        this.expectedAnswer = expectedAnswer;
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setOptionsAnswer(ArrayList<String> optionsAnswer) {
        this.optionsAnswer = optionsAnswer;
    }

    private void setText(String text) {
        this.text = text;
    }

    public QuestionType getExpectedAnswer() {
        return expectedAnswer;
    }

    public int getId() {
        return id;
    }

    public ArrayList<String> getOptionsAnswer() {
        return optionsAnswer;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Question(int id, String text, QuestionType expectedAnswer, ArrayList<String> optionsAnswer) {
        this.setId(id);
        this.setText(text);
        this.setExpectedAnswer(expectedAnswer);
        this.setOptionsAnswer(optionsAnswer);
    }

}
