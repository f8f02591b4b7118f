/*
 * Converts between Date and MM/dd/yyyy text; marshalling drops the time of day, and unmarshalling
 * gives midnight in the JVM's default time zone.
 */
package com.zenvonor.utilities.adapters;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ShortDateAdapter extends XmlAdapter<String, Date> {

	@Override
	public String marshal(Date v) throws Exception {
		return new SimpleDateFormat("MM/dd/yyyy").format(v);
	}

	@Override
	public Date unmarshal(String v) throws Exception {
		return new SimpleDateFormat("MM/dd/yyyy").parse(v);
	}

}
