/*
 * Looks up a user's Facebook or Twitter friends through the remote friend-search endpoints and
 * returns them as typed friend models. The two public finders choose the endpoint and the result
 * class, then share findFriends. findFriends builds form parameters from the paging settings, an
 * optional search term and the membership filter. It posts them through the inherited
 * signed-request path and unmarshals the Friend elements, with the paging settings applied to the
 * list.
 */
package com.zenvonor.services;

import com.zenvonor.model.friends.FacebookFriend;
import com.zenvonor.model.friends.SocialFriend;
import com.zenvonor.model.friends.TwitterFriend;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQServiceException;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;

public class FriendService extends HttpEntityService<SocialFriend> {

	/**
	 * Selects which endpoint findFriends posts to; each constant maps to exactly one URL there.
	 */
	private enum ServiceType {
		Twitter,
		Facebook
	}

	/**
	 * Membership filter for a search. findFriends turns it into at most one boolean form field, so
	 * SearchAll sends neither OnlyEqMembers nor OnlyNonEqMembers. The values 0, 1 and 2 are read
	 * only through getBitValue and are not sent by this class.
	 */
	public static enum SocialSearchType {
		SearchAll(0),
		SearchEqMembers(1),
		SearchNonEqMembers(2);

		private final long _bitValue;

		private SocialSearchType(long bitValue) {
			_bitValue = bitValue;
		}

		public long getBitValue() {
			return _bitValue;
		}
	}

	protected FriendService(UUID sessionGuid) {
		super(sessionGuid, "Friend", SocialFriend.class);
	}

	public List<FacebookFriend> findFacebookFriends(String search, SocialSearchType socialSearchType, PagingParameters pagingParameters)
			throws EQServiceException, EQEntityException {
		return findFriends(ServiceType.Facebook, search, socialSearchType, pagingParameters, FacebookFriend.class);
	}

	public List<TwitterFriend> findTwitterFriends(String search, SocialSearchType socialSearchType, PagingParameters pagingParameters)
			throws EQServiceException, EQEntityException {
		return findFriends(ServiceType.Twitter, search, socialSearchType, pagingParameters, TwitterFriend.class);
	}

	private <T extends SocialFriend> List<T> findFriends(ServiceType serviceType, String search, SocialSearchType socialSearchType,
			PagingParameters pagingParameters, Class<T> clazz) throws EQServiceException, EQEntityException {
		// Paging is mandatory here, unlike hashtag search, because its pairs seed the parameter
		// list built below.
		if (pagingParameters == null) {
			throw new EQServiceException("PagingParameters is required for Social Search");
		}
		HttpPost post = null;
		switch (serviceType) {
		case Facebook:
			post = createPostService("/Api2.0/User_FacebookFindFriends.aspx");
			break;
		case Twitter:
			post = createPostService("/Api2.0/User_TwitterFindFriends.aspx");
			break;
		}
		// This list is extended in place, by this method and later by getDocumentForMethod with
		// session and signature fields, so toNameValuePairs must return a modifiable list.
		List<NameValuePair> parameters = pagingParameters.toNameValuePairs();
		if (StringUtils.isNotBlank(search)) {
			parameters.add(new BasicNameValuePair("Search", search));
		}
		switch (socialSearchType) {
		case SearchEqMembers:
			parameters.add(new BasicNameValuePair("OnlyEqMembers", "true"));
			break;
		case SearchNonEqMembers:
			parameters.add(new BasicNameValuePair("OnlyNonEqMembers", "true"));
			break;
		}
		Document document = getDocumentForMethod(post, parameters);
		// Friend elements found at any depth become instances of clazz, and processResults on the
		// paging settings decides the list returned.
		return convertToObjects(document, pagingParameters, "Friend", clazz);
	}

}
