/*
 * Carries search criteria (a search text, an optional prefix and optional categories) and turns
 * them into HTTP parameters, leaving out each one that is blank or empty.
 */
package com.zenvonor.services.contexts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchContext 
implements NameValuePairCollection {

	public SearchContext(String search) {
		this._search = search;
	}
	
	public SearchContext(String search, String prefix) {
		this._search = search;
		this._prefix = prefix;
	}
	
	/**
	 * Arrays.asList wraps the varargs array in a fixed-size list, so add or remove on the list
	 * from getCategories throws UnsupportedOperationException.
	 */
	public SearchContext(String search, String prefix, String ... categories) {
		this._search = search;
		this._prefix = prefix;
		this._categories = Arrays.asList(categories);
	}
	
	public String _search;
	public List<String> _categories;
	public String _prefix;
	
	public String getSearch() {
		return _search;
	}
	public void setSearch(String search) {
		this._search = search;
	}
	public List<String> getCategories() {
		return _categories;
	}
	public void setCategories(List<String> categories) {
		this._categories = categories;
	}
	public String getPrefix() {
		return _prefix;
	}
	public void setPrefix(String prefix) {
		this._prefix = prefix;
	}
	
	@Override
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		if(StringUtils.isNotBlank(_search)) {
			parameters.add(new BasicNameValuePair("Search", _search));
		}
		if(_categories != null && !_categories.isEmpty()) {
			// All categories travel as one comma-joined value, e.g. ["music", "news"] becomes
			// "music,news".
			parameters.add(new BasicNameValuePair("Categories", StringUtils.join(_categories.toArray(), ",")));
		}
		if(StringUtils.isNotBlank(_prefix)) {
			// The prefix is sent under the name HasPrefix, and whitespace-only prefixes are
			// skipped like null ones.
			parameters.add(new BasicNameValuePair("HasPrefix", _prefix));
		}
		
		return parameters;
	}

	
}
