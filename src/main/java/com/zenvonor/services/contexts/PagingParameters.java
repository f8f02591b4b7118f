package com.zenvonor.services.contexts;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Provides context for EQ's paging parameters.
 */
public class PagingParameters implements NameValuePairCollection
{
	
    public enum OrderBy {
    	Alpha,
    	Popularity,
    	Recent,
    	Comments,
    	Trending
    }
    
	// Constructor that takes no parameters
	public PagingParameters()
	{
		// Defaults to 10 items per page, most recent first.
		this(10, OrderBy.Recent);
	}
	
	// Constructor
	public PagingParameters(int pageSize, OrderBy orderBy)
	{
		_pageSize = pageSize;
		_orderBy = orderBy;
	}

    
    /**
     * Expects results fetched one row beyond the page size, and removes that row from the given
     * list, so the list must be modifiable. With page size 10, 11 rows become 10 and hasMore
     * becomes true.
     */
    public <T> List<T> processResults(List<T> results) {
    	// If there is a full page of results plus an extra row, then remove that
    	//  extra row and set hasMore to true;
    	if (results.size() > _pageSize) {
    		// Remove the last row
    		results.remove(results.size() - 1);
    		// hasMore changes only here. It is false until processResults has run.
    		_hasMore = true;
    	} else {
    		_hasMore = false;
    	}
    	
    	return results;
    	
    }

    // Fields

    private OrderBy _orderBy;
    public OrderBy getOrderBy()
    {
        return _orderBy;
    }
    public void setOrderBy(OrderBy value)
    {
        _orderBy = value;
    }

    /// <summary>
    /// Gets or sets the page (1-based).
    /// </summary>
    private int _page = 1;
    public int getPage()
    {
        return _page;
    }
    public void setPage(int value)
    {
        _page = value;
    }
    
    /**
     * Gets the page size. Note: There is no setPageSize, since this must be set in the constructor.
     * @return
     */
    private final int _pageSize;
    public int getPageSize()
    {
        return _pageSize;
    }
    
    /**
     * Gets whether there are more values.
     */
    private boolean _hasMore = false;
    public boolean hasMore()
    {
        return _hasMore;
    }
    
    /**
     * Gets the position of the first feed item (1-based).
     */
    public int getStart()
    {
            // For example, page 3 with size 10 gives 21. A page of 0 or below gives a start of 0
            // or less.
            return (_page - 1) * _pageSize + 1;
    }

    /**
     * Gets the position of the last feed item (1-based).
     */
    public int getEnd()
    {
        // Page 1 with size 10 gives Start 1 and End 11. The span reaches one row past the page,
        // which matches the extra row processResults removes.
        return getStart() + _pageSize;
    }

	/* (non-Javadoc)
	 * @see com.zenvonor.services.contexts.NameValuePairCollection#toNameValuePairs()
	 */
	@Override
	public List<NameValuePair> toNameValuePairs()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Start", String.valueOf(getStart())));
		params.add(new BasicNameValuePair("End", String.valueOf(getEnd())));
		// The constant name is sent as written, for example "Recent", unlike ColumnSet, which is
		// lower-cased.
		params.add(new BasicNameValuePair("OrderBy", _orderBy.name()));
		
		return params;
	}
    

}
