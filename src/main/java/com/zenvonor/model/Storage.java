/*
 * Holds four storage figures, each read from a Membership attribute and exposed by a getter; each
 * starts at 0, so an absent attribute leaves 0 in place.
 */
package com.zenvonor.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Storage
 */
public class Storage {

    @XmlAttribute(name = "MembershipStorageLevelExpires")
    private long _expiresAmount = 0;
    @XmlAttribute(name = "MembershipStorageLevel")
    private long _storageLevel = 0;
    @XmlAttribute(name = "MembershipStorageUsed")
    private long _storageUsed = 0;
    @XmlAttribute(name = "MembershipStorageLevelEarned")
    private long _storageLevelEarned = 0;

    public long getExpiresAmount() {
        return _expiresAmount;
    }

    public long getStorageLevel() {
        return _storageLevel;
    }

    public long getStorageUsed() {
        return _storageUsed;
    }

    public long getStorageLevelEarned() {
        return _storageLevelEarned;
    }
}
