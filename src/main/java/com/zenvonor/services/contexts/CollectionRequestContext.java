/*
 * Describes a request tied to a collection, adding the collection request GUID and a user
 * collection type id to the parameters the base request context builds from its message. The GUID
 * is checked once in the constructor, and the type defaults to Follower when the shorter
 * constructor is used.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.Collection.UserCollectionType;
import com.zenvonor.services.exceptions.EQServiceException;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionRequestContext extends RequestContext
{
	// Constructor
	public CollectionRequestContext(UUID collectionRequestGuid, String message) throws EQServiceException
	{
		this(collectionRequestGuid, UserCollectionType.Follower, message);
	}

	// Constructor
	public CollectionRequestContext(UUID collectionRequestGuid, UserCollectionType userCollectionType, String message) throws EQServiceException
	{
		super(message);
		
		// A null GUID is rejected up front by wrapping a NullPointerException in
		// EQServiceException, so it surfaces as a service error; the setter does not repeat this
		// check.
		if (collectionRequestGuid == null)
		{
			throw new EQServiceException(new NullPointerException("CollectionRequestGuid must not be null"));
		}

		this._collectionRequestGuid = collectionRequestGuid;
		this._userCollectionType = userCollectionType;

	}

	//region Fields
	
	private UUID _collectionRequestGuid;

	/**
	 * @return the collectionRequestGuid
	 */
	public UUID getCollectionRequestGuid()
	{
		return _collectionRequestGuid;
	}

	/**
	 * @param collectionRequestGuid the collectionRequestGuid to set
	 */
	public void setCollectionRequestGuid(UUID collectionRequestGuid)
	{
		_collectionRequestGuid = collectionRequestGuid;
	}
	
	private UserCollectionType _userCollectionType;

	/**
	 * @return the userCollectionType
	 */
	public UserCollectionType getUserCollectionType()
	{
		return _userCollectionType;
	}

	/**
	 * @param userCollectionType the userCollectionType to set
	 */
	public void setUserCollectionType(UserCollectionType userCollectionType)
	{
		_userCollectionType = userCollectionType;
	}
	
	//endregion

	/* (non-Javadoc)
	 * @see com.zenvonor.services.contexts.RequestContext#toNameValuePairs()
	 */
	@Override
	public List<NameValuePair> toNameValuePairs()
	{
		List<NameValuePair> params = super.toNameValuePairs();
		
		params.add(new BasicNameValuePair("CollectionRequestGuid", _collectionRequestGuid.toString()));
		// The type is never checked for null, so a null type passed to the constructor or setter
		// fails here with NullPointerException.
		params.add(new BasicNameValuePair("User_CollectionTypeId", _userCollectionType.getValue().toString()));
		
		return params;
	}

}
