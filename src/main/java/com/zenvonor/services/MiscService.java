/*
 * Offers activity logging, content menu retrieval, and hashtag search and trending lookups under
 * one session. Every operation has a blocking overload and an EQAsyncTask overload that captures
 * the arguments and calls the blocking one from runTask with the caller's delegate. Activity
 * logging posts its own signed form and reads the Result flag. The menu and hashtag calls build a
 * ContentMenuService or HashTagService with this service's current session GUID and return that
 * service's result unchanged.
 */
package com.zenvonor.services;

import com.zenvonor.model.ContentMenuItem;
import com.zenvonor.model.HashTag;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;

public class MiscService extends HttpEntityService {

	public MiscService(UUID sessionGuid) {
		// No root element name or model class is set; the methods here read replies through
		// getResult or delegate to other services rather than using the class-typed conversion.
		super(sessionGuid, null, null);
	}

	public EQAsyncTask<Boolean> createActivity(String activity, ResponseDelegate<Boolean> responseDelegate) {
		final MiscService service = this;
		return new EQAsyncTask<Boolean>(responseDelegate) {
			@Override
			protected Boolean runTask() throws EQException {
				return service.createActivity(activity);
			}
		};
	}

	public boolean createActivity(String activity) throws EQServiceException, EQEntityException {
		// An empty secondary fails the isNotBlank check below, so no Secondary field is sent.
		return createActivity(activity, "");
	}

	public EQAsyncTask<Boolean> createActivity(String activity, String secondary, ResponseDelegate<Boolean> responseDelegate) {
		final MiscService service = this;
		return new EQAsyncTask<Boolean>(responseDelegate) {
			@Override
			protected Boolean runTask() throws EQException {
				return service.createActivity(activity, secondary);
			}
		};
	}

	/**
	 * Sends Activity, plus Secondary only when it has non-whitespace text. Returns true only when
	 * the reply's Result text is Ok; an Error element in the reply throws EQEntityException
	 * instead.
	 */
	public boolean createActivity(String activity, String secondary) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/Hashtag_Search.aspx");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Activity", activity));
		if (StringUtils.isNotBlank(secondary)) {
			parameters.add(new BasicNameValuePair("Secondary", secondary));
		}
		Document document = getDocumentForMethod(post, parameters);
		return getResult(document);
	}

	public EQAsyncTask<List<ContentMenuItem>> contentMenuItems(final ResponseDelegate<List<ContentMenuItem>> responseDelegate) {
		final MiscService service = this;
		return new EQAsyncTask<List<ContentMenuItem>>(responseDelegate) {
			@Override
			protected List<ContentMenuItem> runTask() throws EQException {
				return service.contentMenuItems();
			}
		};
	}

	/**
	 * A new ContentMenuService is built per call with the GUID current at call time, so a later
	 * setSessionGuid on this service reaches the next call; null is passed as the modified-since
	 * date.
	 */
	public List<ContentMenuItem> contentMenuItems() throws EQServiceException, EQEntityException {
		ContentMenuService service = new ContentMenuService(getSessionGuid());
		return service.getContentMenuItems(null);
	}

	public EQAsyncTask<List<ContentMenuItem>> contentMenuItems(final Date modifiedSince,
			final ResponseDelegate<List<ContentMenuItem>> responseDelegate) {
		final MiscService service = this;
		return new EQAsyncTask<List<ContentMenuItem>>(responseDelegate) {
			@Override
			protected List<ContentMenuItem> runTask() throws EQException {
				return service.contentMenuItems(modifiedSince);
			}
		};
	}

	/**
	 * Same delegation, forwarding modifiedSince as given.
	 */
	public List<ContentMenuItem> contentMenuItems(final Date modifiedSince) throws EQServiceException, EQEntityException {
		ContentMenuService service = new ContentMenuService(getSessionGuid());
		return service.getContentMenuItems(modifiedSince);
	}

	public EQAsyncTask<List<HashTag>> searchHashTags(final String search, final PagingParameters pagingParameters,
			final ResponseDelegate<List<HashTag>> responseDelegate) {
		final MiscService service = this;
		return new EQAsyncTask<List<HashTag>>(responseDelegate) {
			@Override
			protected List<HashTag> runTask() throws EQException {
				return service.searchHashTags(search, pagingParameters);
			}
		};
	}

	/**
	 * Delegates to a fresh HashTagService, so paging stays optional here as it is there.
	 */
	public List<HashTag> searchHashTags(String search, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
		HashTagService service = new HashTagService(getSessionGuid());
		return service.searchHashTags(search, pagingParameters);
	}
	
	public EQAsyncTask<List<HashTag>> getTrendingHashTags(final PagingParameters pagingParameters,
			final ResponseDelegate<List<HashTag>> responseDelegate) {
		final MiscService service = this;
		return new EQAsyncTask<List<HashTag>>(responseDelegate) {
			@Override
			protected List<HashTag> runTask() throws EQException {
				return service.getTrendingHashTags(pagingParameters);
			}
		};
	}
	
	/**
	 * Delegates to HashTagService.getTrending, which throws NullPointerException before any
	 * request when pagingParameters is null.
	 */
	public List<HashTag> getTrendingHashTags(final PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
		HashTagService service = new HashTagService(getSessionGuid());
		return service.getTrending(pagingParameters);
	}

}
