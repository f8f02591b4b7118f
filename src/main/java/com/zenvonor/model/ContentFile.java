/*
 * Model of a content file, bound by JAXB to a ContentFile element, that refers to its Collection
 * both as an object and through the CollectionId attribute. setCollection keeps that id in step
 * with the object. getMuxKey parses the stored MuxKey text on demand. Fields without setters get
 * their values only from unmarshalling.
 */
package com.zenvonor.model;

import com.zenvonor.utilities.adapters.BooleanAdapter;
import com.zenvonor.utilities.adapters.DateTimeAdapter;
import com.zenvonor.utilities.adapters.ListAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement (name = "ContentFile")
public class ContentFile extends BaseXmlModel {

	@XmlAttribute (name = "Name")
	private String _name;

	@XmlAttribute (name = "Description")
	private String _description;

	// The Filename attribute is stored under the video filename field.
	@XmlAttribute (name = "Filename")
	private String _videoFilename;

	@XmlAttribute (name = "Thumbnail")
	private String _thumbnailFilename;

	@XmlAttribute (name = "CollectionId")
	private Integer _collectionId;

	// Has no XmlAttribute annotation, unlike _collectionId, which holds the id written as the
	// CollectionId attribute.
	private Collection _collection;

	@XmlAttribute (name = "Categories")
	@XmlJavaTypeAdapter (ListAdapter.class)
	private List<String> _categories;

	@XmlAttribute (name = "ContentFileId")
	private Integer _contentFileId;

	@XmlAttribute (name = "Active")
	@XmlJavaTypeAdapter (BooleanAdapter.class)
	private Boolean _active;

	// Raw mux key text; getMuxKey turns it into a MuxKey object.
	@XmlAttribute (name = "MuxKey")
	private String _muxKeyString;

	@XmlAttribute (name = "Created")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _createdDate;

	@XmlAttribute (name = "Modified")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _modifiedDate;

	@XmlAttribute (name = "SortBy")
	private float _sortBy;

	@XmlAttribute (name = "ViewCount")
	private long _viewCount;

	public ContentFile () {

	}

	// Stores the collection and category list references as given, without copying the list.
	public ContentFile (String name, Collection collection, List<String> categories) {
		_name = name;
		_collection = collection;
		_categories = categories;
	}

	// Arrays.asList turns the varargs array into a fixed-size list, so later adding or removing
	// categories on it throws UnsupportedOperationException.
	public ContentFile (String name, Collection collection, String... categories) {
		this(name, collection, Arrays.asList(categories));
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

	public String getVideoFilename () {
		return _videoFilename;
	}

	public void setVideoFilename (String videoFilename) {
		_videoFilename = videoFilename;
	}

	public String getThumbnailFilename () {
		return _thumbnailFilename;
	}

	public void setThumbnailFilename (String thumbnailFilename) {
		_thumbnailFilename = thumbnailFilename;
	}

	public Integer getCollectionId () {
		return _collectionId;
	}

	public Collection getCollection () {
		return _collection;
	}

	public void setCollection (Collection collection) {
		_collection = collection;
		// Copies the collection's id so that CollectionId follows the object; a null collection
		// clears the id, and a collection whose id is still null also leaves it null.
		_collectionId = (collection == null)
			? null
			: collection.getCollectionId();
	}

	public List<String> getCategories () {
		return _categories;
	}

	public void setCategories (List<String> categories) {
		_categories = categories;
	}

	public Integer getContentFileId () {
		return _contentFileId;
	}

	public Boolean getActive () {
		return _active;
	}

	public String getMuxKeyString () {
		return _muxKeyString;
	}

	public MuxKey getMuxKey () {
		// Builds a new MuxKey on every call instead of caching one, so changes to a returned key
		// are not kept. Blank text (null, empty or whitespace) gives null, which keeps input the
		// MuxKey constructor cannot split away from it.
		MuxKey muxKey = null;
		if (StringUtils.isNotBlank(_muxKeyString)) {
			muxKey = new MuxKey(_muxKeyString);
		}
		return muxKey;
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

	public long getViewCount () {
		return _viewCount;
	}

	public void setViewCount (long viewCount) {
		_viewCount = viewCount;
	}
}
