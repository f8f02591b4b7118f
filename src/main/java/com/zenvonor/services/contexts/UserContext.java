/*
 * Holds optional filters for a user query and converts only the filters that are set into HTTP
 * parameters.
 */
package com.zenvonor.services.contexts;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserContext implements NameValuePairCollection {

	/**
	 * Boxed types make each filter tri-state: null leaves the parameter out, and true or false
	 * sends "yes" or "no".
	 */
	public Boolean _following;
	public Boolean _blocked;
	public Boolean _includeChannelFollowers;
	public Boolean _showInverse;
	public Integer _userId;
	
	public Boolean getFollowing() {
		return _following;
	}

	public void setFollowing(Boolean following) {
		this._following = following;
	}
	
	public Boolean getBlocked() {
		return _blocked;
	}

	public void setBlocked(Boolean blocked) {
		this._blocked = blocked;
	}
	
	public Boolean getIncludeChannelFollowers() {
		return _includeChannelFollowers;
	}

	public void setIncludeChannelFollowers(Boolean includeChannelFollowers) {
		this._includeChannelFollowers = includeChannelFollowers;
	}
	
	public Boolean getShowInverse() {
		return _showInverse;
	}

	public void setShowInverse(Boolean showInverse) {
		this._showInverse = showInverse;
	}
	
	public Integer getUserId() {
		return _userId;
	}

	public void setUserId(Integer userId) {
		this._userId = userId;
	}

	@Override
	public List<NameValuePair> toNameValuePairs() {
		// Parameters are added in a fixed order: Following, Blocked, UserId,
		// IncludeChannelFollowers, ShowInverse. For example, following=true and userId=42 with
		// everything else null give just Following=yes and UserId=42.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		if(this._following != null) {
			parameters.add(new BasicNameValuePair("Following", BooleanUtils.toStringYesNo(getFollowing())));
		}
		if(this._blocked != null) {
			parameters.add(new BasicNameValuePair("Blocked", BooleanUtils.toStringYesNo(getBlocked())));
		}
		if(this._userId != null) {
			parameters.add(new BasicNameValuePair("UserId", getUserId().toString()));
		}
		if(this._includeChannelFollowers != null) {
			parameters.add(new BasicNameValuePair("IncludeChannelFollowers", BooleanUtils.toStringYesNo(getIncludeChannelFollowers())));
		}
		if(this._showInverse != null) {
			parameters.add(new BasicNameValuePair("ShowInverse", BooleanUtils.toStringYesNo(getShowInverse())));
		}
		return parameters;
	}
	

}
