/*
 * Read-only model of a category, unmarshalled by JAXB from a Category element with each attribute
 * bound directly to a private field. No setters or constructors are shown, so the fields get their
 * values only through that field binding.
 */
package com.zenvonor.model;

import com.zenvonor.utilities.adapters.BooleanAdapter;
import com.zenvonor.utilities.adapters.DateTimeAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement (name = "Category")
public class Category extends BaseXmlModel {

	@XmlAttribute (name = "CategoryId")
	private Integer _categoryId;

	// BooleanAdapter converts the attribute text to the primitive; if the attribute is absent the
	// field keeps its default of false.
	@XmlAttribute (name = "Active")
	@XmlJavaTypeAdapter (BooleanAdapter.class)
	private boolean _active;

	@XmlAttribute (name = "Created")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _createdDate;

	@XmlAttribute (name = "Modified")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _modifiedDate;

	@XmlAttribute (name = "SortBy")
	private float _sortBy;

	@XmlAttribute (name = "Name")
	private String _name;

	@XmlAttribute (name = "Description")
	private String _description;

	// CategoryTypeId codes "1" and "2" map to Normal and Adult through their XmlEnumValue; any
	// other code matches no constant.
	@XmlAttribute (name = "CategoryTypeId")
	private CategoryType _categoryType;

	public static enum CategoryType {
		@XmlEnumValue ("1")
		Normal,

		@XmlEnumValue ("2")
		Adult,
	}

	public Integer getCategoryId () {
		return _categoryId;
	}

	public boolean isActive () {
		return _active;
	}

	public Date getCreatdDate () {
		return _createdDate;
	}

	public Date getModifiedDate () {
		return _modifiedDate;
	}

	public float getSortBy () {
		return _sortBy;
	}

	public String getName () {
		return _name;
	}

	public String getDescription () {
		return _description;
	}

	public CategoryType getCategoryType () {
		return _categoryType;
	}

}
