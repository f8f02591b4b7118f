package com.zenvonor.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * The stand-in's endpoints for collections, their content files, favourites and posts.
 */
final class CollectionArea {

	private static final int OWNER = 1;
	private static final int CONTRIBUTOR = 3;

	private CollectionArea() {
	}

	static void register() {
		StandInServer.route("/Api2.0/Collection_GetNode.aspx", CollectionArea::getCollection);
		StandInServer.route("/Api2.0/Collection_Create.aspx", CollectionArea::createCollection);
		StandInServer.route("/Api2.0/Collection_Update.aspx", call -> {
			Store.CollectionRecord collection = owned(call);
			applyCollectionFields(call, collection);
			if (call.yes("DeleteIcon")) {
				collection._iconFilename = null;
			}
			call.ok();
		});
		StandInServer.route("/Api2.0/Collection_Delete.aspx", call -> {
			Store.CollectionRecord collection = owned(call);
			Store.COLLECTIONS.remove(collection._id);
			Store.CONTENT_FILES.values().removeIf(f -> f._collectionId == collection._id);
			call.ok();
		});
		StandInServer.route("/Api2.0/Collection_AddRelationship.aspx", call -> {
			visible(call, Store.COLLECTIONS.get(call.integer("CollectionId")))._relationships
					.put(call.user()._id, Integer.valueOf(call.required("User_CollectionTypeId")));
			call.ok();
		});
		StandInServer.route("/Api2.0/Collection_SocialAdd.aspx", call -> collectionSocialEvent(call, ""));
		StandInServer.route("/Api2.0/Collection_SocialRemove.aspx", call -> collectionSocialEvent(call, "undo "));
		StandInServer.route("/Api2.0/Collection_Viewed.aspx", call -> {
			Store.CollectionRecord collection = visible(call, Store.COLLECTIONS.get(call.integer("CollectionId")));
			collection._viewCount++;
			call.result(collection._viewedBy.put(call.user()._id, new Date()) == null ? "Ok" : "Updated");
		});
		StandInServer.route("/Api2.0/User_ListCollections.aspx", CollectionArea::listCollections);
		StandInServer.route("/Api2.0/ContentFile_GetNode.aspx", call -> {
			Store.ContentFileRecord file = call.has("Filename") ? byFilename(call.text("Filename"))
					: Store.find(Store.CONTENT_FILES, call.integer("ContentFileId"), "Content file");
			visible(call, Store.COLLECTIONS.get(file._collectionId));
			writeContentFile(call.root(), file, false);
		});
		StandInServer.route("/Api2.0/Collection_ListContentFiles.aspx", call -> {
			Store.CollectionRecord collection = visible(call, Store.COLLECTIONS.get(call.integer("CollectionId")));
			for (Store.ContentFileRecord file : call.page(filesOf(collection))) {
				writeContentFile(call.root(), file, false);
			}
		});
		StandInServer.route("/Api2.0/ContentFile_Create.aspx", call -> {
			Call.Part video = call.part("Video");
			if (video == null) {
				throw new StandInException("Video is required");
			}
			createContentFile(call, video._bytes, video._fileName);
		});
		StandInServer.route("/Api2.0/ContentFile_CreateFromUrl.aspx", call -> {
			Store.ContentFileRecord file = createContentFile(call, null, call.required("Url"));
			file._url = call.text("Url");
			file._flash = call.yes("IsFlashVideo");
		});
		StandInServer.route("/Api2.0/ContentFile_Update.aspx", CollectionArea::updateContentFile);
		StandInServer.route("/Api2.0/ContentFile_Delete.aspx", call -> {
			Store.CONTENT_FILES.remove(editable(call)._id);
			call.ok();
		});
		StandInServer.route("/Api2.0/ContentFile_ChangeCollection.aspx", call -> {
			Store.ContentFileRecord file = editable(call);
			if (!String.valueOf(file._collectionId).equals(call.text("Old_CollectionId"))) {
				throw new StandInException("The content file is not in collection " + call.text("Old_CollectionId"));
			}
			file._collectionId = contributable(call, call.integer("New_CollectionId"))._id;
			call.ok();
		});
		StandInServer.route("/Api2.0/ContentFile_FlagAsInappropriate.aspx", call -> {
			call.user();
			Store.find(Store.CONTENT_FILES, call.integer("ContentFileId"), "Content file")._active = false;
			call.ok();
		});
		StandInServer.route("/Api2.0/ContentFile_Viewed.aspx", call -> {
			call.user();
			Store.find(Store.CONTENT_FILES, call.integer("ContentFileId"), "Content file")._viewCount++;
			call.ok();
		});
		StandInServer.route("/Api2.0/ContentFile_SocialAdd.aspx", call -> {
			Store.ContentFileRecord file = Store.find(Store.CONTENT_FILES, call.integer("ContentFileId"), "Content file");
			visible(call, Store.COLLECTIONS.get(file._collectionId));
			file._socialEvents.computeIfAbsent(call.user()._id, id -> new HashSet<String>()).add(call.required("Action"));
			SocialNetworks.post(call, call.user(), call.text("Action"), "ContentFile " + file._id);
			call.ok();
		});
		StandInServer.route("/Api2.0/ContentFile_SocialRemove.aspx", call -> {
			Store.ContentFileRecord file = Store.find(Store.CONTENT_FILES, call.integer("ContentFileId"), "Content file");
			if (file._socialEvents.containsKey(call.user()._id)) {
				file._socialEvents.get(call.user()._id).remove(call.required("Action"));
				file._socialEvents.values().removeIf(actions -> actions.isEmpty());
			}
			SocialNetworks.post(call, call.user(), "undo " + call.text("Action"), "ContentFile " + file._id);
			call.ok();
		});
		StandInServer.route("/Api2.0/User_ListFavoritedContentFiles.aspx", CollectionArea::listFavorites);
		StandInServer.route("/Api2.0/Post_Create.aspx", CollectionArea::createPost);
		StandInServer.route("/Api2.0/Post_Delete.aspx", call -> {
			Store.PostRecord post = Store.find(Store.POSTS, call.integer("PostId"), "Post");
			if (post._userId != call.user()._id) {
				throw new StandInException("Only the author may delete a post");
			}
			deletePost(post._id);
			call.ok();
		});
		StandInServer.route("/Api2.0/ContentFile_ListPosts.aspx", CollectionArea::listPosts);
	}

