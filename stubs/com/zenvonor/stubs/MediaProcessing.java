package com.zenvonor.stubs;

/**
 * Stand-in for the media processing that turns a stored video into its assets: once the bytes are
 * stored, the 3g and wifi assets report success (status 3) in the content file's MuxKey.
 */
final class MediaProcessing {

	private MediaProcessing() {
	}

	static void store(Store.ContentFileRecord file, byte[] video) {
		file._video = video;
		int assetId = file._id * 10;
		file._muxKey = file._id + "," + (assetId + 1) + "~3g~3," + (assetId + 2) + "~wifi~3";
	}
}
