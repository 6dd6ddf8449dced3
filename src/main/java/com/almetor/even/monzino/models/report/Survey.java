/*
 * Describes a survey by a BigInteger id, a name, start and end validity dates, a question template
 * and a daily flag. The six-argument constructor sets every field through private setters, and
 * equality and hashing depend only on the id.
 */
package com.almetor.even.monzino.models.report;

import java.math.BigInteger;
import java.util.Date;

public class Survey {

    public Date endValidity;
    public BigInteger id;
    public boolean isDailySurvey;
    public String name;
    public Date startValidity;
    public QuestionsTemplate template;

    public Survey() {
    }

    private void setEndValidity(Date endValidity) {
        this.endValidity = endValidity;
    }

    private void setId(BigInteger id) {
        this.id = id;
    }

    private void setIsDailySurvey(boolean isDailySurvey) {
        this.isDailySurvey = isDailySurvey;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setStartValidity(Date startValidity) {
        this.startValidity = startValidity;
    }

    private void setTemplate(QuestionsTemplate template) {
        this.template = template;
    }

    @Override
    public boolean equals(java.lang.Object obj) {

        // Ids are compared with BigInteger.equals, so numeric value equality counts, not identity.
        // This survey's id must be non-null, here and in hashCode.
        if (obj instanceof Survey) {

            return this.id.equals(((Survey) obj).getId());

        } else {

            return false;

        }
    }

    @Override
    public int hashCode() {
        // Delegates to BigInteger.hashCode, so surveys that are equal under equals share a hash
        // code.
        return id.hashCode();
    }

    public Date getEndValidity() {
        return endValidity;
    }

    public BigInteger getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getStartValidity() {
        return startValidity;
    }

    public QuestionsTemplate getTemplate() {
        return template;
    }

    public boolean isIsDailySurvey() {
        return isDailySurvey;
    }

    /**
     * The start validity comes before the end validity in the argument order. Nothing checks that
     * start precedes end or that either date is non-null.
     */
    public Survey(BigInteger id, String name, Date startValidity, Date endValidity, QuestionsTemplate template, boolean isDailySurvey) {

        this.setId(id);
        this.setName(name);
        this.setStartValidity(startValidity);
        this.setEndValidity(endValidity);
        this.setTemplate(template);
        this.setIsDailySurvey(isDailySurvey);

    }
}
