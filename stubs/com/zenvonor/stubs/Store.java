package com.zenvonor.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * The stand-in server's in-memory data: one map per kind of record, and the value formats of the
 * wire (PROTOCOL.md, Values).
 */
final class Store {

	private Store() {
	}

	/** What OrderBy sorts on. */
	interface Sortable {
		String sortName();

		Date sortCreated();

		default long sortViews() {
			return 0;
		}

		default long sortComments() {
			return 0;
		}

		default Date sortActivity() {
			return sortCreated();
		}
	}

	static class UserRecord implements Sortable {
		int _id;
		String _userName, _password, _firstName, _lastName, _email, _company, _gender, _phone, _carrier;
		Integer _activityEmailTypeId;
		Date _dateOfBirth;
		String _iconFilename;
		Date _created = new Date();
		String _fbAccessToken, _fbExpiration;
		String _twUserId, _twScreenName, _twOAuthToken, _twOAuthTokenSecret;
		boolean _socialOn = true;
		long _fbBits, _twitterBits;
		final Set<Integer> _following = new LinkedHashSet<Integer>();
		final List<PurchaseRecord> _purchases = new ArrayList<PurchaseRecord>();
		final Map<String, String[]> _devices = new LinkedHashMap<String, String[]>();
		final List<PushMessageRecord> _pushMessages = new ArrayList<PushMessageRecord>();

		public String sortName() {
			return _userName;
		}

		public Date sortCreated() {
			return _created;
		}
	}

	static class PurchaseRecord {
		int _id;
		Seed.Product _product;
		Date _date = new Date();
	}

	static class PushMessageRecord implements Sortable {
		int _id;
		int _typeId;
		Integer _otherUserId, _collectionId;
		String _message, _deviceToken;
		Date _created = new Date();

		public String sortName() {
			return _message;
		}

		public Date sortCreated() {
			return _created;
		}
	}

	static class CollectionRecord implements Sortable {
		int _id;
		final UUID _guid = UUID.randomUUID();
		final UUID _requestGuid = UUID.randomUUID();
		String _name, _description, _iconFilename;
		List<String> _categories = new ArrayList<String>();
		boolean _private;
		int _ownerId;
		Date _created = new Date(), _modified = new Date();
		/** userId to User_CollectionTypeId; the owner is 1. */
		final Map<Integer, Integer> _relationships = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Date> _viewedBy = new HashMap<Integer, Date>();
		int _viewCount;

		public String sortName() {
			return _name;
		}

		public Date sortCreated() {
			return _created;
		}

		public long sortViews() {
			return _viewCount;
		}

		public Date sortActivity() {
			return _modified;
		}
	}

	static class ContentFileRecord implements Sortable {
		int _id;
		int _collectionId, _ownerId;
		String _name, _description, _filename, _url;
		List<String> _categories = new ArrayList<String>();
		boolean _flash, _active = true;
		byte[] _video;
		String _muxKey;
		Date _created = new Date(), _modified = new Date();
		long _viewCount;
		/** userId to the social actions that user added and has not removed. */
		final Map<Integer, Set<String>> _socialEvents = new HashMap<Integer, Set<String>>();

		public String sortName() {
			return _name;
		}

		public Date sortCreated() {
			return _created;
		}

		public long sortViews() {
			return _viewCount;
		}

		public long sortComments() {
			return posts().count();
		}

		public Date sortActivity() {
			return posts().map(p -> p._created).filter(d -> d.after(_modified)).max(Date::compareTo).orElse(_modified);
		}

		Stream<PostRecord> posts() {
			return POSTS.values().stream().filter(p -> p._contentFileId != null && p._contentFileId == _id);
		}
	}

	static class PostRecord implements Sortable {
		int _id;
		int _userId;
		String _title, _message;
		Integer _contentFileId, _parentId, _onUserId;
		int _level;
		Date _created = new Date();

		public String sortName() {
			return _title;
		}

		public Date sortCreated() {
			return _created;
		}
	}

	static class RequestRecord {
		int _id;
		final UUID _guid = UUID.randomUUID();
		int _typeId;
		int _requestorId, _userId;
		Integer _collectionId, _userCollectionTypeId, _acceptedById;
		String _message;
		String _state = "requested";
		boolean _active = true;
		Date _created = new Date(), _modified = new Date(), _acceptedDate;
	}

	static class UploadRecord {
		int _id;
		int _userId;
		String _name, _originalFilepath;
		long _fileSize;
		int _stateId = 4;
		byte[] _bytes;
		final BitSet _received = new BitSet();
		long _checksum;
		Date _created = new Date(), _modified = new Date();
	}

	static final Map<Integer, UserRecord> USERS = new LinkedHashMap<Integer, UserRecord>();
	static final Map<UUID, Integer> SESSIONS = new HashMap<UUID, Integer>();
	static final Map<Integer, CollectionRecord> COLLECTIONS = new LinkedHashMap<Integer, CollectionRecord>();
	static final Map<Integer, ContentFileRecord> CONTENT_FILES = new LinkedHashMap<Integer, ContentFileRecord>();
	static final Map<Integer, PostRecord> POSTS = new LinkedHashMap<Integer, PostRecord>();
	static final Map<Integer, RequestRecord> REQUESTS = new LinkedHashMap<Integer, RequestRecord>();
	static final Map<Integer, UploadRecord> UPLOADS = new LinkedHashMap<Integer, UploadRecord>();

	private static int _nextId = 1;

	static int nextId() {
		return _nextId++;
	}

	static <T> T find(Map<Integer, T> records, Integer id, String what) {
		T record = id == null ? null : records.get(id);
		if (record == null) {
			throw new StandInException(what + " not found");
		}
		return record;
	}

	static Comparator<Sortable> order(String orderBy) {
		if (orderBy == null) {
			return null;
		}
		switch (orderBy) {
		case "Alpha":
			return Comparator.comparing(Sortable::sortName, String.CASE_INSENSITIVE_ORDER);
		case "Recent":
			return Comparator.comparing(Sortable::sortCreated).reversed();
		case "Popularity":
			return Comparator.comparingLong(Sortable::sortViews).reversed();
		case "Comments":
			return Comparator.comparingLong(Sortable::sortComments).reversed();
		case "Trending":
			return Comparator.comparing(Sortable::sortActivity).reversed();
		default:
			throw new StandInException("Unknown OrderBy " + orderBy);
		}
	}

	/** DateTimeAdapter text, also how the library sends FBExpirationDate and ModifiedSince. */
	static final String DATE_TIME = "MM/dd/yyyy HH:mm:ss.SSS";

	static String dateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME).format(date);
	}

	/** ShortDateAdapter text. */
	static String shortDate(Date date) {
		return new SimpleDateFormat("MM/dd/yyyy").format(date);
	}

	/** xsd:dateTime, for Date fields bound without an adapter. */
	static String xsdDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
	}

	static String trueFalse(boolean value) {
		return value ? "True" : "False";
	}
}
