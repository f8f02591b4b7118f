/*
 * Checks UserService against the test service through accounts made with signUp: social links and
 * friend search, account deletion, mails, user search, social settings and purchases. Errors the
 * service reports come back as EQEntityException with the message wrapped as {[...]}, while a
 * missing paging or session argument raises EQServiceException with a plain message. Sent mail is
 * read from the shared MailOutbox.MAILS list through lastMailTo. Payment is controlled by swapping
 * the AppStore._paid predicate, which the purchase test restores in a finally block.
 */
package com.zenvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvonor.model.Membership;
import com.zenvonor.model.PurchaseTransaction;
import com.zenvonor.model.User;
import com.zenvonor.model.friends.FacebookFriend;
import com.zenvonor.model.friends.TwitterFriend;
import com.zenvonor.services.FacebookSettings;
import com.zenvonor.services.FriendService.SocialSearchType;
import com.zenvonor.services.TwitterSettings;
import com.zenvonor.services.UserService;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.contexts.PurchaseContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.stubs.AppStore;
import com.zenvonor.stubs.MailOutbox;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;

/**
 * Social links, account deletion, mail, user search, social settings, purchases and friends, with
 * the model helpers they hand back.
 */
public class AccountTest extends StandInTestBase {

    /**
     * Ten results a page in alphabetical order; the searches here expect one match at most.
     */
    private static final PagingParameters PAGE = new PagingParameters(10, PagingParameters.OrderBy.Alpha);

    @Test
    public void facebookFriendsAreTheUsersWhoLinkedFacebook() throws Exception {
        SessionManager friend = signUp("fbfriend");
        UserService searcher = signUp("fbsearch").userService();
        User friendUser = friend.getCurrentSession().getUser();
        String name = friendUser.getUserName();
        // Before linking, the friend is not found even with SearchAll.
        assertTrue(searcher.findFacebookFriends(name, SocialSearchType.SearchAll, PAGE).isEmpty());

        friend.userService().linkFacebook(friendUser, "token", new Date());
        List<FacebookFriend> found = searcher.findFacebookFriends(name, SocialSearchType.SearchEqMembers, PAGE);
        assertEquals(1, found.size());
        assertEquals(name, found.get(0).getUser().getUserName());
        // The picture URL is built from the returned Facebook id with a fixed 130 by 130 size.
        assertEquals("http://graph.facebook.com/" + found.get(0).getFacebookId() + "/picture?width=130&height=130",
                found.get(0).getPictureUrl().toString());
        // The match is a member, so the non-member search is empty.
        assertTrue(searcher.findFacebookFriends(name, SocialSearchType.SearchNonEqMembers, PAGE).isEmpty());

        friend.userService().linkTwitter(friendUser, "41", "fbscreen", "oauth", "oauth-secret");
        friend.userService().unlinkTwitter(friendUser);
        // Linking and then unlinking Twitter leaves the Facebook link, so the friend is still
        // found.
        assertEquals(1, searcher.findFacebookFriends(name, SocialSearchType.SearchAll, PAGE).size());
        friend.userService().unlinkFacebook(friendUser);
        assertTrue(searcher.findFacebookFriends(name, SocialSearchType.SearchAll, PAGE).isEmpty());
        try {
            // A null PagingParameters is refused outright for social search.
            searcher.findFacebookFriends(name, SocialSearchType.SearchAll, null);
            fail();
        } catch (EQServiceException e) {
            assertEquals("PagingParameters is required for Social Search", e.getMessage());
        }
    }

