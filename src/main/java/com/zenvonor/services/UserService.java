/*
 * Client-side calls for a user-account web service. Most operations post form parameters to a
 * fixed .aspx path and turn the XML reply into a User, a list, or a boolean. Each request is built
 * with the inherited createPostService and sent with getDocumentForMethod, which returns the reply
 * as a dom4j Document; that Document is then read with convertToObject, convertToObjects or
 * getResult. The optional session GUID given at construction is the only state shared by every
 * call. It is also handed to the CollectionService, ContentFileService, ProductService and
 * FriendService instances created for delegated operations. Many operations come in pairs: a
 * blocking form, and an EQAsyncTask form whose runTask calls the blocking one.
 */
package com.zenvonor.services;

import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.model.Device;
import com.zenvonor.model.PurchaseTransaction;
import com.zenvonor.model.PushMessage;
import com.zenvonor.model.User;
import com.zenvonor.model.friends.FacebookFriend;
import com.zenvonor.model.friends.TwitterFriend;
import com.zenvonor.services.contexts.CollectionContext;
import com.zenvonor.services.contexts.ContentFileContext;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.contexts.PurchaseContext;
import com.zenvonor.services.contexts.UserContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Extends HttpEntityService with User as the entity type, so convertToObject returns a User
 * without casts. linkFacebook, linkTwitter and createUser(User) discard or only partly read their
 * own reply. They then fetch the user again through getUser, so the caller gets the record as
 * User_GetNode returns it, at the cost of a second request.
 */
public class UserService extends HttpEntityService<User> {

	/**
	 * Builds a service with no session GUID. search refuses to run on such an instance, and
	 * delegated services are created with the same null GUID.
	 */
	public UserService() {
		this(null);
	}

	/**
	 * Passes the entity name "User" and User.class to the base class along with the GUID.
	 * getSessionGuid later returns that GUID for the delegated services and for the check in
	 * search.
	 */
	public UserService(UUID sessionGuid) {
		super(sessionGuid, "User", User.class);
	}
	

