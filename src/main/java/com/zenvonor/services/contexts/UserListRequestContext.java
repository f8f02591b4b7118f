/*
 * Extends the list-request parameters built by ListRequestContext with a user id, appended as
 * UserId after the parent's pairs.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.Request;
import com.zenvonor.model.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserListRequestContext extends ListRequestContext {

	public UserListRequestContext(Integer userId, Request.RequestState ... requestStates) {
		super(requestStates);
		this._userId = userId;
	}
	
	/**
	 * The user must be non-null because its id is read during construction.
	 */
	public UserListRequestContext(User user, Request.RequestState ... requestStates) {
		this(user.getUserId(), requestStates);
	}
	
	private Integer _userId;
	
	
	
	@Override
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> nvps = super.toNameValuePairs();
		
		// The id must be non-null here, and the list returned by the parent must accept additions.
		nvps.add(new BasicNameValuePair("UserId", _userId.toString()));
		
		return nvps;
	}

}
