/*
 * Records a boolean registration state together with the Origin that last changed it. The
 * no-argument constructor leaves the state false and the origin null until the setters are called.
 */
package com.almetor.even.monzino.models.common;

import app.model.types.Origin;

/**
 * User registration model
 */
public class UserRegistration {
    public Origin modifiedByUser;
    public boolean state;

    public UserRegistration() {
    }

    public UserRegistration(boolean state, Origin modifiedByUser) {
        this.state = state;
        this.modifiedByUser = modifiedByUser;
    }

    public Origin getModifiedByUser() {
        return modifiedByUser;
    }

    public boolean isState() {
        return state;
    }

    public void setModifiedByUser(Origin modifiedByUser) {
        this.modifiedByUser = modifiedByUser;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
