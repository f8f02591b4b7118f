package com.zenvonor.services.contexts;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Parameters shared by every new request: the message. Subclasses append what the request is for.
 */
public abstract class RequestContext implements NameValuePairCollection
{
	// Constructor
	public RequestContext(String message)
	{
		_message = message;
	}

	private String _message;

	@Override
	public List<NameValuePair> toNameValuePairs()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Message", _message));
		return params;
	}
}
