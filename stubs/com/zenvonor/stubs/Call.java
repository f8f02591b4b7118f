package com.zenvonor.stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Element;

/**
 * One request to the stand-in server: its fields in the order received, its file parts, the
 * caller's session and the Response element being written.
 */
class Call {

	/** A file part of a multipart body. */
	static class Part {
		final String _fileName;
		final byte[] _bytes;

		Part(String fileName, byte[] bytes) {
			_fileName = fileName;
			_bytes = bytes;
		}
	}

	private final Element _root;
	private final List<String[]> _fieldsInOrder = new ArrayList<String[]>();
	private final Map<String, String> _fields = new HashMap<String, String>();
	private final Map<String, Part> _files = new HashMap<String, Part>();
	private Store.UserRecord _user;

	Call(Element root) {
		_root = root;
	}

	void field(String name, String value) {
		_fieldsInOrder.add(new String[] { name, String.valueOf(value) });
		_fields.putIfAbsent(name, value);
	}

	void file(String name, String fileName, byte[] bytes) {
		_files.put(name, new Part(fileName, bytes));
	}

	List<String[]> fieldsInOrder() {
		return _fieldsInOrder;
	}

	/** A SessionGuid that names no live session is refused, whatever the endpoint. */
	void resolveSession() {
		String guid = text("SessionGuid");
		if (guid != null) {
			Integer userId = Store.SESSIONS.get(UUID.fromString(guid));
			if (userId == null || !Store.USERS.containsKey(userId)) {
				throw new StandInException("Unknown or expired session");
			}
			_user = Store.USERS.get(userId);
		}
	}

	/** The session's user; a call that needs one and has no live session is refused. */
	Store.UserRecord user() {
		if (_user == null) {
			throw new StandInException("A session is required");
		}
		return _user;
	}

	Store.UserRecord optionalUser() {
		return _user;
	}

	boolean has(String name) {
		return _fields.get(name) != null;
	}

	String text(String name) {
		return _fields.get(name);
	}

	String required(String name) {
		String value = text(name);
		if (value == null || value.isEmpty()) {
			throw new StandInException(name + " is required");
		}
		return value;
	}

	Integer integer(String name) {
		return has(name) && !text(name).isEmpty() ? Integer.valueOf(text(name)) : null;
	}

	/** yes, Y and true all count as set. */
	boolean yes(String name) {
		String value = text(name);
		return "yes".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	Part part(String name) {
		return _files.get(name);
	}

	Element root() {
		return _root;
	}

	Element add(String name) {
		return _root.addElement(name);
	}

	void ok() {
		result("Ok");
	}

	void result(String text) {
		add("Result").setText(text);
	}

	void error(String message) {
		_root.clearContent();
		add("Error").addAttribute("Message", message);
	}

	<T> List<T> page(List<T> items) {
		return page(items, true);
	}

	/**
	 * Orders the items by OrderBy where asked and they can be ordered, then answers Start..End
	 * (1-based, inclusive); without Start and End every item.
	 */
	<T> List<T> page(List<T> items, boolean reorder) {
		List<T> ordered = new ArrayList<T>(items);
		Comparator<Store.Sortable> order = Store.order(text("OrderBy"));
		if (reorder && order != null && !ordered.isEmpty() && ordered.get(0) instanceof Store.Sortable) {
			ordered.sort((a, b) -> order.compare((Store.Sortable) a, (Store.Sortable) b));
		}
		Integer start = integer("Start");
		Integer end = integer("End");
		if (start == null || end == null) {
			return ordered;
		}
		int from = Math.min(Math.max(start, 1) - 1, ordered.size());
		return ordered.subList(from, Math.max(from, Math.min(end, ordered.size())));
	}
}
