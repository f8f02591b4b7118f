/*
 * Wraps the content-file endpoints of a remote HTTP API. Each operation builds an HttpPost for a
 * fixed path and collects form fields as name/value pairs. It then turns the returned dom4j
 * Document into a ContentFile, a list or a boolean, using methods inherited from
 * HttpEntityService. Every synchronous method has a twin that returns an EQAsyncTask whose runTask
 * calls it with the same arguments, so both paths share one implementation. Create calls and
 * video-update calls read the new ContentFileId from the response and then call getContentFile.
 * That call makes a second request through CollectionService to attach the file's Collection.
 */
package com.zenvonor.services;

import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.model.Post;
import com.zenvonor.model.Upload;
import com.zenvonor.model.User;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * ContentFileService provides access to content files.
 */
public class ContentFileService extends HttpEntityService<ContentFile> {
    /**
     * Stores the session GUID through the superclass. getContentFile and listPosts read it back
     * with getSessionGuid, so the CollectionService and PostService they build work in the same
     * session.
     */
    public ContentFileService(UUID sessionGuid) {
        super(sessionGuid, "ContentFile", ContentFile.class);
    }

    /**
     * Async form of getContentFile(Integer). The task is built with responseDelegate, and its
     * runTask calls the synchronous overload through the captured service reference. Exceptions
     * from that call leave runTask as they are.
     */
    public EQAsyncTask<ContentFile> getContentFile(final Integer contentFileId, ResponseDelegate<ContentFile> responseDelegate) {
        // The explicit local is needed because inside the anonymous class, this refers to the
        // task, not the service.
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.getContentFile(contentFileId);
            }
        };
    }

    /**
     * Makes two requests: ContentFile_GetNode by ContentFileId, then a collection lookup for the
     * returned file's CollectionId. The result therefore comes back with its Collection object
     * filled in.
     */
    public ContentFile getContentFile(Integer contentFileId) throws EQServiceException, EQEntityException {
        CollectionService collectionService = new CollectionService(this.getSessionGuid());

        HttpPost post = this.createPostService("/Api2.0/ContentFile_GetNode.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // A null contentFileId throws NullPointerException here, before any request is sent.
        parameters.add(new BasicNameValuePair("ContentFileId", contentFileId.toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        ContentFile contentFile = this.convertToObject(document);
        // Needs the response to carry a CollectionId. If getCollectionId() returns null,
        // intValue() throws NullPointerException after the first request has already succeeded.
        contentFile.setCollection(collectionService.getCollection(contentFile.getCollectionId().intValue()));
        return contentFile;
    }

    /**
     * Async counterpart of the lookup by file name, using the same delegation pattern as the
     * id-based one.
     */
    public EQAsyncTask<ContentFile> getContentFile(final String fileName, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.getContentFile(fileName);
            }
        };
    }

    /**
     * Same two-step lookup as getContentFile(Integer), but the node is selected by the Filename
     * field instead of ContentFileId.
     */
    public ContentFile getContentFile(String fileName) throws EQServiceException, EQEntityException {
        CollectionService collectionService = new CollectionService(this.getSessionGuid());

        HttpPost post = this.createPostService("/Api2.0/ContentFile_GetNode.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("Filename", fileName));
        Document document = this.getDocumentForMethod(post, parameters);
        ContentFile contentFile = this.convertToObject(document);
        contentFile.setCollection(collectionService.getCollection(contentFile.getCollectionId().intValue()));
        return contentFile;
    }

    /**
     * Async counterpart of the unpaged collection listing.
     */
    public EQAsyncTask<List<ContentFile>> getContentFiles(final Collection collection, ResponseDelegate<List<ContentFile>> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<List<ContentFile>>(responseDelegate) {
            @Override
            protected List<ContentFile> runTask() throws EQException {
                return service.getContentFiles(collection);
            }
        };
    }

    /**
     * Lists one collection's files, sending only CollectionId; convertToObjects gets null for
     * paging, matching the absent paging fields. Unlike getContentFile, this does not set each
     * returned file's Collection.
     */
    public List<ContentFile> getContentFiles(Collection collection) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/Collection_ListContentFiles.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("CollectionId", collection.getCollectionId().toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.convertToObjects(document, null);
    }

    /**
     * Async counterpart of the paged listing.
     */
    public EQAsyncTask<List<ContentFile>> getContentFiles(final Collection collection, final PagingParameters pagingParameters, ResponseDelegate<List<ContentFile>> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<List<ContentFile>>(responseDelegate) {
            @Override
            protected List<ContentFile> runTask() throws EQException {
                return service.getContentFiles(collection, pagingParameters);
            }
        };
    }

    /**
     * Sends CollectionId first, then the paging fields when pagingParameters is non-null. The same
     * pagingParameters goes to convertToObjects, so a null value behaves like the unpaged
     * overload.
     */
    public List<ContentFile> getContentFiles(Collection collection, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/Collection_ListContentFiles.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("CollectionId", collection.getCollectionId().toString()));
        if (pagingParameters != null) {
            parameters.addAll(pagingParameters.toNameValuePairs());
        }
        Document document = this.getDocumentForMethod(post, parameters);
        return this.convertToObjects(document, pagingParameters);
    }

    /**
     * Builds the fields shared by the create and update calls. The collection id is read from
     * contentFile.getCollection(), so the file must have its Collection object set, as
     * getContentFile leaves it. A null collection or a null categories list throws
     * NullPointerException.
     */
    private List<NameValuePair> contentFileParameters(ContentFile contentFile) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("CollectionId", contentFile.getCollection().getCollectionId().toString()));
        parameters.add(new BasicNameValuePair("Name", contentFile.getName()));
        // Description is optional: null leaves the field out entirely rather than sending an empty
        // value.
        if (contentFile.getDescription() != null) {
            parameters.add(new BasicNameValuePair("Description", contentFile.getDescription()));
        }
        // Categories go as one comma-separated string; for example, categories news and sports
        // become "news,sports". An empty list joins to the empty string.
        parameters.add(new BasicNameValuePair("Categories", StringUtils.join(contentFile.getCategories().toArray(), ",")));
        return parameters;
    }

    /**
     * Async counterpart of uploading from a File.
     */
    public EQAsyncTask<ContentFile> createContentFile(final ContentFile contentFile, final File video, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.createContentFile(contentFile, video);
            }
        };
    }

    /**
     * Opens the file and uploads it with isChunked set to true. A missing or unreadable file
     * surfaces as an EQServiceException wrapping the FileNotFoundException, before any request is
     * built.
     */
    public ContentFile createContentFile(ContentFile contentFile, File video) throws EQServiceException, EQEntityException {
        try {
            // video.getName() supplies only the last path segment, and that becomes the file name
            // of the Video part.
            return this.createContentFile(contentFile, new FileInputStream(video), video.getName(), true);
        }
        catch (FileNotFoundException e) {
            throw new EQServiceException(e);
        }
    }

    /**
     * Async counterpart of the stream upload without the chunked flag.
     */
    public EQAsyncTask<ContentFile> createContentFile(final ContentFile contentFile, final InputStream videoStream, final String fileName, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.createContentFile(contentFile, videoStream, fileName);
            }
        };
    }

    /**
     * Stream uploads default to isChunked false, unlike the File overload, which passes true.
     */
    public ContentFile createContentFile(ContentFile contentFile, InputStream videoStream, String fileName) throws EQServiceException, EQEntityException {
        return this.createContentFile(contentFile, videoStream, fileName, false);
    }

    /**
     * Async counterpart of the full upload overload.
     */
    public EQAsyncTask<ContentFile> createContentFile(final ContentFile contentFile, final InputStream videoStream, final String fileName, final boolean isChunked, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.createContentFile(contentFile, videoStream, fileName, isChunked);
            }
        };
    }

    /**
     * Posts the metadata fields plus a multipart Video part to ContentFile_Create, reads the new
     * id from the response, and re-fetches the file. A successful call therefore costs three
     * requests in all.
     */
    public ContentFile createContentFile(ContentFile contentFile, InputStream videoStream, String fileName, boolean isChunked) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_Create.aspx");
        Map<String, ContentBody> parts = new HashMap<String, ContentBody>();
        // InputStreamBody reads the stream only when the body is written, so the caller must not
        // close videoStream before getDocumentForMethod runs.
        parts.put("Video", new InputStreamBody(videoStream, fileName));
        Document document = this.getDocumentForMethod(post, this.contentFileParameters(contentFile), parts, isChunked);
        Element element = this.getRootElement(document);
        // The XPath //ContentFileId matches at any depth of the document. If the response has no
        // such element, selectSingleNode returns null and getText throws NullPointerException;
        // non-numeric text makes Integer.valueOf throw NumberFormatException.
        String contentFileId = element.selectSingleNode("//ContentFileId").getText();
        // Re-fetching returns the server's view of the new file, including its Collection, instead
        // of the partly filled argument.
        return this.getContentFile(Integer.valueOf(contentFileId));
    }

    /**
     * Async counterpart of creating from a URL.
     */
    public EQAsyncTask<ContentFile> createContentFile(final ContentFile contentFile, final URL url, final boolean isFlash, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.createContentFile(contentFile, url, isFlash);
            }
        };
    }

    /**
     * Creates a file from a remote URL instead of uploaded bytes; only form fields are posted,
     * with no multipart body.
     */
    public ContentFile createContentFile(ContentFile contentFile, URL url, boolean isFlash) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_CreateFromUrl.aspx");
        List<NameValuePair> parameters = this.contentFileParameters(contentFile);
        // Keywords is always sent, as an empty string.
        parameters.add(new BasicNameValuePair("Keywords", ""));
        parameters.add(new BasicNameValuePair("Url", url.toString()));
        // BooleanUtils.toStringYesNo gives lowercase "yes" or "no"; for example, isFlash true
        // sends IsFlashVideo=yes.
        parameters.add(new BasicNameValuePair("IsFlashVideo", BooleanUtils.toStringYesNo(isFlash)));
        Document document = this.getDocumentForMethod(post, parameters);
        Element element = this.getRootElement(document);
        // Same id extraction and re-fetch as the upload path.
        String contentFileId = element.selectSingleNode("//ContentFileId").getText();
        return this.getContentFile(Integer.valueOf(contentFileId));
    }

    /**
     * Async counterpart of creating from an Upload.
     */
    public EQAsyncTask<ContentFile> createContentFile(final ContentFile contentFile, final Upload upload, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.createContentFile(contentFile, upload);
            }
        };
    }

    /**
     * Turns an earlier Upload into a content file by its UploadId. As in the other create paths,
     * the new id is read from the response and the file is re-fetched.
     */
    public ContentFile createContentFile(ContentFile contentFile, Upload upload) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/Upload2_CreateContentFile.aspx");
        List<NameValuePair> parameters = this.contentFileParameters(contentFile);
        parameters.add(new BasicNameValuePair("UploadId", upload.getUploadId().toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        Integer contentFileId = Integer.valueOf(this.getRootElement(document).selectSingleNode("//ContentFileId").getText());
        return this.getContentFile(contentFileId);
    }

    /**
     * Async counterpart of the metadata-only update; the boolean result is boxed for the task.
     */
    public EQAsyncTask<Boolean> updateContentFile(final ContentFile contentFile, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.updateContentFile(contentFile);
            }
        };
    }

    /**
     * Updates metadata only, sending the shared fields plus ContentFileId and taking the outcome
     * from getResult. The passed object is not refreshed from the server.
     */
    public boolean updateContentFile(ContentFile contentFile) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_Update.aspx");
        List<NameValuePair> parameters = this.contentFileParameters(contentFile);
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.getResult(document);
    }

    /**
     * Async counterpart of replacing the video from a File.
     */
    public EQAsyncTask<ContentFile> updateContentFile(final ContentFile contentFile, final File video, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.updateContentFile(contentFile, video);
            }
        };
    }

    /**
     * Same file handling as the File create overload: a chunked upload, with FileNotFoundException
     * wrapped as EQServiceException.
     */
    public ContentFile updateContentFile(ContentFile contentFile, File video) throws EQServiceException, EQEntityException {
        try {
            return this.updateContentFile(contentFile, new FileInputStream(video), video.getName(), true);
        }
        catch (FileNotFoundException e) {
            throw new EQServiceException(e);
        }
    }

    /**
     * Async counterpart of the stream replacement without the chunked flag.
     */
    public EQAsyncTask<ContentFile> updateContentFile(final ContentFile contentFile, final InputStream videoStream, final String fileName, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.updateContentFile(contentFile, videoStream, fileName);
            }
        };
    }

    /**
     * Defaults isChunked to false, mirroring the stream create overload.
     */
    public ContentFile updateContentFile(ContentFile contentFile, InputStream videoStream, String fileName) throws EQServiceException, EQEntityException {
        return this.updateContentFile(contentFile, videoStream, fileName, false);
    }

    /**
     * Async counterpart of the full replacement overload.
     */
    public EQAsyncTask<ContentFile> updateContentFile(final ContentFile contentFile, final InputStream videoStream, final String fileName, final boolean isChunked, ResponseDelegate<ContentFile> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<ContentFile>(responseDelegate) {
            @Override
            protected ContentFile runTask() throws EQException {
                return service.updateContentFile(contentFile, videoStream, fileName, isChunked);
            }
        };
    }

    /**
     * Posts to the same ContentFile_Update path as the metadata update, but as multipart with a
     * Video part. Unlike that overload, it returns the re-fetched file rather than a boolean.
     */
    public ContentFile updateContentFile(ContentFile contentFile, InputStream videoStream, String fileName, boolean isChunked) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_Update.aspx");
        Map<String, ContentBody> parts = new HashMap<String, ContentBody>();
        parts.put("Video", new InputStreamBody(videoStream, fileName));
        List<NameValuePair> parameters = this.contentFileParameters(contentFile);
        // ContentFileId is appended after the shared fields, so contentFile must already carry an
        // id; a null id throws NullPointerException before the request.
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        Document document = this.getDocumentForMethod(post, parameters, parts, isChunked);
        Element element = this.getRootElement(document);
        // The id used for the re-fetch is taken from the response, not from contentFile.
        String contentFileId = element.selectSingleNode("//ContentFileId").getText();
        return this.getContentFile(Integer.valueOf(contentFileId));
    }

    /**
     * Async counterpart of delete.
     */
    public EQAsyncTask<Boolean> deleteContentFile(final ContentFile contentFile, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.deleteContentFile(contentFile);
            }
        };
    }

    /**
     * Deletes by ContentFileId alone; the other fields of contentFile are ignored.
     */
    public boolean deleteContentFile(ContentFile contentFile) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_Delete.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.getResult(document);
    }

    /**
     * Async counterpart of the two-argument move.
     */
    public EQAsyncTask<Boolean> changeCollection(final ContentFile contentFile, final Collection newCollection, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.changeCollection(contentFile, newCollection);
            }
        };
    }

    /**
     * Uses the file's current Collection as the old one, so contentFile must have its Collection
     * set, for example by getContentFile.
     */
    public boolean changeCollection(ContentFile contentFile, Collection newCollection) throws EQServiceException, EQEntityException {
        Collection oldCollection = contentFile.getCollection();
        return this.changeCollection(contentFile, oldCollection, newCollection);
    }

    /**
     * Async counterpart of the three-argument move.
     */
    public EQAsyncTask<Boolean> changeCollection(final ContentFile contentFile, final Collection oldCollection, final Collection newCollection, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.changeCollection(contentFile, oldCollection, newCollection);
            }
        };
    }

    /**
     * Sends the file id together with both the old and the new collection ids. The local
     * contentFile keeps its old Collection after the call.
     */
    public boolean changeCollection(ContentFile contentFile, Collection oldCollection, Collection newCollection) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_ChangeCollection.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        parameters.add(new BasicNameValuePair("Old_CollectionId", oldCollection.getCollectionId().toString()));
        parameters.add(new BasicNameValuePair("New_CollectionId", newCollection.getCollectionId().toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.getResult(document);
    }

    /**
     * Async counterpart of flagging.
     */
    public EQAsyncTask<Boolean> flagAsInappropriate(final ContentFile contentFile, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.flagAsInappropriate(contentFile);
            }
        };
    }

    /**
     * Sends only ContentFileId, and the boolean comes from getResult.
     */
    public boolean flagAsInappropriate(ContentFile contentFile) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_FlagAsInappropriate.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.getResult(document);
    }

    /**
     * Async counterpart of listPosts.
     */
    public EQAsyncTask<List<Post>> listPosts(final ContentFile contentFile, final PagingParameters pagingParameters, ResponseDelegate<List<Post>> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<List<Post>>(responseDelegate) {
            @Override
            protected List<Post> runTask() throws EQException {
                return service.listPosts(contentFile, pagingParameters);
            }
        };
    }

    /**
     * Delegates to a new PostService on the same session; this service sends no request of its
     * own.
     */
    public List<Post> listPosts(ContentFile contentFile, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
        return new PostService(this.getSessionGuid()).listPosts(contentFile, pagingParameters);
    }


    /**
     * Async counterpart of addSocialEvent; the nullable excludeSocialService and force are passed
     * through unchanged.
     */
    public EQAsyncTask<Boolean> addSocialEvent(final ContentFile contentFile, final CollectionService.SocialAction socialAction, final CollectionService.SocialService excludeSocialService, final Boolean force, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.addSocialEvent(contentFile, socialAction, excludeSocialService, force);
            }
        };
    }

    /**
     * Action is the enum constant's name in lowercase. Exclude and Force are added only when
     * non-null, so a null leaves them out of the request rather than sending a value.
     */
    public boolean addSocialEvent(ContentFile contentFile, CollectionService.SocialAction socialAction, CollectionService.SocialService excludeSocialService, Boolean force) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_SocialAdd.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        // toLowerCase() with no argument uses the JVM's default locale.
        parameters.add(new BasicNameValuePair("Action", socialAction.name().toLowerCase()));
        if (excludeSocialService != null)
            parameters.add(new BasicNameValuePair("Exclude", excludeSocialService.name().toLowerCase()));
        if (force != null)
            parameters.add(new BasicNameValuePair("Force", BooleanUtils.toStringYesNo(force)));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.getResult(document);
    }

    /**
     * Async counterpart of removeSocialEvent.
     */
    public EQAsyncTask<Boolean> removeSocialEvent(final ContentFile contentFile, final CollectionService.SocialAction socialAction, final Boolean force, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.removeSocialEvent(contentFile, socialAction, force);
            }
        };
    }

    /**
     * Same fields as addSocialEvent, except that there is no Exclude option.
     */
    public boolean removeSocialEvent(ContentFile contentFile, CollectionService.SocialAction socialAction, Boolean force) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_SocialRemove.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        parameters.add(new BasicNameValuePair("Action", socialAction.name().toLowerCase()));
        if (force != null)
            parameters.add(new BasicNameValuePair("Force", BooleanUtils.toStringYesNo(force)));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.getResult(document);
    }

    /**
     * Async counterpart of markAsViewed.
     */
    public EQAsyncTask<Boolean> markAsViewed(final ContentFile contentFile, ResponseDelegate<Boolean> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<Boolean>(responseDelegate) {
            @Override
            protected Boolean runTask() throws EQException {
                return service.markAsViewed(contentFile);
            }
        };
    }

    /**
     * Posts ContentFileId to ContentFile_Viewed and returns getResult's boolean.
     */
    public boolean markAsViewed(ContentFile contentFile) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentFile_Viewed.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ContentFileId", contentFile.getContentFileId().toString()));
        Document document = this.getDocumentForMethod(post, parameters);
        return this.getResult(document);
    }

    /**
     * Async counterpart of favoritedContentFiles.
     */
    public EQAsyncTask<List<ContentFile>> favoritedContentFiles(final User user, final ContentFileContext contentFileContext, final PagingParameters pagingParameters, ResponseDelegate<List<ContentFile>> responseDelegate) {
        final ContentFileService service = this;
        return new EQAsyncTask<List<ContentFile>>(responseDelegate) {
            @Override
            protected List<ContentFile> runTask() throws EQException {
                return service.favoritedContentFiles(user, contentFileContext, pagingParameters);
            }
        };
    }

    /**
     * Lists the files a user has favorited. UserId goes first, then the context's fields and the
     * paging fields, each only when non-null; pagingParameters is also handed to convertToObjects.
     */
    public List<ContentFile> favoritedContentFiles(User user, ContentFileContext contentFileContext, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/User_ListFavoritedContentFiles.aspx");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("UserId", user.getUserId().toString()));
        if (contentFileContext != null) {
            parameters.addAll(contentFileContext.toNameValuePairs());
        }
        if (pagingParameters != null) {
            parameters.addAll(pagingParameters.toNameValuePairs());
        }
        Document document = this.getDocumentForMethod(post, parameters);
        return this.convertToObjects(document, pagingParameters);
    }
}
