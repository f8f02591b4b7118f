/*
 * Wraps the server's post endpoints: creating a post as a comment on a content file, a user or
 * another post, deleting a post, and listing the posts on a content file. Each blocking method
 * builds an HttpPost with createPostService, fills a list of form name/value pairs, sends it with
 * getDocumentForMethod and reads the XML reply. Each EQAsyncTask overload only captures its
 * arguments and calls the matching blocking method from runTask, with the task built around the
 * given ResponseDelegate. The three create variants send the same Title and Message and differ
 * only in which CommentOn_ field names the target.
 */
package com.zenvonor.services;

import com.zenvonor.model.ContentFile;
import com.zenvonor.model.Post;
import com.zenvonor.model.User;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.Element;

public class PostService extends HttpEntityService<Post> {
	
	public PostService(UUID sessionGuid) {
		// Hands the session GUID, the entity name "Post" and Post.class to the base class, whose
		// conversion helpers produce the Post objects returned by listPosts.
		super(sessionGuid, "Post", Post.class);
	}
	
	/**
	 * The task's runTask makes the blocking createPost(post, contentFile) call and returns the new
	 * post ID.
	 */
	public EQAsyncTask<Integer> createPost(final Post post, final ContentFile contentFile, ResponseDelegate<Integer> responseDelegate) {

		return new EQAsyncTask<Integer>(responseDelegate) {

			@Override
			protected Integer runTask() throws EQException {
				return PostService.this.createPost(post, contentFile);
			}	
		};
	}
	
	
	/**
	 * Creates the post as a comment on contentFile and returns the ID the server assigns.
	 */
	public int createPost(Post post, ContentFile contentFile) throws EQServiceException, EQEntityException {
		
		HttpPost httpPost = createPostService("/Api2.0/Post_Create.aspx");
		List <NameValuePair> parameters = new ArrayList <NameValuePair>();
		parameters.add(new BasicNameValuePair("Title", post.getTitle()));
		parameters.add(new BasicNameValuePair("Message", post.getMessage()));
		// A content file with no ID fails here with a NullPointerException from toString(), before
		// any request is sent.
		parameters.add(new BasicNameValuePair("CommentOn_ContentFileId", contentFile.getContentFileId().toString()));

		// Send the message through the service.
		Document document = getDocumentForMethod(httpPost, parameters);
		
		// Deliver the response.
		Element element = getRootElement(document);
		// The "//PostId" path matches the first PostId element anywhere in the reply; when none
		// exists, selectSingleNode returns null and getText() throws.
		String postId = element.selectSingleNode("//PostId").getText();
		
		// The text must be a plain decimal integer: "42" gives 42, while " 42" or an empty string
		// throws NumberFormatException.
		return Integer.parseInt(postId);
	}	

	
	private EQAsyncTask<Integer> createPost(final Post post, final User user, ResponseDelegate<Integer> responseDelegate) {

		return new EQAsyncTask<Integer>(responseDelegate) {

			@Override
			protected Integer runTask() throws EQException {
				return PostService.this.createPost(post, user);
			}	
		};
	}
	
	
	/**
	 * Same request as the content-file variant, but it targets a user through CommentOn_UserId.
	 */
	private int createPost(Post post, User user) throws EQServiceException, EQEntityException {
		
		HttpPost httpPost = createPostService("/Api2.0/Post_Create.aspx");
		List <NameValuePair> parameters = new ArrayList <NameValuePair>();
		parameters.add(new BasicNameValuePair("Title", post.getTitle()));
		parameters.add(new BasicNameValuePair("Message", post.getMessage()));
		parameters.add(new BasicNameValuePair("CommentOn_UserId", user.getUserId().toString()));

		// Send the message through the service.
		Document document = getDocumentForMethod(httpPost, parameters);
		
		// Deliver the response.
		Element element = getRootElement(document);
		String postId = element.selectSingleNode("//PostId").getText();
		
		return Integer.parseInt(postId);
	}	
	
