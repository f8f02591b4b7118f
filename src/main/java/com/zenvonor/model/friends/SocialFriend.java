/*
 * Base for friend records from social networks, read from XML: a display name, a picture URL, the
 * matching site user if there is one, and the invitation state. Subclasses add the network id and
 * may replace how the picture URL is found.
 */
package com.zenvonor.model.friends;

import com.zenvonor.model.BaseXmlModel;
import com.zenvonor.model.InvitationState;
import com.zenvonor.model.User;
import com.zenvonor.utilities.adapters.UUIDAdapter;
import com.zenvonor.utilities.adapters.UrlAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlPath;

public abstract class SocialFriend extends BaseXmlModel
{
    @XmlAttribute(name = "Name")
    private String _name;

    @XmlAttribute(name = "Picture")
    @XmlJavaTypeAdapter(UrlAdapter.class)
    private URL _pictureUrl;

    /**
     * XmlPath(".") is EclipseLink MOXy mapping; it reads the invitation's attributes from the
     * friend element itself rather than from a nested child.
     */
    @XmlPath(".")
    private UserInvitation _invitation;

    @XmlElement(name = "User")
    private User _user;

    public String getName()
    {
        return _name;
    }

    /**
     * Declares MalformedURLException so that overrides which build a URL can throw it; this
     * version just returns the stored value.
     */
    public URL getPictureUrl() throws MalformedURLException
    {
        return _pictureUrl;
    }

    public UserInvitation getInvitation()
    {
        return _invitation;
    }

    public User getUser()
    {
        return _user;
    }

    private static class UserInvitation
    {
        @XmlAttribute(name = "UserInvitationGuid")
        @XmlJavaTypeAdapter(UUIDAdapter.class)
        private UUID _invitationId;

        @XmlAttribute(name = "UserInvitationStateId")
        private InvitationState _invitationState;

        private UUID getInvitationId()
        {
            return _invitationId;
        }

        private InvitationState getInvitationState()
        {
            return _invitationState;
        }
    }
}
