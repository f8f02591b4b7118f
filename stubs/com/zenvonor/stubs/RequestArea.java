package com.zenvonor.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import org.dom4j.Element;

/**
 * The stand-in's endpoints for requests (to follow a user, or to join a collection through its
 * request guid) and for the users related by the follows that accepted requests started.
 */
final class RequestArea {

	private static final int FOLLOW_COLLECTION = 1;
	private static final int FOLLOW_USER = 2;
	private static final int PUSH_REQUEST = 5;
	private static final List<String> STATES = Arrays.asList("requested", "declined", "accepted");

	private RequestArea() {
	}

	static void register() {
		StandInServer.route("/Api2.0/Request_Create.aspx", RequestArea::createRequest);
		StandInServer.route("/Api2.0/Request_ListRequests.aspx", call -> {
			int me = call.user()._id;
			listRequests(call, r -> r._requestorId == me && r._active, r -> r._userId);
		});
		StandInServer.route("/Api2.0/Request_ListRequestsToMe.aspx", call -> {
			int me = call.user()._id;
			boolean all = call.yes("All");
			listRequests(call, r -> r._userId == me && (all || (r._active && "requested".equals(r._state))), r -> r._requestorId);
		});
		StandInServer.route("/Api2.0/Request_Accept.aspx", RequestArea::acceptRequest);
		StandInServer.route("/Api2.0/Request_Decline.aspx", call -> {
			answerable(call)._state = "declined";
			call.ok();
		});
		StandInServer.route("/Api2.0/Request_Confirm.aspx", call -> {
			Store.RequestRecord request = byGuid(call);
			if (request._requestorId != call.user()._id) {
				throw new StandInException("Only the requester may confirm a request");
			}
			request._active = false;
			request._modified = new Date();
			call.ok();
		});
		StandInServer.route("/Api2.0/Request_Delete.aspx", call -> {
			Store.REQUESTS.remove(party(call)._id);
			call.add("Request_Delete").setText("Ok");
		});
		StandInServer.route("/Api2.0/Request_Update.aspx", call -> {
			Store.RequestRecord request = party(call);
			request._userCollectionTypeId = Integer.valueOf(call.required("User_CollectionTypeId"));
			request._modified = new Date();
			call.add("Request_Update").setText("Ok");
		});
		StandInServer.route("/Api2.0/Request_GetCollectionRequestGuid.aspx", call -> {
			Store.CollectionRecord collection = CollectionArea.visible(call, Store.COLLECTIONS.get(call.integer("CollectionId")));
			if (!collection._relationships.containsKey(call.user()._id)) {
				throw new StandInException("Only members of collection " + collection._id + " may share its request guid");
			}
			call.add("CollectionRequestGuid").setText(collection._requestGuid.toString());
		});
		StandInServer.route("/Api2.0/User_ListUsers.aspx", RequestArea::listUsers);
	}

	private static void createRequest(Call call) {
		Store.RequestRecord request = new Store.RequestRecord();
		request._requestorId = call.user()._id;
		request._message = call.text("Message");
		if (call.has("UserId")) {
			request._typeId = FOLLOW_USER;
			request._userId = Store.find(Store.USERS, call.integer("UserId"), "User")._id;
		} else {
			UUID guid = UUID.fromString(call.required("CollectionRequestGuid"));
			Store.CollectionRecord collection = Store.COLLECTIONS.values().stream().filter(c -> c._requestGuid.equals(guid))
					.findFirst().orElseThrow(() -> new StandInException("No collection has this request guid"));
			request._typeId = FOLLOW_COLLECTION;
			request._userId = collection._ownerId;
			request._collectionId = collection._id;
			request._userCollectionTypeId = Integer.valueOf(call.required("User_CollectionTypeId"));
		}
		if (request._userId == request._requestorId) {
			throw new StandInException("A request cannot be made to oneself");
		}
		request._id = Store.nextId();
		Store.REQUESTS.put(request._id, request);
		UserArea.push(Store.USERS.get(request._userId), PUSH_REQUEST, request._requestorId, request._collectionId, request._message);
		call.add("RequestMessage").addAttribute("RequestGuid", request._guid.toString()).addAttribute("Message", request._message);
	}

	/** Lists the requests that pass, filtered further by the ListRequestContext fields. */
	private static void listRequests(Call call, Predicate<Store.RequestRecord> mine, Function<Store.RequestRecord, Integer> otherParty) {
		List<String> types = ids(call, "RequestTypeIds");
		List<String> states = ids(call, "RequestStateIds");
		for (Store.RequestRecord request : Store.REQUESTS.values()) {
			Store.CollectionRecord collection = Store.COLLECTIONS.get(request._collectionId);
			if (mine.test(request)
					&& (types == null || types.contains(String.valueOf(request._typeId)))
					&& (states == null || states.contains(String.valueOf(STATES.indexOf(request._state) + 1)))
					&& (!call.has("UserId") || call.text("UserId").equals(String.valueOf(otherParty.apply(request))))
					&& (!call.has("CollectionId") || call.text("CollectionId").equals(String.valueOf(request._collectionId)))
					&& (!call.has("CollectionGuid") || (collection != null && call.text("CollectionGuid").equals(collection._guid.toString())))) {
				writeRequest(call, request);
			}
		}
	}

