/*
 * Sends a purchase to the server and turns the XML reply into a PurchaseTransaction. purchase
 * takes every form field from PurchaseContext.toNameValuePairs, posts them through
 * createPostService and getDocumentForMethod, and maps the resulting document with
 * convertToObject.
 */
package com.zenvonor.services;

import com.zenvonor.model.PurchaseTransaction;
import com.zenvonor.services.contexts.PurchaseContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQServiceException;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.dom4j.Document;

public class ProductService extends HttpEntityService<PurchaseTransaction>  {
	
	
	/**
	 * Protected, so only classes in this package and subclasses can create it.
	 */
	protected ProductService(UUID sessionGuid) {
		super(sessionGuid, "PurchaseTransaction", PurchaseTransaction.class);
	}
	
	public PurchaseTransaction purchase(PurchaseContext purchaseContext) throws EQServiceException, EQEntityException {
		
		// Create the post service.
		HttpPost post = createPostService("/Api2.0/User_Purchase.aspx");
		
		// Create the list of name/value pairs.
		List <NameValuePair> parameters = purchaseContext.toNameValuePairs();
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, parameters);
		
		// Deliver the response.
		return convertToObject(document);
	}	

}
