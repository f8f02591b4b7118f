/*
 * Checks accounts and sessions against the service: creating users, logging in by name and
 * password, resuming by session guid, looking users up, updating profiles, and the failures that
 * come back as EQEntityException or EQServiceException. Two tests reach into how the client
 * connects. One swaps the context class loader while a UserService is built, so that the service
 * picks up other keys. The other points the service host system property at a path that answers
 * 404 and counts open file descriptors. The last test runs the asynchronous createSession and
 * waits on a latch for both delegates.
 */
package com.zenvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.management.UnixOperatingSystemMXBean;
import com.zenvonor.model.Session;
import com.zenvonor.model.User;
import com.zenvonor.services.SessionService;
import com.zenvonor.services.UserService;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.ResponseDelegate;
import com.zenvonor.utilities.adapters.ListIntegerAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Sessions, accounts, user lookups, profile updates, signing and errors.
 */
public class SessionAndUserTest extends StandInTestBase {

    @Test
    public void logInOpensASessionWithTheUserAndCounts() throws Exception {
        User user = newUser("login");
        // The account is created directly with UserService rather than through signUp, so the
        // login below opens its first session.
        new UserService().createUser(user);
        SessionManager manager = new SessionManager(user.getUserName(), PASSWORD);
        Session session = manager.getCurrentSession();
        assertNotNull(session.getSessionGuid());
        assertEquals(user.getUserName(), session.getUser().getUserName());
        assertEquals(Integer.valueOf(0), session.getRequestCount());
        // A user who follows nobody has null following ids, not an empty list.
        assertNull(session.getFollowingUserIds());
        // Marshalling an empty list and unmarshalling it back must give an empty list; this check
        // does not involve the session.
        assertTrue(new ListIntegerAdapter().unmarshal(new ListIntegerAdapter().marshal(Arrays.asList())).isEmpty());
        assertEquals(0, session.getMyCollectionCount());
        // Each createSession call opens a new session with its own guid, even for the same user.
        Session again = new SessionService().createSession(user);
        assertFalse(again.getSessionGuid().equals(session.getSessionGuid()));
    }

