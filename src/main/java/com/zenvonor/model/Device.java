/*
 * Push target for a device token with fixed defaults: distributable, not sandboxed, and the Safari
 * browser push type, whose code is 2.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;

public class Device {

	public static enum PushType implements EnumValue<Integer> {
		SafariBrowser (2);
		private final int _typeId;

		PushType (int typeId) {
			_typeId = typeId;
		}

		@Override
		public Integer getValue () {
			return _typeId;
		}
	}

	private String _deviceToken;

	private boolean _distributable = true;

	private boolean _sandbox = false;

	/**
	 * There are no setters, so these defaults hold for every instance.
	 */
	private PushType _pushType = PushType.SafariBrowser;

	public Device () {

	}

	public Device (String deviceToken) {
		// Chains to the no-argument constructor; the defaults come from the field initializers
		// either way.
		this();
		_deviceToken = deviceToken;
	}

	public String getDeviceToken () {
		return _deviceToken;
	}

	public boolean isDistributable () {
		return _distributable;
	}

	public boolean isSandbox () {
		return _sandbox;
	}

	public PushType getPushType () {
		return _pushType;
	}

}
