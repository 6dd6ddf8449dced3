package com.almetor.even.monzino.models.session;

import java.math.BigInteger;

/**
 * Holds the signed-in patient's session. Fields are public, so they can be assigned directly even
 * though the setters are private; the setters serve only the constructors.
 */
public class User {

    public String sid;
    public BigInteger patientId;
    public String patientName;
    public String base64ProfileImage;

    /**
     * Leaves every field null.
     */
    public User() {
    }

    /**
     * @param sid         is the session id
     * @param patientId   is the patient identifier
     * @param patientName is the patient's name
     */
    public User(String sid, BigInteger patientId, String patientName) {
        // base64ProfileImage stays null with this constructor; only the four-argument form sets
        // it.
        setSid(sid);
        setPatientId(patientId);
        setPatientName(patientName);
    }

    /**
     * @param sid                 is the session id
     * @param patientId           is the patient identifier
     * @param patientName         is the patient's name
     * @param base64ProfileImage  is the user's profile picture, Base64 encoded
     */
    public User(String sid, BigInteger patientId, String patientName, String base64ProfileImage) {
        setSid(sid);
        setPatientId(patientId);
        setPatientName(patientName);
        setBase64ProfileImage(base64ProfileImage);
    }

    private void setBase64ProfileImage(String base64ProfileImage) {
        this.base64ProfileImage = base64ProfileImage;
    }

    private void setPatientId(BigInteger patientId) {
        this.patientId = patientId;
    }

    private void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    private void setSid(String sid) {
        this.sid = sid;
    }

    public String getBase64ProfileImage() {
        return base64ProfileImage;
    }

    public BigInteger getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSid() {
        return sid;
    }
}
