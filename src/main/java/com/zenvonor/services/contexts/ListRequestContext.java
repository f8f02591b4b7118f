/*
 * Base filter for request listings that sends comma-joined request type ids and request state ids,
 * each only when its list is non-null.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.Request.RequestState;
import com.zenvonor.model.Request.RequestType;
import com.zenvonor.utilities.EnumValueUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ListRequestContext implements NameValuePairCollection
{
	// Constructor
	public ListRequestContext(RequestState... requestStates)
	{
		// Arrays.asList wraps the varargs array as a fixed-size list; with no states it is empty
		// but not null, so RequestStateIds is still sent.
		_requestStates = Arrays.asList(requestStates);
	}
	
	//region Fields
	
	List<RequestType> _requestTypes;
	/**
	 * Both lists are package-private, so classes in this package can set them directly;
	 * _requestTypes starts null and is left out of the request until it is set.
	 */
	List<RequestState> _requestStates;
	
	//endregion

	/* (non-Javadoc)
	 * @see com.zenvonor.services.contexts.NameValuePairCollection#toNameValuePairs()
	 */
	@Override
	public List<NameValuePair> toNameValuePairs()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (_requestTypes != null)
		{
			params.add(new BasicNameValuePair("RequestTypeIds", EnumValueUtils.join(_requestTypes, ",")));
		}
		if (_requestStates != null)
		{
			params.add(new BasicNameValuePair("RequestStateIds", EnumValueUtils.join(_requestStates, ",")));
		}
		
		return params;
	}

}
