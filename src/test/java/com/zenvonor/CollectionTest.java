/*
 * Checks CollectionService, with some UserService and ContentFileService calls, through accounts
 * made with signUp. It covers fetching by id, guid and request guid, creating and updating with
 * icons from files or streams, and owner-only deletion. It also covers filtered and paged
 * listings, private collections, user relationships, social events and view counts. Collections
 * come from newCollection, so each has the categories Music and News and a description of About
 * followed by its name. Social posts are observed through the shared SocialNetworks.POSTED list,
 * counted from its size when a test begins.
 */
package com.zenvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.services.CollectionService;
import com.zenvonor.services.contexts.CollectionContext;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.contexts.SearchContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.stubs.SocialNetworks;
import com.zenvonor.utilities.adapters.ListAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Collections.
 */
public class CollectionTest extends StandInTestBase {

    /**
     * The manager's user creates the collection and becomes its owner, as the Owner type and owner
     * id checks below expect.
     */
    static Collection newCollection(SessionManager manager, String name, Collection.CollectionType type) throws EQException {
        return manager.collectionService().createCollection(new Collection(name, "About " + name, type, "Music", "News"));
    }

    @Test
    public void collectionsAreFetchedByIdGuidAndRequestGuid() throws EQException {
        SessionManager owner = signUp("getcol");
        Collection created = newCollection(owner, "Holidays", Collection.CollectionType.Normal);
        CollectionService service = owner.collectionService();
        assertEquals("Holidays", service.getCollection(created.getCollectionId()).getName());
        assertEquals(created.getCollectionId(), service.getCollection(created.getCollectionGuid()).getCollectionId());
        // The owner asks for a request guid and a second user fetches the collection by it; that
        // user has no relationship, so the per-user type reads null, while the creating call
        // returned Owner.
        UUID requestGuid = owner.requestService().getCollectionRequestGuid(created);
        Collection byRequest = signUp("getcolother").collectionService().getCollectionRequest(requestGuid);
        assertEquals(created.getCollectionId(), byRequest.getCollectionId());
        assertNull(byRequest.getUserCollectionType());
        assertEquals(Collection.UserCollectionType.Owner, created.getUserCollectionType());
    }

