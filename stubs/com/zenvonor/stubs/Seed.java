package com.zenvonor.stubs;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The stand-in server's seed data, all in one place: the default categories, the fixed entries of
 * the content menu and the products the app store sells.
 */
final class Seed {

	private Seed() {
	}

	static final Date STARTED = new Date();

	/** Name, description and CategoryTypeId (1 normal, 2 adult). */
	static final List<String[]> CATEGORIES = Arrays.asList(
			new String[] { "Music", "Bands, concerts and clips", "1" },
			new String[] { "Sports", "Games and highlights", "1" },
			new String[] { "News", "What happened today", "1" },
			new String[] { "Comedy", "Sketches and stand-up", "1" });

	/** ContentMenuTypeId, name and description of the menu's fixed entries. */
	static final List<String[]> MENU = Arrays.asList(
			new String[] { "1", "Search", "Search every video" },
			new String[] { "4", "Categories", "Browse all categories" },
			new String[] { "5", "Trending", "What is popular now" });

	static class Product {
		final int _id;
		final String _code, _name;
		final int _typeId;
		final long _baseStorage, _durationDays;

		Product(int id, String code, String name, int typeId, long baseStorage, long durationDays) {
			_id = id;
			_code = code;
			_name = name;
			_typeId = typeId;
			_baseStorage = baseStorage;
			_durationDays = durationDays;
		}
	}

	static final List<Product> PRODUCTS = Arrays.asList(
			new Product(1, "storage.month", "Storage for a month", 1, 1L << 30, 30),
			new Product(2, "storage.year", "Storage for a year", 2, 10L << 30, 365));
}
