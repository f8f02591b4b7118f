/*
 * A Twitter friend whose XML carries the Twitter id and a Name2 attribute; getName returns Name2,
 * while getUserName returns the shared Name attribute. Picture size variants are made by swapping
 * the size suffix in the stored picture URL.
 */
package com.zenvonor.model.friends;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "Friend")
public class TwitterFriend extends SocialFriend
{
    public enum TwitterImageSize
    {
        normal("_normal"),
        bigger("_bigger"),
        mini("_mini"),
        original("");

        private final String _urlPart;

        TwitterImageSize(String urlPart) { _urlPart = urlPart; }

        public String getUrlPart() { return _urlPart; }
    }

    @XmlAttribute(name = "TwitterId")
    private String _twitterId;

    @XmlAttribute(name = "Name2")
    private String _name;

    public String getTwitterId()
    {
        return _twitterId;
    }

    public String getUserName()  { return super.getName(); }

    @Override
    public String getName()
    {
        return _name;
    }

    /**
     * Replaces every "_normal" in the stored URL, so .../abc_normal.jpg gives .../abc_bigger.jpg
     * with bigger and .../abc.jpg with original. A stored URL must be present, since a null one
     * throws NullPointerException at toString.
     */
    public URL getPictureUrl(TwitterImageSize imageSize) throws MalformedURLException
    {
        String picturePath = getPictureUrl().toString();
        picturePath = StringUtils.replace(picturePath, TwitterImageSize.normal.getUrlPart(), imageSize.getUrlPart());

        return new URL(picturePath);
    }
}