    @Test
    public void twitterFriendsCarryScreenNameAndPictureSizes() throws Exception {
        SessionManager friend = signUp("twfriend");
        UserService searcher = signUp("twsearch").userService();
        User friendUser = friend.getCurrentSession().getUser();
        friend.userService().linkTwitter(friendUser, "42", "screen", "oauth", "oauth-secret");
        friend.userService().linkFacebook(friendUser, "token", new Date());
        // Facebook is linked and unlinked first, so only the Twitter link is left when the search
        // runs.
        friend.userService().unlinkFacebook(friendUser);
        List<TwitterFriend> found = searcher.findTwitterFriends(friendUser.getUserName(), SocialSearchType.SearchAll, PAGE);
        assertEquals(1, found.size());
        assertEquals("42", found.get(0).getTwitterId());
        assertEquals("screen", found.get(0).getUserName());
        // The expected display name is the first name followed by Last, the last name the
        // signed-up account is expected to carry.
        assertEquals(friendUser.getFirstName() + " Last", found.get(0).getName());
        String picture = found.get(0).getPictureUrl().toString();
        assertTrue(picture.endsWith("_normal.jpg"));
        // Another size is obtained by swapping the _normal suffix, e.g. _bigger for
        // TwitterImageSize.bigger.
        assertEquals(picture.replace("_normal", "_bigger"), found.get(0).getPictureUrl(TwitterFriend.TwitterImageSize.bigger).toString());

        friend.userService().unlinkTwitter(friendUser);
        assertTrue(searcher.findTwitterFriends(friendUser.getUserName(), SocialSearchType.SearchAll, PAGE).isEmpty());
    }

