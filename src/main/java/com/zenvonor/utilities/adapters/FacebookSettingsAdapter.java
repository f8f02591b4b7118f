/*
 * JAXB adapter that stores FacebookSettings as its bitMask number and rebuilds the settings by
 * passing that number to the FacebookSettings constructor.
 */
package com.zenvonor.utilities.adapters;

import com.zenvonor.services.FacebookSettings;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class FacebookSettingsAdapter extends XmlAdapter<Long, FacebookSettings> {

    @Override
    public Long marshal(FacebookSettings v) throws Exception {
        return v.bitMask();
    }

    @Override
    public FacebookSettings unmarshal(Long v) throws Exception {
        return new FacebookSettings(v);
    }
    
}
