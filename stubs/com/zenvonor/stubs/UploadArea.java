package com.zenvonor.stubs;

import java.util.Date;
import java.util.zip.CRC32;

import org.dom4j.Element;

/**
 * The stand-in's endpoints for chunked uploads: begin, the missing chunks, the chunks themselves,
 * complete, cancel, and the content file made from a complete upload.
 */
final class UploadArea {

	private static final int COMPLETE = 2;
	private static final int CANCELLED = 3;

	private UploadArea() {
	}

	static void register() {
		StandInServer.route("/Api2.0/Upload2_Begin.aspx", call -> {
			Store.UploadRecord upload = new Store.UploadRecord();
			upload._userId = call.user()._id;
			upload._name = call.text("Name");
			upload._originalFilepath = call.text("OriginalFilepath");
			upload._fileSize = Long.parseLong(call.required("FileSize"));
			upload._bytes = new byte[(int) upload._fileSize];
			upload._id = Store.nextId();
			Store.UPLOADS.put(upload._id, upload);
			writeUpload(call, upload);
		});
		StandInServer.route("/Api2.0/Upload2_ListUploads.aspx", call -> {
			if (call.has("UploadId")) {
				writeUpload(call, owned(call));
				return;
			}
			for (Store.UploadRecord upload : Store.UPLOADS.values()) {
				if (upload._userId == call.user()._id && upload._stateId != COMPLETE && upload._stateId != CANCELLED) {
					writeUpload(call, upload);
				}
			}
		});
		StandInServer.route("/Api2.0/Upload2_UploadChunk.aspx", call -> {
			Store.UploadRecord upload = owned(call);
			Call.Part chunk = call.part("Chunk");
			int offset = Integer.parseInt(call.required("ChunkOffset"));
			int length = (int) Math.min(Math.min(chunk._bytes.length, Long.parseLong(call.required("ChunkSize"))), upload._fileSize - offset);
			System.arraycopy(chunk._bytes, 0, upload._bytes, offset, length);
			upload._received.set(offset, offset + length);
			upload._modified = new Date();
			call.add("Uploaded").addAttribute("SoFar", String.valueOf(upload._received.cardinality()))
					.addAttribute("Of", String.valueOf(upload._fileSize));
		});
		StandInServer.route("/Api2.0/Upload2_Complete.aspx", call -> {
			Store.UploadRecord upload = owned(call);
			if (upload._received.cardinality() < upload._fileSize) {
				throw new StandInException("Upload " + upload._id + " is missing " + (upload._fileSize - upload._received.cardinality()) + " bytes");
			}
			CRC32 checksum = new CRC32();
			checksum.update(upload._bytes);
			upload._checksum = checksum.getValue();
			upload._stateId = COMPLETE;
			writeUpload(call, upload);
		});
		StandInServer.route("/Api2.0/Upload2_CancelUpload.aspx", call -> {
			Store.UploadRecord upload = owned(call);
			upload._stateId = CANCELLED;
			writeUpload(call, upload);
		});
		StandInServer.route("/Api2.0/Upload2_CreateContentFile.aspx", call -> {
			Store.UploadRecord upload = owned(call);
			if (upload._stateId != COMPLETE) {
				throw new StandInException("Upload " + upload._id + " is not complete");
			}
			CollectionArea.createContentFile(call, upload._bytes, upload._name);
		});
	}

	private static Store.UploadRecord owned(Call call) {
		Store.UploadRecord upload = Store.find(Store.UPLOADS, call.integer("UploadId"), "Upload");
		if (upload._userId != call.user()._id) {
			throw new StandInException("Upload " + upload._id + " belongs to another user");
		}
		return upload;
	}

	/**
	 * An Upload element with, under UploadChunks, the first NumberOfChunks missing pieces of
	 * PreferredChunkSize bytes.
	 */
	private static void writeUpload(Call call, Store.UploadRecord upload) {
		Element element = call.add("Upload")
				.addAttribute("UploadId", String.valueOf(upload._id))
				.addAttribute("Active", "True")
				.addAttribute("Created", Store.dateTime(upload._created))
				.addAttribute("Modified", Store.dateTime(upload._modified))
				.addAttribute("UserId", String.valueOf(upload._userId))
				.addAttribute("Checksum", String.valueOf(upload._checksum))
				.addAttribute("FileSize", String.valueOf(upload._fileSize))
				.addAttribute("UploadedSoFar", String.valueOf(upload._received.cardinality()))
				.addAttribute("UploadStateId", String.valueOf(upload._stateId))
				.addAttribute("OriginalFilepath", upload._originalFilepath)
				.addAttribute("Name", upload._name);
		Element chunks = element.addElement("UploadChunks");
		Integer size = call.integer("PreferredChunkSize");
		Integer count = call.integer("NumberOfChunks");
		int chunkSize = size == null || size <= 0 ? 4096 : size;
		int left = count == null || count <= 0 ? 10 : count;
		int offset = upload._received.nextClearBit(0);
		while (upload._stateId != CANCELLED && offset < upload._fileSize && left-- > 0) {
			int runEnd = upload._received.nextSetBit(offset);
			int end = (int) Math.min(Math.min(runEnd < 0 ? upload._fileSize : runEnd, upload._fileSize), (long) offset + chunkSize);
			chunks.addElement("UploadChunk").addAttribute("ChunkOffset", String.valueOf(offset)).addAttribute("ChunkSize", String.valueOf(end - offset));
			offset = upload._received.nextClearBit(end);
		}
	}
}
