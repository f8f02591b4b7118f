/*
 * Maps a Boolean to the strings "True" and "False" for JAXB.
 */
package com.zenvonor.utilities.adapters;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class BooleanAdapter extends XmlAdapter<String, Boolean> {

	@Override
	public String marshal(Boolean v) throws Exception {
		return v ? "True" : "False";
	}

	@Override
	public Boolean unmarshal(String v) throws Exception {
		// parseBoolean ignores case, so "True" reads back as true; any other text, or null, gives
		// false.
		return Boolean.parseBoolean(v);
	}

}
