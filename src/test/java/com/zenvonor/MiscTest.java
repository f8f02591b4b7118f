/*
 * Covers shared lookups that sit beside the main entities: default categories and their caching in
 * SessionManager, hashtags taken from content file names and ranked by use, content menu items
 * filtered by modification time, and recorded activities. Each test signs up its own account and
 * creates the data it then reads back.
 */
package com.zenvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvonor.model.Category;
import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.model.ContentMenuItem;
import com.zenvonor.model.HashTag;
import com.zenvonor.services.CategoryService;
import com.zenvonor.services.MiscService;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.exceptions.EQException;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Categories, the misc service, hashtags, the content menu and activities.
 */
public class MiscTest extends StandInTestBase {

    @Test
    public void defaultCategoriesAreFetchedOnceUnlessReloaded() throws EQException {
        SessionManager manager = signUp("categories");
        // The first call loads the categories and a plain second call returns the same list
        // instance. Passing true reloads and yields a new list, of the same size as a direct
        // CategoryService fetch.
        List<Category> categories = manager.getDefaultCategories();
        assertEquals("Music", categories.get(0).getName());
        assertTrue(categories.get(0).isActive());
        assertSame(categories, manager.getDefaultCategories());
        assertNotSame(categories, manager.getDefaultCategories(true));
        assertEquals(categories.size(), new CategoryService().getDefaultCategories().size());
    }

    @Test
    public void hashtagsComeFromContentFilesAndTrendByUse() throws EQException {
        SessionManager manager = signUp("hashtags");
        Collection collection = CollectionTest.newCollection(manager, "Tags", Collection.CollectionType.Normal);
        // Appending the user id makes the tag unique to this account, so its counts are not mixed
        // with tags from other accounts.
        String tag = "Sunset" + manager.getCurrentSession().getUser().getUserId();
        // The names use the tag in capitalised and lower-case forms, plus a longer tag ending in
        // "beach". A lower-case search then yields the capitalised name with 3 files, so matching
        // ignores case and the beach tag counts as a separate tag.
        for (String name : new String[] { "#" + tag + " one", "#" + tag.toLowerCase() + " two #" + tag + "beach", "three #" + tag }) {
            manager.contentFileService().createContentFile(new ContentFile(name, collection), new ByteArrayInputStream(new byte[] { 1 }), "v.mp4");
        }
        // Alpha order with a first argument of 1 returns the plain tag ahead of the beach tag,
        // which is why hasMore is true.
        PagingParameters paging = new PagingParameters(1, PagingParameters.OrderBy.Alpha);
        List<HashTag> found = manager.hashTagService().searchHashTags(tag.toLowerCase(), paging);
        assertEquals(tag, found.get(0).getName());
        assertEquals(3, found.get(0).getNumberOfContentFiles());
        assertTrue(paging.hasMore());
        MiscService misc = manager.miscService();
        // The misc service accepts the leading # and finds both tags.
        assertEquals(2, misc.searchHashTags("#" + tag, null).size());
        HashTag top = misc.getTrendingHashTags(new PagingParameters()).get(0);
        assertEquals(tag, top.getName());
        assertTrue(top.getCreated().getTime() <= System.currentTimeMillis());
        try {
            // Trending tags require paging; null fails at once with a NullPointerException
            // carrying this message.
            manager.hashTagService().getTrending(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Paging Parameters is required", e.getMessage());
        }
    }

    @Test
    public void theContentMenuListsItsEntriesAndPublicCollectionsModifiedSince() throws Exception {
        SessionManager manager = signUp("menu");
        MiscService misc = manager.miscService();
        // One millisecond in the past, so the collections created next count as modified after it.
        Date before = new Date(System.currentTimeMillis() - 1);
        Collection shown = CollectionTest.newCollection(manager, "Menu", Collection.CollectionType.Normal);
        // The private collection must not appear among the recent items, which leaves exactly the
        // one public collection.
        CollectionTest.newCollection(manager, "Hidden", Collection.CollectionType.Private);
        List<ContentMenuItem> all = misc.contentMenuItems();
        assertEquals(ContentMenuItem.ContentMenuType.ContentMenuTypeFullSearch, all.get(0).getContentMenuType());
        List<ContentMenuItem> recent = misc.contentMenuItems(before);
        assertEquals(1, recent.size());
        assertEquals(ContentMenuItem.ContentMenuType.ContentMenuTypeCollectionItem, recent.get(0).getContentMenuType());
        assertEquals(shown.getCollectionId(), recent.get(0).getCollectionId());
        // A time a minute ahead matches nothing.
        assertTrue(misc.contentMenuItems(new Date(System.currentTimeMillis() + 60000)).isEmpty());
    }

    @Test
    public void activitiesAreRecorded() throws EQException {
        MiscService misc = signUp("activity").miscService();
        assertTrue(misc.createActivity("opened"));
        assertTrue(misc.createActivity("shared", "a friend"));
    }
}
