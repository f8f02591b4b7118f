/*
 * Holds on/off social-sharing flags and converts them to and from one bit-field long, with each
 * SocialProperty owning one power-of-two bit. The constructor decodes the bits into a map, set
 * changes one flag, and bitMask encodes the map back.
 */
package com.zenvonor.services;

import java.util.HashMap;
import java.util.Map;

public class SocialSettings {

	protected enum SocialProperty {
        VideosIWatch(1), 
        VideosIUpload(2), 
        VideosICommentOn(4), 
        VideosIShare(8), 
        ChannelsIFollow(16), 
        ChannelsICreate(32), 
        ChannelsIShare(64), 
        UsersIFollow(128),
        VideosILike(256),
        ChannelsILike(512),
        UsersILike(1024),
        VideosIFavorite(2048);
		
		final long bitMask;		
		SocialProperty(long bitMask) {
			this.bitMask = bitMask;
		}		
	}
	
	
	private Map <SocialProperty, Boolean> _settings;
	
	SocialSettings() {
		this(0);
	}
	
	public SocialSettings(long settingBits) {
	
		_settings = new HashMap <SocialProperty, Boolean>();
		for (SocialProperty socialProperty : SocialProperty.values()) {
		
			// For example, settingBits 5 turns on VideosIWatch (1) and VideosICommentOn (4); bits
			// above 2048 match no property and are dropped.
			boolean on = (socialProperty.bitMask & settingBits) != 0;
			_settings.put(socialProperty, on);
		}		
	}
	
	public void set(SocialProperty socialProperty, Boolean enabled) {
		_settings.put(socialProperty, enabled);
	}
	
	public long bitMask() {
		
		long bitMask = 0;
		
		for (SocialProperty socialProperty : _settings.keySet()) {
		
			// Unboxing throws if set stored null for this property.
			boolean enabled = _settings.get(socialProperty);
			
			if (enabled)
				bitMask |= socialProperty.bitMask;
			
		}		
		
		return bitMask;
	}
	
}
