package com.zenvonor.utilities.adapters;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;

public class ListAdapter extends XmlAdapter<String, List> {

    @Override
    public String marshal(List v) throws Exception {
        return StringUtils.join(v.toArray(), ",");
    }

    @Override
    public List unmarshal(String v) throws Exception {
        // Whitespace around commas is trimmed, so "a , b" reads as [a, b], and "" reads as []. The
        // list is fixed-size.
        return Arrays.asList(v.isEmpty() ? new String[0] : v.split("\\s*,\\s*"));
    }

}
