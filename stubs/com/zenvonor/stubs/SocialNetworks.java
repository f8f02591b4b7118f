package com.zenvonor.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook and Twitter: a user's friends on a network are the other users who linked
 * it, and social events are recorded here, not sent anywhere.
 */
public final class SocialNetworks {

	/** One event posted: network, userId, action and what it is about. */
	public static final List<String[]> POSTED = new ArrayList<String[]>();

	private SocialNetworks() {
	}

	static boolean linked(Store.UserRecord user, String network) {
		return "facebook".equals(network) ? user._fbAccessToken != null : user._twUserId != null;
	}

	/**
	 * Posts the event to each network the user linked, but Exclude; nothing when the user's social
	 * settings are off, unless forced.
	 */
	static void post(Call call, Store.UserRecord user, String action, String about) {
		if (!user._socialOn && !call.yes("Force")) {
			return;
		}
		for (String network : new String[] { "facebook", "twitter" }) {
			if (linked(user, network) && !network.equals(call.text("Exclude"))) {
				POSTED.add(new String[] { network, String.valueOf(user._id), action, about });
			}
		}
	}
}
