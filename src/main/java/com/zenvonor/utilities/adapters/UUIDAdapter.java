/*
 * Writes a UUID in its hyphenated string form and parses it back; text that is not a UUID makes
 * unmarshal throw.
 */
package com.zenvonor.utilities.adapters;

import java.util.UUID;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class UUIDAdapter extends XmlAdapter<String, UUID> {

	@Override
	public String marshal(UUID v) throws Exception {
		return v.toString();
	}

	@Override
	public UUID unmarshal(String v) throws Exception {
		return UUID.fromString(v);
	}

}
