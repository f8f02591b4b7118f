/*
 * Mutable pair of an upload's progress count and total; nothing keeps soFar within of.
 */
package com.zenvonor.services;

public class UploadProgress
{		
	private long _soFar;
	public long getSoFar() {
		return _soFar;
	}


	public void setSoFar(long _soFar) {
		this._soFar = _soFar;
	}


	public long getOf() {
		return _of;
	}


	public void setOf(long _of) {
		this._of = _of;
	}

	private long _of;

	public UploadProgress(long soFar, long of) {

		_soFar = soFar;
		_of = of;
	}
}
