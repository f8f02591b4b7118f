/*
 * Subclass of SocialSettings that passes a long settingBits value to its parent.
 */
package com.zenvonor.services;

public class FacebookSettings extends SocialSettings {
    FacebookSettings() {}

    public FacebookSettings(long settingBits) {
        super(settingBits);
    }
}
