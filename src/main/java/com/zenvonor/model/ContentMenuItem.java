/*
 * Read-only model of one menu entry, bound by JAXB from an Item element with no setters, so its
 * values come only from unmarshalling. ContentMenuTypeId selects one of five menu kinds through
 * ContentMenuType, whose getValue returns the same code string. UserId and CollectionId are
 * Integer wrappers and stay null when their attributes are absent.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;
import com.zenvonor.utilities.adapters.BooleanAdapter;
import com.zenvonor.utilities.adapters.DateTimeAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Bound to an Item root element rather than to one named after the class.
 */
@XmlRootElement (name = "Item")
public class ContentMenuItem extends BaseXmlModel {

	@XmlAttribute (name = "ContentMenuId")
	private Integer _contentMenuId;

	@XmlAttribute (name = "Active")
	@XmlJavaTypeAdapter (BooleanAdapter.class)
	private Boolean _active;

	@XmlAttribute (name = "Created")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _createdDate;

	@XmlAttribute (name = "Modified")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _modifiedDate;

	// SortBy is a float, so a fractional sort key keeps its fraction.
	@XmlAttribute (name = "SortBy")
	private float _sortBy;

	@XmlAttribute (name = "ContentMenuTypeId")
	private ContentMenuType _contentMenuType;

	@XmlAttribute (name = "Name")
	private String _name;

	@XmlAttribute (name = "Description")
	private String _description;

	@XmlAttribute (name = "IconFilename")
	private String _iconFilename;

	@XmlAttribute (name = "UserId")
	private Integer _userId;

	@XmlAttribute (name = "CollectionId")
	private Integer _collectionId;

	// The filter text is kept as a plain string and is not parsed here.
	@XmlAttribute (name = "FilterData")
	private String _filterData;

	@XmlEnum
	public static enum ContentMenuType implements EnumValue {
		@XmlEnumValue ("1")
		ContentMenuTypeFullSearch,

		@XmlEnumValue ("2")
		ContentMenuTypeUserItem,

		@XmlEnumValue ("3")
		ContentMenuTypeCollectionItem,

		@XmlEnumValue ("4")
		ContentMenuTypeAllCategories,

		@XmlEnumValue ("5")
		ContentMenuTypeTrending;

		@Override
		public String getValue () {
			// Starts as null, but every branch below assigns a value, so null is never returned.
			String result = null;
			switch (this) {

				case ContentMenuTypeFullSearch:
					result = "1";
					break;
				case ContentMenuTypeUserItem:
					result = "2";
					break;
				case ContentMenuTypeCollectionItem:
					result = "3";
					break;
				case ContentMenuTypeAllCategories:
					result = "4";
					break;
				case ContentMenuTypeTrending:
					result = "5";
					break;
				// Unreachable while all five constants have cases; it would yield an empty string.
				default:
					result = "";
					break;
			}
			return result;
		}
	}

	public Integer getContentMenuId () {
		return _contentMenuId;
	}

	public Boolean getActive () {
		return _active;
	}

	public Date getCreatedDate () {
		return _createdDate;
	}

	public Date getModifiedDate () {
		return _modifiedDate;
	}

	public float getSortBy () {
		return _sortBy;
	}

	public ContentMenuType getContentMenuType () {
		return _contentMenuType;
	}

	public String getName () {
		return _name;
	}

	public String getDescription () {
		return _description;
	}

	public String getIconFilename () {
		return _iconFilename;
	}

	public Integer getUserId () {
		return _userId;
	}

	public Integer getCollectionId () {
		return _collectionId;
	}

	public String getFilterData () {
		return _filterData;
	}

}