	private EQAsyncTask<Integer> createPost(final Post post, final Post parentPost, ResponseDelegate<Integer> responseDelegate) {

		return new EQAsyncTask<Integer>(responseDelegate) {

			@Override
			protected Integer runTask() throws EQException {
				return PostService.this.createPost(post, parentPost);
			}	
		};
	}
	
	
	/**
	 * Creates a reply to parentPost through CommentOn_PostId; parentPost must already have an ID.
	 */
	public int createPost(Post post, Post parentPost) throws EQServiceException, EQEntityException {
		
		HttpPost httpPost = createPostService("/Api2.0/Post_Create.aspx");
		List <NameValuePair> parameters = new ArrayList <NameValuePair>();
		parameters.add(new BasicNameValuePair("Title", post.getTitle()));
		parameters.add(new BasicNameValuePair("Message", post.getMessage()));
		parameters.add(new BasicNameValuePair("CommentOn_PostId", parentPost.getPostId().toString()));

		// Send the message through the service.
		Document document = getDocumentForMethod(httpPost, parameters);
		
		// Deliver the response.
		Element element = getRootElement(document);
		String postId = element.selectSingleNode("//PostId").getText();
		
		return Integer.parseInt(postId);
	}	

	
	public EQAsyncTask<Boolean> delete(final Post post, ResponseDelegate<Boolean> responseDelegate) {

		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			protected Boolean runTask() throws EQException {
				return PostService.this.delete(post);
			}	
		};
	}
	
	
	public boolean delete(Post post) throws EQServiceException, EQEntityException {
		// getPostId() is unboxed to call delete(int), so a post without an ID throws
		// NullPointerException before any request is made.
		return delete(post.getPostId());
	}	

	public EQAsyncTask<Boolean> delete(final int postId, ResponseDelegate<Boolean> responseDelegate) {

		return new EQAsyncTask<Boolean>(responseDelegate) {

			@Override
			protected Boolean runTask() throws EQException {
				return PostService.this.delete(postId);
			}	
		};
	}
	
	
	/**
	 * Deletes by ID alone and returns the success flag that getResult reads from the reply.
	 */
	public boolean delete(int postId) throws EQServiceException, EQEntityException {
		
		HttpPost httpPost = createPostService("/Api2.0/Post_Delete.aspx");
		List <NameValuePair> parameters = new ArrayList <NameValuePair>();
		parameters.add(new BasicNameValuePair("PostId", String.valueOf(postId)));

		// Send the message through the service.
		Document document = getDocumentForMethod(httpPost, parameters);
		
		// Deliver the response.
		return getResult(document);
	}	

	
	
	
	
	public EQAsyncTask<List<Post>> listPosts(final ContentFile contentFile, final PagingParameters pagingParameters, final ResponseDelegate<List<Post>> responseDelegate) {
	
		return new EQAsyncTask<List<Post>> (responseDelegate) {
		
			@Override
			protected List<Post> runTask() throws EQException {			
				return PostService.this.listPosts(contentFile, pagingParameters);			
			}		
		};
	}
	
	/**
	 * Lists the posts attached to contentFile, identifying it by its video filename rather than
	 * its ID.
	 */
	public List<Post> listPosts(ContentFile contentFile, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
		
		HttpPost post = createPostService("/Api2.0/ContentFile_ListPosts.aspx");
		
		List <NameValuePair> parameters = new ArrayList <NameValuePair>();
		
		parameters.add(new BasicNameValuePair("Filename", contentFile.getVideoFilename()));
		
		// With null paging parameters, no paging fields are sent, and the same null is passed on
		// to convertToObjects.
		if (pagingParameters != null)
			parameters.addAll(pagingParameters.toNameValuePairs());
		
		// Send the message through the service.
		Document document = getDocumentForMethod(post, parameters);
		
		// Deliver the response.
		return convertToObjects(document, pagingParameters);
	}


}
