/*
 * Holds one post read from or written to XML, where every scalar field is an XML attribute on a
 * Post element and the accessors simply read or replace those fields. Dates pass through
 * DateTimeAdapter on the way in and out, and the linked User object sits beside the plain UserId
 * without any XML annotation.
 */
package com.zenvonor.model;

import com.zenvonor.utilities.adapters.DateTimeAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "Post")
public class Post extends BaseXmlModel {

    /**
     * Integer wrappers stay null when their attribute is absent, so callers must check before
     * unboxing.
     */
    @XmlAttribute(name = "PostId")
    private Integer _postId;
    /**
     * The attribute is Child_PostId while the field and accessors say parent; only the
     * XmlAttribute name decides the XML form.
     */
    @XmlAttribute(name = "Child_PostId")
    private Integer _parentPostId;
    @XmlAttribute(name = "Level")
    private Integer _level;
    @XmlAttribute(name = "UserTitle")
    private String _userTitle;
    @XmlAttribute(name = "UserName")
    private String _userName;
    @XmlAttribute(name = "UserId")
    private Integer _userId;
    /**
     * Carries no XML annotation of its own; setUser sets it, and nothing in this class keeps it in
     * step with _userId.
     */
    private User _user;
    @XmlAttribute(name = "Title")
    private String _title;
    @XmlAttribute(name = "Message")
    private String _message;
    /**
     * Created and Modified text is turned into a Date by DateTimeAdapter; a missing attribute
     * leaves the field null.
     */
    @XmlAttribute(name = "Created")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _createdDate;
    @XmlAttribute(name = "Modified")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _modifiedDate;

    public Integer getPostId() {
        return _postId;
    }

    public void setPostId(Integer postId) {
        this._postId = postId;
    }

    public Integer getParentPostId() {
        return _parentPostId;
    }

    public void setParentPostId(Integer parentPostId) {
        this._parentPostId = parentPostId;
    }

    public Integer getLevel() {
        return _level;
    }

    public void setLevel(Integer level) {
        this._level = level;
    }

    public String getUserTitle() {
        return _userTitle;
    }

    public void setUserTitle(String userTitle) {
        this._userTitle = userTitle;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        this._userName = userName;
    }

    public Integer getUserId() {
        return _userId;
    }

    public void setUserId(Integer userId) {
        this._userId = userId;
    }

    public User getUser() {
        return _user;
    }

    public void setUser(User user) {
        this._user = user;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this._createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return _modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this._modifiedDate = modifiedDate;
    }


}
