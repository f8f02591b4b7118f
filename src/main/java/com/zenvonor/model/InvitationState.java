/*
 * Invitation states mapped by JAXB from codes "1" to "3", with each constant also carrying the
 * same code as an Integer for getValue.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum InvitationState implements EnumValue<Integer> {

	@XmlEnumValue ("1")
	Invited (1),

	@XmlEnumValue ("2")
	Declined (2),

	@XmlEnumValue ("3")
	Accepted (3);

	private final Integer _value;

	private InvitationState (int value) {
		_value = value;
	}

	@Override
	public Integer getValue () {
		return _value;
	}

}
