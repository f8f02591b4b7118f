package com.zenvonor.services;

import com.zenvonor.model.Collection;
import com.zenvonor.model.Request;
import com.zenvonor.model.RequestMessage;
import com.zenvonor.services.contexts.ListRequestContext;
import com.zenvonor.services.contexts.RequestContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Requests are addressed by RequestGuid. Each overload taking a Request only forwards its guid.
 */
public class RequestService extends HttpEntityService <Request>{

	public RequestService(UUID sessionGuid) {
		super(sessionGuid, "Request", Request.class);
	}

	/**
	 * request must be non-null and hold a guid, or toString throws before the call is made.
	 */
	public boolean acceptRequest(Request request) throws EQServiceException, EQEntityException {
		return acceptRequest(request.getRequestGuid());
	}	
	
	public boolean acceptRequest(UUID requestGuid) throws EQServiceException, EQEntityException {
		
		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_Accept.aspx");		
		
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("RequestGuid", requestGuid.toString()));		
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return getResult(document);
	}
	
	public boolean confirmRequest(Request request) throws EQServiceException, EQEntityException {
		return confirmRequest(request.getRequestGuid());
	}	
	
	public boolean confirmRequest(UUID requestGuid) throws EQServiceException, EQEntityException {

		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_Confirm.aspx");
		
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("RequestGuid", requestGuid.toString()));
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return getResult(document);
	}

	/**
	 * The reply is read as a RequestMessage, not as this service's Request entity, so the element
	 * name and class are passed explicitly.
	 */
	public RequestMessage createRequest(RequestContext requestContext) throws EQServiceException, EQEntityException {

		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_Create.aspx");
		
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = requestContext.toNameValuePairs();
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return convertToObject(document, "RequestMessage", RequestMessage.class);
	}	
	
	public boolean declineRequest(Request request) throws EQServiceException, EQEntityException {
		return declineRequest(request.getRequestGuid());
	}
		
	public boolean declineRequest(UUID requestGuid) throws EQServiceException, EQEntityException {

		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_Decline.aspx");
										
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("RequestGuid", requestGuid.toString()));		

		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return getResult(document);
	}	
	

	public boolean deleteRequest(Request request) throws EQServiceException, EQEntityException {
		return deleteRequest(request.getRequestGuid());
	}
	
	/**
	 * The result is read from the Request_Delete node, not the default location used by accept,
	 * confirm and decline.
	 */
	public boolean deleteRequest(UUID requestGuid) throws EQServiceException, EQEntityException {
		
		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_Delete.aspx");
						
		
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("RequestGuid", requestGuid.toString()));
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return getResult(document, "//Request_Delete");
	}
	
	/**
	 * The list is converted without paging parameters.
	 */
	public List<Request> listRequests(ListRequestContext listRequestContext) throws EQServiceException, EQEntityException {

		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_ListRequests.aspx");
		
						
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = listRequestContext.toNameValuePairs();
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return convertToObjects(document, null);
	}
	
	/**
	 * Omits the All field entirely, leaving the choice to the service.
	 */
	public List<Request> listRequestsToMe(ListRequestContext listRequestContext) throws EQServiceException, EQEntityException {
		return listRequestsToMe(listRequestContext, null);
	}
	
	public List<Request> listRequestsToMe(ListRequestContext listRequestContext, Boolean all) throws EQServiceException, EQEntityException {

		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_ListRequestsToMe.aspx");		
		
						
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = listRequestContext.toNameValuePairs();
		
		// All is sent only when given, as "yes" or "no" from BooleanUtils.toStringYesNo.
		if (all != null)
			nameValuePairs.add(new BasicNameValuePair("All", BooleanUtils.toStringYesNo(all)));		
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return convertToObjects(document, null);
	}
	
	

	public UUID getCollectionRequestGuid(Collection collection) throws EQServiceException, EQEntityException {
		return getCollectionRequestGuid(collection.getCollectionId());
	}
	
	/**
	 * collectionId must be non-null, since Integer.toString is called on it.
	 */
	public UUID getCollectionRequestGuid(Integer collectionId) throws EQServiceException, EQEntityException {

		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_GetCollectionRequestGuid.aspx");
		
						
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("CollectionId", collectionId.toString()));

		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);		
		
		// Deliver the response.
		Element element = getRootElement(document);								
		// element() looks only at direct children of the root, unlike the "//" searches elsewhere.
		// A missing element gives a NullPointerException, and text that is not a UUID throws an
		// IllegalArgumentException.
		return UUID.fromString((element.element("CollectionRequestGuid").getText()));
	}	
	
	
	public boolean updateRequest(Request request, Collection.UserCollectionType userCollectionType) throws EQServiceException, EQEntityException {		
		return updateRequest(request.getRequestGuid(), userCollectionType);
	}
		
	/**
	 * The collection type is sent as its getValue number in User_CollectionTypeId. The result is
	 * read from the Request_Update node.
	 */
	public boolean updateRequest(UUID requestGuid, Collection.UserCollectionType userCollectionType) throws EQServiceException, EQEntityException {

		// Get the response from the service.
		HttpPost post = createPostService("/Api2.0/Request_Update.aspx");		
	
		
						
		// Construct the post parameters.
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("RequestGuid", requestGuid.toString()));		
		nameValuePairs.add(new BasicNameValuePair("User_CollectionTypeId", userCollectionType.getValue().toString()));
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return getResult(document, "//Request_Update");
	}
	

}
