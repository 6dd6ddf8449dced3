/*
 * Holds the user returned by a login next to the base status fields, which both constructors leave
 * at ERROR with error code 0.
 */
package com.almetor.even.monzino.managers.network.response;

import com.almetor.even.monzino.models.session.User;

/**
 * Response of the user login
 */
public class LoginResponse extends BaseResponse {
	public LoginResponse() {
	}

    public User user;
    
    private void setUser(User user) {
		this.user = user;
	}
    
    public User getUser() {
		return user;
	}
    
    public LoginResponse(User user) {
		super();
		setUser(user);
	}
}
