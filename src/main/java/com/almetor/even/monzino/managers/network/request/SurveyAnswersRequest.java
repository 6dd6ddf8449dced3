/*
 * Request with a sid, a survey id and the list of Answer objects for it. The list is stored by
 * reference, so later changes by the caller show through getAnswers.
 */
package com.almetor.even.monzino.managers.network.request;

import com.almetor.even.monzino.models.report.Answer;

import java.math.BigInteger;
import java.util.List;

public class SurveyAnswersRequest extends BaseRequest {

    public List<Answer> answers;
    public BigInteger surveyId;

    /**
     * The survey id comes before the answers.
     */
    public SurveyAnswersRequest(String sid, BigInteger surveyId, List<Answer> answers){
        super(sid);

        setSurveyId(surveyId);
        setAnswers(answers);
    }

    private void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    private void setSurveyId(BigInteger surveyId) {
        this.surveyId = surveyId;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public BigInteger getSurveyId() {
        return surveyId;
    }
}
