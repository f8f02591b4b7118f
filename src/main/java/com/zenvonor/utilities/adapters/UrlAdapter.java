/*
 * Binds a URL as its string form; unmarshal throws MalformedURLException when the text is not a
 * valid URL.
 */
package com.zenvonor.utilities.adapters;

import java.net.URL;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class UrlAdapter extends XmlAdapter<String, URL> {

	@Override
	public String marshal(URL v) throws Exception {
		return v.toString();
	}

	@Override
	public URL unmarshal(String v) throws Exception {
		return new URL(v);
	}

}
