/*
 * Tracks one file upload as it moves through a staged state machine: file data, begin, chunk list,
 * chunk upload, complete, content-file creation and a waiting stage, ending in finished or
 * cancelled. Callers advance it with setState, which notifies the registered StateChangeDelegate
 * and resets the elapsed-time counter, and add elapsed time with PumpTimeSinceLastStateChange.
 * getSimplifiedUploadState collapses the detailed states into seven coarse ones, and a stored
 * exception takes precedence over any state. Chunk sizing, chunks in flight, per-stage retry
 * counters and progress are kept here for callers to read and update.
 */
package com.zenvonor.services.contexts;

import com.zenvonor.model.ContentFile;
import com.zenvonor.model.Upload;
import com.zenvonor.model.UploadChunk;
import com.zenvonor.services.UploadProgress;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.utilities.StateChangeDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadContext {
	/**
	 * Defaults of 4096 and 10 apply unless a sizing constructor or setter replaces them.
	 */
	private int _preferredChunkSize = 4096;
	private int _numberOfChunks = 10;
	public String _name;
	public String _path;
	public long _fileSize;
	private EQException _eqException;
	
	private StateChangeDelegate<UploadContext> _onStateChange;
	
	private List<UploadChunk> _uploadChunksInProgress = new ArrayList<UploadChunk>();
	private UploadContextState _state = UploadContextState.START;
	private ContentFile _contentFile;
	private Upload _upload;
	
	private boolean _paused;
	private boolean _autoPaused;
	
	private long _timeSinceLastStateChange;
	
	public UploadContext()
	{
		
	}
	
	/**
	 * Size, name and original path are copied out of the Upload once; later changes to the Upload
	 * do not update these fields.
	 */
	public UploadContext(Upload upload) {
		_upload = upload;
		_fileSize = upload.getFileSize();
		_name = upload.getName();
		_path = upload.getOriginalFilePath(); 
	}
	
	public UploadContext(Upload upload, int preferredChunkSize, int numberOfChunks) {
		this(upload);
		_preferredChunkSize = preferredChunkSize;
		_numberOfChunks = numberOfChunks;
	}
	
	/**
	 * File.length() returns 0 for a missing file, so such a file yields size 0 rather than an
	 * error.
	 */
	public UploadContext(File file) {
		_fileSize = file.length();
		_name = file.getName();
		_path = file.getPath();
	}
	
	public UploadContext(File file, int preferredChunkSize, int numberOfChunks) {
		this(file);
		_preferredChunkSize = preferredChunkSize;
		_numberOfChunks = numberOfChunks;
	}
	
	public int getPreferredChunkSize() {
		return _preferredChunkSize;
	}
	public void setPreferredChunkSize(int preferredChunkSize) {
		this._preferredChunkSize = preferredChunkSize;
	}
	public int getNumberOfChunks() {
		return _numberOfChunks;
	}
	public void setNumberOfChunks(int numberOfChunks) {
		this._numberOfChunks = numberOfChunks;
	}
	public EQException getEqException() {
		return _eqException;
	}
	public void setEqException(EQException eqException) {
		this._eqException = eqException;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getPath() {
		return _path;
	}
	public void setPath(String path) {
		this._path = path;
	}
	public long getFileSize() {
		return _fileSize;
	}
	public void setFileSize(long fileSize) {
		this._fileSize = fileSize;
	}
	
	public enum UploadContextState {
		START,
		// GetFileData
		GET_FILE_DATA,
		GET_FILE_DATA_PENDING,
		// Begin
		BEGIN,
		BEGIN_PENDING,
		// DownloadChunklist
		DOWNLOAD_CHUNKLIST,
		DOWNLOAD_CHUNKLIST_PENDING,
		// UploadChunks
		UPLOAD_CHUNKS,
		// Complete
		COMPLETE,
		COMPLETE_PENDING,
		// Create ContentFile
		CREATE_CONTENTFILE,
		CREATE_CONTENTFILE_PENDING,
		//Wait for all to see
		WAITING_FOR_ALL_TO_SEE_DELAY,
        WAITING_FOR_ALL_TO_SEE,
        WAITING_FOR_ALL_TO_SEE_PENDING,
		FINISHED,
		CANCELLED;
	}
	
	public enum SimplifiedUploadState {
		Starting,
		Uploading,
		Processing,
		PostProcessing,
		Finished,
		Cancelled,
		Error
	}
	
	public UploadContextState getState(){
		return _state;
	}
	/**
	 * setOnStateChange must be called first, because the delegate is invoked unconditionally with
	 * the new state and the current exception. The counter is reset only after the delegate
	 * returns, so a delegate reading getTimeSinceLastStateChange still sees the time spent in the
	 * previous state.
	 */
	public void setState(UploadContextState uploadState) {
		this._state = uploadState;
		
        _onStateChange.onStateChange(this, uploadState, _eqException);
        
        _timeSinceLastStateChange = 0;
	}
	
	/**
	 * Maps each detailed state to a coarse group, e.g. UPLOAD_CHUNKS gives Uploading and
	 * WAITING_FOR_ALL_TO_SEE gives PostProcessing.
	 */
	public SimplifiedUploadState getSimplifiedUploadState(){
		SimplifiedUploadState simplifiedUploadState;
		switch(getState()){
		case START:
		case GET_FILE_DATA:
		case GET_FILE_DATA_PENDING:
		case BEGIN:
		case BEGIN_PENDING:
			simplifiedUploadState = SimplifiedUploadState.Starting;
			break;
		case DOWNLOAD_CHUNKLIST:
		case DOWNLOAD_CHUNKLIST_PENDING:
		case UPLOAD_CHUNKS:
			simplifiedUploadState = SimplifiedUploadState.Uploading;
			break;
		case COMPLETE:
		case COMPLETE_PENDING:
		case CREATE_CONTENTFILE:
		case CREATE_CONTENTFILE_PENDING:
			simplifiedUploadState = SimplifiedUploadState.Processing;
			break;
		case WAITING_FOR_ALL_TO_SEE_DELAY:
		case WAITING_FOR_ALL_TO_SEE:
        case WAITING_FOR_ALL_TO_SEE_PENDING:
			simplifiedUploadState = SimplifiedUploadState.PostProcessing;
			break;
		case FINISHED:
			simplifiedUploadState = SimplifiedUploadState.Finished;
			break;
		case CANCELLED:
			simplifiedUploadState = SimplifiedUploadState.Cancelled;
			break;
		// Every constant has a case above, so null results only if a constant is added without
		// one.
		default:
			simplifiedUploadState = null;
			break;
		}
		
		// A stored exception overrides every state, including FINISHED and CANCELLED, e.g.
		// UPLOAD_CHUNKS with an exception gives Error.
		if(_eqException != null){
			simplifiedUploadState = SimplifiedUploadState.Error;
		}
		
		return simplifiedUploadState;
	}
	
	public Upload getUpload() {
		return _upload;
	}
	public void setUpload(Upload upload) {
		this._upload = upload;
	}

	public void setOnStateChange(StateChangeDelegate<UploadContext> onStateChange){
		_onStateChange = onStateChange;
	}
	
	public StateChangeDelegate<UploadContext> getOnStateChange() {
		return _onStateChange;
	}
	
	/**
	 * Returns the context's own list, so changes made by callers show up in later calls.
	 */
	public List<UploadChunk> getUploadChunksInProgress() {
		return _uploadChunksInProgress;
	}
	public void setUploadChunksInProgress(List<UploadChunk> uploadChunksInProgress) {
		this._uploadChunksInProgress = uploadChunksInProgress;
	}
	
	public boolean isPaused() {
		return _paused;
	}
	public void setPaused(boolean paused) {
		this._paused = paused;
	}
	
	public boolean isAutoPaused() {
		return _autoPaused;
	}
	public void setAutoPaused(boolean autoPaused) {
		this._autoPaused = autoPaused;
	}
	
	/**
	 * Adds elapsed milliseconds, e.g. 500 followed by a pump of 200 gives 700, while a counter at
	 * Long.MAX_VALUE followed by a pump of 200 gives 200.
	 */
	public void PumpTimeSinceLastStateChange(long milliseconds){
	    if (_timeSinceLastStateChange == Long.MAX_VALUE) // start counting over from the sentinel value
            _timeSinceLastStateChange = milliseconds;
        else
            _timeSinceLastStateChange += milliseconds;
	}
	
	public long getTimeSinceLastStateChange() {
		return _timeSinceLastStateChange;
	}

	public ContentFile getContentFile() {
		return _contentFile;
	}

	public void setContentFile(ContentFile contentFile) {
		this._contentFile = contentFile;
	}

	/**
	 * Public counters, one per pending stage, that callers increment and compare directly; no
	 * method in this class resets them.
	 */
	public int RetryCount_Begin_Pending = 0;
    public int RetryCount_DownloadChunklist_Pending = 0;
    public int RetryCount_Complete_Pending = 0;
    public int RetryCount_CreateContentFile_Pending = 0;
    public int RetryCount_WaitingForAllToSee_Pending = 0;
    
    
    /**
     * Starts at zero progress, so getUploadProgress returns null only after
     * setUploadProgress(null).
     */
    private UploadProgress _uploadProgress = new UploadProgress(0L, 0L);

	public UploadProgress getUploadProgress() {
		return _uploadProgress;
	}

	public void setUploadProgress(UploadProgress uploadProgress) {
		this._uploadProgress = uploadProgress;
	}
	
	
}
