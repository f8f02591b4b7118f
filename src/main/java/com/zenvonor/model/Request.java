/*
 * Represents a request bound to a Request XML element. All fields are public and annotated
 * directly, with getters that return them unchanged and no setters, so other code may read or
 * assign fields directly. Two nested enums turn numeric RequestTypeId and RequestStateId text into
 * constants, and NotificationPriority does the same for NotificationPriorityId.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;
import com.zenvonor.utilities.adapters.UUIDAdapter;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Request
 */
@XmlRootElement (name = "Request")
public class Request extends BaseXmlModel {

    /**
     * Request Type EnumValue
     */
    @XmlEnum()

    public enum RequestType implements EnumValue<Integer> {

        /**
         * XML text "1" gives followCollection and "2" gives followUser; getValue returns that
         * number.
         */
        @XmlEnumValue("1")
        followCollection(1),
        @XmlEnumValue("2")
        followUser(2);

        private final int _value;

        private RequestType(int value) {
            _value = value;
        }

        public Integer getValue() {
            return _value;
        }
    }

    /**
     * Request State EnumValue
     */
    @XmlEnum()
    public enum RequestState implements EnumValue<Integer> {

        /**
         * The XML text "1" to "3" selects the state; getValue returns the same number.
         */
        @XmlEnumValue("1")
        requested(1),
        @XmlEnumValue("2")
        declined(2),
        @XmlEnumValue("3")
        accepted(3);

        private final int _value;

        private RequestState(int value) {
            _value = value;
        }

        @Override
        public Integer getValue() {
            return _value;
        }
    }

    // Integer ids stay null when their attribute is absent.
    @XmlAttribute(name = "RequestId")
    public Integer _requestId;
    @XmlAttribute(name = "Active")
    public boolean _active;
    // No adapter here, unlike the Post and PushMessage dates, so JAXB's own Date conversion reads
    // Created, Modified and AcceptedDate.
    @XmlAttribute(name = "Created")
    public Date _createdDate;
    @XmlAttribute(name = "Modified")
    public Date _modifiedDate;
    @XmlAttribute(name = "RequestTypeId")
    public RequestType _requestType;
    @XmlAttribute(name = "Requestor_UserId")
    public Integer _requestor_UserId;
    // Nested Requestor element rather than an attribute, holding the requesting user; its id also
    // arrives separately in Requestor_UserId.
    @XmlElement(name = "Requestor")
    public User _requester;
    @XmlAttribute(name = "UserId")
    public Integer _userId;
    public User _user;
    @XmlAttribute(name = "CollectionId")
    public Integer _collectionId;
    @XmlElement(name = "Collection")
    public Collection _collection;
    @XmlAttribute(name = "User_CollectionTypeId")
    public Collection.UserCollectionType _userCollectionType;
    @XmlAttribute(name = "User_UserFollowing")
    public boolean _userFollowing;
    @XmlAttribute(name = "Message")
    public String _message;
    // UUIDAdapter converts the RequestGuid text to a UUID and back.
    @XmlAttribute(name = "RequestGuid")
    @XmlJavaTypeAdapter(UUIDAdapter.class)
    public UUID _requestGuid;
    @XmlAttribute(name = "Accepted")
    public boolean _accepted;
    // RequestStateId text "1" to "3" selects requested, declined or accepted; this sits beside the
    // separate Accepted boolean, and nothing here keeps them in agreement.
    @XmlAttribute(name = "RequestStateId")
    public RequestState _requestState;
    @XmlAttribute(name = "AcceptedBy_UserId")
    public Integer _acceptedBy_UserId;
    public User _acceptedBy;
    @XmlAttribute(name = "AcceptedDate")
    public Date _acceptedDate;
    // NotificationPriorityId "1" reads as normal and "2" as high.
    @XmlAttribute (name = "NotificationPriorityId")
    public NotificationPriority _notificationPriority;

// Getters

    public Integer getRequestId() {
        return _requestId;
    }

    // A missing Active, Accepted or User_UserFollowing attribute leaves its primitive false.
    public boolean isActive() {
        return _active;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public Date getModifiedDate() {
        return _modifiedDate;
    }

    public RequestType getRequestType() {
        return _requestType;
    }

    public Integer getRequestor_UserId() {
        return _requestor_UserId;
    }

    // Returns the object from the Requestor element, which may be null when that element is absent
    // even if Requestor_UserId is set.
    public User getRequester() {
        return _requester;
    }

    public Integer getUserId() {
        return _userId;
    }

    public User getUser() {
        return _user;
    }

    public Integer getCollectionId() {
        return _collectionId;
    }

    public Collection getCollection() {
        return _collection;
    }

    public Collection.UserCollectionType getUserCollectionType() {
        return _userCollectionType;
    }

    public boolean isUserFollowing() {
        return _userFollowing;
    }

    public String getMessage() {
        return _message;
    }

    public UUID getRequestGuid() {
        return _requestGuid;
    }

    public boolean isAccepted() {
        return _accepted;
    }

    public RequestState getRequestState() {
        return _requestState;
    }

    public Integer getAcceptedBy_UserId() {
        return _acceptedBy_UserId;
    }

    public User getAcceptedBy() {
        return _acceptedBy;
    }

    public Date getAcceptedDate() {
        return _acceptedDate;
    }

    public NotificationPriority getNotificationPriority() {
        return _notificationPriority;
    }
}