    @Test
    public void createdCollectionsKeepTheirFieldsAndIcons() throws Exception {
        SessionManager owner = signUp("createcol");
        Collection created = newCollection(owner, "Trips", Collection.CollectionType.Normal);
        assertEquals("About Trips", created.getDescription());
        // Music and News from newCollection make two categories.
        assertEquals(2, created.getCategories().size());
        // An empty category list survives a ListAdapter round trip as empty.
        assertTrue(new ListAdapter().unmarshal(new ListAdapter().marshal(new ArrayList<String>())).isEmpty());
        assertEquals(Collection.CollectionType.Normal, created.getCollectionType());
        assertEquals(owner.getCurrentSession().getUser().getUserId().intValue(), created.getOwnerUserId());
        File icon = File.createTempFile("icon", ".png");
        // With a File the icon filename is the file's own name; the stream overload below takes
        // the name as an argument.
        Collection withFileIcon = owner.collectionService().createCollection(new Collection("Icons", "", Collection.CollectionType.Normal), icon);
        assertEquals(icon.getName(), withFileIcon.getIconFilename());
        Collection withStreamIcon = owner.collectionService().createCollection(new Collection("Stream", "", Collection.CollectionType.Normal),
                new ByteArrayInputStream(new byte[] { 1 }), "stream.png");
        assertEquals("stream.png", withStreamIcon.getIconFilename());
        try {
            // A missing icon file surfaces as EQServiceException wrapping the
            // FileNotFoundException.
            owner.collectionService().createCollection(created, new File("no-such-icon.png"));
            fail();
        } catch (EQServiceException e) {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
    }

    @Test
    public void updatesChangeFieldsAndIcons() throws Exception {
        SessionManager owner = signUp("updcol");
        CollectionService service = owner.collectionService();
        Collection collection = newCollection(owner, "Before", Collection.CollectionType.Normal);
        assertTrue(service.updateCollection(collection, new ByteArrayInputStream(new byte[] { 1 }), "new.png"));
        assertEquals("new.png", service.getCollection(collection.getCollectionId()).getIconFilename());
        collection.setName("After");
        // After this update with true the icon filename reads back null while the new name is
        // kept.
        assertTrue(service.updateCollection(collection, true));
        Collection updated = service.getCollection(collection.getCollectionId());
        assertEquals("After", updated.getName());
        assertNull(updated.getIconFilename());
        assertTrue(service.updateCollection(collection, File.createTempFile("file", ".png")));
        // createTempFile puts the prefix first, so the stored name starts with file.
        assertTrue(service.getCollection(collection.getCollectionId()).getIconFilename().startsWith("file"));
    }

    @Test
    public void onlyTheOwnerDeletesACollection() throws EQException {
        SessionManager owner = signUp("delcol");
        Collection first = newCollection(owner, "First", Collection.CollectionType.Normal);
        Collection second = newCollection(owner, "Second", Collection.CollectionType.Normal);
        try {
            // A second user is refused with a message naming the collection id.
            signUp("delother").collectionService().deleteCollection(first);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Only the owner may change collection " + first.getCollectionId() + "]}", e.getMessage());
        }
        assertTrue(owner.collectionService().deleteCollection(first));
        // Deleting by id works like deleting by object.
        assertTrue(owner.collectionService().deleteCollection(second.getCollectionId()));
        try {
            owner.collectionService().getCollection(first.getCollectionId());
            // A deleted collection is no longer found.
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Collection not found]}", e.getMessage());
        }
    }

    @Test
    public void listingsFilterSearchAndPage() throws EQException {
        SessionManager owner = signUp("listcol");
        newCollection(owner, "Alpha", Collection.CollectionType.Normal);
        Collection beta = newCollection(owner, "Beta", Collection.CollectionType.Normal);
        newCollection(owner, "Another", Collection.CollectionType.Normal);
        owner.contentFileService().createContentFile(new ContentFile("clip", beta, "Music"), new ByteArrayInputStream(new byte[] { 1 }), "clip.mp4");

        PagingParameters paging = new PagingParameters(2, PagingParameters.OrderBy.Alpha);
        // Three collections in alphabetical pages of two: Alpha and Another fill page 1 and Beta
        // is left, so hasMore is true.
        List<Collection> page = owner.collectionService().getCollections(new CollectionContext(), paging);
        assertEquals("Alpha", page.get(0).getName());
        assertEquals("Another", page.get(1).getName());
        assertTrue(paging.hasMore());
        // The no-argument form returns all three without paging.
        assertEquals(3, owner.collectionService().getCollections().size());

        CollectionContext prefixed = new CollectionContext(new SearchContext(null, "a"));
        // Matches Alpha and Another but not Beta, though Beta contains an a.
        assertEquals(2, owner.collectionService().getCollections(prefixed, null).size());
        CollectionContext nonEmpty = new CollectionContext(new SearchContext("about"), false, true);
        // All three descriptions contain About, and with the flags false and true only Beta, the
        // one holding the clip, is returned with a count of 1.
        List<Collection> withFiles = owner.userService().listCollections(null, nonEmpty, null);
        assertEquals(1, withFiles.size());
        assertEquals(1, withFiles.get(0).getContentFileCount());
        CollectionContext categories = new CollectionContext(new SearchContext(null, null, "Comedy"));
        // None has Comedy, since newCollection gives Music and News.
        assertTrue(owner.collectionService().getCollections(categories, null).isEmpty());
        CollectionContext unviewedFirst = new CollectionContext();
        unviewedFirst.setNotificationCountInSort(true);
        // With the notification count in the sort, Beta, which holds the clip, comes first ahead
        // of Alpha and Another.
        assertEquals("Beta", owner.collectionService().getCollections(unviewedFirst, new PagingParameters(5, PagingParameters.OrderBy.Alpha)).get(0).getName());
    }

    @Test
    public void aPrivateCollectionIsHiddenFromOthers() throws EQException {
        SessionManager owner = signUp("private");
        Collection secret = newCollection(owner, "Secret", Collection.CollectionType.Private);
        assertEquals(Collection.CollectionType.Private, secret.getCollectionType());
        SessionManager other = signUp("outsider");
        try {
            other.collectionService().getCollection(secret.getCollectionId());
            fail();
        } catch (EQEntityException e) {
            // A user who is not the owner gets an error naming the private collection's id.
            assertEquals("{[Collection " + secret.getCollectionId() + " is private]}", e.getMessage());
        }
        // Listing the owner's collections as another user leaves out the private one, the owner's
        // only collection here.
        assertTrue(other.collectionService().getCollections(owner.getCurrentSession().getUser(), null, null).isEmpty());
    }

    @Test
    public void joiningAddsTheRelationshipToTheUsersCollections() throws EQException {
        SessionManager owner = signUp("joinowner");
        Collection collection = newCollection(owner, "Club", Collection.CollectionType.Normal);
        SessionManager member = signUp("joiner");
        assertTrue(member.collectionService().addUserRelationshipToCollection(collection, Collection.UserCollectionType.Follower));
        CollectionContext followed = new CollectionContext(null, null, null, Collection.UserCollectionType.Follower);
        // Filtering by Follower finds the collection just joined, with Follower as the user's
        // type.
        List<Collection> found = member.collectionService().getCollections(followed, null);
        assertEquals(1, found.size());
        assertEquals(Collection.UserCollectionType.Follower, found.get(0).getUserCollectionType());
        // Calling again with Contributor replaces the type read back for this user.
        assertTrue(member.collectionService().addUserRelationshipToCollection(collection, Collection.UserCollectionType.Contributor, 1, true));
        assertEquals(Collection.UserCollectionType.Contributor, member.collectionService().getCollection(collection.getCollectionId()).getUserCollectionType());
    }

    @Test
    public void socialEventsGoToLinkedNetworksUnlessSocialIsOff() throws EQException {
        SessionManager manager = signUp("socialcol");
        Collection collection = newCollection(manager, "Shared", Collection.CollectionType.Normal);
        ContentFile file = manager.contentFileService().createContentFile(new ContentFile("clip", collection, "Music"),
                new ByteArrayInputStream(new byte[] { 1 }), "clip.mp4");
        manager.userService().linkTwitter(manager.getCurrentSession().getUser(), "7", "sharer", "token", "secret");
        manager.userService().linkFacebook(manager.getCurrentSession().getUser(), "token", new Date());
        // Counts are taken from the current size because the list is shared with other tests.
        int before = SocialNetworks.POSTED.size();
        assertTrue(manager.collectionService().addSocialEvent(collection, CollectionService.SocialAction.Watch, CollectionService.SocialService.Facebook, null));
        assertEquals("twitter", SocialNetworks.POSTED.get(before)[0]);
        assertEquals("watch", SocialNetworks.POSTED.get(before)[2]);
        // Though Facebook is named, exactly one post is recorded, sent to twitter with the action
        // watch; entry 0 is the network and entry 2 the action.
        assertEquals(before + 1, SocialNetworks.POSTED.size());
        assertTrue(manager.collectionService().removeSocialEvent(collection, CollectionService.SocialAction.Watch, null));
        // Removing the event records two more posts.
        assertEquals(before + 3, SocialNetworks.POSTED.size());

        manager.userService().updateSocialSettings(false);
        assertTrue(manager.contentFileService().addSocialEvent(file, CollectionService.SocialAction.Comment, null, null));
        // With social turned off, adding an event records nothing.
        assertEquals(before + 3, SocialNetworks.POSTED.size());
        assertTrue(manager.contentFileService().removeSocialEvent(file, CollectionService.SocialAction.Comment, true));
        // Removing still records two posts even with social off.
        assertEquals(before + 5, SocialNetworks.POSTED.size());
    }

    @Test
    public void markingViewedCountsEachView() throws EQException {
        SessionManager manager = signUp("viewcol");
        Collection collection = newCollection(manager, "Watched", Collection.CollectionType.Normal);
        assertTrue(manager.collectionService().markAsViewed(collection));
        assertTrue(manager.collectionService().markAsViewed(collection));
        Collection viewed = manager.collectionService().getCollection(collection.getCollectionId());
        // Each markAsViewed call counts, so two calls give 2, and the unviewed count is not
        // positive afterwards.
        assertEquals(2, viewed.getViewCount());
        assertNotNull(viewed.getModifiedDate());
        assertFalse(viewed.getUnviewedCount() > 0);
    }
}
