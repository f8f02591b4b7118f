/*
 * Attaches a user id to a message-carrying RequestContext and appends it as UserId after the
 * parent's parameters.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRequestContext extends RequestContext {

	/**
	 * The user must be non-null because its id is read during construction.
	 */
	public UserRequestContext(User user, String message) {
		this(user.getUserId(), message);
	}
	
	public UserRequestContext(Integer userId, String message) {
		super(message);
		this._userId = userId;
	}

	private Integer _userId;

	public Integer getUserId() {
		return _userId;
	}

	public void setUserId(Integer userId) {
		this._userId = userId;
	}
	
	@Override
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> nvps = super.toNameValuePairs();
		
		// The id must be non-null here, since toString() is called on it directly.
		nvps.add(new BasicNameValuePair("UserId", _userId.toString()));
		
		return nvps;
	}
}
