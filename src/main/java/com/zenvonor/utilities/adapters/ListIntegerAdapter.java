/*
 * JAXB adapter between a comma-separated string and a list of Integer values.
 */
package com.zenvonor.utilities.adapters;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;

public class ListIntegerAdapter extends XmlAdapter<String, List> {

    @Override
    public String marshal(List v) throws Exception {
        // Writes commas with no spaces, so [1, 2, 3] becomes "1,2,3", which unmarshal reads back
        // as the same list.
        return StringUtils.join(v.toArray(), ",");
    }

    @Override
    public List unmarshal(String v) throws Exception {
        // "1, 2,3" gives [1, 2, 3] and "" an empty list; any non-numeric entry throws
        // NumberFormatException.
        String[] stringValues = v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
        // Sized to the number of entries; unlike the list from ListAdapter, this result is a
        // growable ArrayList.
        List<Integer> values = new ArrayList<Integer>(stringValues.length);
        for (String value : stringValues) {
            values.add(Integer.valueOf(value));
        }
        
        return values;
    }

}
