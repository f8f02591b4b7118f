package com.zenvonor.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the service's mail: nothing is sent; each mail is kept in this outbox, which tests
 * read, and printed to stdout.
 */
public final class MailOutbox {

	/** One mail: to, subject and body. */
	public static final List<String[]> MAILS = new ArrayList<String[]>();

	private MailOutbox() {
	}

	static void send(String to, String subject, String body) {
		synchronized (MAILS) {
			MAILS.add(new String[] { to, subject, body });
		}
		System.out.println("Mail to " + to + ": " + subject + "\n" + body);
	}
}