	/** A comma list of ids; absent or empty filters nothing. */
	private static List<String> ids(Call call, String name) {
		return call.has(name) && !call.text(name).isEmpty() ? Arrays.asList(call.text(name).split(",")) : null;
	}

	private static void writeRequest(Call call, Store.RequestRecord request) {
		Store.UserRecord requestor = Store.USERS.get(request._requestorId);
		Store.UserRecord recipient = Store.USERS.get(request._userId);
		Element element = call.add("Request")
				.addAttribute("RequestId", String.valueOf(request._id))
				.addAttribute("RequestGuid", request._guid.toString())
				.addAttribute("Active", String.valueOf(request._active))
				.addAttribute("Created", Store.xsdDateTime(request._created))
				.addAttribute("Modified", Store.xsdDateTime(request._modified))
				.addAttribute("RequestTypeId", String.valueOf(request._typeId))
				.addAttribute("Requestor_UserId", String.valueOf(request._requestorId))
				.addAttribute("UserId", String.valueOf(request._userId))
				.addAttribute("CollectionId", request._collectionId == null ? null : String.valueOf(request._collectionId))
				.addAttribute("User_CollectionTypeId", request._userCollectionTypeId == null ? null : String.valueOf(request._userCollectionTypeId))
				.addAttribute("User_UserFollowing", String.valueOf(recipient != null && recipient._following.contains(request._requestorId)))
				.addAttribute("Message", request._message)
				.addAttribute("Accepted", String.valueOf("accepted".equals(request._state)))
				.addAttribute("RequestStateId", String.valueOf(STATES.indexOf(request._state) + 1))
				.addAttribute("AcceptedBy_UserId", request._acceptedById == null ? null : String.valueOf(request._acceptedById))
				.addAttribute("AcceptedDate", request._acceptedDate == null ? null : Store.xsdDateTime(request._acceptedDate))
				.addAttribute("NotificationPriorityId", "1");
		if (requestor != null) {
			UserArea.writeUser(element, "Requestor", requestor);
		}
		if (Store.COLLECTIONS.containsKey(request._collectionId)) {
			CollectionArea.writeCollection(call, element, Store.COLLECTIONS.get(request._collectionId));
		}
	}

	private static Store.RequestRecord byGuid(Call call) {
		UUID guid = UUID.fromString(call.required("RequestGuid"));
		return Store.REQUESTS.values().stream().filter(r -> r._guid.equals(guid)).findFirst()
				.orElseThrow(() -> new StandInException("Request not found"));
	}

	/** A request that its recipient may still answer. */
	private static Store.RequestRecord answerable(Call call) {
		Store.RequestRecord request = byGuid(call);
		if (request._userId != call.user()._id) {
			throw new StandInException("Only the recipient may answer a request");
		}
		if (!"requested".equals(request._state)) {
			throw new StandInException("The request was already " + request._state);
		}
		request._modified = new Date();
		return request;
	}

	/** A request of which the caller is the requester or the recipient. */
	private static Store.RequestRecord party(Call call) {
		Store.RequestRecord request = byGuid(call);
		if (request._requestorId != call.user()._id && request._userId != call.user()._id) {
			throw new StandInException("Not a party to this request");
		}
		return request;
	}

	/** Starts what was asked: the requester follows the user, or gets the relationship to the collection. */
	private static void acceptRequest(Call call) {
		Store.RequestRecord request = answerable(call);
		request._state = "accepted";
		request._acceptedById = call.user()._id;
		request._acceptedDate = new Date();
		Store.UserRecord requestor = Store.find(Store.USERS, request._requestorId, "Requester");
		if (request._typeId == FOLLOW_USER) {
			requestor._following.add(request._userId);
		} else {
			Store.find(Store.COLLECTIONS, request._collectionId, "Collection")._relationships.put(requestor._id, request._userCollectionTypeId);
		}
		call.ok();
	}

	/**
	 * Whom UserId (default the caller) follows, or with ShowInverse who follows them; with
	 * IncludeChannelFollowers also the followers of their collections. Nothing records blocks, so
	 * Blocked lists nobody.
	 */
	private static void listUsers(Call call) {
		Store.UserRecord subject = call.has("UserId") ? Store.find(Store.USERS, call.integer("UserId"), "User") : call.user();
		Set<Store.UserRecord> related = new LinkedHashSet<Store.UserRecord>();
		if (!call.yes("Blocked")) {
			for (Store.UserRecord user : Store.USERS.values()) {
				if (call.yes("ShowInverse") ? user._following.contains(subject._id) : subject._following.contains(user._id)) {
					related.add(user);
				}
			}
			if (call.yes("IncludeChannelFollowers")) {
				for (Store.CollectionRecord collection : Store.COLLECTIONS.values()) {
					if (collection._ownerId == subject._id) {
						collection._relationships.forEach((userId, type) -> {
							if (type == 2 && Store.USERS.containsKey(userId)) {
								related.add(Store.USERS.get(userId));
							}
						});
					}
				}
			}
		}
		for (Store.UserRecord user : call.page(new ArrayList<Store.UserRecord>(related))) {
			UserArea.writeUser(call.root(), "User", user);
		}
	}
}
