/*
 * Holds session data bound to a Session_Create XML element whose values are child elements rather
 * than attributes. The public constructor sets only the session id and user; every count, list and
 * storage value arrives through XML unmarshalling, and getters return the fields as held.
 */
package com.zenvonor.model;

import com.zenvonor.utilities.adapters.ListIntegerAdapter;
import com.zenvonor.utilities.adapters.UUIDAdapter;

import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "Session_Create")
public class Session extends BaseXmlModel {

    @XmlElement(name = "SessionGuid")
    @XmlJavaTypeAdapter(UUIDAdapter.class)
    private UUID _sessionGuid;
    @XmlElement(name = "User")
    private User _user;
    @XmlElement(name = "InvitationCount")
    private Integer _invitationCount;
    @XmlElement(name = "NotificationCount")
    private Integer _notificationCount;
    @XmlElement(name = "RequestCount")
    private Integer _requestCount;
    /**
     * ListIntegerAdapter turns the Following element text into a list of integer ids;
     * FollowingUser is handled the same way.
     */
    @XmlElement(name = "Following")
    @XmlJavaTypeAdapter(ListIntegerAdapter.class)
    private List<Integer> _followingUserIds;
    @XmlElement(name = "FollowingUser")
    @XmlJavaTypeAdapter(ListIntegerAdapter.class)
    private List<Integer> _followingUser;
    /**
     * Primitive, so a missing MyCollectionCount or MyStorage reads 0, while the boxed counts above
     * read null.
     */
    @XmlElement(name = "MyCollectionCount")
    private int _myCollectionCount;
    @XmlElement(name = "MyStorage")
    private long _myStorage;

    /**
     * Private no-argument constructor lets JAXB create the object while other code goes through
     * the public constructor.
     */
    private Session() {
    }

    /**
     * For example, new Session(guid, user) gives getInvitationCount() null and getMyStorage() 0
     * until the fields are filled from XML.
     */
    public Session(UUID sessionGuid, User user) {
        this._sessionGuid = sessionGuid;
        this._user = user;
    }

    public UUID getSessionGuid() {
        return _sessionGuid;
    }

    public User getUser() {
        return _user;
    }

    public Integer getInvitationCount() {
        return _invitationCount;
    }

    public Integer getNotificationCount() {
        return _notificationCount;
    }

    public Integer getRequestCount() {
        return _requestCount;
    }

    public List<Integer> getFollowingUserIds() {
        return _followingUserIds;
    }

    public List<Integer> getFollowingUser() {
        return _followingUser;
    }

    public int getMyCollectionCount() {
        return _myCollectionCount;
    }
    
    public long getMyStorage() {
        return _myStorage;
    }

    @Override
    public String toString() {
        // Lists every field, including the user and both id lists through their own toString.
        return "Session{"
                + "_sessionGuid=" + _sessionGuid
                + ", _user=" + _user
                + ", _invitationCount=" + _invitationCount
                + ", _notificationCount=" + _notificationCount
                + ", _requestCount=" + _requestCount
                + ", _followingUserIds=" + _followingUserIds
                + ", _followingUser=" + _followingUser
                + ", _myCollectionCount=" + _myCollectionCount
                + ", _myStorage=" + _myStorage
                + '}';
    }
}
