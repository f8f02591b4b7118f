/*
 * Extends the request-state list filter with a numeric collection id, appending a CollectionId
 * parameter after whatever the base class builds.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.Collection;
import com.zenvonor.model.Request.RequestState;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionListRequestContext extends ListRequestContext
{
	// Constructor
	public CollectionListRequestContext(Integer collectionId, RequestState... requestStates)
	{
		super(requestStates);
		_collectionId = collectionId;
	}
	
	// Constructor
	public CollectionListRequestContext(Collection collection, RequestState... requestStates)
	{
		// The id is copied once from the collection; a null collection throws
		// NullPointerException.
		this(collection.getCollectionId(), requestStates);
	}
	
	//region Fields
	
	private Integer _collectionId;

	/**
	 * @return the collectionId
	 */
	public Integer getCollectionId()
	{
		return _collectionId;
	}

	/**
	 * @param collectionId the collectionId to set
	 */
	public void setCollectionId(Integer collectionId)
	{
		_collectionId = collectionId;
	}
	
	public void setCollection(Collection collection)
	{
		setCollectionId(collection.getCollectionId());
	}

	//endregion

	/* (non-Javadoc)
	 * @see com.zenvonor.services.contexts.ListRequestContext#toNameValuePairs()
	 */
	@Override
	public List<NameValuePair> toNameValuePairs()
	{
		List<NameValuePair> params = super.toNameValuePairs();
		// The id must be non-null here, or toString throws NullPointerException rather than
		// omitting the parameter.
		params.add(new BasicNameValuePair("CollectionId", _collectionId.toString()));
		return params;
	}

}
