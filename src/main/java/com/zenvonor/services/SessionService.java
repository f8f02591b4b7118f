/*
 * Logs a user in by posting a username and password and mapping the reply to a Session, and can
 * register the user through UserService first. Its constructor takes no session GUID, unlike
 * PostService. Each EQAsyncTask overload only defers the matching blocking call to runTask.
 */
package com.zenvonor.services;

import com.zenvonor.model.Session;
import com.zenvonor.model.User;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;

public class SessionService extends HttpEntityService<Session> {

	public SessionService() {
		super("Session_Create", Session.class);
	}
		
	public EQAsyncTask<Session> createSession(final String username, final String password, ResponseDelegate<Session> responseDelegate) {
		
		return new EQAsyncTask<Session>(responseDelegate) {

			@Override
			protected Session runTask() throws EQException {
				return SessionService.this.createSession(username, password);
			}						
			
		};
	}
	
	
	public Session createSession(String username, String password) throws EQServiceException, EQEntityException {
		
		// Create the post service.
		HttpPost post = createPostService("/Api2.0/Session_Create.aspx");
		
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();		
		// String.valueOf turns a null username or password into the literal text "null" instead of
		// throwing, so that text is what gets sent.
		nameValuePairs.add(new BasicNameValuePair("UserName", String.valueOf(username)));
		nameValuePairs.add(new BasicNameValuePair("Password", String.valueOf(password)));
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, nameValuePairs);
		
		// Deliver the response.
		return convertToObject(document);
		
	}
	
	public EQAsyncTask<Session> createSession(final User user, ResponseDelegate<Session> responseDelegate) {
		
		return new EQAsyncTask<Session>(responseDelegate) {

			@Override
			protected Session runTask() throws EQException {
				return SessionService.this.createSession(user);
			}						
			
		};
	}
	
	
	/**
	 * Uses the user's stored name and password, so the User must carry both for the login to
	 * succeed.
	 */
	public Session createSession(User user) throws EQServiceException, EQEntityException {
		return createSession(user.getUserName(), user.getPassword());	
	}
	
	public EQAsyncTask<Session> createUserAndSession(final User user, ResponseDelegate<Session> responseDelegate) {
		
		return new EQAsyncTask<Session>(responseDelegate) {

			@Override
			protected Session runTask() throws EQException {
				return SessionService.this.createUserAndSession(user);
			}						
			
		};
	}

	/**
	 * Registers the account first and logs in only after createUser returns; if createUser throws,
	 * no session request is sent.
	 */
	public Session createUserAndSession(User user) throws EQServiceException, EQEntityException {

        // A new UserService is built for each call, with no session GUID.
        UserService userService = new UserService();
		userService.createUser(user);
		return createSession(user);
	}
}
