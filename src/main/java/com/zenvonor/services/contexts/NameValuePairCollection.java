/*
 * Contract for objects that flatten themselves into HTTP form parameters.
 */
package com.zenvonor.services.contexts;

import java.util.List;

import org.apache.http.NameValuePair;

public interface NameValuePairCollection
{
	List<NameValuePair> toNameValuePairs();
}