	private static void getCollection(Call call) {
		Store.CollectionRecord collection;
		if (call.has("CollectionRequestGuid")) {
			UUID guid = UUID.fromString(call.text("CollectionRequestGuid"));
			collection = Store.COLLECTIONS.values().stream().filter(c -> c._requestGuid.equals(guid)).findFirst()
					.orElseThrow(() -> new StandInException("Collection not found"));
		} else if (call.has("CollectionGuid")) {
			UUID guid = UUID.fromString(call.text("CollectionGuid"));
			collection = visible(call, Store.COLLECTIONS.values().stream().filter(c -> c._guid.equals(guid)).findFirst().orElse(null));
		} else {
			collection = visible(call, Store.COLLECTIONS.get(call.integer("CollectionId")));
		}
		writeCollection(call, call.root(), collection);
	}

	static Store.CollectionRecord visible(Call call, Store.CollectionRecord collection) {
		if (collection == null) {
			throw new StandInException("Collection not found");
		}
		if (!seenBy(collection, call.optionalUser())) {
			throw new StandInException("Collection " + collection._id + " is private");
		}
		return collection;
	}

	/** A private collection is seen only by the users who have a relationship to it. */
	private static boolean seenBy(Store.CollectionRecord collection, Store.UserRecord user) {
		return !collection._private || (user != null && collection._relationships.containsKey(user._id));
	}

	private static Store.CollectionRecord owned(Call call) {
		Store.CollectionRecord collection = Store.find(Store.COLLECTIONS, call.integer("CollectionId"), "Collection");
		if (collection._ownerId != call.user()._id) {
			throw new StandInException("Only the owner may change collection " + collection._id);
		}
		return collection;
	}

	/** The owner and contributors may add content files to a collection. */
	private static Store.CollectionRecord contributable(Call call, Integer collectionId) {
		Store.CollectionRecord collection = Store.find(Store.COLLECTIONS, collectionId, "Collection");
		Integer type = collection._relationships.get(call.user()._id);
		if (type == null || (type != OWNER && type != CONTRIBUTOR)) {
			throw new StandInException("Not allowed to add to collection " + collectionId);
		}
		return collection;
	}

