/*
 * Searches hashtags and fetches trending hashtags from the remote API, each in a blocking form and
 * an asynchronous form. The async overloads capture their arguments and wrap a call to the
 * matching blocking overload in an EQAsyncTask carrying the caller's delegate. The blocking
 * overloads build form parameters and post them through the inherited signed-request path. They
 * then unmarshal the Hashtag elements, applying the paging settings when given.
 */
package com.zenvonor.services;

import com.zenvonor.model.HashTag;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;

public class HashTagService extends HttpEntityService<HashTag> {

	public HashTagService(UUID sessionGuid) {
		super(sessionGuid, "Hashtag", HashTag.class);
	}

	public EQAsyncTask<List<HashTag>> searchHashTags(final String search, final PagingParameters pagingParameters,
			ResponseDelegate<List<HashTag>> responseDelegate) {
		final HashTagService service = this;
		return new EQAsyncTask<List<HashTag>>(responseDelegate) {
			@Override
			protected List<HashTag> runTask() throws EQException {
				return service.searchHashTags(search, pagingParameters);
			}
		};
	}

	/**
	 * Paging is optional here: without it no paging fields are sent and every Hashtag element in
	 * the reply is returned. When present, its pairs are copied into this method's own list rather
	 * than appended to.
	 */
	public List<HashTag> searchHashTags(String search, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/Hashtag_Search.aspx");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Search", search));
		if (pagingParameters != null) {
			parameters.addAll(pagingParameters.toNameValuePairs());
		}
		Document document = getDocumentForMethod(post, parameters);
		return convertToObjects(document, pagingParameters);
	}
	
	public EQAsyncTask<List<HashTag>> getTrending(final PagingParameters pagingParameters,
			ResponseDelegate<List<HashTag>> responseDelegate) {
		final HashTagService service = this;
		return new EQAsyncTask<List<HashTag>>(responseDelegate) {
			@Override
			protected List<HashTag> runTask() throws EQException {
				return service.getTrending(pagingParameters);
			}
		};
	}
	
	public List<HashTag> getTrending(final PagingParameters pagingParameters) 
			throws EQServiceException, EQEntityException {
		// Unlike searchHashTags, trending requires paging and fails with a NullPointerException
		// before any request is built.
		if (pagingParameters == null) {
			throw new NullPointerException("Paging Parameters is required");
		}
		HttpPost post = createPostService("/Api2.0/Hashtag_Trending.aspx");
		List<NameValuePair> parameters = pagingParameters.toNameValuePairs();
		Document document = getDocumentForMethod(post, parameters);
		return convertToObjects(document, pagingParameters);
	}

}
