/*
 * Converts between Date and text in the MM/dd/yyyy HH:mm:ss.SSS pattern, building a fresh
 * SimpleDateFormat per call and using the JVM's default time zone.
 */
package com.zenvonor.utilities.adapters;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DateTimeAdapter extends XmlAdapter<String, Date> {

	@Override
	public String marshal(Date v) throws Exception {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").format(v);
	}

	@Override
	public Date unmarshal(String v) throws Exception {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").parse(v);
	}

}
