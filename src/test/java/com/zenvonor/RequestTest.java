/*
 * Drives requests between accounts through RequestService: a user follow request from creation to
 * acceptance and confirmation, a collection join request whose relationship is changed before
 * acceptance, declining and deleting, the related users that accepted requests and collection
 * follows produce, and the push message queued for a device. Each side acts through its own
 * SessionManager, so the tests also check which account may answer a request and what each side's
 * listings show. Session counts and following ids are read through a fresh login, which opens its
 * session after the request exists.
 */
package com.zenvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvonor.model.Collection;
import com.zenvonor.model.Device;
import com.zenvonor.model.NotificationPriority;
import com.zenvonor.model.PushMessage;
import com.zenvonor.model.Request;
import com.zenvonor.model.RequestMessage;
import com.zenvonor.model.User;
import com.zenvonor.services.RequestService;
import com.zenvonor.services.contexts.CollectionGuidListRequestContext;
import com.zenvonor.services.contexts.CollectionListRequestContext;
import com.zenvonor.services.contexts.CollectionRequestContext;
import com.zenvonor.services.contexts.ListRequestContext;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.contexts.UserContext;
import com.zenvonor.services.contexts.UserListRequestContext;
import com.zenvonor.services.contexts.UserRequestContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EnumValueUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Requests, related users and push messages.
 */
public class RequestTest extends StandInTestBase {

    /**
     * An empty list context that every test shares; it must stay unmodified, since each listing
     * that passes it relies on its defaults.
     */
    private static final ListRequestContext ANY = new ListRequestContext();