	/**
	 * Shared by every single-user lookup. The pairs decide what User_GetNode is asked for: a
	 * UserId, a UserName, or no pairs at all for getLoggedInUser. convertToObject turns the reply
	 * document into the returned User.
	 */
	private User getUser(List<NameValuePair> nameValuePairs) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_GetNode.aspx");
		
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		return convertToObject(document);		
	}
	

	/**
	 * The delegate goes to EQAsyncTask, and runTask makes the same blocking call. The final user
	 * reference is read only when the task runs, not when it is built.
	 */
	public EQAsyncTask<User> getUser(final User user, ResponseDelegate<User> responseDelegate) {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return getUser(user);
			}
		};
	}
	
	/**
	 * Looks up by the user's id alone. Every other field of the passed User is ignored and a fresh
	 * User is returned; a null user throws NullPointerException here.
	 */
	public User getUser(User user) throws EQServiceException, EQEntityException {
		return getUser(user.getUserId());
	}
	

	public EQAsyncTask<User> getUser(final Integer userId, ResponseDelegate<User> responseDelegate) {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return getUser(userId);
			}
		};
	}
	
	/**
	 * Sends the id as decimal text, so 42 becomes UserId=42. A null id goes out as the literal
	 * text "null", because String.valueOf(Object) renders null that way.
	 */
	public User getUser(Integer userId) throws EQServiceException, EQEntityException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("UserId", String.valueOf(userId)));
		
		return getUser(nameValuePairs);
	}	
	

	/**
	 * A bare null as the first argument would be ambiguous between the User, Integer and String
	 * overloads and fails to compile, so callers must cast to pick this one.
	 */
	public EQAsyncTask<User> getUser(final String userName, ResponseDelegate<User> responseDelegate) {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return getUser(userName);
			}
		};
	}
		
	/**
	 * String.valueOf leaves a non-null name unchanged and turns a null name into the text "null".
	 */
	public User getUser(String userName) throws EQServiceException, EQEntityException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("UserName", String.valueOf(userName)));
		
		return getUser(nameValuePairs);	
	}
	
	
	public EQAsyncTask<User> getLoggedInUser(ResponseDelegate<User> responseDelegate) {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return getLoggedInUser();
			}
		};
	}
		
	/**
	 * Posts to User_GetNode with an empty pair list, so the request itself names no user.
	 */
	public User getLoggedInUser() throws EQServiceException, EQEntityException {
		return getUser(new ArrayList<NameValuePair>());	
	}

	
	public EQAsyncTask<List<User>> getAllUsers(ResponseDelegate<List<User>> responseDelegate) {
		return new EQAsyncTask<List<User>>(responseDelegate) {

			@Override
			public List<User> runTask() throws EQException {
				return getAllUsers();
			}
		};
	}

	
	/**
	 * Uses /ListUsers.aspx, outside the Api2.0 path the other calls use. It sends no filter and
	 * passes null paging to convertToObjects.
	 */
	public List<User> getAllUsers() throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/ListUsers.aspx");
		
		Document document = getDocumentForMethod(post, new ArrayList<NameValuePair>());
			
		return convertToObjects(document, null);
	}
	
	
	public EQAsyncTask<List<User>> getUsers(ResponseDelegate<List<User>> responseDelegate, final Integer... userIds) {
		return new EQAsyncTask<List<User>>(responseDelegate) {

			@Override
			public List<User> runTask() throws EQException {
				return getUsers(userIds);
			}
		};
	}

	/**
	 * Joins the ids with commas, so 3, 7, 12 becomes UserIds=3,7,12. Called with no ids,
	 * StringUtils.join yields an empty string and the pair is sent with an empty value.
	 */
	public List<User> getUsers(Integer... userIds) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/ListUsers.aspx");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("UserIds", StringUtils.join(userIds, ",")));
		
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		return convertToObjects(document, null);	
	}	


	/**
	 * Builds the form shared by create and update. UserName, FirstName, LastName, Company,
	 * ActivityEmailTypeId and DeleteIcon are always present, even when their values are null.
	 * Password, Email, Phone and Carrier are added only when non-empty, so a blank password is
	 * left out of the request. DateOfBirth and Gender are added only when set.
	 */
	private List<NameValuePair> userParameters(User user, boolean deleteIcon) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("UserName", user.getUserName()));
		
		if (StringUtils.isNotEmpty(user.getPassword())) {
			nameValuePairs.add(new BasicNameValuePair("Password", user.getPassword()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("FirstName", user.getFirstName()));
		nameValuePairs.add(new BasicNameValuePair("LastName", user.getLastName()));
		
		if (StringUtils.isNotEmpty(user.getEmail())) {
			nameValuePairs.add(new BasicNameValuePair("Email", user.getEmail()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("Company", user.getCompany()));
		
		if (user.getDateOfBirth() != null) {
			// The MEDIUM date style in US English, whatever the device settings: "Jan 5, 1990".
			nameValuePairs.add(new BasicNameValuePair("DateOfBirth", SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.US).format(user.getDateOfBirth())));
		}
		
		if (user.getGender() != null) {
			nameValuePairs.add(new BasicNameValuePair("Gender", user.getGender().getValue()));
		}
		
		if (StringUtils.isNotEmpty(user.getPhone())) {
			nameValuePairs.add(new BasicNameValuePair("Phone", user.getPhone()));
		}
		
		if (StringUtils.isNotEmpty(user.getCarrier())) {
			nameValuePairs.add(new BasicNameValuePair("Carrier", user.getCarrier()));
		}
		
		// Unlike the optional fields, the activity email type is dereferenced without a check. A
		// User whose getActivityEmailType is null therefore throws NullPointerException before any
		// request is made.
		nameValuePairs.add(new BasicNameValuePair("ActivityEmailTypeId", user.getActivityEmailType().getValue().toString()));	
		// The flag goes out as "Y" or "N". Both icon-upload paths and both create paths always
		// pass false.
		nameValuePairs.add(new BasicNameValuePair("DeleteIcon", (deleteIcon ? "Y" : "N")));
		
		return nameValuePairs;
	}


	public EQAsyncTask<Boolean> updateUser(final User user, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return updateUser(user);
			}
		};
	}
	
	/**
	 * Update that keeps the icon; the same as updateUser(user, false).
	 */
	public boolean updateUser(User user) throws EQServiceException, EQEntityException {
		return updateUser(user, false);
	}
	
	
	public EQAsyncTask<Boolean> updateUser(final User user, final boolean deleteIcon, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return updateUser(user, deleteIcon);
			}
		};
	}

	/**
	 * Posts the full userParameters form to User_Update and returns getResult on the reply. With
	 * deleteIcon true, the form carries DeleteIcon=Y.
	 */
	public boolean updateUser(User user, boolean deleteIcon) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_Update.aspx");
		
		Document document = getDocumentForMethod(post, userParameters(user, deleteIcon));
		
		return getResult(document);
	}
	

	public EQAsyncTask<Boolean> updateUser(final User user, File icon, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return updateUser(user, icon);
			}
		};
	}
	
	/**
	 * Opens the file as a stream and names the upload after the file's own name. A missing file
	 * surfaces as an EQServiceException wrapping the FileNotFoundException, so callers catch only
	 * the service exception types.
	 */
	public boolean updateUser(User user, File icon) throws EQServiceException, EQEntityException {
		try {
			return updateUser(user, new FileInputStream(icon), icon.getName());
		
		} catch (FileNotFoundException e) {
			throw new EQServiceException(e);
		}
	}
	

	public EQAsyncTask<Boolean> updateUser(final User user, final InputStream icon, final String fileName, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return updateUser(user, icon, fileName);
			}
		};
	}	

	/**
	 * Sends the same form as a plain update plus a multipart part named "Icon" holding the stream
	 * under fileName. DeleteIcon is fixed to N on this path.
	 */
	public boolean updateUser(User user, InputStream icon,
			String fileName) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_Update.aspx");
		
		Map<String, ContentBody> parts = new HashMap<String, ContentBody>();
		parts.put("Icon", new InputStreamBody(icon, fileName));
		
		Document document = getDocumentForMethod(post, userParameters(user, false), parts);
		
		return getResult(document);
	}


	/**
	 * Returns the created User, unlike the icon variants below, which return only a Boolean.
	 */
	public EQAsyncTask<User> createUser(final User user, ResponseDelegate<User> responseDelegate) {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return createUser(user);
			}
		};
	}
	
	/**
	 * Creates the account, then takes the first UserId element anywhere in the reply through the
	 * XPath //UserId. It makes a second request, getUser by that id, to return the stored record.
	 * A reply with no UserId element makes selectSingleNode return null and fails with
	 * NullPointerException at getText; non-numeric text fails with NumberFormatException.
	 */
	public User createUser(User user) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_Create.aspx");
		
		Document document = getDocumentForMethod(post, userParameters(user, false));
		
		Element userId = (Element)getRootElement(document).selectSingleNode("//UserId");
		
		return getUser(Integer.parseInt(userId.getText()));
	}
	

	public EQAsyncTask<Boolean> createUser(final User user, File icon, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return createUser(user, icon);
			}
		};
	}
	
	/**
	 * Opens the file the same way as the icon update, with a missing file wrapped in
	 * EQServiceException, and returns only getResult's boolean.
	 */
	public boolean createUser(User user, File icon) throws EQServiceException, EQEntityException {
		try {
			return createUser(user, new FileInputStream(icon), icon.getName());
		
		} catch (FileNotFoundException e) {
			throw new EQServiceException(e);
		}
	}
	

	public EQAsyncTask<Boolean> createUser(final User user, final InputStream icon, final String fileName, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return createUser(user, icon, fileName);
			}
		};
	}	

	/**
	 * Same multipart shape as the icon update, posted to User_Create instead. The reply is reduced
	 * to getResult and no user is fetched back.
	 */
	public boolean createUser(User user, InputStream icon,
			String fileName) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_Create.aspx");
		
		Map<String, ContentBody> parts = new HashMap<String, ContentBody>();
		parts.put("Icon", new InputStreamBody(icon, fileName));
		
		Document document = getDocumentForMethod(post, userParameters(user, false), parts);
		
		return getResult(document);
	}

	
	public EQAsyncTask<User> linkFacebook(final User user, final String accessToken, final Date expirationDate, ResponseDelegate<User> responseDelegate) {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return linkFacebook(user, accessToken, expirationDate);
			}
		};
	}

	/**
	 * The user argument is not sent. The request carries only the token and the expiry, each added
	 * only when present, so a null token and null date (as unlinkFacebook passes) send an empty
	 * form. The User from convertToObject is discarded, and the returned User comes from a fresh
	 * getUser lookup by the passed user's id.
	 */
	public User linkFacebook(User user, String accessToken, Date expirationDate)
			throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_UpdateFacebook.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		if (StringUtils.isNotEmpty(accessToken)) {
			parameters.add(new BasicNameValuePair("FBAccessToken", accessToken));
		}
		
		if (expirationDate != null) {
			// formatDate is inherited, so the base class sets the text form of the date.
			parameters.add(new BasicNameValuePair("FBExpirationDate", formatDate(expirationDate)));
		}
		
		Document document = getDocumentForMethod(post, parameters);
		
		convertToObject(document);
		
		return getUser(user);
	}


	/**
	 * Declares checked exceptions but only builds the task, so any failure arises inside runTask.
	 */
	public EQAsyncTask<User> unlinkFacebook(final User user, ResponseDelegate<User> responseDelegate) throws EQServiceException, EQEntityException {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return unlinkFacebook(user);
			}
		};
	}

	/**
	 * Unlinking is a linkFacebook request with neither token nor expiry.
	 */
	public User unlinkFacebook(User user) throws EQServiceException, EQEntityException {
		return linkFacebook(user, null, null);
	}
	

	public EQAsyncTask<User> linkTwitter(final User user, final String twitterUserId, final String screenName, final String oAuthToken, final String oAuthTokenSecret, ResponseDelegate<User> responseDelegate) throws EQServiceException, EQEntityException {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return linkTwitter(user, twitterUserId, screenName, oAuthToken, oAuthTokenSecret);
			}
		};
	}
	
	/**
	 * Each Twitter field is added only when non-empty. With all four null, as from unlinkTwitter,
	 * the request unlinks Twitter alone. The returned user is re-read by id.
	 */
	public User linkTwitter(User user, String twitterUserId, String screenName, String oAuthToken, String oAuthTokenSecret)
			throws EQServiceException, EQEntityException {
		// The four optional pairs are added in a fixed order: token, token secret, screen name,
		// then Twitter user id.
		HttpPost post = createPostService("/Api2.0/User_UpdateTwitter.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		if (StringUtils.isNotEmpty(oAuthToken)) {
			parameters.add(new BasicNameValuePair("twOAuthToken", oAuthToken));
		}
		
		if (StringUtils.isNotEmpty(oAuthTokenSecret)) {
			parameters.add(new BasicNameValuePair("twOAuthTokenSecret", oAuthTokenSecret));
		}
		
		if (StringUtils.isNotEmpty(screenName)) {
			parameters.add(new BasicNameValuePair("twScreenName", screenName));
		}
		
		if (StringUtils.isNotEmpty(twitterUserId)) {
			parameters.add(new BasicNameValuePair("twUserId", twitterUserId));
		}	
		
		Document document = getDocumentForMethod(post, parameters);
		
		convertToObject(document);
		
		return getUser(user);
	}
	

	public EQAsyncTask<User> unlinkTwitter(final User user, ResponseDelegate<User> responseDelegate) throws EQServiceException, EQEntityException {
		return new EQAsyncTask<User>(responseDelegate) {

			@Override
			public User runTask() throws EQException {
				return unlinkTwitter(user);
			}
		};
	}

	public User unlinkTwitter(User user) throws EQServiceException, EQEntityException {
		return linkTwitter(user, null, null, null, null);
	}
	
	public EQAsyncTask<Boolean> deleteUser(ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return deleteUser();
			}
		};
	}

	/**
	 * Takes no user argument and posts an empty form, so the request itself does not say which
	 * account to delete.
	 */
	public boolean deleteUser() throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_Delete.aspx");
		
		Document document = getDocumentForMethod(post, new ArrayList<NameValuePair>());
		
		return getResult(document);
	}

	
	public EQAsyncTask<Boolean> emailAccounts(final String email, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return emailAccounts(email);
			}
		};
	}

	/**
	 * Posts only the email address. The boolean is getResult on the reply, not a count of matching
	 * accounts.
	 */
	public boolean emailAccounts(String email) throws EQServiceException,
			EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_EmailAccounts.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Email", email));
		
		Document document = getDocumentForMethod(post, parameters);
		
		return getResult(document);
	}


	public EQAsyncTask<List<Collection>> listCollections(final User user, final CollectionContext collectionContext,
			final PagingParameters pagingParameters, ResponseDelegate<List<Collection>> responseDelegate) {
		return new EQAsyncTask<List<Collection>>(responseDelegate) {

			@Override
			public List<Collection> runTask() throws EQException {
				return listCollections(user, collectionContext, pagingParameters);
			}
		};
	}

	/**
	 * Handled by a new CollectionService that shares this service's session GUID; no request is
	 * built here.
	 */
	public List<Collection> listCollections(User user,
			CollectionContext collectionContext, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
		CollectionService collectionService = new CollectionService(getSessionGuid());
		
		return collectionService.getCollections(user, collectionContext, pagingParameters);
	}


	public EQAsyncTask<List<User>> search(final String search, final PagingParameters pagingParameters,
			ResponseDelegate<List<User>> responseDelegate) {
		return new EQAsyncTask<List<User>>(responseDelegate) {

			@Override
			public List<User> runTask() throws EQException {
				return search(search, pagingParameters);
			}
		};
	}

	public List<User> search(String search,
			PagingParameters pagingParameters) throws EQServiceException,
			EQEntityException {
		// Only search checks the session first. Without a GUID it throws EQServiceException before
		// any request is built, so an instance from the no-argument constructor cannot search.
		if (getSessionGuid() == null) {
			throw new EQServiceException("SessionGuid is required");
		}

		HttpPost post = createPostService("/Api2.0/User_Search.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Search", search));
		// Paging is optional. When given, its pairs follow Search, and the same object goes to
		// convertToObjects along with the reply.
		if (pagingParameters != null) {
			parameters.addAll(pagingParameters.toNameValuePairs());
		}
		
		Document document = getDocumentForMethod(post, parameters);
		
		return convertToObjects(document, pagingParameters);
	}


	public EQAsyncTask<List<User>> listUsers(final UserContext userContext, final PagingParameters pagingParameters,
			ResponseDelegate<List<User>> responseDelegate) {
		return new EQAsyncTask<List<User>>(responseDelegate) {

			@Override
			public List<User> runTask() throws EQException {
				return listUsers(userContext, pagingParameters);
			}
		};
	}
	
	public List<User> listUsers(UserContext userContext,
			PagingParameters pagingParameters) throws EQServiceException,
			EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_ListUsers.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Both filters are optional. With both null the form is empty; otherwise the context pairs
		// come first, then the paging pairs.
		if (userContext != null) {
			parameters.addAll(userContext.toNameValuePairs());
		}
		if (pagingParameters != null) {
			parameters.addAll(pagingParameters.toNameValuePairs());
		}
		
		Document document = getDocumentForMethod(post, parameters);
		
		return convertToObjects(document, pagingParameters);
	}


	public EQAsyncTask<List<ContentFile>> favoritedContentFiles(final User user, final ContentFileContext contentFileContext,
			final PagingParameters pagingParameters, ResponseDelegate<List<ContentFile>> responseDelegate) {
		return new EQAsyncTask<List<ContentFile>>(responseDelegate) {

			@Override
			public List<ContentFile> runTask() throws EQException {
				return favoritedContentFiles(user, contentFileContext, pagingParameters);
			}
		};		
	}
	
	public List<ContentFile> favoritedContentFiles(User user, ContentFileContext contentFileContext,
			PagingParameters pagingParameters) throws EQServiceException,
			EQEntityException {
		// Delegated to a new ContentFileService with the same session GUID, created on every call.
		ContentFileService contentFileService = new ContentFileService(getSessionGuid());
		
		return contentFileService.favoritedContentFiles(user, contentFileContext, pagingParameters);
	}
	

	public EQAsyncTask<Boolean> requestPasswordReset(final String username, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return requestPasswordReset(username);
			}
		};		
	}

	/**
	 * Takes a user name rather than an email address, and sends it as UserName.
	 */
	public boolean requestPasswordReset(String username)
			throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_RequestPasswordReset.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserName", username));
		
		Document document = getDocumentForMethod(post, parameters);
		
		return getResult(document);
	}


	public EQAsyncTask<Boolean> resetPassword(final UUID passwordResetGuid, final String password, ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return resetPassword(passwordResetGuid, password);
			}
		};		
	}
	
	/**
	 * The reset GUID goes out in the hyphenated text form from UUID.toString. A null GUID throws
	 * NullPointerException before the request is built.
	 */
	public boolean resetPassword(UUID passwordResetGuid, String password)
			throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_ResetPassword.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("ResetPasswordGuid", passwordResetGuid.toString()));
		parameters.add(new BasicNameValuePair("Password", password));
		
		Document document = getDocumentForMethod(post, parameters);
		
		return getResult(document);
	}
	
	
	public EQAsyncTask<Boolean> resendConfirmationEmail(ResponseDelegate<Boolean> responseDelegate) {
		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			public Boolean runTask() throws EQException {
				return resendConfirmationEmail();
			}
		};		
	}

	/**
	 * Sends an empty form, so the request names no user, and returns getResult on the reply.
	 */
	public boolean resendConfirmationEmail()
			throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_ResendConfirmationEmail.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		Document document = getDocumentForMethod(post, parameters);
		
		return getResult(document);
	}	
	

	public EQAsyncTask<PurchaseTransaction> purchase(final PurchaseContext purchaseContext, ResponseDelegate<PurchaseTransaction> responseDelegate) {
        return new EQAsyncTask<PurchaseTransaction>(responseDelegate) {

            @Override
            public PurchaseTransaction runTask() throws EQException {
                return purchase(purchaseContext);
            }
        };
    }
	
    /**
     * Purchasing is handled by ProductService. A new instance is built per call with this
     * service's session GUID, and its transaction is returned unchanged.
     */
    public PurchaseTransaction purchase(final PurchaseContext purchaseContext) throws EQServiceException, EQEntityException {
        ProductService productService = new ProductService(getSessionGuid());
        
        return productService.purchase(purchaseContext);
    }
    
    
    public EQAsyncTask<List<FacebookFriend>> findFacebookFriends(final String search, final FriendService.SocialSearchType socialSearchType, 
    		final PagingParameters pagingParameters, ResponseDelegate<List<FacebookFriend>> responseDelegate) {
        return new EQAsyncTask<List<FacebookFriend>>(responseDelegate) {

            @Override
            public List<FacebookFriend> runTask() throws EQException {
                return findFacebookFriends(search, socialSearchType, pagingParameters);
            }
        };
    }
	
    /**
     * Each friend search creates a new FriendService with the session GUID. It passes the search
     * text, search type and paging through unchanged.
     */
    public List<FacebookFriend> findFacebookFriends(String search,
			FriendService.SocialSearchType socialSearchType, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
        FriendService friendService = new FriendService(getSessionGuid());
        
        return friendService.findFacebookFriends(search, socialSearchType, pagingParameters);
	}

    
    public EQAsyncTask<List<TwitterFriend>> findTwitterFriends(final String search, final FriendService.SocialSearchType socialSearchType, 
    		final PagingParameters pagingParameters, ResponseDelegate<List<TwitterFriend>> responseDelegate) {
        return new EQAsyncTask<List<TwitterFriend>>(responseDelegate) {

            @Override
            public List<TwitterFriend> runTask() throws EQException {
                return findTwitterFriends(search, socialSearchType, pagingParameters);
            }
        };
    }    
    
    public List<TwitterFriend> findTwitterFriends(String search,
			FriendService.SocialSearchType socialSearchType, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
        FriendService friendService = new FriendService(getSessionGuid());
        
        return friendService.findTwitterFriends(search, socialSearchType, pagingParameters);
	}
    
    
	/**
	 * Toggles social sharing without sending either network's bits, because fbBits and twitterBits
	 * are added only when their settings are non-null.
	 */
	public User updateSocialSettings(boolean enabled) throws EQServiceException, EQEntityException {
		return updateSocialSettings(enabled, null, null);
	}
	
	public User updateSocialSettings(boolean enabled, final FacebookSettings facebookSettings) throws EQServiceException, EQEntityException {
		return updateSocialSettings(enabled, facebookSettings, null);
	}
	
	public User updateSocialSettings(boolean enabled, final TwitterSettings twitterSettings) throws EQServiceException, EQEntityException {
		return updateSocialSettings(enabled, null, twitterSettings);
	}
	
	/**
	 * isSocialOn goes out as "yes" or "no" from BooleanUtils.toStringYesNo. Each settings object
	 * contributes its bitMask as decimal text, so a mask of 5 is sent as fbBits=5. The reply is
	 * converted straight into the returned User, with no second lookup.
	 */
	public User updateSocialSettings(boolean enabled, final FacebookSettings facebookSettings, final TwitterSettings twitterSettings) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_UpdateSocial.aspx");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("isSocialOn", BooleanUtils.toStringYesNo(enabled)));
		if (facebookSettings != null) {
			parameters.add(new BasicNameValuePair("fbBits", String.valueOf(facebookSettings.bitMask())));
		}
		if (twitterSettings != null) {
			parameters.add(new BasicNameValuePair("twitterBits", String.valueOf(twitterSettings.bitMask())));
		}
		
		Document document = getDocumentForMethod(post, parameters);
		
		return convertToObject(document);
	}
	
	
	/**
	 * Builds the four pairs shared by adding and removing, so both endpoints describe a device the
	 * same way. The two flags go out as "yes" or "no". A device with a null push type throws
	 * NullPointerException at getPushType().getValue().
	 */
	private List<NameValuePair> deviceParameters(Device device) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("DeviceToken", device.getDeviceToken()));
		pairs.add(new BasicNameValuePair("IsDistribution", BooleanUtils.toStringYesNo(device.isDistributable())));
		pairs.add(new BasicNameValuePair("IsSandbox", BooleanUtils.toStringYesNo(device.isSandbox())));
		pairs.add(new BasicNameValuePair("PushCertificateTypeId", device.getPushType().getValue().toString()));
		
		return pairs;
	}	
	
	/**
	 * Registers the device on User_PushDeviceAdd and returns getResult on the reply.
	 */
	public boolean addPushDevice(final Device device) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_PushDeviceAdd.aspx");
		
		List<NameValuePair> parameters = deviceParameters(device);
		
		Document document = getDocumentForMethod(post, parameters);
		
		return getResult(document);
	}
	
	/**
	 * Same form as addPushDevice, posted to User_PushDeviceRemove, so the same Device values must
	 * be supplied to remove it.
	 */
	public boolean removePushDevice(final Device device) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_PushDeviceRemove.aspx");
		
		List<NameValuePair> parameters = deviceParameters(device);
		
		Document document = getDocumentForMethod(post, parameters);
		
		return getResult(document);
	}

	/**
	 * Unlike search and listUsers, paging is required here: a null PagingParameters throws
	 * NullPointerException. The reply is read with the convertToObjects overload that takes the
	 * element name "PushMessage" and PushMessage.class, because the items are not Users.
	 */
	public List<PushMessage> listPushMessages(PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
		HttpPost post = createPostService("/Api2.0/User_ListPushMessages.aspx");
		
		List<NameValuePair> parameters = pagingParameters.toNameValuePairs();
		
		Document document = getDocumentForMethod(post, parameters);
		
		return convertToObjects(document, pagingParameters, "PushMessage", PushMessage.class);		
	}
}
