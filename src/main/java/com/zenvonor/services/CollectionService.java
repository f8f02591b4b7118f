/*
 * Wraps the collection endpoints of the Api2.0 HTTP service: looking one collection up by id, GUID
 * or request GUID, listing collections, creating, updating and deleting them, adding user
 * relationships and social events, and marking them viewed. Each blocking method builds an
 * HttpPost with createPostService, collects form fields as name-value pairs, posts them with
 * getDocumentForMethod and turns the returned XML document into Collection entities or a boolean.
 * Each operation also has an overload taking a ResponseDelegate that returns an EQAsyncTask whose
 * runTask calls the matching blocking method. The session GUID given to the constructor is also
 * passed on to ContentFileService when listing favorited files.
 */
package com.zenvonor.services;

import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.model.User;
import com.zenvonor.services.contexts.CollectionContext;
import com.zenvonor.services.contexts.ContentFileContext;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.Element;

public class CollectionService extends HttpEntityService<Collection> {

  /**
   * Social actions sent as the Action parameter; the constant's name is lowercased, so Watch is
   * sent as "watch".
   */
  public enum SocialAction {
    Watch,
    Upload,
    Comment
  }

  /**
   * Social networks that can be named in the Exclude parameter of addSocialEvent, sent lowercased,
   * so Twitter becomes "twitter".
   */
  public enum SocialService {
    Facebook,
    Twitter
  }

  public CollectionService(UUID sessionGuid) {
    // The session GUID, the entity name "Collection" and the Collection class go to
    // HttpEntityService, whose convertToObject and convertToObjects calls below therefore yield
    // Collection instances.
    super(sessionGuid, "Collection", Collection.class);
  }

  public EQAsyncTask<Collection> getCollection(final int collectionId, ResponseDelegate<Collection> responseDelegate) {
    // The outer instance is captured in a final local so the anonymous task can call the blocking
    // overload; every async wrapper below repeats this pattern.
    final CollectionService service = this;
    return new EQAsyncTask<Collection>(responseDelegate) {
      @Override
      protected Collection runTask() throws EQException {
        return service.getCollection(collectionId);
      }
    };
  }

  public Collection getCollection(final int collectionId) throws EQServiceException, EQEntityException {
    // The three getCollection lookups post to the same Collection_GetNode endpoint and differ only
    // in the identifying field they send: CollectionId, CollectionGuid or CollectionRequestGuid.
    HttpPost post = createPostService("/Api2.0/Collection_GetNode.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionId", String.valueOf(collectionId)));

