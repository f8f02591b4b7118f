/*
 * Model of a collection, bound by JAXB to a Collection element, with nested enums that map numeric
 * attribute codes to constants. Name, description, type, icon and categories have setters and
 * constructors, so callers can build or edit a collection. The remaining fields have only getters
 * and get their values through unmarshalling. Each enum's getValue returns the same code as its
 * XmlEnumValue, as a string or a number, so callers can send that code back out.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;
import com.zenvonor.utilities.adapters.BooleanAdapter;
import com.zenvonor.utilities.adapters.DateTimeAdapter;
import com.zenvonor.utilities.adapters.ListAdapter;
import com.zenvonor.utilities.adapters.UUIDAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement (name = "Collection")
public class Collection extends BaseXmlModel {

	@XmlAttribute (name = "Name")
	private String _name;

	@XmlAttribute (name = "Description")
	private String _description;

	@XmlAttribute (name = "CollectionTypeId")
	private CollectionType _collectionType;

	@XmlAttribute (name = "IconFilename")
	private String _iconFilename;

	// ListAdapter converts between the single Categories attribute text and this list of names.
	@XmlAttribute (name = "Categories")
	@XmlJavaTypeAdapter (ListAdapter.class)
	private List<String> _categories;

	@XmlAttribute (name = "CollectionId")
	private Integer _collectionId;

	// Uses a Boolean wrapper, so an absent Active attribute leaves null rather than false.
	@XmlAttribute (name = "Active")
	@XmlJavaTypeAdapter (BooleanAdapter.class)
	private Boolean _active;

	@XmlAttribute (name = "Created")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _createdDate;

	@XmlAttribute (name = "Modified")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _modifiedDate;

	@XmlAttribute (name = "SortBy")
	private float _sortBy;

	// Bound from the User_CollectionTypeId attribute; codes 1 to 4 match the UserCollectionType
	// constants in order.
	@XmlAttribute (name = "User_CollectionTypeId")
	private UserCollectionType _userCollectionType;

	// These counts are primitive ints, so missing attributes read as 0.
	@XmlAttribute (name = "FollowersCollection")
	private int _followersCollection;

	@XmlAttribute (name = "FollowersUser")
	private int _followersUser;

	@XmlAttribute (name = "OwnerUserId")
	private int _ownerUserId;

	@XmlAttribute (name = "OwnerUserIconFilename")
	private String _ownerUserIconFilename;

	@XmlAttribute (name = "OwnerUserTitle")
	private String _ownerUserTitle;

	@XmlAttribute (name = "ContentFileCount")
	private int _contentFileCount;

	@XmlAttribute (name = "UnviewedCount")
	private int _unviewedCount;

	// UUIDAdapter converts the attribute text to a UUID.
	@XmlAttribute (name = "CollectionGuid")
	@XmlJavaTypeAdapter (UUIDAdapter.class)
	private UUID _collectionGuid;

	@XmlAttribute (name = "MostRecent")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _mostRecentDate;

	@XmlAttribute (name = "NotificationCount")
	private int _notificationCount;

	@XmlAttribute (name = "ViewCount")
	private int _viewCount;

	@XmlAttribute (name = "SortTypeId")
	private SortType _sortType;

	@XmlAttribute (name = "NumberOfComments")
	private int _numberOfComments;

	@XmlEnum
	public static enum CollectionType implements EnumValue {
		@XmlEnumValue ("1")
		Normal,

		@XmlEnumValue ("2")
		Private;

		@Override
		public String getValue () {
			String value = "";
			switch (this) {

				case Normal:
					value = "1";
					break;
				case Private:
					value = "2";
					break;
				// Every constant has a case above, so this branch is never taken and the empty
				// string is never returned.
				default:
					break;
			}
			return value;
		}
	}

	@XmlEnum
	public static enum UserCollectionType implements EnumValue<Integer> {

		@XmlEnumValue ("1")
		Owner (1),

		@XmlEnumValue ("2")
		Follower (2),

		@XmlEnumValue ("3")
		Contributor (3),

		@XmlEnumValue ("4")
		ViewInfoOnly (4);

		private final int _value;

		UserCollectionType (int value) {
			_value = value;
		}

		@Override
		public Integer getValue () {
			return _value;
		}

	}

	@XmlEnum
	public static enum SortType implements EnumValue {
		@XmlEnumValue ("1")
		Alpha,

		@XmlEnumValue ("2")
		Popularity,

		@XmlEnumValue ("3")
		Recent,

		@XmlEnumValue ("4")
		MostCommented;

		@Override
		public String getValue () {
			String value = "";
			switch (this) {
				case Alpha:
					value = "1";
					break;
				case Popularity:
					value = "2";
					break;
				case Recent:
					value = "3";
					break;
				case MostCommented:
					value = "4";
					break;
				default:
					break;
			}
			return value;
		}
	}

	// Defaults the type to Normal so a new collection has a type before any setter runs; every
	// other field stays null or zero.
	public Collection () {
		_collectionType = CollectionType.Normal;
	}

	// Stores the given list reference as is, so later changes made through the caller's list show
	// up here.
	public Collection (String name, String description, CollectionType collectionType, List<String> categories) {
		_name = name;
		_description = description;
		_collectionType = collectionType;
		_categories = categories;
	}

	// Arrays.asList wraps the varargs array in a fixed-size list, so adding to or removing from
	// getCategories() on such an instance throws UnsupportedOperationException.
	public Collection (String name, String description, CollectionType collectionType, String... categories) {
		this(name, description, collectionType, Arrays.asList(categories));
	}

	public String getName () {
		return _name;
	}

	public void setName (String name) {
		_name = name;
	}

	public String getDescription () {
		return _description;
	}

	public void setDescription (String description) {
		_description = description;
	}

	public CollectionType getCollectionType () {
		return _collectionType;
	}

	public void setCollectionType (CollectionType collectionType) {
		_collectionType = collectionType;
	}

	public String getIconFilename () {
		return _iconFilename;
	}

	public void setIconFilename (String iconFilename) {
		_iconFilename = iconFilename;
	}

	public List<String> getCategories () {
		return _categories;
	}

	public void setCategories (List<String> categories) {
		_categories = categories;
	}

	// Has no setter; this id, like the fields that follow, is set only when unmarshalling.
	public Integer getCollectionId () {
		return _collectionId;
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

	public UserCollectionType getUserCollectionType () {
		return _userCollectionType;
	}

	public int getFollowersCollection () {
		return _followersCollection;
	}

	public int getFollowersUser () {
		return _followersUser;
	}

	public int getOwnerUserId () {
		return _ownerUserId;
	}

	public String getOwnerUserIconFilename () {
		return _ownerUserIconFilename;
	}

	public String getOwnerUserTitle () {
		return _ownerUserTitle;
	}

	public int getContentFileCount () {
		return _contentFileCount;
	}

	public int getUnviewedCount () {
		return _unviewedCount;
	}

	public UUID getCollectionGuid () {
		return _collectionGuid;
	}

	public Date getMostRecentDate () {
		return _mostRecentDate;
	}

	public int getNotificationCount () {
		return _notificationCount;
	}

	public int getViewCount () {
		return _viewCount;
	}

	public SortType getSortType () {
		return _sortType;
	}

	public int getNumberOfComments () {
		return _numberOfComments;
	}

}
