/*
 * Parses a comma-separated mux key string into a key id, a map of video assets by type, and a
 * download status. The first token is the id, and each later token splits on "~" into an asset id,
 * a subtype and a status code. A token whose subtype matches a VideoType becomes a VideoAsset
 * entry; any other token sets the download status.
 */
package com.zenvonor.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MuxKey {

	private String _muxKeyString;
	private String _muxKeyId;

	public enum MuxStatus {
		waiting (-1),
		notStarted (0),
		aboutToStart (1),
		inProgress (2),
		success (3),
		failed (4);

		private final int _value;

		private MuxStatus (int value) {
			_value = value;
		}

		/**
		 * Maps codes -1 to 4 to constants; any other code returns null.
		 */
		public static MuxStatus getStatus (int value) {
			MuxStatus status = null;
			switch (value) {
				case -1:
					status = MuxStatus.waiting;
					break;

				case 0:
					status = MuxStatus.notStarted;
					break;

				case 1:
					status = MuxStatus.aboutToStart;
					break;

				case 2:
					status = MuxStatus.inProgress;
					break;

				case 3:
					status = MuxStatus.success;
					break;

				case 4:
					status = MuxStatus.failed;
					break;
			}
			return status;
		}
	}

	private Map<VideoAsset.VideoType, VideoAsset> _assetMap = new HashMap<VideoAsset.VideoType, VideoAsset>();

	/**
	 * Starts with a null message and status until a non-asset token sets them.
	 */
	private DownloadStatus _downloadStatus = new DownloadStatus(null, null);

	public class DownloadStatus {

		private String _message;

		private MuxStatus _muxStatus;

		private DownloadStatus(String message, MuxStatus muxStatus) {
			_message = message;
			_muxStatus = muxStatus;
		}

		public String getMessage () {
			return _message;
		}

		public void setMessage (String message) {
			_message = message;
		}

		public MuxStatus getMuxStatus () {
			return _muxStatus;
		}

		public void setMuxStatus (MuxStatus muxStatus) {
			_muxStatus = muxStatus;
		}
	}

	public MuxKey (String muxKeyString) {
		_muxKeyString = muxKeyString;

		// StringUtils.split treats adjacent commas as one and drops empty tokens. A null string
		// throws NullPointerException in Arrays.asList, and an empty one makes the remove below
		// throw IndexOutOfBoundsException.
		List<String> muxParts = new ArrayList<String>(Arrays.asList(StringUtils.split(_muxKeyString, ",")));

		// Grab Mux Key Id
		_muxKeyId = muxParts.remove(0);

		// Reversing means later tokens are processed first, so when two tokens share a video type,
		// the leftmost token's put runs last and wins.
		Collections.reverse(muxParts);

		List<String> availableSubTypes = new ArrayList<String>();
		for (int i = 0; i < VideoAsset.VideoType.values().length; ++i) {
			VideoAsset.VideoType videoType = VideoAsset.VideoType.values()[i];
			availableSubTypes.add(videoType.getSubType());
		}

		for (String muxPart : muxParts) {
			// Each token needs at least three "~" parts or remove(0) throws
			// IndexOutOfBoundsException; any extra parts are ignored.
			List<String> assetParts = new ArrayList<String>(Arrays.asList(StringUtils.split(muxPart, "~")));

			// Grab Mux Asset Id
			String assetId = assetParts.remove(0);

			// Grab Mux Asset SubType
			String subType = assetParts.remove(0);

			// Grab Mux Asset Status
			String status = assetParts.remove(0);

			// An asset id of "-1" is stored as null.
			if ("-1".equalsIgnoreCase(assetId)) {
				assetId = null;
			}

			// The subtype is lowercased before it is checked against the VideoType subtypes; a
			// non-numeric status throws NumberFormatException.
			if (availableSubTypes.contains(subType.toLowerCase())) {
				VideoAsset v = new VideoAsset(assetId, VideoAsset.VideoType.getVideoType(subType), MuxStatus.getStatus(Integer.parseInt(status)));
				_assetMap.put(v.getVideoType(), v);
			}
			else {
				// The raw status text also serves as the message; when there are several such
				// tokens, the leftmost one is processed last and sets the final values.
				_downloadStatus.setMessage(status);
				_downloadStatus.setMuxStatus(MuxStatus.getStatus(Integer.parseInt(status)));
			}
		}
	}

	public String getMuxKeyString () {
		return _muxKeyString;
	}

	public void setMuxKeyString (String muxKeyString) {
		_muxKeyString = muxKeyString;
	}

	public String getMuxKeyId () {
		return _muxKeyId;
	}

	public void setMuxKeyId (String muxKeyId) {
		_muxKeyId = muxKeyId;
	}

	public Map<VideoAsset.VideoType, VideoAsset> getAssetMap () {
		return _assetMap;
	}

	public void setAssetMap (Map<VideoAsset.VideoType, VideoAsset> assetMap) {
		this._assetMap = assetMap;
	}

	public DownloadStatus getDownloadStatus () {
		return _downloadStatus;
	}

	public void setDownloadStatus (DownloadStatus downloadStatus) {
		this._downloadStatus = downloadStatus;
	}

}
