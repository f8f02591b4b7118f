/*
 * Collects options for listing content files and turns them into request parameters, putting any
 * search filter parameters before the SearchMatchOnly flag and the column set.
 */
package com.zenvonor.services.contexts;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentFileContext implements NameValuePairCollection
{
	
	public enum ColumnSet
	{
		Normal,
		Lean,
	}
	
	
	public SearchContext getSearchFilters()
	{
		return _searchFilters;
	}

	public void setSearchFilters(SearchContext searchFilters)
	{
		this._searchFilters = searchFilters;
	}
	
	private SearchContext _searchFilters;
	
	public boolean isSearchMatchOnly()
	{
		return _searchMatchOnly;
	}

	public void setSearchMatchOnly(boolean searchMatchOnly)
	{
		this._searchMatchOnly = searchMatchOnly;
	}
	
	private boolean _searchMatchOnly;
	
	private ColumnSet _columnSet = ColumnSet.Normal;
	/**
	 * @return the columnSet
	 */
	public ColumnSet getColumnSet()
	{
		return _columnSet;
	}

	/**
	 * @param columnSet the columnSet to set
	 */
	public void setColumnSet(ColumnSet columnSet)
	{
		_columnSet = columnSet;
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
		
		// Sent on every call because the field is a primitive; it is "no" unless set, since the
		// field starts false.
		params.add(new BasicNameValuePair("SearchMatchOnly", BooleanUtils.toStringYesNo(_searchMatchOnly)));
		// The enum name is lowercased, so Normal is sent as "normal" and Lean as "lean"; Normal is
		// used unless changed.
		params.add(new BasicNameValuePair("ColumnSet", this._columnSet.name().toLowerCase()));
		
		return params;
	}

}
