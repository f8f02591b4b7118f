/*
 * Maps the XML text "1" or "2" to a notification priority and hands back that same number through
 * getValue.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;

import javax.xml.bind.annotation.XmlEnumValue;

public enum NotificationPriority implements EnumValue<Integer>{
    @XmlEnumValue("1")
    normal(1),
    @XmlEnumValue("2")
    high(2);
    
    private final int _value;

    private NotificationPriority(int value) {
        _value = value;
    }

    public Integer getValue() {
        return _value;
    }
}
