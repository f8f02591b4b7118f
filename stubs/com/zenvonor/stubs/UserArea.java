package com.zenvonor.stubs;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.dom4j.Element;

/**
 * The stand-in's endpoints for sessions and accounts: log in, create, read and update users, the
 * linked social networks, mail, search, social settings, purchases, friends and push devices.
 */
final class UserArea {

	private static final Map<UUID, Integer> PASSWORD_RESETS = new HashMap<UUID, Integer>();

	private UserArea() {
	}

	static void register() {
		StandInServer.route("/Api2.0/Session_Create.aspx", UserArea::createSession);
		StandInServer.route("/Api2.0/User_Create.aspx", UserArea::createUser);
		StandInServer.route("/Api2.0/User_GetNode.aspx", UserArea::getUser);
		StandInServer.route("/Api2.0/User_Update.aspx", call -> {
			applyUserFields(call, call.user());
			call.ok();
		});
		StandInServer.route("/ListUsers.aspx", UserArea::listUsers);
		StandInServer.route("/Api2.0/User_UpdateFacebook.aspx", call -> updateLink(call, "facebook"));
		StandInServer.route("/Api2.0/User_UpdateTwitter.aspx", call -> updateLink(call, "twitter"));
		StandInServer.route("/Api2.0/User_Delete.aspx", call -> {
			Store.UserRecord user = call.user();
			Store.USERS.remove(user._id);
			Store.SESSIONS.values().removeIf(id -> id == user._id);
			call.ok();
		});
		StandInServer.route("/Api2.0/User_EmailAccounts.aspx", UserArea::emailAccounts);
		StandInServer.route("/Api2.0/User_RequestPasswordReset.aspx", UserArea::requestPasswordReset);
		StandInServer.route("/Api2.0/User_ResetPassword.aspx", UserArea::resetPassword);
		StandInServer.route("/Api2.0/User_ResendConfirmationEmail.aspx", call -> {
			Store.UserRecord user = call.user();
			MailOutbox.send(emailOf(user), "Confirm your address", "Please confirm the address of " + user._userName + ".");
			call.ok();
		});
		StandInServer.route("/Api2.0/User_Search.aspx", UserArea::search);
		StandInServer.route("/Api2.0/User_UpdateSocial.aspx", call -> {
			Store.UserRecord user = call.user();
			user._socialOn = call.yes("isSocialOn");
			if (call.has("fbBits")) {
				user._fbBits = Long.parseLong(call.text("fbBits"));
			}
			if (call.has("twitterBits")) {
				user._twitterBits = Long.parseLong(call.text("twitterBits"));
			}
			writeUser(call.root(), "User", user);
		});
		StandInServer.route("/Api2.0/User_Purchase.aspx", UserArea::purchase);
		StandInServer.route("/Api2.0/User_FacebookFindFriends.aspx", call -> findFriends(call, "facebook"));
		StandInServer.route("/Api2.0/User_TwitterFindFriends.aspx", call -> findFriends(call, "twitter"));
		StandInServer.route("/Api2.0/User_PushDeviceAdd.aspx", call -> {
			call.user()._devices.put(call.required("DeviceToken"),
					new String[] { call.text("IsDistribution"), call.text("IsSandbox"), call.text("PushCertificateTypeId") });
			call.ok();
		});
		StandInServer.route("/Api2.0/User_PushDeviceRemove.aspx", call -> {
			if (call.user()._devices.remove(call.required("DeviceToken")) == null) {
				throw new StandInException("Device not registered");
			}
			call.ok();
		});
		StandInServer.route("/Api2.0/User_ListPushMessages.aspx", call -> {
			for (Store.PushMessageRecord message : call.page(call.user()._pushMessages)) {
				writePushMessage(call.root(), call.user(), message);
			}
		});
	}