    Document document = getDocumentForMethod(post, parameters);
    return convertToObject(document);
  }

  public EQAsyncTask<Collection> getCollection(final UUID collectionGuid, final ResponseDelegate<Collection> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Collection>(responseDelegate) {
      @Override
      protected Collection runTask() throws EQException {
        return service.getCollection(collectionGuid);
      }
    };
  }

  public Collection getCollection(final UUID collectionGuid) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_GetNode.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionGuid", collectionGuid.toString()));

    Document document = getDocumentForMethod(post, parameters);
    return convertToObject(document);
  }

  public EQAsyncTask<Collection> getCollectionRequest(final UUID collectionRequestGuid, final ResponseDelegate<Collection> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Collection>(responseDelegate) {
      @Override
      protected Collection runTask() throws EQException {
        return service.getCollectionRequest(collectionRequestGuid);
      }
    };
  }

  /**
   * Looks a collection up by the GUID of a collection request rather than by the collection's own
   * GUID; the response is converted the same way as the other lookups.
   */
  public Collection getCollectionRequest(UUID collectionRequestGuid) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_GetNode.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionRequestGuid", collectionRequestGuid.toString()));

    Document document = getDocumentForMethod(post, parameters);
    return convertToObject(document);
  }

  public EQAsyncTask<List<Collection>> getCollections(ResponseDelegate<List<Collection>> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<List<Collection>>(responseDelegate) {
      @Override
      protected List<Collection> runTask() throws EQException {
        return service.getCollections();
      }
    };
  }

  public List<Collection> getCollections() throws EQServiceException, EQEntityException {
    // Null context and null paging end up in the three-argument form, which substitutes a default
    // CollectionContext and sends no paging fields.
    return getCollections(null, null);
  }

  public EQAsyncTask<List<Collection>> getCollections(final CollectionContext collectionContext, final PagingParameters pagingParameters, ResponseDelegate<List<Collection>> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<List<Collection>>(responseDelegate) {
      @Override
      protected List<Collection> runTask() throws EQException {
        return service.getCollections(collectionContext, pagingParameters);
      }
    };
  }

  public List<Collection> getCollections(final CollectionContext collectionContext, final PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
    return getCollections(null, collectionContext, pagingParameters);
  }

  public EQAsyncTask<List<Collection>> getCollections(final User user, final CollectionContext collectionContext, final PagingParameters pagingParameters, ResponseDelegate<List<Collection>> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<List<Collection>>(responseDelegate) {
      @Override
      protected List<Collection> runTask() throws EQException {
        return service.getCollections(user, collectionContext, pagingParameters);
      }
    };
  }

  public List<Collection> getCollections(User user, CollectionContext collectionContext, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/User_ListCollections.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    // UserId is sent only when a user is given; the shorter overloads pass null, so their requests
    // carry no user field.
    if (user != null) {
      parameters.add(new BasicNameValuePair("UserId", user.getUserId().toString()));
    }
    // A null context is replaced with a default CollectionContext so its name-value pairs are
    // always part of the request.
    if (collectionContext == null) {
      collectionContext = new CollectionContext();
    }
    parameters.addAll(collectionContext.toNameValuePairs());

    // Paging fields are added only when given, and the same pagingParameters, possibly null, is
    // then handed to convertToObjects.
    if (pagingParameters != null) parameters.addAll(pagingParameters.toNameValuePairs());

    Document document = getDocumentForMethod(post, parameters);
    return convertToObjects(document, pagingParameters);
  }

  /**
   * Builds the form fields shared by create and both update forms. Categories are joined by commas
   * from their toString values, so two categories whose strings are "3" and "7" become "3,7", and
   * an empty category list yields an empty string.
   */
  private List<NameValuePair> collectionParameters(Collection collection) {
    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("Name", collection.getName()));
    parameters.add(new BasicNameValuePair("Description", collection.getDescription()));
    parameters.add(new BasicNameValuePair("Categories", StringUtils.join(collection.getCategories().toArray(), ",")));
    // Private is sent as "Y" only for private collections; for any other type the field is left
    // out rather than sent as a negative.
    if (Collection.CollectionType.Private == collection.getCollectionType()) {
      parameters.add(new BasicNameValuePair("Private", "Y"));
    }
    return parameters;
  }

  public EQAsyncTask<Collection> createCollection(final Collection collection, ResponseDelegate<Collection> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Collection>(responseDelegate) {
      @Override
      protected Collection runTask() throws EQException {
        return service.createCollection(collection);
      }
    };
  }

  /**
   * Posts the collection's fields to Collection_Create; collectionParameters carries no
   * CollectionId, so any id already set on the argument is not sent.
   */
  public Collection createCollection(Collection collection) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_Create.aspx");

    List<NameValuePair> parameters = collectionParameters(collection);

    Document document = getDocumentForMethod(post, parameters);
    // The "//" path finds the first CollectionId element anywhere in the response; its text must
    // parse as an int, or Integer.parseInt throws NumberFormatException.
    Element collectionId = (Element) getRootElement(document).selectSingleNode("//CollectionId");

    // The create response is only read for the new id, so a second request to Collection_GetNode
    // fetches the full collection that is returned.
    return getCollection(Integer.parseInt(collectionId.getText()));
  }

  public EQAsyncTask<Collection> createCollection(final Collection collection, final File icon, ResponseDelegate<Collection> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Collection>(responseDelegate) {
      @Override
      protected Collection runTask() throws EQException {
        return service.createCollection(collection, icon);
      }
    };
  }

  public Collection createCollection(Collection collection, File icon) throws EQServiceException, EQEntityException {
    // Opens the file as a stream and uses its file name as the upload name; a file that cannot be
    // opened raises FileNotFoundException, which is rethrown wrapped in EQServiceException.
    try {

      return createCollection(collection, new FileInputStream(icon), icon.getName());

    } catch (FileNotFoundException e) {
      throw new EQServiceException(e);
    }
  }

  public EQAsyncTask<Collection> createCollection(final Collection collection, final InputStream icon, final String fileName, ResponseDelegate<Collection> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Collection>(responseDelegate) {
      @Override
      protected Collection runTask() throws EQException {
        return service.createCollection(collection, icon, fileName);
      }
    };
  }

  public Collection createCollection(Collection collection, InputStream icon, String fileName) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_Create.aspx");

    // The icon travels as a multipart part named Icon next to the text fields from
    // collectionParameters, with fileName as the part's file name.
    Map<String, ContentBody> parts = new HashMap<>();
    parts.put("Icon", new InputStreamBody(icon, fileName));

    Document document = getDocumentForMethod(post, collectionParameters(collection), parts);
    Element collectionId = (Element) getRootElement(document).selectSingleNode("//CollectionId");

    return getCollection(Integer.parseInt(collectionId.getText()));
  }

  public EQAsyncTask<Boolean> updateCollection(final Collection collection, final boolean deleteIcon, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.updateCollection(collection, deleteIcon);
      }
    };
  }

  public boolean updateCollection(Collection collection, boolean deleteIcon) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_Update.aspx");

    List<NameValuePair> parameters = collectionParameters(collection);
    // BooleanUtils encodes DeleteIcon as "yes" or "no", unlike the Private flag, which uses "Y".
    parameters.add(new BasicNameValuePair("DeleteIcon", BooleanUtils.toStringYesNo(deleteIcon)));
    // CollectionId identifies the collection to update, so collection.getCollectionId() must be
    // set before this call.
    parameters.add(new BasicNameValuePair("CollectionId", collection.getCollectionId().toString()));

    Document document = getDocumentForMethod(post, parameters);
    // Returns what getResult reads from the response rather than a refreshed collection; callers
    // needing the new state must fetch it again.
    return getResult(document);
  }

  public EQAsyncTask<Boolean> updateCollection(final Collection collection, final File icon, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.updateCollection(collection, icon);
      }
    };
  }

  /**
   * Same file handling as the file-based create: the stream is opened here and a file that cannot
   * be opened is rethrown as EQServiceException.
   */
  public boolean updateCollection(Collection collection, File icon) throws EQServiceException, EQEntityException {
    try {

      return updateCollection(collection, new FileInputStream(icon), icon.getName());

    } catch (FileNotFoundException e) {
      throw new EQServiceException(e);
    }
  }

  public EQAsyncTask<Boolean> updateCollection(final Collection collection, final InputStream icon, final String fileName, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.updateCollection(collection, icon, fileName);
      }
    };
  }

  public boolean updateCollection(Collection collection, InputStream icon, String fileName) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_Update.aspx");

    Map<String, ContentBody> parts = new HashMap<>();
    // In the multipart form CollectionId goes as its own text part instead of in the parameter
    // list, and no DeleteIcon field is sent.
    parts.put("CollectionId", new StringBody(collection.getCollectionId().toString(), ContentType.DEFAULT_TEXT));
    parts.put("Icon", new InputStreamBody(icon, fileName));

    Document document = getDocumentForMethod(post, collectionParameters(collection), parts);
    return getResult(document);
  }

  public EQAsyncTask<Boolean> deleteCollection(final Collection collection, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.deleteCollection(collection);
      }
    };
  }

  public boolean deleteCollection(Collection collection) throws EQServiceException, EQEntityException {
    // Only the collection's id is used; the delete request carries no other field.
    return deleteCollection(collection.getCollectionId());
  }

  public EQAsyncTask<Boolean> deleteCollection(final Integer collectionId, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.deleteCollection(collectionId);
      }
    };
  }

  public boolean deleteCollection(Integer collectionId) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_Delete.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionId", collectionId.toString()));

    Document document = getDocumentForMethod(post, parameters);
    return getResult(document);
  }

  public EQAsyncTask<Boolean> addUserRelationshipToCollection(final Collection collection, final Collection.UserCollectionType userCollectionType, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.addUserRelationshipToCollection(collection, userCollectionType);
      }
    };
  }

  public boolean addUserRelationshipToCollection(Collection collection, Collection.UserCollectionType userCollectionType) throws EQServiceException, EQEntityException {
    // Passing null for the trigger and silent flag means neither CollectionTriggerId nor Silent is
    // sent.
    return addUserRelationshipToCollection(collection, userCollectionType, null, null);
  }

  public EQAsyncTask<Boolean> addUserRelationshipToCollection(final Collection collection, final Collection.UserCollectionType userCollectionType, final Integer collectionTriggerId, final Boolean silent, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.addUserRelationshipToCollection(collection, userCollectionType, collectionTriggerId, silent);
      }
    };
  }

  public boolean addUserRelationshipToCollection(Collection collection, Collection.UserCollectionType userCollectionType, Integer collectionTriggerId, Boolean silent) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_AddRelationship.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionId", collection.getCollectionId().toString()));
    // The relationship type is sent as the string form of its getValue() result.
    parameters.add(new BasicNameValuePair("User_CollectionTypeId", userCollectionType.getValue().toString()));
    // Optional fields are appended only when non-null, and Silent is encoded as "yes" or "no".
    if (collectionTriggerId != null) {
      parameters.add(new BasicNameValuePair("CollectionTriggerId", collectionTriggerId.toString()));
    }
    if (silent != null) {
      parameters.add(new BasicNameValuePair("Silent", BooleanUtils.toStringYesNo(silent)));
    }

    Document document = getDocumentForMethod(post, parameters);
    return getResult(document);
  }

  public EQAsyncTask<Boolean> addSocialEvent(final Collection collection, final SocialAction socialAction, final SocialService excludeSocialService, final Boolean force, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.addSocialEvent(collection, socialAction, excludeSocialService, force);
      }
    };
  }

  public boolean addSocialEvent(Collection collection, SocialAction socialAction, SocialService excludeSocialService, Boolean force) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_SocialAdd.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionId", collection.getCollectionId().toString()));
    // Action is the lowercased enum name, so SocialAction.Upload becomes "upload".
    parameters.add(new BasicNameValuePair("Action", socialAction.name().toLowerCase()));
    // Exclude and Force are optional and sent only when non-null; Force is encoded as "yes" or
    // "no".
    if (excludeSocialService != null) {
      parameters.add(new BasicNameValuePair("Exclude", excludeSocialService.name().toLowerCase()));
    }
    if (force != null) {
      parameters.add(new BasicNameValuePair("Force", BooleanUtils.toStringYesNo(force)));
    }

    Document document = getDocumentForMethod(post, parameters);
    return getResult(document);
  }

  public EQAsyncTask<Boolean> removeSocialEvent(final Collection collection, final SocialAction socialAction, final Boolean force, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.removeSocialEvent(collection, socialAction, force);
      }
    };
  }

  public boolean removeSocialEvent(Collection collection, SocialAction socialAction, Boolean force) throws EQServiceException, EQEntityException {
    // Mirrors addSocialEvent against Collection_SocialRemove, but has no Exclude field.
    HttpPost post = createPostService("/Api2.0/Collection_SocialRemove.aspx");
    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionId", collection.getCollectionId().toString()));
    parameters.add(new BasicNameValuePair("Action", socialAction.name().toLowerCase()));
    if (force != null) {
      parameters.add(new BasicNameValuePair("Force", BooleanUtils.toStringYesNo(force)));
    }

    Document document = getDocumentForMethod(post, parameters);
    return getResult(document);
  }

  public EQAsyncTask<Boolean> markAsViewed(final Collection collection, ResponseDelegate<Boolean> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<Boolean>(responseDelegate) {
      @Override
      protected Boolean runTask() throws EQException {
        return service.markAsViewed(collection);
      }
    };
  }

  public boolean markAsViewed(Collection collection) throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Collection_Viewed.aspx");

    List<NameValuePair> parameters = new ArrayList<>();
    parameters.add(new BasicNameValuePair("CollectionId", collection.getCollectionId().toString()));

    Document document = getDocumentForMethod(post, parameters);
    // Uses the getResult overload that takes the //Result path and the values "Ok" and "Updated",
    // whereas the other boolean operations call the single-argument form.
    return getResult(document, "//Result", "Ok", "Updated");
  }

  public EQAsyncTask<List<ContentFile>> listFavoritedContentFiles(final User user, final ContentFileContext contentFileContext, final PagingParameters pagingParameters, ResponseDelegate<List<ContentFile>> responseDelegate) {
    final CollectionService service = this;
    return new EQAsyncTask<List<ContentFile>>(responseDelegate) {
      @Override
      protected List<ContentFile> runTask() throws EQException {
        return service.listFavoritedContentFiles(user, contentFileContext, pagingParameters);
      }
    };
  }

  public List<ContentFile> listFavoritedContentFiles(User user, ContentFileContext contentFileContext, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
    // No collection endpoint is called here; each call creates a ContentFileService on the same
    // session GUID and returns its favoritedContentFiles result unchanged.
    ContentFileService service = new ContentFileService(getSessionGuid());
    return service.favoritedContentFiles(user, contentFileContext, pagingParameters);
  }
}
