/*
 * Membership details made of an expiration date and storage, from which it derives the days left,
 * whether it has expired and whether it was purchased.
 */
package com.zenvonor.model;

import com.zenvonor.utilities.adapters.DateTimeAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.time.DateUtils;
import org.eclipse.persistence.oxm.annotations.XmlPath;

public class Membership {

	public Membership () {

	}

	@XmlEnum
	public static enum MembershipType {
		/**
		 * An empty MembershipTypeId maps to Unknown.
		 */
		@XmlEnumValue ("")
		Unknown,

		@XmlEnumValue ("1")
		BasicQuota,
	}

	@XmlAttribute (name = "MembershipTypeId")
	private MembershipType _membershipType;

	@XmlAttribute (name = "MembershipExpiration")
	@XmlJavaTypeAdapter (DateTimeAdapter.class)
	private Date _expirationDate;

	/**
	 * MOXy's XmlPath(".") reads the Storage fields from this same element instead of from a nested
	 * one.
	 */
	@XmlPath (".")
	private Storage _storage;

	public MembershipType getMembershipType () {
		return _membershipType;
	}

	public void setMembershipType (MembershipType membershipType) {
		_membershipType = membershipType;
	}

	public Date getExpirationDate () {
		return _expirationDate;
	}

	public void setExpirationDate (Date expirationDate) {
		_expirationDate = expirationDate;
	}

	public Storage getStorage () {
		return _storage;
	}

	public void setStorage (Storage storage) {
		_storage = storage;
	}

	public int getExpiresInDays () {
		// Integer division truncates, so 36 hours ahead gives 1 and 12 hours ahead gives 0; past
		// dates give negative values, which are clamped to 0. A null expiration date throws
		// NullPointerException.
		int expirationInDays = (int) ((getExpirationDate().getTime() - new Date().getTime()) / DateUtils.MILLIS_PER_DAY);
		return Math.max(expirationInDays, 0);
	}

	public boolean isExpired () {
		// Because of that truncation, a membership with less than one day left already counts as
		// expired.
		return getExpiresInDays() <= 0;
	}

	public boolean isPurchased () {
		// Needs a non-null storage; an expired membership is never reported as purchased, whatever
		// its storage holds.
		boolean purchased = getStorage().getExpiresAmount() > 0L;
		if (isExpired()) {
			purchased = false;
		}
		return purchased;
	}

}
