/*
 * Extends the request-state list filter with a collection GUID, appending a CollectionGuid
 * parameter after whatever the base class builds.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.Collection;
import com.zenvonor.model.Request.RequestState;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionGuidListRequestContext extends ListRequestContext
{
	// Constructor
	public CollectionGuidListRequestContext(UUID collectionGuid, RequestState... requestStates)
	{
		super(requestStates);
		_collectionGuid = collectionGuid;
	}
	
	// Constructor
	public CollectionGuidListRequestContext(Collection collection, RequestState... requestStates)
	{
		// The GUID is read once here, so later changes to the collection are not seen; a null
		// collection throws NullPointerException.
		this(collection.getCollectionGuid(), requestStates);
	}

	
	//region Fields
	
	private UUID _collectionGuid;

	/**
	 * @return the collectionGuid
	 */
	public UUID getCollectionGuid()
	{
		return _collectionGuid;
	}

	/**
	 * @param collectionGuid the collectionGuid to set
	 */
	public void setCollectionGuid(UUID collectionGuid)
	{
		_collectionGuid = collectionGuid;
	}
	
	public void setCollection(Collection collection)
	{
		setCollectionGuid(collection.getCollectionGuid());
	}
	
	//endregion

	/* (non-Javadoc)
	 * @see com.zenvonor.services.contexts.ListRequestContext#toNameValuePairs()
	 */
	@Override
	public List<NameValuePair> toNameValuePairs()
	{
		List<NameValuePair> params = super.toNameValuePairs();
		// The GUID must be set by now: a null value throws NullPointerException here instead of
		// leaving the parameter out.
		params.add(new BasicNameValuePair("CollectionGuid", _collectionGuid.toString()));
		return params;
	}

}
