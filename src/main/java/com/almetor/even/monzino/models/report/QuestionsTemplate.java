package com.almetor.even.monzino.models.report;

import java.util.List;

/**
 * The questions of a survey, with the description shown in the survey list.
 */
public class QuestionsTemplate {

    public String description;
    public List<Question> questions;

    public String getDescription() {
        return description;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
