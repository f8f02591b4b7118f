/*
 * Hashtag model bound by JAXB from a Hashtag element, holding its name, its creation date and its
 * count of content files.
 */
package com.zenvonor.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "Hashtag")
public class HashTag extends BaseXmlModel {

	// Has no DateTimeAdapter, unlike the other models, so JAXB's default Date format applies.
	@XmlAttribute (name = "Created")
	private Date _createdDate;

	@XmlAttribute (name = "Name")
	private String _name;

	@XmlAttribute (name = "NumberOfContentFiles")
	private int _numberOfContentFiles;

	public Date getCreated () {
		return _createdDate;
	}

	public String getName () {
		return _name;
	}

	public void setName (String name) {
		_name = name;
	}

	public int getNumberOfContentFiles () {
		return _numberOfContentFiles;
	}

	public void setNumberOfContentFiles (int numberOfContentFiles) {
		_numberOfContentFiles = numberOfContentFiles;
	}

}