	private static void createCollection(Call call) {
		Store.CollectionRecord collection = new Store.CollectionRecord();
		collection._ownerId = call.user()._id;
		applyCollectionFields(call, collection);
		collection._id = Store.nextId();
		collection._relationships.put(collection._ownerId, OWNER);
		Store.COLLECTIONS.put(collection._id, collection);
		call.add("CollectionId").setText(String.valueOf(collection._id));
		call.ok();
	}

	private static void applyCollectionFields(Call call, Store.CollectionRecord collection) {
		collection._name = call.required("Name");
		collection._description = call.text("Description");
		collection._categories = categories(call.text("Categories"));
		collection._private = call.yes("Private");
		collection._modified = new Date();
		if (call.part("Icon") != null) {
			collection._iconFilename = call.part("Icon")._fileName;
		}
	}

	static List<String> categories(String text) {
		return StringUtils.isEmpty(text) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\\s*,\\s*")));
	}

	private static void collectionSocialEvent(Call call, String prefix) {
		Store.CollectionRecord collection = visible(call, Store.COLLECTIONS.get(call.integer("CollectionId")));
		SocialNetworks.post(call, call.user(), prefix + call.required("Action"), "Collection " + collection._id);
		call.ok();
	}

	private static void listCollections(Call call) {
		Store.UserRecord owner = call.has("UserId") ? Store.find(Store.USERS, call.integer("UserId"), "User") : call.user();
		List<String> types = call.has("User_CollectionTypeId") ? Arrays.asList(call.text("User_CollectionTypeId").split(",")) : null;
		List<Store.CollectionRecord> found = new ArrayList<Store.CollectionRecord>();
		for (Store.CollectionRecord collection : Store.COLLECTIONS.values()) {
			Integer type = collection._relationships.get(owner._id);
			if (type != null && (types == null || types.contains(String.valueOf(type))) && seenBy(collection, call.optionalUser())
					&& matches(call, collection._name, StringUtils.defaultString(collection._description), collection._categories)
					&& (!call.has("IncludeEmpty") || call.yes("IncludeEmpty") || !filesOf(collection).isEmpty())) {
				found.add(collection);
			}
		}
		if (call.yes("NotificationCountInSort")) {
			Comparator<Store.Sortable> order = Store.order(call.text("OrderBy"));
			if (order != null) {
				found.sort(order);
			}
			found.sort(Comparator.comparingInt((Store.CollectionRecord c) -> unviewed(c, call.optionalUser())).reversed());
		}
		for (Store.CollectionRecord collection : call.page(found, !call.yes("NotificationCountInSort"))) {
			writeCollection(call, call.root(), collection);
		}
	}

	/** The SearchContext filters: Search in the name or description, Categories, HasPrefix of the name. */
	private static boolean matches(Call call, String name, String description, List<String> categories) {
		String search = StringUtils.defaultString(call.text("Search")).toLowerCase();
		String text = call.yes("SearchMatchOnly") ? name : name + "\n" + description;
		return text.toLowerCase().contains(search)
				&& (!call.has("Categories") || categories.stream().anyMatch(categories(call.text("Categories"))::contains))
				&& (!call.has("HasPrefix") || name.toLowerCase().startsWith(call.text("HasPrefix").toLowerCase()));
	}

	static List<Store.ContentFileRecord> filesOf(Store.CollectionRecord collection) {
		return Store.CONTENT_FILES.values().stream().filter(f -> f._collectionId == collection._id).collect(Collectors.toList());
	}

	/** The content files added since the user last viewed the collection. */
	private static int unviewed(Store.CollectionRecord collection, Store.UserRecord user) {
		Date viewed = user == null ? null : collection._viewedBy.get(user._id);
		return (int) filesOf(collection).stream().filter(f -> viewed == null || f._created.after(viewed)).count();
	}

