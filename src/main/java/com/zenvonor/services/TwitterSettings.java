/*
 * Reuses SocialSettings' bit-field flags unchanged under its own type.
 */
package com.zenvonor.services;

public class TwitterSettings extends SocialSettings {

	TwitterSettings(){}	
	
	public TwitterSettings(long settingBits) {
		super(settingBits);
	}
}
