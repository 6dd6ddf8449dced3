/*
 * Holds one answer as the id of its question plus its text; the fields are public, but their
 * setters are private and used only by the constructor.
 */
package com.almetor.even.monzino.models.report;

public class Answer {

    public int questionId;
    public String text;

    public Answer() {
    }

    private void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    private void setText(String text) {
        this.text = text;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public Answer(int questionId, String text) {
        this.setQuestionId(questionId);
        this.setText(text);
    }
}
