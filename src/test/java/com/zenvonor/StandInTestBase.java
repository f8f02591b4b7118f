package com.zenvonor;

import com.zenvonor.model.User;
import com.zenvonor.services.SessionService;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.stubs.StandInServer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the stand-in API server once, on an ephemeral port, and points the library at it.
 */
public abstract class StandInTestBase {

    protected static final String PASSWORD = "secret";
    private static final AtomicInteger COUNTER = new AtomicInteger();
    protected static final String HOST;

    static {
        try {
            HOST = "http://localhost:" + StandInServer.start(0).getAddress().getPort();
            System.setProperty("eq.serviceHost", HOST);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user not yet created, with a name no other test uses. */
    protected static User newUser(String prefix) {
        User user = new User();
        String name = prefix + COUNTER.incrementAndGet();
        user.setUserName(name);
        user.setPassword(PASSWORD);
        user.setFirstName("First" + name);
        user.setLastName("Last");
        user.setCompany("Company");
        user.setEmail(name + "@mail.example");
        user.setActivityEmailType(User.ActivityEmailType.Weekly);
        return user;
    }

    /** Creates an account and logs it in. */
    protected static SessionManager signUp(String prefix) throws EQException {
        User user = newUser(prefix);
        new SessionService().createUserAndSession(user);
        return new SessionManager(user.getUserName(), PASSWORD);
    }
}