	static void writeCollection(Call call, Element parent, Store.CollectionRecord collection) {
		Store.UserRecord owner = Store.USERS.get(collection._ownerId);
		Store.UserRecord viewer = call.optionalUser();
		Integer relationship = viewer == null ? null : collection._relationships.get(viewer._id);
		List<Store.ContentFileRecord> files = filesOf(collection);
		String unviewed = String.valueOf(unviewed(collection, viewer));
		Element element = parent.addElement("Collection")
				.addAttribute("CollectionId", String.valueOf(collection._id))
				.addAttribute("CollectionGuid", collection._guid.toString())
				.addAttribute("Name", collection._name)
				.addAttribute("Description", collection._description)
				.addAttribute("CollectionTypeId", collection._private ? "2" : "1")
				.addAttribute("IconFilename", collection._iconFilename)
				.addAttribute("Categories", collection._categories.isEmpty() ? null : StringUtils.join(collection._categories, ","))
				.addAttribute("Active", "True")
				.addAttribute("Created", Store.dateTime(collection._created))
				.addAttribute("Modified", Store.dateTime(collection._modified))
				.addAttribute("User_CollectionTypeId", relationship == null ? null : String.valueOf(relationship))
				.addAttribute("FollowersCollection", String.valueOf(collection._relationships.values().stream().filter(t -> t == 2).count()))
				.addAttribute("FollowersUser", String.valueOf(Store.USERS.values().stream().filter(u -> u._following.contains(collection._ownerId)).count()))
				.addAttribute("OwnerUserId", String.valueOf(collection._ownerId))
				.addAttribute("OwnerUserTitle", owner == null ? null : owner._userName)
				.addAttribute("OwnerUserIconFilename", owner == null ? null : owner._iconFilename)
				.addAttribute("ContentFileCount", String.valueOf(files.size()))
				.addAttribute("UnviewedCount", unviewed)
				.addAttribute("NotificationCount", unviewed)
				.addAttribute("ViewCount", String.valueOf(collection._viewCount))
				.addAttribute("NumberOfComments", String.valueOf(files.stream().mapToLong(Store.ContentFileRecord::sortComments).sum()));
		files.stream().map(f -> f._created).max(Date::compareTo).ifPresent(d -> element.addAttribute("MostRecent", Store.dateTime(d)));
	}

	private static Store.ContentFileRecord byFilename(String filename) {
		return Store.CONTENT_FILES.values().stream().filter(f -> f._filename.equals(filename)).findFirst()
				.orElseThrow(() -> new StandInException("Content file " + filename + " not found"));
	}

	/**
	 * Creates a content file in CollectionId from the fields that ContentFileService sends, with the
	 * video bytes when there are any, and answers its id.
	 */
	static Store.ContentFileRecord createContentFile(Call call, byte[] video, String sourceName) {
		Store.ContentFileRecord file = new Store.ContentFileRecord();
		file._collectionId = contributable(call, call.integer("CollectionId"))._id;
		file._ownerId = call.user()._id;
		file._id = Store.nextId();
		String extension = StringUtils.substringAfterLast(StringUtils.defaultString(sourceName), ".");
		file._filename = "v" + file._id + (extension.matches("\\w{1,5}") ? "." + extension : "");
		applyContentFileFields(call, file);
		if (video != null) {
			MediaProcessing.store(file, video);
		}
		Store.CONTENT_FILES.put(file._id, file);
		call.add("ContentFileId").setText(String.valueOf(file._id));
		call.ok();
		return file;
	}

	private static void applyContentFileFields(Call call, Store.ContentFileRecord file) {
		file._name = call.required("Name");
		if (call.has("Description")) {
			file._description = call.text("Description");
		}
		file._categories = categories(call.text("Categories"));
		file._modified = new Date();
	}

	/** The uploader and the collection's owner may change a content file. */
	private static Store.ContentFileRecord editable(Call call) {
		Store.ContentFileRecord file = Store.find(Store.CONTENT_FILES, call.integer("ContentFileId"), "Content file");
		Store.CollectionRecord collection = Store.COLLECTIONS.get(file._collectionId);
		if (file._ownerId != call.user()._id && (collection == null || collection._ownerId != call.user()._id)) {
			throw new StandInException("Not allowed to change content file " + file._id);
		}
		return file;
	}

	private static void updateContentFile(Call call) {
		Store.ContentFileRecord file = editable(call);
		applyContentFileFields(call, file);
		if (call.part("Video") != null) {
			MediaProcessing.store(file, call.part("Video")._bytes);
		}
		call.ok();
		call.add("ContentFileId").setText(String.valueOf(file._id));
	}

	/** The files on which the user added a social event and has not removed it. */
	private static void listFavorites(Call call) {
		Store.UserRecord user = Store.find(Store.USERS, call.integer("UserId"), "User");
		List<Store.ContentFileRecord> found = Store.CONTENT_FILES.values().stream()
				.filter(f -> f._socialEvents.containsKey(user._id) && matches(call, f._name, StringUtils.defaultString(f._description), f._categories))
				.collect(Collectors.toList());
		for (Store.ContentFileRecord file : call.page(found)) {
			writeContentFile(call.root(), file, "lean".equals(call.text("ColumnSet")));
		}
	}

