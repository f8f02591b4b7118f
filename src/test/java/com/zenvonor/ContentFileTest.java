/*
 * Exercises the content file service end to end: fetching, listing, creating from files, streams
 * and URLs, updating, moving, flagging, deleting, view counts, favourites and threaded posts, then
 * the partial input stream utility on its own. Most tests begin with signUp for a fresh account
 * and CollectionTest.newCollection for a collection that account owns. Each test therefore builds
 * its own data and reads it back through the same services. Failures are checked by their exact
 * EQEntityException message, so a change in the server's wording breaks these assertions.
 */
package com.zenvonor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.model.MuxKey;
import com.zenvonor.model.Post;
import com.zenvonor.model.VideoAsset;
import com.zenvonor.services.CollectionService;
import com.zenvonor.services.ContentFileService;
import com.zenvonor.services.PostService;
import com.zenvonor.services.contexts.ContentFileContext;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.contexts.SearchContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.utilities.PartialInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Content files, favourites and posts, with the model helpers they hand back.
 */
public class ContentFileTest extends StandInTestBase {

    /**
     * Uploads a file in the "Music" category whose body is the name's bytes in the platform
     * charset and whose filename is the name plus ".mp4". It returns what createContentFile hands
     * back, which carries the new id that later lookups use.
     */
    private static ContentFile upload(SessionManager manager, Collection collection, String name) throws EQException {
        return manager.contentFileService().createContentFile(new ContentFile(name, collection, "Music"),
                new ByteArrayInputStream(name.getBytes()), name + ".mp4");
    }

