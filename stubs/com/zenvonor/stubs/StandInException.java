package com.zenvonor.stubs;

/**
 * A refusal by the stand-in server; its message goes back to the caller as an Error element.
 */
class StandInException extends RuntimeException {

	StandInException(String message) {
		super(message);
	}
}
