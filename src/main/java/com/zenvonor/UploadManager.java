/*
 * Drives file uploads through a per-upload state machine on one background thread that polls every
 * 100 ms. start puts an UploadContext into a shared list guarded by that list's own monitor. On
 * each tick, checkUploads counts the chunks in flight, advances each unpaused context by one
 * checkUpload step, stores any failure on the context, and drops contexts that reached CANCELLED
 * or FINISHED. checkUpload makes service calls through the SessionManager and moves the context to
 * a matching _PENDING state; asynchronous callbacks move it on, and pending states resend after
 * timeouts. Chunk outcomes tune a shared preferred chunk size between 256 and 262144 bytes.
 */
package com.zenvonor;

import com.zenvonor.model.ContentFile;
import com.zenvonor.model.MuxKey;
import com.zenvonor.model.Upload;
import com.zenvonor.model.UploadChunk;
import com.zenvonor.model.VideoAsset;
import com.zenvonor.services.UploadProgress;
import com.zenvonor.services.contexts.UploadContext;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.ResponseDelegate;
import com.zenvonor.utilities.StateChangeDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadManager {

    private SessionManager _sessionManager;
    /**
     * Set only by cancel; the worker loop exits after its current tick, and nothing in this class
     * starts another worker.
     */
    private boolean _cancelled;
    private boolean _paused;
    /**
     * True from the moment the worker thread begins its loop until the loop exits after cancel.
     */
    protected boolean _running;
    /**
     * Cap on chunks in flight across all contexts, checked in UPLOAD_CHUNKS before each new chunk
     * is sent.
     */
    private int _maxUploadsInProgress = 4;
    /**
     * Recomputed at the start of each tick by chunksInProgress, then raised by doUploadChunk for
     * every chunk sent later in the same tick.
     */
    private int _uploadsInProgress = 0;

    /**
     * Counters of consecutive chunk outcomes; a success clears the failure count and a failure
     * clears the success count.
     */
    private int _inARowBad = 0;
    private int _inARowGood = 0;
    /**
     * Preferred chunk size in bytes, copied to the context before the chunk list is fetched and
     * before each chunk is sent.
     */
    private int _preferredChunkSize = 4096;
    private int _minChunkSize = 256;
    private int _maxChunkSize = 262144;
    /**
     * A started, unfinished chunk older than 10000 ms is treated as a failed chunk.
     */
    private long _maxDuration = 1000 * 10;

    /**
     * Constructing the manager starts the worker thread at once; there is no separate call to
     * begin polling.
     */
    public UploadManager(SessionManager sessionManager){
        this._sessionManager = sessionManager;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                _running = true;
                // A setPaused(true) made before the thread reaches this line is cleared here.
                _paused = false;
                while(!_cancelled) {
                    // The pause flag is copied to every context each tick, so a context paused on
                    // its own is overwritten while the manager runs. start() adds under this lock.
                    synchronized (_uploadContexts) {
                        for (UploadContext uc : _uploadContexts) {
                            uc.setPaused(_paused);
                        }
                    }
                    if (!_paused) {
                        // Passes 100 as the elapsed time, matching the sleep below, instead of
                        // measuring the real interval; so every pending timeout counts 100 ms per
                        // tick, whatever the time spent inside checkUploads.
                        checkUploads(100);
                    }
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch(Exception ex)
                    {
                        // An interrupt only prints its message and the loop goes on; only cancel
                        // ends it.
                        System.out.println(ex.getMessage());
                    }
                }
                _running = false;
            }
        });
        worker.start();
    }

    public int getMaxUploadsInProgress(){
        return _maxUploadsInProgress;
    }
    /**
     * Read on every tick; a value of zero or less stops all new chunks, since a chunk is sent only
     * while the in-flight count is below this cap.
     */
    public void setMaxUploadsInProgress(int maxUploadsInProgress){
        _maxUploadsInProgress = maxUploadsInProgress;
    }

    /**
     * Sets the callback and the GET_FILE_DATA state before adding the context, so the worker never
     * sees it without a state. If a setter throws, the context is not added and the wrapped error
     * goes to onStateChange with a null second argument.
     */
    public void start(UploadContext uploadContext,
                      StateChangeDelegate<UploadContext> onStateChange){
        try {
            uploadContext.setOnStateChange(onStateChange);
            uploadContext.setState(UploadContext.UploadContextState.GET_FILE_DATA);
            synchronized (_uploadContexts)
            {
                _uploadContexts.add(uploadContext);
            }
        }catch(Exception ex)
        {
            onStateChange.onStateChange(uploadContext,null, new EQServiceException(ex));
        }
    }

    /**
     * Reads the size from the path at once, and GET_FILE_DATA reads it again on the first tick;
     * File.length gives 0 for a missing path, with no error here.
     */
    public UploadContext start(String name, String path, StateChangeDelegate<UploadContext> onStateChange){
        UploadContext uploadContext = new UploadContext();
        uploadContext.setName(name);
        uploadContext.setPath(path);
        uploadContext.setFileSize(new File(path).length());
        start(uploadContext, onStateChange);
        return uploadContext;
    }
    /**
     * Same as the path overload, taking the name, path and size from the File.
     */
    public UploadContext start(File file, StateChangeDelegate<UploadContext> onStateChange){
        UploadContext uploadContext = new UploadContext();
        uploadContext.setName(file.getName());
        uploadContext.setPath(file.getPath());
        uploadContext.setFileSize(file.length());
        start(uploadContext, onStateChange);
        return uploadContext;
    }
    /**
     * Stops the whole worker loop, not one upload; contexts still in the list are no longer
     * advanced.
     */
    public void cancel(){
        _cancelled = true;
    }
    public boolean isRunning(){
        return _running;
    }
    public boolean isCancelled(){
        return _cancelled;
    }
    public boolean isPaused(){
        return _paused;
    }
    /**
     * Copied onto every context on the next tick; while true, checkUploads is skipped, so pending
     * timeouts stop advancing.
     */
    public void setPaused(boolean paused){
        this._paused = paused;
    }
    public int getUploadsInProgress(){
        return this._uploadsInProgress;
    }

    /**
     * Returns the live list, not a copy; the worker changes it only while holding this list's
     * monitor.
     */
    public List<UploadContext> getUploadContexts(){
        return this._uploadContexts;
    }

    /**
     * With defaults, 4096 becomes 8192 on the third success in a row; six doublings, so 18
     * straight successes, reach the 262144 cap.
     */
    private void goodChunk(){
        _inARowBad = 0;
        _inARowGood += 1;
        // after 3 good in a row increase the chunk size
        if (_inARowGood > 2){
            _preferredChunkSize *= 2;
            if (_preferredChunkSize > _maxChunkSize)
            {
                _preferredChunkSize = _maxChunkSize;
            }
            _inARowGood = 0;
        }
    }
    /**
     * With defaults, 4096 becomes 2048 on the fourth failure in a row; four halvings, so 16
     * straight failures, reach the 256 floor.
     */
    private void badChunk(){
        _inARowGood = 0;
        _inARowBad += 1;
        // after 4 bad uploads in a row decrease chunk size
        if (_inARowBad > 3)
        {
            _preferredChunkSize /= 2;
            if (_preferredChunkSize < _minChunkSize)
            {
                _preferredChunkSize = _minChunkSize;
            }
            _inARowBad = 0;
        }
    }

    /**
     * Counts every chunk in each in-progress list, unstarted ones included, and also chunks timed
     * out in this pass, which are counted before removal. Timed-out chunks are collected first and
     * removed after the inner loop, because removing during the for-each would throw
     * ConcurrentModificationException.
     */
    private int chunksInProgress(List<UploadContext> uploadContexts){
        int ret = 0;
        for(UploadContext uc : uploadContexts){
            List<UploadChunk> uploadChunksToDelete = new ArrayList<>();
            for(UploadChunk uci : uc.getUploadChunksInProgress()) {
                if (uci.isUploadStarted() && !uci.isUploadFinished()){
                    if (uci.getUploadDuration() > _maxDuration){
                        // timeout waiting for response, mark finished
                        uci.setUploadFinished(true);

                        // mark for deletion
                        uploadChunksToDelete.add(uci);

                        // bad chunk
                        badChunk();
                    }
                }
                ret ++;
            }

            // delete timed out chunks from in progress
            for(UploadChunk ur : uploadChunksToDelete)
            {
                uc.getUploadChunksInProgress().remove(ur);
            }
        }
        return ret;
    }

    private void checkUploads(long timeSinceLastCheckInMilliseconds){

        synchronized (_uploadContexts) {
            // Resets the in-flight count from the lists themselves, so a chunk that was counted
            // but never removed stops counting only once it leaves an in-progress list.
            _uploadsInProgress = chunksInProgress(_uploadContexts);
            for(UploadContext uploadContext : _uploadContexts)
            {
                // A context with a stored error is not skipped; it stays in its state and is
                // checked again on each tick.
                if (!uploadContext.isPaused() && !uploadContext.isAutoPaused()) {
                    try {
                        // pump the state changes and let this fly
                        uploadContext.PumpTimeSinceLastStateChange(timeSinceLastCheckInMilliseconds);
                        checkUpload(uploadContext);
                        EQException ex = uploadContext.getEqException();
                        // A stored error from a callback surfaces here and is kept as it is;
                        // other failures are stored wrapped as an EQServiceException.
                        if (ex != null) throw ex;
                    } catch (Exception ex) {
                        uploadContext.setEqException(ex instanceof EQException ? (EQException) ex : new EQServiceException(ex));
                    }
                }
            }

            // loop through and remove finished or cancelled
            List<UploadContext> uploadContexts = new ArrayList<>(_uploadContexts);
            // Iterates a snapshot so that removing from _uploadContexts inside the loop does not
            // break the iteration; the inner synchronized reenters the monitor already held.
            for (UploadContext uploadContext : uploadContexts) {
                // Only CANCELLED and FINISHED contexts leave the list; the caller's reference to a
                // removed context stays usable.
                if (uploadContext.getState().equals(UploadContext.UploadContextState.CANCELLED) ||
                    uploadContext.getState().equals(UploadContext.UploadContextState.FINISHED)) {
                    synchronized (_uploadContexts) {
                        _uploadContexts.remove(uploadContext);
                    }
                }
            }
        }
    }

    /**
     * Advances one context by one step. Each request state moves to its _PENDING state before
     * making the call, and each callback acts only if the context is still in that pending state,
     * so a reply that arrives after the context moved on changes nothing.
     */
    private void checkUpload(UploadContext uploadContext) throws EQException {

        // debug
        System.out.println("UploadContext State: "+uploadContext.getState().name());
        // States without a case, such as FINISHED and CANCELLED, leave the context unchanged.
        switch(uploadContext.getState()){
            case GET_FILE_DATA:
                File fileInfo = new File(uploadContext.getPath());
                uploadContext.setFileSize(fileInfo.length());
                uploadContext.setState(UploadContext.UploadContextState.BEGIN);
                // The recursive call runs BEGIN in the same tick, so the first request goes out
                // without waiting another 100 ms.
                checkUpload(uploadContext);    // fly through this one
                break;
            case GET_FILE_DATA_PENDING:
                // after 10secs stop here, otherwise fall through to begin
                if (uploadContext.getTimeSinceLastStateChange()/1000 > 10){
                    break;
                }
            case BEGIN:
                uploadContext.setState(UploadContext.UploadContextState.BEGIN_PENDING);
                // On error, the callback only stores the exception and leaves BEGIN_PENDING in
                // place, so the timeout below governs the resend.
                _sessionManager.uploadService().beginUpload(uploadContext, new ResponseDelegate<Upload>() {
                    @Override
                    public void onComplete(Upload upload, EQException error) {
                        if (error != null){
                            uploadContext.setEqException(error);
                        }
                        else{
                            uploadContext.setEqException(null);
                            if (uploadContext.getState().equals(UploadContext.UploadContextState.BEGIN_PENDING)) {
                                uploadContext.RetryCount_Begin_Pending = 0;
                                uploadContext.setUpload(upload);
                                // If the begin reply already carries chunks, upload starts at
                                // once; otherwise the chunk list is fetched first.
                                if (uploadContext.getUpload().getUploadChunks() != null &&
                                    uploadContext.getUpload().getUploadChunks().size() > 0) {
                                    uploadContext.setState(UploadContext.UploadContextState.UPLOAD_CHUNKS);
                                } else {
                                    uploadContext.setState(UploadContext.UploadContextState.DOWNLOAD_CHUNKLIST);
                                }
                            }
                        }
                    }
                });
                break;
            case BEGIN_PENDING:
                // From 5000 ms each tick counts once. The post-increment test fails for counts 0
                // to 3 and passes on the fifth such tick, about 500 ms later. The counter is reset
                // only on success, so a later timeout resends on its first qualifying tick.
                if (uploadContext.getTimeSinceLastStateChange() / 1000 > 4) {
                    if (uploadContext.RetryCount_Begin_Pending++ > 3) {
                        uploadContext.setState(UploadContext.UploadContextState.BEGIN);
                        checkUpload(uploadContext);
                    }
                }
                break;
            case DOWNLOAD_CHUNKLIST:
                uploadContext.setState(UploadContext.UploadContextState.DOWNLOAD_CHUNKLIST_PENDING);
                uploadContext.setPreferredChunkSize(_preferredChunkSize);
                _sessionManager.uploadService().getUpload(uploadContext, new ResponseDelegate<Upload>() {
                    @Override
                    public void onComplete(Upload upload, EQException error) {
                        if (error != null){
                            uploadContext.setEqException(error);
                        }
                        else {
                            uploadContext.setEqException(null);
                            if (uploadContext.getState().equals(UploadContext.UploadContextState.DOWNLOAD_CHUNKLIST_PENDING)) {

                                uploadContext.setUpload(upload);

                                // A null or empty chunk list means nothing is left to send, so the
                                // context moves on to COMPLETE.
                                if (upload.getUploadChunks() != null && upload.getUploadChunks().size() > 0) {
                                    uploadContext.setState(UploadContext.UploadContextState.UPLOAD_CHUNKS);
                                } else {
                                    uploadContext.setState(UploadContext.UploadContextState.COMPLETE);
                                }
                            }
                        }
                    }
                });
                break;
            case DOWNLOAD_CHUNKLIST_PENDING:
                // Same counting as BEGIN_PENDING with a 20 s threshold: from 21000 ms, the request
                // is resent on the fifth qualifying tick.
                if (uploadContext.getTimeSinceLastStateChange()/1000 > 20) {
                    if (uploadContext.RetryCount_DownloadChunklist_Pending++ > 3) {
                        uploadContext.setState(UploadContext.UploadContextState.DOWNLOAD_CHUNKLIST);
                        checkUpload(uploadContext);
                    }
                }
                break;

            case UPLOAD_CHUNKS:
                // Cleared on every tick in UPLOAD_CHUNKS, so the chunk-list resend count applies
                // only to one stretch of waiting.
                uploadContext.RetryCount_DownloadChunklist_Pending = 0;

                // With nothing queued and nothing in flight, the chunk list is fetched again to
                // learn whether the server wants more. The recursion sends that request now; the
                // cap check below still runs, and doUploadChunk returns at once on the empty
                // queue.
                if (uploadContext.getUploadChunksInProgress().size() == 0 &&
                    uploadContext.getUpload().getUploadChunks().size() == 0){
                    uploadContext.setState(UploadContext.UploadContextState.DOWNLOAD_CHUNKLIST);
                    checkUpload(uploadContext);
                }

                // Sends at most one chunk per context per tick. With the cap of 4 and none in
                // flight, four contexts can each send one chunk in a tick, but a single context
                // needs four ticks to fill the cap.
                if (_uploadsInProgress < _maxUploadsInProgress) {
                    doUploadChunk(uploadContext);
                }
                break;

            case COMPLETE:
                uploadContext.setState(UploadContext.UploadContextState.COMPLETE_PENDING);
                _sessionManager.uploadService().completeUpload(uploadContext.getUpload(), new ResponseDelegate<Upload>() {
                    @Override
                    public void onComplete(Upload upload, EQException error) {
                        if (error != null) {
                            // An error whose message contains this text is not stored, so the
                            // context stays in COMPLETE_PENDING and waits for the resend timeout.
                            if (!error.getMessage().contains("Upload Complete In-Progress")) {
                                uploadContext.setEqException(error);
                            }
                        } else {
                            uploadContext.setEqException(null);
                            if (uploadContext.getState().equals(UploadContext.UploadContextState.COMPLETE_PENDING)) {
                                uploadContext.RetryCount_Complete_Pending = 0;
                                uploadContext.setUpload(upload);
                                uploadContext.setState(UploadContext.UploadContextState.CREATE_CONTENTFILE);
                            }
                        }
                    }
                });
                break;
            case COMPLETE_PENDING:
                // From 11000 ms, the 62nd check resends; at 100 ms per tick that is about 17 s
                // after entering the state.
                if (uploadContext.getTimeSinceLastStateChange()/1000 > 10) {
                    // After 10 s every tick is a check; it is sent again only after more than 60
                    // such checks.
                    if (uploadContext.RetryCount_Complete_Pending++ > 60) {
                        uploadContext.setState(UploadContext.UploadContextState.COMPLETE);
                        checkUpload(uploadContext);
                    }
                }
                break;
            case CREATE_CONTENTFILE:
                uploadContext.setState(UploadContext.UploadContextState.CREATE_CONTENTFILE_PENDING);
                // Passes the context's content file and the completed upload; on success, the new
                // id is copied onto the upload for the WAITING_FOR_ALL_TO_SEE lookup.
                _sessionManager.contentFileService().createContentFile(uploadContext.getContentFile(),
                                                                         uploadContext.getUpload(), new ResponseDelegate<ContentFile>() {
                    @Override
                    public void onComplete(ContentFile contentFile, EQException error) {
                        if (error != null){
                            uploadContext.setEqException(error);
                        }
                        else {
                            uploadContext.setEqException(null);
                            if (uploadContext.getState().equals(UploadContext.UploadContextState.CREATE_CONTENTFILE_PENDING)) {
                                uploadContext.RetryCount_CreateContentFile_Pending = 0;
                                uploadContext.setContentFile(contentFile);
                                uploadContext.getUpload().setContentFileId(contentFile.getContentFileId());
                                uploadContext.setState(UploadContext.UploadContextState.WAITING_FOR_ALL_TO_SEE);
                            }
                        }
                    }
                });
                break;
            case CREATE_CONTENTFILE_PENDING:
                // From 11000 ms, counts 0 to 10 fail, so the twelfth check resends, about 12 s
                // after entering the state.
                if (uploadContext.getTimeSinceLastStateChange()/1000 > 10) {
                    if (uploadContext.RetryCount_CreateContentFile_Pending++ > 10) {
                        uploadContext.setState(UploadContext.UploadContextState.CREATE_CONTENTFILE);
                        checkUpload(uploadContext);
                    }
                }
                break;
            case WAITING_FOR_ALL_TO_SEE_DELAY:
                // Waits until 6000 ms by truncation, then sets the state only; the next poll is
                // sent on the following tick.
                if (uploadContext.getTimeSinceLastStateChange()/1000 > 5) {
                    uploadContext.setState(UploadContext.UploadContextState.WAITING_FOR_ALL_TO_SEE);
                }
                break;
            case WAITING_FOR_ALL_TO_SEE:
                uploadContext.setState(UploadContext.UploadContextState.WAITING_FOR_ALL_TO_SEE_PENDING);
                // Polls the content file by the id stored in CREATE_CONTENTFILE until the video is
                // ready.
                _sessionManager.contentFileService().getContentFile(uploadContext.getUpload().getContentFileId(), new ResponseDelegate<ContentFile>() {
                    @Override
                    public void onComplete(ContentFile contentFile, EQException error) {
                        if (error != null){
                            uploadContext.setEqException(error);
                        }
                        else {
                            uploadContext.setEqException(null);
                            if (uploadContext.getState().equals(UploadContext.UploadContextState.WAITING_FOR_ALL_TO_SEE_PENDING)) {
                                try
                                {
                                    // Ready ends the upload; not ready waits in the delay state
                                    // and polls again; a failed status stores the thrown error and
                                    // leaves the state pending.
                                    if (isVideoReady(contentFile)){
                                        uploadContext.setState(UploadContext.UploadContextState.FINISHED);
                                    }
                                    else{
                                        uploadContext.setState(UploadContext.UploadContextState.WAITING_FOR_ALL_TO_SEE_DELAY);
                                    }
                                }catch(EQServiceException ex){
                                    uploadContext.setEqException(ex);
                                }
                            }
                        }
                    }
                });
                break;
            case WAITING_FOR_ALL_TO_SEE_PENDING:
                // From 11000 ms, the poll is resent on the fifth qualifying tick.
                if (uploadContext.getTimeSinceLastStateChange()/1000 > 10) {
                    if (uploadContext.RetryCount_WaitingForAllToSee_Pending++ > 3) {
                        uploadContext.setState(UploadContext.UploadContextState.WAITING_FOR_ALL_TO_SEE);
                        checkUpload(uploadContext);
                    }
                }
                break;
        }
    }

    /**
     * Checks only the mobile asset. A missing entry or any status other than success or failed
     * means not ready, success means ready, and failed throws.
     */
    private boolean isVideoReady(ContentFile contentFile) throws EQServiceException{
        boolean isVideoReady = false;
        MuxKey muxKey = contentFile.getMuxKey();
        VideoAsset asset = muxKey.getAssetMap().get(VideoAsset.VideoType.mobile);
        if (asset != null) {
            isVideoReady = asset.getStatus().equals(MuxKey.MuxStatus.success);
            if (asset.getStatus().equals(MuxKey.MuxStatus.failed)) {
                throw new EQServiceException("There was a problem processing upload");
            }
        }
        return isVideoReady;
    }

    /**
     * Moves the first queued chunk to the in-progress list under the queue's own monitor, reads
     * that chunk's bytes from the original file at its offset, and sends them. A read or send
     * failure is wrapped in EQServiceException for checkUploads to store on the context.
     */
    private void doUploadChunk(UploadContext uploadContext)
        throws EQServiceException {
        UploadChunk uploadChunk = null;

        // move item from uploadchunks to uploadchunksinprogress
        synchronized (uploadContext.getUpload().getUploadChunks()) {
            if (uploadContext.getUpload().getUploadChunks().size() > 0) {
                uploadChunk = uploadContext.getUpload().getUploadChunks().get(0);
                uploadContext.getUpload().getUploadChunks().remove(0);
                uploadContext.getUploadChunksInProgress().add(uploadChunk);
            }
        }
        if(uploadChunk == null) return;

        UploadChunk finalUploadChunk = uploadChunk;
        // Counted at once, so contexts checked later in the same tick see this chunk against the
        // cap.
        _uploadsInProgress++;
        try {
            File video = new File(uploadContext.getUpload().getOriginalFilePath());
            // The buffer is exactly the chunk size, cast to int.
            byte[] chunkBytes = new byte[(int) finalUploadChunk.getChunkSize()];
            try (InputStream is = new FileInputStream(video)) {
                is.skip(finalUploadChunk.getChunkOffset());
                is.read(chunkBytes);
            }
            // Only chunks flagged here are timed out by chunksInProgress.
            finalUploadChunk.setUploadStarted(true);
            uploadContext.setPreferredChunkSize(_preferredChunkSize);
            _sessionManager
                .uploadService()
                .uploadChunk(uploadContext, finalUploadChunk, chunkBytes, new ResponseDelegate<UploadProgress>() {
                    @Override
                    public void onComplete(UploadProgress response, EQException error) {
                        // A response counts as a success even if an error is also given; a failure
                        // counts only when there is no response, and a call with neither changes
                        // no counter.
                        if (response != null ) {
                            // we were succesful
                            goodChunk();
                        }
                        else if (error != null){
                            // we were unsuccessful
                            badChunk();
                        }

                        // remove from in progress
                        synchronized (_uploadContexts) {
                            // Removed under the manager's list monitor, the same one held while
                            // chunksInProgress scans these lists.
                            uploadContext.getUploadChunksInProgress().remove(finalUploadChunk);
                        }
                        finalUploadChunk.setUploadFinished(true);

                        // On failure no error is stored and the chunk is not queued again; once
                        // the queue and the in-progress list are empty, UPLOAD_CHUNKS fetches the
                        // chunk list again.
                        if (response != null) {
                            uploadContext.setEqException(null);
                            uploadContext.setState(UploadContext.UploadContextState.UPLOAD_CHUNKS);
                        }
                    }
                });
        } catch (Exception e) {
            throw new EQServiceException(e);
        }
    }
    /**
     * Shared by start, the worker loop and the chunk callbacks, each of which holds this list's
     * monitor while changing it.
     */
    final List<UploadContext> _uploadContexts = new ArrayList<UploadContext>();
}