    @Test
    public void contentFilesAreFetchedByIdAndFilenameWithTheirCollection() throws EQException {
        SessionManager manager = signUp("getcf");
        Collection collection = CollectionTest.newCollection(manager, "Mine", Collection.CollectionType.Normal);
        ContentFile created = upload(manager, collection, "first");
        ContentFileService service = manager.contentFileService();
        ContentFile byId = service.getContentFile(created.getContentFileId());
        assertEquals("first", byId.getName());
        assertEquals("Mine", byId.getCollection().getName());
        // A lookup by video filename must resolve to the same row as the lookup by id; the
        // filename is read from the created object rather than rebuilt from the upload name.
        assertEquals(created.getContentFileId(), service.getContentFile(created.getVideoFilename()).getContentFileId());
        try {
            // -1 is not a valid id, so the service is expected to refuse it with an entity error
            // rather than return null.
            service.getContentFile(-1);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Content file not found]}", e.getMessage());
        }
    }

    @Test
    public void aCollectionsFilesAreListedAndPaged() throws EQException {
        SessionManager manager = signUp("listcf");
        Collection collection = CollectionTest.newCollection(manager, "Files", Collection.CollectionType.Normal);
        upload(manager, collection, "one");
        upload(manager, collection, "two");
        upload(manager, collection, "three");
        assertEquals(3, manager.contentFileService().getContentFiles(collection).size());
        // Recent order puts the newest upload first, so with three files and a first argument of 2
        // the page starts with "three". The same PagingParameters instance then reports more to
        // come, so the call writes its paging state back into the object it was given.
        PagingParameters paging = new PagingParameters(2, PagingParameters.OrderBy.Recent);
        List<ContentFile> page = manager.contentFileService().getContentFiles(collection, paging);
        assertEquals("three", page.get(0).getName());
        assertTrue(paging.hasMore());
    }

    @Test
    public void contentFilesAreCreatedFromFilesStreamsAndUrlsWithTheirAssets() throws Exception {
        SessionManager manager = signUp("createcf");
        Collection collection = CollectionTest.newCollection(manager, "Made", Collection.CollectionType.Normal);
        File video = File.createTempFile("video", ".mp4");
        // The body only needs some bytes; its content is never checked.
        Files.write(video.toPath(), new byte[] { 1, 2, 3 });
        ContentFile fromFile = manager.contentFileService().createContentFile(new ContentFile("from file", collection, "Music"), video);
        MuxKey muxKey = fromFile.getMuxKey();
        // The mux key is identified by the content file's numeric id rendered as a string, so the
        // two must match.
        assertEquals(String.valueOf(fromFile.getContentFileId()), muxKey.getMuxKeyId());
        VideoAsset mobile = muxKey.getAssetMap().get(VideoAsset.VideoType.mobile);
        assertEquals(MuxKey.MuxStatus.success, mobile.getStatus());
        // The mobile asset's URL must end with that asset's own id and the 3g sub-type, which ties
        // the URL to the id.
        assertTrue(mobile.getAssetUrl().endsWith("drid=" + mobile.getAssetId() + "&subType=3g"));
        assertEquals(MuxKey.MuxStatus.success, muxKey.getAssetMap().get(VideoAsset.VideoType.wifi).getStatus());

        // The trailing true selects a different upload path; the test still expects two assets in
        // the map.
        ContentFile chunked = manager.contentFileService().createContentFile(new ContentFile("chunked", collection, "Music"),
                new ByteArrayInputStream(new byte[] { 4 }), "chunked.mp4", true);
        assertEquals(2, chunked.getMuxKey().getAssetMap().size());
        // Creating from a URL with true returns no mux key, so callers must null-check getMuxKey
        // for files created this way.
        ContentFile fromUrl = manager.contentFileService().createContentFile(new ContentFile("from url", collection, "Music"),
                new URL("http://videos.example/clip.flv"), true);
        assertNull(fromUrl.getMuxKey());
        try {
            // A fresh account that is not a member is refused, and the message names the
            // collection id; this also uses the constructor without a category.
            signUp("notmember").contentFileService().createContentFile(new ContentFile("intruder", collection), video);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Not allowed to add to collection " + collection.getCollectionId() + "]}", e.getMessage());
        }
    }

    @Test
    public void updatesChangeMetadataAndVideo() throws Exception {
        SessionManager manager = signUp("updcf");
        Collection collection = CollectionTest.newCollection(manager, "Edits", Collection.CollectionType.Normal);
        ContentFile fromUrl = manager.contentFileService().createContentFile(new ContentFile("draft", collection, "Music"),
                new URL("http://videos.example/draft.mp4"), false);
        // Edits are made on a re-fetched copy; the metadata update returns only a boolean, so the
        // change is confirmed by fetching again.
        ContentFile file = manager.contentFileService().getContentFile(fromUrl.getContentFileId());
        file.setName("final");
        file.setDescription("Described");
        assertTrue(manager.contentFileService().updateContentFile(file));
        assertEquals("Described", manager.contentFileService().getContentFile(file.getContentFileId()).getDescription());
        // Updating with a new stream returns the whole updated file: the name set earlier
        // survives, and the new video has a successful mobile asset.
        ContentFile withVideo = manager.contentFileService().updateContentFile(file, new ByteArrayInputStream(new byte[] { 9 }), "new.mp4");
        assertEquals("final", withVideo.getName());
        assertEquals(MuxKey.MuxStatus.success, withVideo.getMuxKey().getAssetMap().get(VideoAsset.VideoType.mobile).getStatus());
        // The temp file is never written, so this checks that a zero-byte file is accepted and
        // that the id stays the same.
        File video = File.createTempFile("again", ".mp4");
        assertEquals(file.getContentFileId(), manager.contentFileService().updateContentFile(file, video).getContentFileId());
    }

    @Test
    public void filesAreMovedFlaggedAndDeleted() throws EQException {
        SessionManager manager = signUp("movecf");
        Collection from = CollectionTest.newCollection(manager, "From", Collection.CollectionType.Normal);
        Collection to = CollectionTest.newCollection(manager, "To", Collection.CollectionType.Normal);
        ContentFile file = manager.contentFileService().getContentFile(upload(manager, from, "mover").getContentFileId());
        // The two-argument form moves the file to the target without naming its source.
        assertTrue(manager.contentFileService().changeCollection(file, to));
        assertEquals(to.getCollectionId(), manager.contentFileService().getContentFile(file.getContentFileId()).getCollectionId());
        try {
            // The three-argument form checks the source: the file now sits in to, so naming from
            // as the source fails with a message carrying from's id.
            manager.contentFileService().changeCollection(file, from, to);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[The content file is not in collection " + from.getCollectionId() + "]}", e.getMessage());
        }
        // With the correct source, the same form moves the file back to from, which is where the
        // later emptiness check looks.
        assertTrue(manager.contentFileService().changeCollection(file, to, from));
        // A flag from another account is enough to deactivate the file, as seen through the
        // owner's next fetch.
        assertTrue(signUp("flagger").contentFileService().flagAsInappropriate(file));
        assertFalse(manager.contentFileService().getContentFile(file.getContentFileId()).getActive());
        assertTrue(manager.contentFileService().deleteContentFile(file));
        // After the delete, from holds no files, which also confirms that the move back took
        // place.
        assertTrue(manager.contentFileService().getContentFiles(from).isEmpty());
    }

    @Test
    public void markingViewedCountsViews() throws EQException {
        SessionManager manager = signUp("viewcf");
        ContentFile file = upload(manager, CollectionTest.newCollection(manager, "Seen", Collection.CollectionType.Normal), "seen");
        // One view on a new file should give a view count of exactly 1.
        assertTrue(manager.contentFileService().markAsViewed(file));
        assertEquals(1, manager.contentFileService().getContentFile(file.getContentFileId()).getViewCount());
    }

    @Test
    public void favouritesAreTheFilesWithASocialEventNotRemoved() throws EQException {
        SessionManager manager = signUp("favcf");
        Collection collection = CollectionTest.newCollection(manager, "Favs", Collection.CollectionType.Normal);
        ContentFile liked = upload(manager, collection, "liked");
        // liked gets a description so that the lean column set can later be seen to drop it.
        liked.setDescription("long text");
        manager.contentFileService().updateContentFile(liked);
        ContentFile other = upload(manager, collection, "other");
        // Both files get a Watch event, with a null last argument for liked and true for other;
        // both still count as favourites below.
        manager.contentFileService().addSocialEvent(liked, CollectionService.SocialAction.Watch, null, null);
        manager.contentFileService().addSocialEvent(other, CollectionService.SocialAction.Watch, null, true);
        com.zenvonor.model.User me = manager.getCurrentSession().getUser();

        // A null context and null paging return every favourite, here both files.
        List<ContentFile> all = manager.contentFileService().favoritedContentFiles(me, null, null);
        assertEquals(2, all.size());
        // Search text "lik" matches only liked, and the lean column set leaves its description
        // null even though one was saved.
        ContentFileContext lean = new ContentFileContext();
        lean.setSearchFilters(new SearchContext("lik"));
        lean.setColumnSet(ContentFileContext.ColumnSet.Lean);
        // The same favourites listing is reached through the user service here and through the
        // collection service below.
        List<ContentFile> found = manager.userService().favoritedContentFiles(me, lean, new PagingParameters());
        assertEquals(1, found.size());
        assertNull(found.get(0).getDescription());

        // Removing other's Watch event takes it out of the favourites and leaves liked alone.
        manager.contentFileService().removeSocialEvent(other, CollectionService.SocialAction.Watch, null);
        List<ContentFile> left = manager.collectionService().listFavoritedContentFiles(me, null, null);
        assertEquals(1, left.size());
        assertEquals("liked", left.get(0).getName());
    }

    @Test
    public void postsAreThreadedAndOnlyTheirAuthorDeletesThem() throws EQException {
        SessionManager author = signUp("poster");
        ContentFile file = upload(author, CollectionTest.newCollection(author, "Talk", Collection.CollectionType.Normal), "talk");
        PostService posts = author.postService();
        Post first = new Post();
        first.setTitle("First");
        first.setMessage("Hello");
        // createPost returns the new id; storing it on the object lets first serve as the reply's
        // parent and be deleted later.
        first.setPostId(posts.createPost(first, file));
        Post reply = new Post();
        reply.setTitle("Re");
        reply.setMessage("Hi");
        // The reply comes from a second account, and its parent is the post rather than the file.
        int replyId = signUp("replier").postService().createPost(reply, first);
        // The collection's comment count includes replies: one root post plus one reply gives 2.
        assertEquals(2, author.collectionService().getCollection(file.getCollectionId()).getNumberOfComments());

        // The thread comes back flattened in order: the root at level 0, then its reply at level 1
        // pointing back to first's id.
        List<Post> thread = author.contentFileService().listPosts(file, null);
        assertEquals(2, thread.size());
        assertEquals(Integer.valueOf(0), thread.get(0).getLevel());
        assertEquals(author.getCurrentSession().getUser().getUserName(), thread.get(0).getUserName());
        assertEquals(Integer.valueOf(replyId), thread.get(1).getPostId());
        assertEquals(Integer.valueOf(1), thread.get(1).getLevel());
        assertEquals(first.getPostId(), thread.get(1).getParentPostId());
        try {
            // posts acts as the author, while the reply was written by the replier, so deleting
            // the reply is refused.
            posts.delete(replyId);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Only the author may delete a post]}", e.getMessage());
        }
        // Deleting the root post also removes its reply, which leaves the file's post list empty.
        assertTrue(posts.delete(first));
        assertTrue(posts.listPosts(file, new PagingParameters()).isEmpty());
    }

    @Test
    public void partialInputStreamPassesBytesThrough() throws Exception {
        byte[] bytes = { 1, 2, 3, 4, 5 };
        // Offset 0 and the full length make the partial stream cover every byte, so reads follow
        // the array: read gives 1, skip passes over 2, and the bulk read fills 3, 4 and 5.
        PartialInputStream stream = new PartialInputStream(new ByteArrayInputStream(bytes), 0, bytes.length);
        assertEquals(1, stream.read());
        assertEquals(1, stream.skip(1));
        // reset after the bulk read must rewind to where mark was called, so the next single read
        // returns 3 again.
        stream.mark(10);
        byte[] rest = new byte[3];
        assertEquals(3, stream.read(rest));
        assertArrayEquals(new byte[] { 3, 4, 5 }, rest);
        stream.reset();
        assertEquals(3, stream.read());
        // An empty range over an empty stream reports end of stream on the first read.
        assertEquals(-1, new PartialInputStream(new ByteArrayInputStream(new byte[0]), 0, 0).read());

        // A one-element array lets the anonymous subclass record the close, because captured
        // locals must be effectively final.
        final boolean[] closed = { false };
        PartialInputStream part = new PartialInputStream(new ByteArrayInputStream(bytes) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, 0, 2);
        assertEquals(1, part.read());
        // Closing the partial stream must close the wrapped stream, even though only part of the
        // range was read.
        part.close();
        assertTrue(closed[0]);
    }
}