    @Test
    public void aDeletedAccountCanNoLongerLogInNorUseItsSession() throws EQException {
        SessionManager manager = signUp("delete");
        String name = manager.getCurrentSession().getUser().getUserName();
        // Deletion both blocks a new login with the old credentials and invalidates the session
        // still held.
        assertTrue(manager.userService().deleteUser());
        try {
            new SessionManager(name, PASSWORD);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Invalid user name or password]}", e.getMessage());
        }
        try {
            manager.userService().getLoggedInUser();
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Unknown or expired session]}", e.getMessage());
        }
    }

    @Test
    public void mailsListAccountsResetPasswordsOnceAndConfirm() throws EQException {
        SessionManager manager = signUp("mail");
        User me = manager.getCurrentSession().getUser();
        UserService service = new UserService();
        assertTrue(service.emailAccounts(me.getEmail()));
        // Each recorded mail is an array of recipient, subject and body; the account-list mail's
        // body names the user.
        assertTrue(lastMailTo(me.getEmail())[2].contains(me.getUserName()));
        try {
            service.emailAccounts("nobody@mail.example");
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[No account uses nobody@mail.example]}", e.getMessage());
        }

        assertTrue(service.requestPasswordReset(me.getUserName()));
        // The reset mail's body is ResetPasswordGuid: followed by the guid, so removing that
        // prefix leaves text UUID.fromString accepts.
        UUID guid = UUID.fromString(lastMailTo(me.getEmail())[2].replace("ResetPasswordGuid: ", ""));
        try {
            // An empty password is refused without using up the guid, since the next reset with it
            // succeeds.
            service.resetPassword(guid, "");
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Password is required]}", e.getMessage());
        }
        assertTrue(service.resetPassword(guid, "new-password"));
        new SessionManager(me.getUserName(), "new-password");
        try {
            // After the reset the old password no longer logs in.
            new SessionManager(me.getUserName(), PASSWORD);
            fail();
        } catch (EQEntityException expected) {
        }
        try {
            // A reset guid works only once.
            service.resetPassword(guid, "again");
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Unknown or used password reset]}", e.getMessage());
        }

        assertTrue(manager.userService().resendConfirmationEmail());
        assertEquals("Confirm your address", lastMailTo(me.getEmail())[1]);
    }

    /**
     * Scans the whole outbox and keeps the last mail sent to the address, so the newest one wins;
     * returns null when none matches. The list's lock is held for the scan so no append happens
     * while iterating.
     */
    private static String[] lastMailTo(String address) {
        String[] last = null;
        synchronized (MailOutbox.MAILS) {
            for (String[] mail : MailOutbox.MAILS) {
                if (mail[0].equals(address)) {
                    last = mail;
                }
            }
        }
        return last;
    }

    @Test
    public void searchPagesThroughMatchingUsersAndNeedsASession() throws EQException {
        SessionManager manager = signUp("srch");
        // The trailing x makes the three new names match the prefix while the searching user's own
        // name does not.
        String prefix = manager.getCurrentSession().getUser().getUserName() + "x";
        for (int i = 0; i < 3; i++) {
            newUserCreated(prefix + i);
        }
        // Page size 2 over 3 matches: page 1 holds 2 users and reports more, page 2 holds the last
        // one and reports none.
        PagingParameters paging = new PagingParameters(2, PagingParameters.OrderBy.Alpha);
        List<User> first = manager.userService().search(prefix, paging);
        assertEquals(2, first.size());
        assertTrue(paging.hasMore());
        assertEquals(prefix + "0", first.get(0).getUserName());
        paging.setPage(2);
        // The upper-cased prefix still finds the user, so matching ignores case.
        List<User> second = manager.userService().search(prefix.toUpperCase(), paging);
        assertEquals(1, second.size());
        assertFalse(paging.hasMore());
        try {
            // A UserService with no session is refused.
            new UserService().search(prefix, paging);
            fail();
        } catch (EQServiceException e) {
            assertEquals("SessionGuid is required", e.getMessage());
        }
    }

    private static void newUserCreated(String name) throws EQException {
        // newUser supplies the other fields; its name is then replaced by the given one.
        User user = newUser("unused");
        user.setUserName(name);
        new UserService().createUser(user);
    }

    @Test
    public void socialSettingsComeBackOnTheUser() throws EQException {
        UserService service = signUp("social").userService();
        // Masks 5 and 2048 come back unchanged on the returned user, with the social flag off.
        User updated = service.updateSocialSettings(false, new FacebookSettings(5), new TwitterSettings(2048));
        assertFalse(updated.getSocialOn());
        assertEquals(5, updated.getFacebookSettings().bitMask());
        assertEquals(2048, updated.getTwitterSettings().bitMask());
        // The one-argument overload changes only the flag; the Facebook mask stays 5.
        assertTrue(service.updateSocialSettings(true).getSocialOn());
        assertEquals(5, service.getLoggedInUser().getFacebookSettings().bitMask());
    }

    @Test
    public void purchasesAreRefusedUnpaidAndShowInTheMembershipOncePaid() throws EQException {
        UserService service = signUp("buyer").userService();
        PurchaseContext purchase = new PurchaseContext(Locale.US);
        purchase.setProductCode("storage.month");
        purchase.setPaymentType(PurchaseContext.PaymentType.Apple);
        purchase.setPrice(0.99);
        try {
            // With the app store reporting unpaid, the purchase fails and the membership gets no
            // expiration date.
            service.purchase(purchase);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[The app store reports storage.month as not paid]}", e.getMessage());
        }
        assertNull(service.getLoggedInUser().getMembership().getExpirationDate());

        // Reset to unpaid in the finally block so later tests see the default even if the purchase
        // throws.
        AppStore._paid = productCode -> true;
        PurchaseTransaction transaction;
        try {
            transaction = service.purchase(purchase);
        } finally {
            AppStore._paid = productCode -> false;
        }
        assertEquals("Storage for a month", transaction.getProducts().get(0).getName());
        assertEquals(30, transaction.getProducts().get(0).getDuration());
        Membership membership = service.getLoggedInUser().getMembership();
        assertEquals(Membership.MembershipType.BasicQuota, membership.getMembershipType());
        // A 30-day product leaves at least 29 days, allowing one day of slack in how the remainder
        // is counted.
        assertTrue(membership.getExpiresInDays() >= 29);
        assertFalse(membership.isExpired());
        assertTrue(membership.isPurchased());

        purchase.setPaymentType(PurchaseContext.PaymentType.AlreadyOwn);
        // AlreadyOwn does not make a new transaction; it returns the id of the one just paid for.
        assertEquals(transaction.getPurchaseTransactionId(), service.purchase(purchase).getPurchaseTransactionId());
    }
}
