/*
 * Joins the raw values of EnumValue items with a separator, using commons-lang StringUtils.join.
 */
package com.zenvonor.utilities;

import com.zenvonor.EnumValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EnumValueUtils {
    public static <T> String join(List<? extends EnumValue<T>> enumValues, String separator) {
        List<T> values = new ArrayList<T>();
        for (EnumValue<T> enumValue : enumValues) {
            values.add(enumValue.getValue());
        }

        // Values 1 and 2 with separator "," give "1,2"; an empty list gives an empty string.
        return StringUtils.join(values, separator);
    }
}
