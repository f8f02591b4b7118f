/*
 * Holds the filters for a collection query and flattens them into request parameters: search
 * filter parameters first, then yes/no flags for empty collections, users and notification-count
 * sorting, then a comma-joined list of user collection type ids. Flags left null add nothing to
 * the request, so an unset option sends no parameter at all.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.Collection.UserCollectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionContext implements NameValuePairCollection
{
	// Constructor
	public CollectionContext()
	{
		// The no-argument constructor seeds the list with Owner, so by default the request asks
		// for owned collections; the next two constructors get the same default through this().
		_userCollectionTypes = new ArrayList<UserCollectionType>();
		_userCollectionTypes.add(UserCollectionType.Owner);
	}
	
	// Constructor
	public CollectionContext(SearchContext searchContext)
	{
		this();
		_searchFilters = searchContext;
		
	}
	
	public CollectionContext(SearchContext searchContext, Boolean includeEmpty, Boolean includeUsers)
	{
		this();
		_searchFilters = searchContext;
		_includeEmpty = includeEmpty;
		_includeUsers = includeUsers;
	}
	
	public CollectionContext(SearchContext searchContext, Boolean includeEmpty, Boolean includeUsers, UserCollectionType... userCollectionTypes)
	{
		_searchFilters = searchContext;
		_includeEmpty = includeEmpty;
		_includeUsers = includeUsers;
		// This constructor does not chain to this(), so the given types replace the Owner default;
		// Arrays.asList gives a fixed-size list, so adding to it later throws
		// UnsupportedOperationException. Passing no types gives an empty list, which still sends
		// User_CollectionTypeId with no ids.
		_userCollectionTypes = Arrays.asList(userCollectionTypes);
	}
	
	/// <summary>
    /// Gets SearchFilters.
    /// </summary>
	private SearchContext _searchFilters;
	public SearchContext getSearchFilters()
	{
		return _searchFilters;
	}
	public void setSearchFilters(SearchContext value)
	{
		_searchFilters = value;
	}
	
	/// <summary>
    /// Gets whether to include empty Collections.
    /// </summary>
	public Boolean _includeEmpty;
	public Boolean getIncludeEmpty()
	{
		return _includeEmpty;
	}
	public void setIncludeEmpty(Boolean value)
	{
		_includeEmpty = value;
	}
	
	/// <summary>
    /// Gets whether to include users.
    /// </summary>
	public Boolean _includeUsers;
	public Boolean getIncludeUsers()
	{
		return _includeUsers;
	}
	/// <summary>
	/// Sets whether to include users.
	/// </summary>
	/// <param name="value"></param>
	public void setIncludeUsers(Boolean value)
	{
		_includeUsers = value;
	}
	
	public Boolean _notificationCountInSort;
	/// <summary>
	/// Gets whether to order by the number of new notifications.
	/// </summary>
	public Boolean getNotificationCountInSort()
	{
		return _notificationCountInSort;
	}
	
	/// <summary>
	/// Sets whether to order by the number of new notifications.
	/// </summary>
	/// <param name="value"></param>
	public void setNotificationCountInSort(Boolean value)
	{
		_notificationCountInSort = value;
	}
	

	
	public List<UserCollectionType> _userCollectionTypes;
	public List<UserCollectionType> getUserCollectionTypes()
	{
		return _userCollectionTypes;
	}

	public void setUserCollectionTypes(List<UserCollectionType> value)
	{
		_userCollectionTypes = value;
	}
	
	

	/* (non-Javadoc)
	 * @see com.zenvonor.services.contexts.NameValuePairCollection#toNameValuePairs()
	 */
	@Override
	public List<NameValuePair> toNameValuePairs()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (_searchFilters != null)
		{
			params.addAll(_searchFilters.toNameValuePairs());
		}
		
		if (_includeEmpty != null) {
			// BooleanUtils.toStringYesNo renders true as "yes" and false as "no"; the null check
			// is what keeps an unset flag out of the request.
			params.add(new BasicNameValuePair("IncludeEmpty", BooleanUtils.toStringYesNo(_includeEmpty)));
		}
		if (_includeUsers != null) {
			params.add(new BasicNameValuePair("IncludeUsers", BooleanUtils.toStringYesNo(_includeUsers)));
		}
		if (_notificationCountInSort != null) {
			params.add(new BasicNameValuePair("NotificationCountInSort", BooleanUtils.toStringYesNo(_notificationCountInSort)));
		}
		
		if (_userCollectionTypes != null) {
			List<String> collectionTypeIds = new ArrayList<String>();
			for (UserCollectionType userCollectionType : _userCollectionTypes) {
				// Each type contributes the text of its getValue(), and the results are joined
				// with commas, so a list of two types yields their two values separated by one
				// comma.
				collectionTypeIds.add(userCollectionType.getValue().toString());
			}
			params.add(new BasicNameValuePair("User_CollectionTypeId", StringUtils.join(collectionTypeIds.toArray(), ",")));
		}

		return params;
	}

}
