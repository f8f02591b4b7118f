/*
 * Runs the client library end to end against the host named by the eq.serviceHost property. It
 * registers a new account, logs in with the same credentials and edits the user. It then links
 * Facebook, builds a collection holding a content file and a post, lists categories and hashtags,
 * and uploads a second file in the background. After sign-up every call goes through services
 * handed out by one SessionManager, so they all act as that session's user. The upload reports
 * progress through a state callback, and main blocks on a latch until that callback sees FINISHED
 * before it reads the uploaded file's assets.
 */
package com.zenvonor.example;

import com.zenvonor.SessionManager;
import com.zenvonor.UploadManager;
import com.zenvonor.model.Category;
import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.model.HashTag;
import com.zenvonor.model.Post;
import com.zenvonor.model.User;
import com.zenvonor.model.VideoAsset;
import com.zenvonor.model.friends.FacebookFriend;
import com.zenvonor.services.FriendService;
import com.zenvonor.services.SessionService;
import com.zenvonor.services.UserService;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.contexts.UploadContext;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.utilities.StateChangeDelegate;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uses the library as a caller would, against the host named by the system property
 * eq.serviceHost (the stand-in server, for example).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        System.out.println("Service host: " + System.getProperty("eq.serviceHost"));

        User user = new User();
        // Appending the current time in milliseconds gives each run a different user name, so a
        // rerun does not try to register a name that already exists; the email below is built from
        // it and differs per run too.
        user.setUserName("example" + System.currentTimeMillis());
        user.setPassword("example-password");
        user.setFirstName("Ada");
        user.setLastName("Example");
        user.setCompany("Example Company");
        user.setEmail(user.getUserName() + "@mail.example");
        user.setActivityEmailType(User.ActivityEmailType.Weekly);
        new SessionService().createUserAndSession(user);
        System.out.println("Created: " + user.getUserName());

        // Logs in with the name and password just registered, so this password must match the one
        // set on the user above.
        SessionManager sessionManager = new SessionManager(user.getUserName(), "example-password");
        UserService userService = sessionManager.userService();
        User me = userService.getLoggedInUser();
        System.out.println("Logged in: " + me.getUserName() + " (id " + me.getUserId() + "), session " + sessionManager.getCurrentSession().getSessionGuid());

        me.setFirstName("Ada Updated");
        me.setActivityEmailType(User.ActivityEmailType.Daily);
        userService.updateUser(me);
        // Fetched again so the printout shows what the service stored rather than the local edits.
        me = userService.getLoggedInUser();
        System.out.println("Updated: " + me.getFirstName() + " " + me.getLastName() + ", activity mail " + me.getActivityEmailType());

        // The token expires one day ahead: 86400000 ms is 24 × 60 × 60 × 1000.
        userService.linkFacebook(me, "example-facebook-token", new Date(System.currentTimeMillis() + 86400000L));
        // A PagingParameters must be supplied here; AccountTest shows that a null one is refused.
        List<FacebookFriend> friends = userService.findFacebookFriends(null, FriendService.SocialSearchType.SearchAll, new PagingParameters());
        System.out.println("Linked Facebook; Facebook friends found: " + friends.size());

        Collection collection = sessionManager.collectionService().createCollection(
                new Collection("Example videos", "Made by the example", Collection.CollectionType.Normal, "Music"));
        System.out.println("Created collection " + collection.getCollectionId() + ": " + collection.getName());
        File video = File.createTempFile("example", ".mp4");
        video.deleteOnExit();
        // Twenty thousand zero bytes give the file a size; deleteOnExit removes it when the JVM
        // ends.
        Files.write(video.toPath(), new byte[20000]);
        ContentFile contentFile = sessionManager.contentFileService().createContentFile(
                new ContentFile("First clip #example", collection, "Music"), video);
        System.out.println("Added content file " + contentFile.getVideoFilename() + ", MuxKey " + contentFile.getMuxKeyString());
        Post post = new Post();
        post.setTitle("Nice");
        post.setMessage("A first comment");
        sessionManager.postService().createPost(post, contentFile);
        for (Post listed : sessionManager.contentFileService().listPosts(contentFile, new PagingParameters())) {
            System.out.println("Post by " + listed.getUserName() + ": " + listed.getTitle() + " - " + listed.getMessage());
        }

        for (Category category : sessionManager.getDefaultCategories()) {
            System.out.println("Category: " + category.getName());
        }
        for (HashTag hashTag : sessionManager.hashTagService().searchHashTags("ex", new PagingParameters())) {
            System.out.println("Hashtag #" + hashTag.getName() + " in " + hashTag.getNumberOfContentFiles() + " content file(s)");
        }

        File upload = File.createTempFile("upload", ".mp4");
        upload.deleteOnExit();
        Files.write(upload.toPath(), new byte[30000]);
        UploadContext uploadContext = new UploadContext(upload);
        uploadContext.setContentFile(new ContentFile("Uploaded clip", collection, "Music"));
        // Released only when the callback sees FINISHED; any other state, including one reported
        // with an exception, leaves await blocking.
        final CountDownLatch finished = new CountDownLatch(1);
        UploadManager uploadManager = new UploadManager(sessionManager);
        uploadManager.start(uploadContext, new StateChangeDelegate<UploadContext>() {
            @Override
            public void onStateChange(UploadContext item, UploadContext.UploadContextState state, EQException exception) {
                System.out.println("Upload state: " + state + (exception == null ? "" : " (" + exception.getMessage() + ")"));
                if (state == UploadContext.UploadContextState.FINISHED) {
                    finished.countDown();
                }
            }
        });
        // Blocks main until the upload has finished, so the content file id read next belongs to a
        // completed upload.
        finished.await();
        ContentFile uploaded = sessionManager.contentFileService().getContentFile(uploadContext.getUpload().getContentFileId());
        for (VideoAsset asset : uploaded.getMuxKey().getAssetMap().values()) {
            System.out.println("Asset " + asset.getVideoType() + ": " + asset.getStatus() + " at " + asset.getAssetUrl());
        }
        uploadManager.cancel();
    }
}
