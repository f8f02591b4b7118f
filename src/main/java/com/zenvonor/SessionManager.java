package com.zenvonor;

import com.zenvonor.model.Category;
import com.zenvonor.model.Session;
import com.zenvonor.model.User;
import com.zenvonor.services.CategoryService;
import com.zenvonor.services.CollectionService;
import com.zenvonor.services.ContentFileService;
import com.zenvonor.services.HashTagService;
import com.zenvonor.services.MiscService;
import com.zenvonor.services.PostService;
import com.zenvonor.services.RequestService;
import com.zenvonor.services.SessionService;
import com.zenvonor.services.UploadService;
import com.zenvonor.services.UserService;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;

import java.util.List;
import java.util.UUID;

/**
 * Holds one session and hands out services bound to its session GUID.
 */
public class SessionManager {

    private Session _currentSession;
    private List<Category> _defaultCategories;

    /**
     * This constructor is used to create an instance of this class using
     * an existing session that might be stored on device to avoid having to
     * log in again in the application is already active.
     *
     * @param sessionGuid GUID that represents an active session
     * @throws EQException Thrown if the logged in user could not be loaded for the given session guid
     */
    public SessionManager(UUID sessionGuid) throws EQException {
        // Reuses the given GUID without creating a new session; it fails if no user can be loaded
        // for it.
        UserService service = new UserService(sessionGuid);
        User loggedInUser = service.getLoggedInUser();
        _currentSession = new Session(sessionGuid, loggedInUser);
    }

    /**
     * Use this method to start a session by passing in user credentials
     *
     * @param user Username
     * @param password Password
     * @throws EQException Thrown if the session could not be created
     */
    public SessionManager(String user, String password) throws EQException {
        SessionService service = new SessionService();
        _currentSession = service.createSession(user, password);
    }

    /**
     * When a session has been established you will have a Session object.
     *
     * @return Session instance
     */
    public Session getCurrentSession() {
        return _currentSession;
    }

    /**
     * Use this method to get an instance of the UserService
     *
     * @return UserService instance
     */
    public UserService userService() {
        // Each call builds a new service bound to the current session GUID, so nothing is shared
        // between callers.
        return new UserService(_currentSession.getSessionGuid());
    }

    /**
     * Use this method to get an instance of CollectionService
     *
     * @return CollectionService instance
     */
    public CollectionService collectionService() {
        return new CollectionService(_currentSession.getSessionGuid());
    }

    /**
     * Use this method to get an instance of ContentFileService
     *
     * @return ContentFileService instance
     */
    public ContentFileService contentFileService() {
        return new ContentFileService(_currentSession.getSessionGuid());
    }

    /**
     * use this method to get an instance of HashTagService
     *
     * @return HashTagService instance
     */
    public HashTagService hashTagService() {
        return new HashTagService(_currentSession.getSessionGuid());
    }

    /**
     * Use this method to get an instance of PostService
     *
     * @return PostService instance
     */
    public PostService postService() {
        return new PostService(_currentSession.getSessionGuid());
    }

    /**
     * Use this method to get an instance of MiscService
     *
     * @return MiscService instance
     */
    public MiscService miscService() {
        return new MiscService(_currentSession.getSessionGuid());
    }

    /**
     * Use this method to get an instance of RequestService
     *
     * @return RequestService instance
     */
    public RequestService requestService(){
        return new RequestService(_currentSession.getSessionGuid());
    }

    /**
     * Use this method to get the default list of Category names to display to user
     *
     * This method will only fetch categories once.
     * The first time it is called it will greate a new instance of the CategoryService and fetch the
     * Categories and persist them locally within the instance of SessionManager.
     * You can pass through a boolean value to force a reload of the default categories
     *
     * @return List of Category instances
     */
    public List<Category> getDefaultCategories() throws EQServiceException, EQEntityException {
        return getDefaultCategories(false);
    }

    /**
     * The cached list is only replaced when a fetch succeeds. If the service throws, the previous
     * list is kept. An empty result counts as loaded and is not fetched again unless forceReload
     * is set.
     */
    public List<Category> getDefaultCategories(boolean forceReload)
        throws EQServiceException, EQEntityException {
        // A null field means the categories have never been fetched.
        if (forceReload || _defaultCategories == null) {
            CategoryService service = new CategoryService(_currentSession.getSessionGuid());
            _defaultCategories = service.getDefaultCategories();
        }
        return _defaultCategories;
    }

    /**
     * Use this method to get an instance of the UploadService
     *
     * @return UploadService instance
     */
    public UploadService uploadService() {
        return new UploadService(_currentSession.getSessionGuid());
    }
}
