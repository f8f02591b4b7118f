package com.zenvonor.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The stand-in's endpoints for the default categories, hashtags, the activities that the library
 * posts to the hashtag search, and the content menu.
 */
final class MiscArea {

	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
	private static final List<String[]> ACTIVITIES = new ArrayList<String[]>();

	private MiscArea() {
	}

	/** A hashtag and the content files that carry it. */
	private static class Hashtag implements Store.Sortable {
		String _name;
		int _count;
		Date _created, _latest;

		public String sortName() {
			return _name;
		}

		public Date sortCreated() {
			return _created;
		}

		public long sortViews() {
			return _count;
		}

		public Date sortActivity() {
			return _latest;
		}
	}

	static void register() {
		StandInServer.route("/Api2.0/Category_ListAll.aspx", call -> {
			for (int i = 0; i < Seed.CATEGORIES.size(); i++) {
				String[] category = Seed.CATEGORIES.get(i);
				call.add("Category")
						.addAttribute("CategoryId", String.valueOf(i + 1))
						.addAttribute("Active", "True")
						.addAttribute("Created", Store.dateTime(Seed.STARTED))
						.addAttribute("Modified", Store.dateTime(Seed.STARTED))
						.addAttribute("SortBy", String.valueOf(i))
						.addAttribute("Name", category[0])
						.addAttribute("Description", category[1])
						.addAttribute("CategoryTypeId", category[2]);
			}
		});
		StandInServer.route("/Api2.0/Hashtag_Search.aspx", call -> {
			if (call.has("Activity")) {
				ACTIVITIES.add(new String[] { String.valueOf(call.user()._id), call.text("Activity"), call.text("Secondary") });
				call.ok();
				return;
			}
			String search = StringUtils.removeStart(StringUtils.defaultString(call.text("Search")), "#").toLowerCase();
			List<Hashtag> found = new ArrayList<Hashtag>();
			for (Hashtag hashtag : hashtags()) {
				if (hashtag._name.toLowerCase().startsWith(search)) {
					found.add(hashtag);
				}
			}
			writeHashtags(call, call.page(found));
		});
		StandInServer.route("/Api2.0/Hashtag_Trending.aspx", call -> {
			List<Hashtag> trending = hashtags();
			trending.sort(Comparator.comparingInt((Hashtag h) -> h._count).thenComparing(h -> h._latest).reversed());
			writeHashtags(call, call.page(trending, false));
		});
		StandInServer.route("/Api2.0/ContentMenu_List.aspx", MiscArea::listContentMenu);
	}

	/** The hashtags in the names and descriptions of the content files, one per word whatever its case. */
	private static List<Hashtag> hashtags() {
		Map<String, Hashtag> hashtags = new LinkedHashMap<String, Hashtag>();
		for (Store.ContentFileRecord file : Store.CONTENT_FILES.values()) {
			Matcher matcher = HASHTAG.matcher(file._name + " " + StringUtils.defaultString(file._description));
			List<String> seen = new ArrayList<String>();
			while (matcher.find()) {
				String key = matcher.group(1).toLowerCase();
				if (seen.contains(key)) {
					continue;
				}
				seen.add(key);
				Hashtag hashtag = hashtags.computeIfAbsent(key, k -> new Hashtag());
				if (hashtag._name == null) {
					hashtag._name = matcher.group(1);
					hashtag._created = file._created;
					hashtag._latest = file._created;
				}
				hashtag._count++;
				hashtag._latest = file._created.after(hashtag._latest) ? file._created : hashtag._latest;
			}
		}
		return new ArrayList<Hashtag>(hashtags.values());
	}

	private static void writeHashtags(Call call, List<Hashtag> hashtags) {
		for (Hashtag hashtag : hashtags) {
			call.add("Hashtag")
					.addAttribute("Name", hashtag._name)
					.addAttribute("NumberOfContentFiles", String.valueOf(hashtag._count))
					.addAttribute("Created", Store.xsdDateTime(hashtag._created));
		}
	}

	/** The menu's fixed entries, then an item for each public collection; ModifiedSince leaves out older ones. */
	private static void listContentMenu(Call call) throws Exception {
		Date since = call.has("ModifiedSince") ? new SimpleDateFormat(Store.DATE_TIME).parse(call.text("ModifiedSince")) : null;
		for (int i = 0; i < Seed.MENU.size(); i++) {
			if (since == null || !Seed.STARTED.before(since)) {
				String[] item = Seed.MENU.get(i);
				call.add("Item")
						.addAttribute("ContentMenuId", String.valueOf(i + 1))
						.addAttribute("Active", "True")
						.addAttribute("Created", Store.dateTime(Seed.STARTED))
						.addAttribute("Modified", Store.dateTime(Seed.STARTED))
						.addAttribute("SortBy", String.valueOf(i))
						.addAttribute("ContentMenuTypeId", item[0])
						.addAttribute("Name", item[1])
						.addAttribute("Description", item[2]);
			}
		}
		for (Store.CollectionRecord collection : Store.COLLECTIONS.values()) {
			if (!collection._private && (since == null || !collection._modified.before(since))) {
				call.add("Item")
						.addAttribute("ContentMenuId", String.valueOf(Seed.MENU.size() + collection._id))
						.addAttribute("Active", "True")
						.addAttribute("Created", Store.dateTime(collection._created))
						.addAttribute("Modified", Store.dateTime(collection._modified))
						.addAttribute("SortBy", String.valueOf(Seed.MENU.size() + collection._id))
						.addAttribute("ContentMenuTypeId", "3")
						.addAttribute("Name", collection._name)
						.addAttribute("Description", collection._description)
						.addAttribute("IconFilename", collection._iconFilename)
						.addAttribute("UserId", String.valueOf(collection._ownerId))
						.addAttribute("CollectionId", String.valueOf(collection._id));
			}
		}
	}
}