	static void writeContentFile(Element parent, Store.ContentFileRecord file, boolean lean) {
		parent.addElement("ContentFile")
				.addAttribute("ContentFileId", String.valueOf(file._id))
				.addAttribute("CollectionId", String.valueOf(file._collectionId))
				.addAttribute("Name", file._name)
				.addAttribute("Description", lean ? null : file._description)
				.addAttribute("Categories", lean || file._categories.isEmpty() ? null : StringUtils.join(file._categories, ","))
				.addAttribute("Filename", file._filename)
				.addAttribute("Thumbnail", file._filename + ".jpg")
				.addAttribute("Active", Store.trueFalse(file._active))
				.addAttribute("MuxKey", file._muxKey)
				.addAttribute("Created", Store.dateTime(file._created))
				.addAttribute("Modified", Store.dateTime(file._modified))
				.addAttribute("ViewCount", String.valueOf(file._viewCount));
	}

	private static void createPost(Call call) {
		Store.PostRecord post = new Store.PostRecord();
		post._userId = call.user()._id;
		post._title = call.text("Title");
		post._message = call.text("Message");
		if (call.has("CommentOn_PostId")) {
			Store.PostRecord parent = Store.find(Store.POSTS, call.integer("CommentOn_PostId"), "Post");
			post._parentId = parent._id;
			post._contentFileId = parent._contentFileId;
			post._onUserId = parent._onUserId;
			post._level = parent._level + 1;
		} else if (call.has("CommentOn_ContentFileId")) {
			Store.ContentFileRecord file = Store.find(Store.CONTENT_FILES, call.integer("CommentOn_ContentFileId"), "Content file");
			visible(call, Store.COLLECTIONS.get(file._collectionId));
			post._contentFileId = file._id;
		} else {
			post._onUserId = Store.find(Store.USERS, call.integer("CommentOn_UserId"), "User")._id;
		}
		post._id = Store.nextId();
		Store.POSTS.put(post._id, post);
		call.add("PostId").setText(String.valueOf(post._id));
		call.ok();
	}

	private static void deletePost(int postId) {
		Store.POSTS.remove(postId);
		for (Store.PostRecord reply : repliesTo(postId)) {
			deletePost(reply._id);
		}
	}

	/** The file's threads: the top posts in OrderBy, each followed by its replies, depth first. */
	private static void listPosts(Call call) {
		Store.ContentFileRecord file = byFilename(call.required("Filename"));
		List<Store.PostRecord> top = file.posts().filter(p -> p._parentId == null).collect(Collectors.toList());
		Comparator<Store.Sortable> order = Store.order(call.text("OrderBy"));
		if (order != null) {
			top.sort(order);
		}
		List<Store.PostRecord> threads = new ArrayList<Store.PostRecord>();
		for (Store.PostRecord post : top) {
			addThread(threads, post);
		}
		for (Store.PostRecord post : call.page(threads, false)) {
			Store.UserRecord author = Store.USERS.get(post._userId);
			call.add("Post")
					.addAttribute("PostId", String.valueOf(post._id))
					.addAttribute("Child_PostId", post._parentId == null ? null : String.valueOf(post._parentId))
					.addAttribute("Level", String.valueOf(post._level))
					.addAttribute("UserId", String.valueOf(post._userId))
					.addAttribute("UserName", author == null ? null : author._userName)
					.addAttribute("UserTitle", author == null ? null : author._userName)
					.addAttribute("Title", post._title)
					.addAttribute("Message", post._message)
					.addAttribute("Created", Store.dateTime(post._created))
					.addAttribute("Modified", Store.dateTime(post._created));
		}
	}

	private static void addThread(List<Store.PostRecord> threads, Store.PostRecord post) {
		threads.add(post);
		for (Store.PostRecord reply : repliesTo(post._id)) {
			addThread(threads, reply);
		}
	}

	private static List<Store.PostRecord> repliesTo(int postId) {
		return Store.POSTS.values().stream().filter(p -> p._parentId != null && p._parentId == postId).collect(Collectors.toList());
	}
}