	private static void createSession(Call call) {
		Store.UserRecord user = byName(call.text("UserName"));
		if (user == null || !user._password.equals(call.text("Password"))) {
			throw new StandInException("Invalid user name or password");
		}
		UUID guid = UUID.randomUUID();
		Store.SESSIONS.put(guid, user._id);
		Element session = call.add("Session_Create");
		session.addElement("SessionGuid").setText(guid.toString());
		writeUser(session, "User", user);
		session.addElement("InvitationCount").setText("0");
		session.addElement("NotificationCount").setText(String.valueOf(user._pushMessages.size()));
		session.addElement("RequestCount").setText(String.valueOf(Store.REQUESTS.values().stream()
				.filter(r -> r._active && r._userId == user._id && "requested".equals(r._state)).count()));
		addIds(session, "Following", user._following);
		addIds(session, "FollowingUser", Store.USERS.values().stream().filter(u -> u._following.contains(user._id))
				.map(u -> u._id).collect(Collectors.toList()));
		session.addElement("MyCollectionCount").setText(String.valueOf(Store.COLLECTIONS.values().stream()
				.filter(c -> c._ownerId == user._id).count()));
		session.addElement("MyStorage").setText(String.valueOf(storageUsed(user)));
	}

	/** ListIntegerAdapter cannot read "", so an empty list leaves the element out. */
	private static void addIds(Element parent, String name, Collection<Integer> ids) {
		if (!ids.isEmpty()) {
			parent.addElement(name).setText(StringUtils.join(ids, ","));
		}
	}

	private static void createUser(Call call) throws Exception {
		call.required("Password");
		Store.UserRecord user = new Store.UserRecord();
		applyUserFields(call, user);
		user._id = Store.nextId();
		Store.USERS.put(user._id, user);
		call.add("UserId").setText(String.valueOf(user._id));
		call.ok();
	}

