/*
 * Declares one accessor, getValue, returning a value of type parameter T.
 */
package com.zenvonor;

public interface EnumValue<T> {

  T getValue();
}
