package com.zenvonor.services;

import com.zenvonor.model.ContentFile;
import com.zenvonor.model.Upload;
import com.zenvonor.model.UploadChunk;
import com.zenvonor.services.contexts.UploadContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Client for the Upload2 endpoints. Each call posts form or multipart parameters and parses the
 * returned XML document with the helpers inherited from HttpEntityService.
 */
public class UploadService extends HttpEntityService<Upload>
{
	// Constructor
	public UploadService(UUID sessionGuid)
	{
		// The entity name and Upload.class go to the base class, which uses them when turning
		// response documents into Upload objects.
		super(sessionGuid, "Upload", Upload.class);
	}



	/**
	 * Begin the upload, with specified preferred chunk size and number of chunks
	 * @param upload The upload object, containing Name, FileSize, and Path params
	 * @param preferredChunkSize The preferred chunk size
	 * @param numberOfChunks The number of chunks
	 * @return The upload returned by the service
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public Upload beginUpload(Upload upload, int preferredChunkSize, int numberOfChunks) throws EQServiceException, EQEntityException {

		// The context carries the chunk settings. The service's reply is stored back on it by
		// beginUpload(UploadContext).
		final UploadContext uploadContext = new UploadContext(upload, preferredChunkSize, numberOfChunks);

		return beginUpload(uploadContext);


	}


	/**
	 * Call upload service asynchronously
	 * @param uploadContext
	 * @param responseDelegate
	 * @return
	 */
	public EQAsyncTask<Upload> beginUpload(final UploadContext uploadContext, ResponseDelegate<Upload> responseDelegate) {
		// The task runs the synchronous beginUpload and passes its result or exception to
		// responseDelegate.
		return new EQAsyncTask<Upload>(responseDelegate) {
			@Override
			protected Upload runTask() throws EQException {
				return beginUpload(uploadContext);
			}
		};
	}

	/**
	 * Begin the upload, with context
	 * @param uploadContext The upload object, containing Name, FileSize, and Path params
	 * @return The upload returned by the service
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public Upload beginUpload(UploadContext uploadContext) throws EQServiceException, EQEntityException {

		HttpPost post = createPostService("/Api2.0/Upload2_Begin.aspx");

		// Add EQ params
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Name", uploadContext.getName()));
		params.add(new BasicNameValuePair("FileSize", String.valueOf(uploadContext.getFileSize())));
		params.add(new BasicNameValuePair("OriginalFilepath", uploadContext.getPath()));
		params.add(new BasicNameValuePair("PreferredChunkSize", String.valueOf(uploadContext.getPreferredChunkSize())));
		params.add(new BasicNameValuePair("NumberOfChunks", String.valueOf(uploadContext.getNumberOfChunks())));

		Document document = getDocumentForMethod(post, params);

		Upload upload = convertToObject(document);

		// uploadChunk and getUpload(UploadContext) read the upload id through
		// uploadContext.getUpload(), so this must happen before either is called with the same
		// context.
		uploadContext.setUpload(upload);

		return upload;
	}


	/**
	 * Call service asynchronously
	 * @param upload
	 * @param responseDelegate
	 * @return
	 */
	public EQAsyncTask<Upload> completeUpload(final Upload upload, ResponseDelegate<Upload> responseDelegate) {
		return new EQAsyncTask<Upload>(responseDelegate) {
			@Override
			protected Upload runTask() throws EQException {
				return completeUpload(upload);
			}
		};
	}


	/**
	 * Complete the upload
	 * @param upload The upload object, containing the upload id
	 * @return
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public Upload completeUpload(Upload upload) throws EQServiceException, EQEntityException {

		HttpPost post = createPostService("/Api2.0/Upload2_Complete.aspx");

		// EQ params
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getUploadId() must be non-null, or toString() throws NullPointerException before any
		// request is sent.
		params.add(new BasicNameValuePair("UploadId", upload.getUploadId().toString()));

		Document document = getDocumentForMethod(post, params);

		return convertToObject(document);
	}


	/**
	 * Gets an upload by Id
	 * @param uploadId The upload id
	 * @return The upload, if found
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public Upload getUpload(Integer uploadId) throws EQServiceException, EQEntityException {
		// A bare Upload holding only the id is enough, since getUpload(UploadContext) reads
		// nothing else from it.
		Upload upload = new Upload();
		upload.setUploadId(uploadId);

		return getUpload(new UploadContext(upload));
	}


	/**
	 * Call service asynchronously
	 * @param uploadContext
	 * @param responseDelegate
	 * @return
	 */
	public EQAsyncTask<Upload> getUpload(final UploadContext uploadContext, ResponseDelegate<Upload> responseDelegate) {
		return new EQAsyncTask<Upload>(responseDelegate) {
			@Override
			protected Upload runTask() throws EQException {
				return getUpload(uploadContext);
			}
		};
	}


