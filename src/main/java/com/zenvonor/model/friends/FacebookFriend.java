/*
 * A friend record from Facebook that adds the Facebook id to the shared friend fields. It builds
 * the profile picture address from that id through the Graph picture endpoint, ignoring the stored
 * Picture attribute.
 */
package com.zenvonor.model.friends;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Friend")
public class FacebookFriend extends SocialFriend
{
    @XmlAttribute(name = "FacebookId")
    private String _facebookId;

    public String getFacebookId()
    {
        return _facebookId;
    }

    @Override
    public URL getPictureUrl() throws MalformedURLException
    {
        return getPictureUrl(130, 130);
    }

    public URL getPictureUrl(int width, int height) throws MalformedURLException
    {
        String picturePath = String.format("http://graph.facebook.com/%s/picture?width=%d&height=%d", getFacebookId(), width, height);
        return new URL(picturePath);
    }
}