	/** The fields that User_Create and User_Update share; the name must not be another user's. */
	private static void applyUserFields(Call call, Store.UserRecord user) throws Exception {
		String userName = call.required("UserName");
		Store.UserRecord holder = byName(userName);
		if (holder != null && holder != user) {
			throw new StandInException("User name " + userName + " is taken");
		}
		user._userName = userName;
		if (call.has("Password")) {
			user._password = call.text("Password");
		}
		user._firstName = call.text("FirstName");
		user._lastName = call.text("LastName");
		user._company = call.text("Company");
		user._email = call.has("Email") ? call.text("Email") : user._email;
		user._phone = call.has("Phone") ? call.text("Phone") : user._phone;
		user._carrier = call.has("Carrier") ? call.text("Carrier") : user._carrier;
		user._gender = call.has("Gender") ? call.text("Gender") : user._gender;
		if (call.has("DateOfBirth")) {
			user._dateOfBirth = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).parse(call.text("DateOfBirth"));
		}
		user._activityEmailTypeId = call.integer("ActivityEmailTypeId");
		if (call.part("Icon") != null) {
			user._iconFilename = call.part("Icon")._fileName;
		} else if (call.yes("DeleteIcon")) {
			user._iconFilename = null;
		}
	}

	private static void getUser(Call call) {
		Store.UserRecord user;
		if (call.has("UserId")) {
			user = Store.USERS.get(call.text("UserId").matches("\\d+") ? call.integer("UserId") : null);
		} else if (call.has("UserName")) {
			user = byName(call.text("UserName"));
		} else {
			user = call.user();
		}
		if (user == null) {
			throw new StandInException("User not found");
		}
		writeUser(call.root(), "User", user);
	}

	private static void listUsers(Call call) {
		List<String> ids = call.has("UserIds") ? Arrays.asList(call.text("UserIds").split(",")) : null;
		for (Store.UserRecord user : Store.USERS.values()) {
			if (ids == null || ids.contains(String.valueOf(user._id))) {
				writeUser(call.root(), "User", user);
			}
		}
	}

	/** Stores the network's link fields as sent; a request with none of them unlinks that network alone. */
	private static void updateLink(Call call, String network) {
		Store.UserRecord user = call.user();
		if ("facebook".equals(network)) {
			user._fbAccessToken = call.text("FBAccessToken");
			user._fbExpiration = call.text("FBExpirationDate");
		} else {
			user._twUserId = call.text("twUserId");
			user._twScreenName = call.text("twScreenName");
			user._twOAuthToken = call.text("twOAuthToken");
			user._twOAuthTokenSecret = call.text("twOAuthTokenSecret");
		}
		writeUser(call.root(), "User", user);
	}

	private static void emailAccounts(Call call) {
		String email = call.required("Email");
		List<String> names = Store.USERS.values().stream().filter(u -> email.equalsIgnoreCase(u._email))
				.map(u -> u._userName).collect(Collectors.toList());
		if (names.isEmpty()) {
			throw new StandInException("No account uses " + email);
		}
		MailOutbox.send(email, "Your accounts", "Accounts: " + StringUtils.join(names, ", "));
		call.ok();
	}

	private static void requestPasswordReset(Call call) {
		Store.UserRecord user = byName(call.text("UserName"));
		if (user == null) {
			throw new StandInException("User not found");
		}
		UUID guid = UUID.randomUUID();
		PASSWORD_RESETS.put(guid, user._id);
		MailOutbox.send(emailOf(user), "Reset your password", "ResetPasswordGuid: " + guid);
		call.ok();
	}

	private static void resetPassword(Call call) {
		String password = call.required("Password");
		Integer userId = PASSWORD_RESETS.remove(UUID.fromString(call.required("ResetPasswordGuid")));
		if (userId == null || !Store.USERS.containsKey(userId)) {
			throw new StandInException("Unknown or used password reset");
		}
		Store.USERS.get(userId)._password = password;
		call.ok();
	}

	private static String emailOf(Store.UserRecord user) {
		if (StringUtils.isEmpty(user._email)) {
			throw new StandInException("The account has no email address");
		}
		return user._email;
	}

	private static void search(Call call) {
		call.user();
		String search = StringUtils.defaultString(call.text("Search")).toLowerCase();
		List<Store.UserRecord> found = Store.USERS.values().stream().filter(u -> matches(u, search)).collect(Collectors.toList());
		for (Store.UserRecord user : call.page(found)) {
			writeUser(call.root(), "User", user);
		}
	}

	private static boolean matches(Store.UserRecord user, String lowerCaseText) {
		return (user._userName + "\n" + user._firstName + "\n" + user._lastName).toLowerCase().contains(lowerCaseText);
	}

	private static void purchase(Call call) {
		Store.UserRecord user = call.user();
		String code = call.required("ProductCode");
		Seed.Product product = Seed.PRODUCTS.stream().filter(p -> p._code.equals(code)).findFirst()
				.orElseThrow(() -> new StandInException("Unknown product " + code));
		Store.PurchaseRecord purchase;
		if ("AlreadyOwn".equals(call.text("PaymentType"))) {
			purchase = user._purchases.stream().filter(p -> p._product == product).findFirst()
					.orElseThrow(() -> new StandInException("No purchase of " + code + " to restore"));
		} else if (!AppStore._paid.test(code)) {
			throw new StandInException("The app store reports " + code + " as not paid");
		} else {
			purchase = new Store.PurchaseRecord();
			purchase._id = Store.nextId();
			purchase._product = product;
			user._purchases.add(purchase);
		}
		Element transaction = call.add("PurchaseTransaction").addAttribute("PurchaseTransactionId", String.valueOf(purchase._id));
		transaction.addElement("ArrayOfProduct").addElement("Product")
				.addAttribute("ProductId", String.valueOf(product._id))
				.addAttribute("Active", "True")
				.addAttribute("Created", Store.dateTime(Seed.STARTED))
				.addAttribute("Modified", Store.dateTime(Seed.STARTED))
				.addAttribute("Name", product._name)
				.addAttribute("ProductTypeId", String.valueOf(product._typeId))
				.addAttribute("BaseStorage", String.valueOf(product._baseStorage))
				.addAttribute("Duration", String.valueOf(product._durationDays))
				.addAttribute("ExpirationDate", Store.shortDate(expiration(purchase)));
	}

	private static Date expiration(Store.PurchaseRecord purchase) {
		return DateUtils.addDays(purchase._date, (int) purchase._product._durationDays);
	}

	/** The other users who linked the network, as Friend elements with their User. */
	private static void findFriends(Call call, String network) {
		Store.UserRecord me = call.user();
		String search = StringUtils.defaultString(call.text("Search")).toLowerCase();
		List<Store.UserRecord> friends = new ArrayList<Store.UserRecord>();
		for (Store.UserRecord user : Store.USERS.values()) {
			if (user != me && SocialNetworks.linked(user, network) && matches(user, search) && !call.yes("OnlyNonEqMembers")) {
				friends.add(user);
			}
		}
		for (Store.UserRecord user : call.page(friends)) {
			String name = StringUtils.defaultIfEmpty(
					StringUtils.trimToEmpty(StringUtils.defaultString(user._firstName) + " " + StringUtils.defaultString(user._lastName)), user._userName);
			Element friend = call.add("Friend");
			if ("facebook".equals(network)) {
				friend.addAttribute("Name", name).addAttribute("FacebookId", String.valueOf(100000 + user._id));
			} else {
				friend.addAttribute("Name", user._twScreenName).addAttribute("TwitterId", user._twUserId).addAttribute("Name2", name);
			}
			friend.addAttribute("Picture", "http://pictures.social.example/" + network + "/" + user._id + "_normal.jpg");
			writeUser(friend, "User", user);
		}
	}

	/** Queues a push message for each device of the user. */
	static void push(Store.UserRecord user, int typeId, Integer otherUserId, Integer collectionId, String message) {
		for (String token : user._devices.keySet()) {
			Store.PushMessageRecord push = new Store.PushMessageRecord();
			push._id = Store.nextId();
			push._typeId = typeId;
			push._otherUserId = otherUserId;
			push._collectionId = collectionId;
			push._message = message;
			push._deviceToken = token;
			user._pushMessages.add(push);
		}
	}

	private static void writePushMessage(Element parent, Store.UserRecord user, Store.PushMessageRecord message) {
		Element element = parent.addElement("PushMessage")
				.addAttribute("PushMessageId", String.valueOf(message._id))
				.addAttribute("Active", "True")
				.addAttribute("Created", Store.dateTime(message._created))
				.addAttribute("Modified", Store.dateTime(message._created))
				.addAttribute("PushMessageTypeId", String.valueOf(message._typeId))
				.addAttribute("UserId", String.valueOf(user._id))
				.addAttribute("Message", message._message)
				.addAttribute("PushDeviceToken", message._deviceToken)
				.addAttribute("SentCount", "1");
		if (message._otherUserId != null) {
			element.addAttribute("Other_UserId", String.valueOf(message._otherUserId));
		}
		if (message._collectionId != null) {
			element.addAttribute("CollectionId", String.valueOf(message._collectionId));
		}
	}

	static Store.UserRecord byName(String userName) {
		return Store.USERS.values().stream().filter(u -> u._userName.equalsIgnoreCase(String.valueOf(userName))).findFirst().orElse(null);
	}

	static long storageUsed(Store.UserRecord user) {
		return Store.CONTENT_FILES.values().stream().filter(f -> f._ownerId == user._id && f._video != null)
				.mapToLong(f -> f._video.length).sum();
	}

	/**
	 * A User element with the attributes the model reads; the Membership ones once a product was
	 * bought.
	 */
	static Element writeUser(Element parent, String name, Store.UserRecord user) {
		Element element = parent.addElement(name)
				.addAttribute("UserId", String.valueOf(user._id))
				.addAttribute("UserName", user._userName)
				.addAttribute("FirstName", user._firstName)
				.addAttribute("LastName", user._lastName)
				.addAttribute("Email", user._email)
				.addAttribute("Company", user._company)
				.addAttribute("Gender", user._gender)
				.addAttribute("Phone", user._phone)
				.addAttribute("Carrier", user._carrier)
				.addAttribute("IsSocialOn", Store.trueFalse(user._socialOn))
				.addAttribute("FacebookBits", String.valueOf(user._fbBits))
				.addAttribute("TwitterBits", String.valueOf(user._twitterBits))
				.addAttribute("MembershipStorageUsed", String.valueOf(storageUsed(user)));
		if (user._dateOfBirth != null) {
			element.addAttribute("DateOfBirth", Store.shortDate(user._dateOfBirth));
		}
		if (user._activityEmailTypeId != null) {
			element.addAttribute("ActivityEmailTypeId", String.valueOf(user._activityEmailTypeId));
		}
		if (!user._purchases.isEmpty()) {
			Store.PurchaseRecord latest = user._purchases.get(user._purchases.size() - 1);
			element.addAttribute("MembershipTypeId", "1")
					.addAttribute("MembershipExpiration", Store.dateTime(expiration(latest)))
					.addAttribute("MembershipStorageLevel", String.valueOf(latest._product._baseStorage))
					.addAttribute("MembershipStorageLevelExpires", String.valueOf(latest._product._baseStorage));
		}
		return element;
	}
}
