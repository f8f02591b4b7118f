/*
 * Models a push message as a PushMessage XML element whose fields are all attributes, with plain
 * getters and setters over each field. The nested PushMessageType enum maps numeric type text to
 * named constants, BooleanAdapter and DateTimeAdapter convert the Active flag and the two dates,
 * and three linked objects (User, ContentFile, Collection) sit beside their numeric ids without
 * XML annotations. Setting an id does not touch the matching object, or the other way round, so
 * callers keep each pair in step themselves.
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
 * PushMessage
 */
@XmlRootElement(name = "PushMessage")
public class PushMessage extends BaseXmlModel{
    
    @XmlEnum()
    public enum PushMessageType implements EnumValue<Integer> {
        /**
         * Each XML text from "1" to "7" picks one constant; PushMessageTypeId="3" reads as
         * UploadPaused, whose getValue returns 3.
         */
        @XmlEnumValue("1")
        MovieToWatch(1),
        @XmlEnumValue("2")
        Action(2),
        @XmlEnumValue("3")
        UploadPaused(3),
        @XmlEnumValue("4")
        Invitation(4),
        @XmlEnumValue("5")
        Request(5),
        @XmlEnumValue("6")
        Multiple(6),
        @XmlEnumValue("7")
        Announcement(7);    
        
        /**
         * Boxed Integer, unlike the int used by the other enums here, so getValue returns the
         * stored object without boxing.
         */
        private final Integer _value;
        private PushMessageType(int value){
            _value = value;
        }
        @Override
        public Integer getValue() {
            return _value;
        }
    }



    @XmlAttribute(name = "PushMessageId")
    private Integer _pushMessageId;
    /**
     * Primitive flag read through BooleanAdapter; false when the attribute is absent.
     */
    @XmlAttribute(name = "Active")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    private boolean _active;
    @XmlAttribute(name = "Created")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _createdDate;
    @XmlAttribute(name = "Modified")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _modifiedDate;

    /**
     * PushMessageTypeId text is matched against the XmlEnumValue strings of PushMessageType.
     */
    @XmlAttribute(name = "PushMessageTypeId")
    private PushMessageType _pushMessageType;
    @XmlAttribute(name = "UserId")
    private Integer _userId;
    /**
     * Nothing in this class derives it from _userId; setUser sets it.
     */
    private User _user;
    @XmlAttribute(name = "ContentFileId")
    private Integer _contentFileId;
    private ContentFile _contentFile;
    @XmlAttribute(name = "CollectionId")
    private Integer _collectionId;
    private Collection _collection;
    /**
     * Second user id attribute, separate from UserId; it has no linked User object here.
     */
    @XmlAttribute(name = "Other_UserId")
    private Integer _otherUserId;
    @XmlAttribute (name ="Message")
    private String _message;
    
    @XmlAttribute (name = "PushDeviceToken")
    private String _pushDeviceToken;
    
    /**
     * Primitive count, so a message without SentCount reads 0 rather than null.
     */
    @XmlAttribute (name = "SentCount")
    private int _sentCount;
    
    /**
     * The XML attribute is named LargestPackageSent, while the field and accessors say Packet. The
     * XmlAttribute name alone sets the XML form.
     */
    @XmlAttribute (name = "LargestPackageSent")
    private int _largestPacketSent;

    /**
     * JAXB needs a no-argument constructor to create the instance before filling its fields from
     * the attributes.
     */
    public PushMessage() {
    }

    public Integer getPushMessageId() {
        return _pushMessageId;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field.
     */
    public void setPushMessageId(Integer _pushMessageId) {
        this._pushMessageId = _pushMessageId;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean _active) {
        this._active = _active;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public void setCreatedDate(Date _createdDate) {
        this._createdDate = _createdDate;
    }

    public Date getModifiedDate() {
        return _modifiedDate;
    }

    public void setModifiedDate(Date _modifiedDate) {
        this._modifiedDate = _modifiedDate;
    }

    public PushMessageType getPushMessageType() {
        return _pushMessageType;
    }

    public void setPushMessageType (PushMessageType _pushMessageType) {
        this._pushMessageType = _pushMessageType;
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

    public Integer getContentFileId() {
        return _contentFileId;
    }

    public void setContentFileId(Integer contentFileId) {
        this._contentFileId = contentFileId;
    }

    public ContentFile getContentFile() {
        return _contentFile;
    }

    public void setContentFile(ContentFile contentFile) {
        this._contentFile = contentFile;
    }

    public Integer getCollectionId() {
        return _collectionId;
    }

    public void setCollectionId(Integer collectionId) {
        this._collectionId = collectionId;
    }

    public Collection getCollection() {
        return _collection;
    }

    public void setCollection(Collection collection) {
        this._collection = collection;
    }

    public Integer getOtherUserId() {
        return _otherUserId;
    }

    public void setOtherUserId(Integer otherUserId) {
        this._otherUserId = otherUserId;
    }

    public String getMessage() {
        return _message;
    }

    /**
     * Same shadowing as setPushMessageId; dropping this would assign the parameter to itself.
     */
    public void setMessage(String _message) {
        this._message = _message;
    }

    public String getPushDeviceToken() {
        return _pushDeviceToken;
    }

    public void setPushDeviceToken(String pushDeviceToken) {
        this._pushDeviceToken = pushDeviceToken;
    }

    public int getSentCount() {
        return _sentCount;
    }

    public void setSentCount(int sentCount) {
        this._sentCount = sentCount;
    }

    public int getLargestPacketSent() {
        return _largestPacketSent;
    }

    public void setLargestPacketSent(int largestPacketSent) {
        this._largestPacketSent = largestPacketSent;
    }

}