    @Test
    public void aFollowRequestReachesTheUserAndAcceptingStartsTheFollow() throws EQException {
        SessionManager requester = signUp("follower");
        SessionManager followed = signUp("followed");
        User target = followed.getCurrentSession().getUser();
        // Built here from a User; other tests build the same context from a bare user id.
        RequestMessage message = requester.requestService().createRequest(new UserRequestContext(target, "Follow you?"));
        assertEquals("Follow you?", message.getMessage());

        List<Request> toMe = followed.requestService().listRequestsToMe(ANY);
        assertEquals(1, toMe.size());
        Request request = toMe.get(0);
        assertEquals(message.getRequestGuid(), request.getRequestGuid());
        assertEquals(Request.RequestType.followUser, request.getRequestType());
        assertEquals(Request.RequestState.requested, request.getRequestState());
        assertEquals(NotificationPriority.normal, request.getNotificationPriority());
        assertEquals(requester.getCurrentSession().getUser().getUserName(), request.getRequester().getUserName());
        // A new login by the target shows one pending request in its session count; the followed
        // manager's own session was opened before the request existed.
        assertEquals(Integer.valueOf(1), new SessionManager(target.getUserName(), PASSWORD).getCurrentSession().getRequestCount());
        try {
            // Only the recipient may accept, so the requester's attempt is refused.
            requester.requestService().acceptRequest(request);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Only the recipient may answer a request]}", e.getMessage());
        }

        assertTrue(followed.requestService().acceptRequest(request));
        // The requester filters its own requests by target and accepted state, and the accepted
        // request records who accepted it.
        List<Request> mine = requester.requestService().listRequests(new UserListRequestContext(target, Request.RequestState.accepted));
        assertEquals(1, mine.size());
        assertTrue(mine.get(0).isAccepted());
        assertEquals(target.getUserId(), mine.get(0).getAcceptedBy_UserId());
        // Confirming removes the request from the requester's listing, while the recipient still
        // gets it back from listRequestsToMe when the second argument is true.
        assertTrue(requester.requestService().confirmRequest(mine.get(0)));
        assertTrue(requester.requestService().listRequests(ANY).isEmpty());
        assertEquals(1, followed.requestService().listRequestsToMe(ANY, true).size());
        String name = requester.getCurrentSession().getUser().getUserName();
        // A new login by the requester reports the target as its only followed user.
        assertEquals(Arrays.asList(target.getUserId()), new SessionManager(name, PASSWORD).getCurrentSession().getFollowingUserIds());
    }

    @Test
    public void aCollectionRequestGivesTheRequestedRelationship() throws EQException {
        SessionManager owner = signUp("colowner");
        Collection collection = CollectionTest.newCollection(owner, "Crew", Collection.CollectionType.Private);
        RequestService ownerRequests = owner.requestService();
        // The collection's request guid is the same whether fetched by id or by Collection, and a
        // joiner sends it instead of a user.
        UUID requestGuid = ownerRequests.getCollectionRequestGuid(collection.getCollectionId());
        assertEquals(requestGuid, ownerRequests.getCollectionRequestGuid(collection));
        SessionManager joiner = signUp("coljoiner");
        joiner.requestService().createRequest(new CollectionRequestContext(requestGuid, "Let me in"));

        Request request = ownerRequests.listRequestsToMe(new CollectionListRequestContext(collection)).get(0);
        // A join request starts with the Follower relationship.
        assertEquals(Collection.UserCollectionType.Follower, request.getUserCollectionType());
        assertEquals("Crew", request.getCollection().getName());
        // The owner upgrades the request to Contributor before answering it. The request stays in
        // the requested state, and accepting it then grants the upgraded relationship to the
        // joiner.
        assertTrue(ownerRequests.updateRequest(request, Collection.UserCollectionType.Contributor));
        assertEquals(1, ownerRequests.listRequestsToMe(new CollectionGuidListRequestContext(collection, Request.RequestState.requested)).size());
        assertTrue(ownerRequests.acceptRequest(request.getRequestGuid()));
        assertEquals(Collection.UserCollectionType.Contributor,
                joiner.collectionService().getCollection(collection.getCollectionId()).getUserCollectionType());
        try {
            // A null guid is refused in the constructor, as an EQServiceException with the
            // NullPointerException as its cause.
            new CollectionRequestContext(null, "no guid");
            fail();
        } catch (EQServiceException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void declinedRequestsCannotBeAcceptedAndDeletedOnesAreGone() throws EQException {
        SessionManager requester = signUp("asker");
        SessionManager recipient = signUp("decliner");
        Integer recipientId = recipient.getCurrentSession().getUser().getUserId();
        UUID declined = requester.requestService().createRequest(new UserRequestContext(recipientId, "one")).getRequestGuid();
        // Decline and accept take the request guid directly here, instead of a Request object.
        assertTrue(recipient.requestService().declineRequest(declined));
        try {
            recipient.requestService().acceptRequest(declined);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[The request was already declined]}", e.getMessage());
        }
        // The requester still sees the declined request together with its state.
        assertEquals(Request.RequestState.declined, requester.requestService().listRequests(ANY).get(0).getRequestState());

        UUID deleted = requester.requestService().createRequest(new UserRequestContext(recipientId, "two")).getRequestGuid();
        assertTrue(requester.requestService().deleteRequest(deleted));
        // After one decline and one delete, the recipient's default listing is empty, so declined
        // requests do not appear there either.
        assertTrue(recipient.requestService().listRequestsToMe(ANY).isEmpty());
        // join writes each state's numeric value with the separator; the expected text fixes those
        // values at 1 for requested and 3 for accepted.
        assertEquals("1,3", EnumValueUtils.join(Arrays.asList(Request.RequestState.requested, Request.RequestState.accepted), ","));
    }

    @Test
    public void relatedUsersFollowFromAcceptedRequests() throws EQException {
        SessionManager fan = signUp("fan");
        SessionManager star = signUp("star");
        User starUser = star.getCurrentSession().getUser();
        // The star accepts the fan's follow request at once by its guid, so the fan now follows
        // the star.
        star.requestService().acceptRequest(fan.requestService().createRequest(new UserRequestContext(starUser, "fan")).getRequestGuid());
        SessionManager channelFan = signUp("channelfan");
        // channelFan follows only the star's channel collection, not the star directly.
        channelFan.collectionService().addUserRelationshipToCollection(
                CollectionTest.newCollection(star, "Channel", Collection.CollectionType.Normal), Collection.UserCollectionType.Follower);

        // With an empty context, the fan's list is the users it follows, with the star first; null
        // paging is accepted.
        List<User> following = fan.userService().listUsers(new UserContext(), null);
        assertEquals(starUser.getUserId(), following.get(0).getUserId());
        UserContext inverse = new UserContext();
        inverse.setUserId(starUser.getUserId());
        // The inverse list for the star holds its followers: only the fan, until channel followers
        // are included, which adds channelFan for 2.
        inverse.setShowInverse(true);
        assertEquals(1, fan.userService().listUsers(inverse, new PagingParameters()).size());
        inverse.setIncludeChannelFollowers(true);
        assertEquals(2, fan.userService().listUsers(inverse, null).size());
        UserContext blocked = new UserContext();
        blocked.setBlocked(true);
        // The fan has blocked nobody, so the blocked list is empty.
        assertTrue(fan.userService().listUsers(blocked, null).isEmpty());
    }

    @Test
    public void aRequestQueuesAPushMessageForEachDevice() throws EQException {
        SessionManager recipient = signUp("pushed");
        // The token given to the device is what the queued message must carry.
        Device device = new Device("device-token");
        assertTrue(recipient.userService().addPushDevice(device));
        // A request to the recipient queues one Request push message for its single registered
        // device, carrying the request text.
        signUp("pusher").requestService().createRequest(new UserRequestContext(recipient.getCurrentSession().getUser(), "ping"));
        List<PushMessage> messages = recipient.userService().listPushMessages(new PagingParameters());
        assertEquals(1, messages.size());
        assertEquals(PushMessage.PushMessageType.Request, messages.get(0).getPushMessageType());
        assertEquals("device-token", messages.get(0).getPushDeviceToken());
        assertEquals("ping", messages.get(0).getMessage());
        assertTrue(recipient.userService().removePushDevice(device));
        try {
            // Removing the same device a second time fails, and the reasons come back in the
            // exception's error list.
            recipient.userService().removePushDevice(device);
            fail();
        } catch (EQEntityException e) {
            assertFalse(e.getErrors().isEmpty());
        }
    }
}
