package com.zenvonor.model;

import com.zenvonor.EnumValue;

/**
 * Numeric code reported by getValue: 1 for normal, 2 for high.
 */
public enum NotificationPriority implements EnumValue<Integer>{
    normal(1),
    high(2);
    
    private final int _value;

    private NotificationPriority(int value) {
        _value = value;
    }

    public Integer getValue() {
        return _value;
    }
}
