/*
 * JAXB adapter that stores TwitterSettings as its bitMask number and rebuilds the settings by
 * passing that number to the TwitterSettings constructor.
 */
package com.zenvonor.utilities.adapters;

import com.zenvonor.services.TwitterSettings;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class TwitterSettingsAdapter extends XmlAdapter<Long, TwitterSettings> {

    @Override
    public Long marshal(TwitterSettings v) throws Exception {
        return v.bitMask();
    }

    @Override
    public TwitterSettings unmarshal(Long v) throws Exception {
        return new TwitterSettings(v);
    }
    
}