    @Test
    public void wrongPasswordIsAnEntityErrorWithTheServerMessage() throws EQException {
        User user = newUser("wrongpw");
        new UserService().createUser(user);
        try {
            // A wrong password fails inside the SessionManager constructor as an entity error
            // carrying the server's message, not as a service error.
            new SessionManager(user.getUserName(), "not-" + PASSWORD);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Invalid user name or password]}", e.getMessage());
        }
    }

    @Test
    public void resumingASessionLoadsItsUserAndAnUnknownGuidIsRefused() throws EQException {
        SessionManager manager = signUp("resume");
        // A manager resumed from the guid loads the same user, while a random guid is refused with
        // an entity error.
        SessionManager resumed = new SessionManager(manager.getCurrentSession().getSessionGuid());
        assertEquals(manager.getCurrentSession().getUser().getUserId(), resumed.getCurrentSession().getUser().getUserId());
        try {
            new SessionManager(UUID.randomUUID());
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Unknown or expired session]}", e.getMessage());
        }
    }

    @Test
    public void createdAccountsAreFetchedBackAndTakenNamesOrNoPasswordAreRefused() throws Exception {
        User user = newUser("create");
        Calendar birth = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the date is exactly midnight and
        // can be compared for equality after the round trip.
        birth.clear();
        birth.set(1990, Calendar.JANUARY, 5);
        user.setDateOfBirth(birth.getTime());
        user.setGender(User.Gender.Female);
        user.setPhone("555-0100");
        User created = new UserService().createUser(user);
        assertNotNull(created.getUserId());
        assertEquals(birth.getTime(), created.getDateOfBirth());
        assertEquals(User.Gender.Female, created.getGender());
        // Weekly is expected as the default activity email type when none was set.
        assertEquals(User.ActivityEmailType.Weekly, created.getActivityEmailType());
        try {
            // Creating the same user again is refused because the name is taken.
            new UserService().createUser(user);
            fail();
        } catch (EQEntityException e) {
            assertTrue(e.getMessage().contains("is taken"));
        }
        User noPassword = newUser("nopw");
        noPassword.setPassword(null);
        try {
            // createUserAndSession refuses a missing password with an entity error.
            new SessionService().createUserAndSession(noPassword);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Password is required]}", e.getMessage());
        }
        User withIcon = newUser("icon");
        assertTrue(new UserService().createUser(withIcon, new ByteArrayInputStream(new byte[] { 1, 2 }), "icon.png"));
        // The temp icon file is empty; creating a user with it still succeeds, and the account can
        // log in.
        File icon = File.createTempFile("icon", ".png");
        User withFileIcon = newUser("fileicon");
        assertTrue(new UserService().createUser(withFileIcon, icon));
        assertEquals(withFileIcon.getUserName(), new SessionManager(withFileIcon.getUserName(), PASSWORD).getCurrentSession().getUser().getUserName());
    }

    @Test
    public void usersAreLookedUpByIdNameUserAndList() throws EQException {
        SessionManager first = signUp("lookup");
        // Two signUps with the same prefix must yield two distinct accounts, since the lookups
        // below need two users.
        SessionManager second = signUp("lookup");
        UserService service = first.userService();
        User me = service.getLoggedInUser();
        User other = second.getCurrentSession().getUser();
        assertEquals(me.getUserName(), first.getCurrentSession().getUser().getUserName());
        assertEquals(other.getUserName(), service.getUser(other.getUserId()).getUserName());
        assertEquals(other.getUserId(), service.getUser(other.getUserName()).getUserId());
        assertEquals(other.getUserId(), service.getUser(other).getUserId());
        // getUsers takes any number of ids; two ids here give two users.
        List<User> both = service.getUsers(me.getUserId(), other.getUserId());
        assertEquals(2, both.size());
        // At least two, not exactly two, because other accounts may already exist.
        assertTrue(service.getAllUsers().size() >= 2);
        try {
            service.getUser("nobody-by-this-name");
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[User not found]}", e.getMessage());
        }
    }

    @Test
    public void profileUpdatesAreStoredWithOrWithoutIcon() throws Exception {
        SessionManager manager = signUp("update");
        UserService service = manager.userService();
        User me = service.getLoggedInUser();
        me.setActivityEmailType(User.ActivityEmailType.Daily);
        me.setFirstName("Renamed");
        me.setCarrier("Carrier");
        assertTrue(service.updateUser(me));
        assertEquals("Renamed", service.getLoggedInUser().getFirstName());
        assertEquals("Carrier", service.getLoggedInUser().getCarrier());
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(1985, Calendar.MARCH, 9);
        me.setDateOfBirth(birth.getTime());
        Locale locale = Locale.getDefault();
        // Saving a date under a German default locale checks that the date round-trips unchanged
        // whatever the locale. The old default is restored in finally so that later tests are
        // unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(service.updateUser(me));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(birth.getTime(), service.getLoggedInUser().getDateOfBirth());
        assertTrue(service.updateUser(me, true));
        assertTrue(service.updateUser(me, new ByteArrayInputStream(new byte[] { 7 }), "me.png"));
        try {
            // A missing icon file comes back as a service exception with FileNotFoundException as
            // its cause.
            service.updateUser(me, new File("no-such-icon.png"));
            fail();
        } catch (EQServiceException e) {
            assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
        }
    }

    @Test
    public void requestsSignedWithOtherKeysOrUnsignedAreRefused() throws Exception {
        User known = newUser("signed");
        Integer id = new UserService().createUser(known).getUserId();
        // The directory holds an EQNetwork.properties with an access key and a different secret,
        // so requests are signed wrongly and refused as an invalid signature.
        File other = Files.createTempDirectory("keys").toFile();
        Files.write(new File(other, "EQNetwork.properties").toPath(), Arrays.asList("accessKey=standin-access-key", "secret=another-secret"));
        assertEquals("{[Invalid signature]}", refusal(new URLClassLoader(new URL[] { other.toURI().toURL() }, null), id));
        // A loader with no URLs and a null parent delegates only to the bootstrap loader, so no
        // properties file is visible at all, and the access key is refused.
        assertEquals("{[Invalid access key]}", refusal(new URLClassLoader(new URL[0], null), id));
    }

    /**
     * Builds a UserService with keys as the context class loader, restores the previous loader,
     * then calls getUser and returns the refusal message, or null if the call succeeds. Because
     * the loader is swapped only around the constructor, the test expects keys to be read when the
     * service is built.
     */
    private static String refusal(ClassLoader keys, Integer userId) throws EQServiceException {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        UserService service;
        thread.setContextClassLoader(keys);
        try {
            service = new UserService();
        } finally {
            thread.setContextClassLoader(previous);
        }
        try {
            service.getUser(userId);
            return null;
        } catch (EQEntityException e) {
            return e.getMessage();
        }
    }

    @Test
    public void aHostThatAnswers404GivesAServiceExceptionAfterItsTries() {
        long open = openFiles();
        // The service host is read from this system property; it is pointed at a path that answers
        // 404 and restored in finally for later tests.
        System.setProperty("eq.serviceHost", HOST + "/missing");
        try {
            new SessionService().createSession("anyone", PASSWORD);
            fail();
        } catch (EQException e) {
            assertTrue(e instanceof EQServiceException);
            // The failure surfaces as a service exception whose message carries the status code.
            assertTrue(e.getMessage().contains("(404)"));
        } finally {
            System.setProperty("eq.serviceHost", HOST);
        }
        // Each try's connection is closed, on both ends.
        assertTrue(openFiles() - open < 5);
    }

    private static long openFiles() {
        // The cast to the com.sun Unix bean needs a Unix-like JVM; on any other platform it throws
        // ClassCastException.
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    @Test
    public void asyncTasksReportResultsAndExceptionsToTheirDelegate() throws Exception {
        User user = newUser("async");
        new UserService().createUser(user);
        // Slots 0 and 1 hold the good login's result and exception, and slots 2 and 3 hold the
        // wrong password's; each delegate writes only its own pair.
        final Object[] outcome = new Object[4];
        // The latch counts both callbacks, and await returning true also makes the delegates'
        // writes to outcome visible to this thread.
        final CountDownLatch done = new CountDownLatch(2);
        new SessionService().createSession(user.getUserName(), PASSWORD, new ResponseDelegate<Session>() {
            @Override
            public void onComplete(Session result, EQException exception) {
                outcome[0] = result;
                outcome[1] = exception;
                done.countDown();
            }
        });
        new SessionService().createSession(user.getUserName(), "wrong", new ResponseDelegate<Session>() {
            @Override
            public void onComplete(Session result, EQException exception) {
                outcome[2] = result;
                outcome[3] = exception;
                done.countDown();
            }
        });
        // Thirty seconds bounds the wait, so a lost callback fails the test instead of hanging it.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(user.getUserName(), ((Session) outcome[0]).getUser().getUserName());
        assertNull(outcome[1]);
        assertNull(outcome[2]);
        // A failed login reaches its delegate as a null result with an EQEntityException.
        assertTrue(outcome[3] instanceof EQEntityException);
    }
}
