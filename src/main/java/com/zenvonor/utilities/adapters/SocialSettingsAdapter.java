/*
 * JAXB adapter that stores SocialSettings as its bitMask number and rebuilds the settings by
 * passing that number to the SocialSettings constructor.
 */
package com.zenvonor.utilities.adapters;

import com.zenvonor.services.SocialSettings;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class SocialSettingsAdapter extends XmlAdapter<Long, SocialSettings> {

    @Override
    public Long marshal(SocialSettings v) throws Exception {
        return v.bitMask();
    }

    @Override
    public SocialSettings unmarshal(Long v) throws Exception {
        return new SocialSettings(v);
    }
    
}
