/*
 * Base class holding a raw XML string for the models that extend it.
 */
package com.zenvonor.model;

public class BaseXmlModel {

	private String _rawXml;

	public String getRawXml () {
		return _rawXml;
	}

	public void setRawXml (String rawXml) {
		_rawXml = rawXml;
	}

}