	/**
	 * Gets an upload by Id
	 * @param uploadContext The upload context, containing the upload id
	 * @return The upload, if found
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public Upload getUpload(UploadContext uploadContext) throws EQServiceException, EQEntityException {
		// This is the same endpoint as listCurrentUploads, narrowed to one UploadId, with the
		// response read as a single object.
		HttpPost post = createPostService("/Api2.0/Upload2_ListUploads.aspx");

		// Add EQ params
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UploadId", uploadContext.getUpload().getUploadId().toString()));
		params.add(new BasicNameValuePair("PreferredChunkSize", String.valueOf(uploadContext.getPreferredChunkSize())));
		params.add(new BasicNameValuePair("NumberOfChunks", String.valueOf(uploadContext.getNumberOfChunks())));

		Document document = getDocumentForMethod(post, params);

		return convertToObject(document);
	}


	/**
	 * Use to list uploads that haven't been completed yet
	 * @return List of uploads not completed yet
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public List<Upload> listCurrentUploads() throws EQServiceException, EQEntityException {

		// The context is created only to pick up its chunk size and chunk count.
		UploadContext context = new UploadContext();

		return listCurrentUploads(context.getPreferredChunkSize(), context.getNumberOfChunks());

	}

	/**
	 * Use to list uploads that haven't been completed yet
	 * @return List of uploads not completed yet
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public List<Upload> listCurrentUploads(int preferredChunkSize, int numberOfChunks) throws EQServiceException, EQEntityException {

		HttpPost post = createPostService("/Api2.0/Upload2_ListUploads.aspx");

		// Add EQ params
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("PreferredChunkSize", String.valueOf(preferredChunkSize)));
		params.add(new BasicNameValuePair("NumberOfChunks", String.valueOf(numberOfChunks)));

		Document document = getDocumentForMethod(post, params);

		return convertToObjects(document, null);
	}




	/**
	 * Call service asynchronously
	 * @param uploadContext
	 * @param uploadChunk
	 * @param uploadBytes
	 * @param responseDelegate
	 * @return
	 */
	public EQAsyncTask<UploadProgress> uploadChunk(final UploadContext uploadContext, final UploadChunk uploadChunk, final byte[] uploadBytes, ResponseDelegate<UploadProgress> responseDelegate) {

		// This captures the outer instance for the anonymous task and is equivalent to
		// UploadService.this.
		final UploadService service = this;

		return new EQAsyncTask<UploadProgress>(responseDelegate) {
			@Override
			protected UploadProgress runTask() throws EQException {
				return service.uploadChunk(uploadContext, uploadChunk, uploadBytes);
			}
		};
	}


	/**
	 * Upload a chunk of the file
	 * @param uploadContext
	 * @param uploadChunk
	 * @param uploadBytes
	 * @return The upload progress, with the bytes uploaded so far and the total
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public UploadProgress uploadChunk(final UploadContext uploadContext, final UploadChunk uploadChunk, byte[] uploadBytes) throws EQServiceException, EQEntityException {

		// The start time is taken before the request is built, so the elapsed time includes
		// building the request and the full round trip.
		long uploadStartTime = System.currentTimeMillis();

		HttpPost post = createPostService("/Api2.0/Upload2_UploadChunk.aspx");

		// The map is reused below to rebuild the entity. HashMap iteration order is not defined,
		// so the part order in the body is not fixed.
		Map<String, ContentBody> parts = new HashMap<String, ContentBody>();
		parts.put("UploadId", new StringBody(uploadContext.getUpload().getUploadId().toString(), ContentType.DEFAULT_TEXT));
		parts.put("ChunkOffset", new StringBody(String.valueOf(uploadChunk.getChunkOffset()), ContentType.DEFAULT_TEXT));
		parts.put("ChunkSize", new StringBody(String.valueOf(uploadChunk.getChunkSize()), ContentType.DEFAULT_TEXT));
		// The chunk part is labelled with the upload's Name as its file name.
		parts.put("Chunk", new ByteArrayBody(uploadBytes, uploadContext.getUpload().getName()));

		Document document = getDocumentForMethod(post, new ArrayList<NameValuePair>(), parts);

		Element root = getRootElement(document);
		// The response must contain an Uploaded element with numeric SoFar and Of attributes.
		// Otherwise this throws NullPointerException or NumberFormatException.
		Element uploadedNode = (Element) root.selectSingleNode("//Uploaded");

		long soFar = Long.parseLong(uploadedNode.attributeValue("SoFar"));
		long of = Long.parseLong(uploadedNode.attributeValue("Of"));

		// Rebuild the multipart entity locally to measure the size of the request
		MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
		// The same ContentBody objects are added again. The length therefore counts boundaries and
		// part headers as well as the chunk bytes.
		for (String key : parts.keySet()) {
			multipartBuilder.addPart(key, parts.get(key));
		}
		HttpEntity entity = multipartBuilder.build();


		long bytesSent = entity.getContentLength();

		// Time (in seconds) that has passed since the upload started
		long uploadEndTime = System.currentTimeMillis();
		// Integer division truncates, so 1999 ms gives 1.
		long uploadTime = (uploadEndTime - uploadStartTime) / 1000;

		// Approximate bandwidth (can vary a little higher/lower due to overhead/padding)
		// Kilobytes
		double bandwidth = bytesSent / ((uploadEndTime - uploadStartTime) / 1024.0);

		// The context's progress object is updated in place and returned, so every caller holding
		// it sees the new SoFar and Of.
		UploadProgress progress = uploadContext.getUploadProgress();
		progress.setSoFar(soFar);
		progress.setOf(of);


		return progress;
	}




	/**
	 * Cancel the upload
	 * @param upload The upload object, containing the upload id
	 * @return
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public Upload cancelUpload(Upload upload) throws EQServiceException, EQEntityException {

		HttpPost post = createPostService("/Api2.0/Upload2_CancelUpload.aspx");

		// EQ params
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UploadId", upload.getUploadId().toString()));

		Document document = getDocumentForMethod(post, params);

		return convertToObject(document);
	}





	/**
	 * Create the ContentFile assuming the upload has already been done
	 * @param contentFile
	 * @param upload
	 * @return
	 * @throws EQServiceException
	 * @throws EQEntityException
	 */
	public ContentFile createContentFile(ContentFile contentFile, Upload upload) throws EQServiceException, EQEntityException {

		// The content file is created through a ContentFileService that shares this service's
		// session.
		ContentFileService service = new ContentFileService(getSessionGuid());

		return service.createContentFile(contentFile, upload);

	}



}
