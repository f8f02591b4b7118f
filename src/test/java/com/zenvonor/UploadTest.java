package com.zenvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvonor.model.Collection;
import com.zenvonor.model.ContentFile;
import com.zenvonor.model.MuxKey;
import com.zenvonor.model.Upload;
import com.zenvonor.model.UploadChunk;
import com.zenvonor.model.VideoAsset;
import com.zenvonor.services.UploadProgress;
import com.zenvonor.services.UploadService;
import com.zenvonor.services.contexts.UploadContext;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.StateChangeDelegate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.Test;

/**
 * Chunked uploads by hand and through UploadManager.
 */
public class UploadTest extends StandInTestBase {

    /**
     * Seeding Random with the size gives the same bytes for the same size on every run. The bytes
     * are random, so the file is a video by extension only, and it is removed when the JVM exits.
     */
    private static File videoFile(int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = File.createTempFile("upload", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * CRC32 over the whole file; the tests expect the finished upload's checksum to equal this
     * value.
     */
    private static long checksum(File file) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(file.toPath()));
        return crc.getValue();
    }

    /**
     * Sends only the chunks the context's current Upload still lists, so refreshing that Upload
     * first makes a second call send just what is left. The int casts limit offsets and sizes to
     * files under 2 GiB. Each reply must report the whole file length as the total.
     */
    private static void send(UploadService service, UploadContext context, File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        for (UploadChunk chunk : context.getUpload().getUploadChunks()) {
            int offset = (int) chunk.getChunkOffset();
            UploadProgress progress = service.uploadChunk(context, chunk, Arrays.copyOfRange(bytes, offset, offset + (int) chunk.getChunkSize()));
            assertEquals(file.length(), progress.getOf());
        }
    }

    @Test
    public void chunksAreSentCompletedAndMadeIntoAContentFile() throws Exception {
        SessionManager manager = signUp("uploader");
        UploadService service = manager.uploadService();
        File file = videoFile(10000);
        // With 10000 bytes, a chunk size of 4096 and a count of 2, the upload begins with two
        // chunks covering bytes 0 to 8191.
        UploadContext context = new UploadContext(new Upload(file), 4096, 2);
        Upload begun = service.beginUpload(context);
        assertEquals(2, begun.getUploadChunks().size());
        assertEquals(file.getPath(), begun.getOriginalFilePath());
        send(service, context, file);
        // Two 4096-byte chunks give 8192 bytes so far, leaving 10000 − 8192 = 1808 bytes that no
        // chunk has covered yet.
        assertEquals(8192, context.getUploadProgress().getSoFar());
        // Completing now must fail with an entity error that names those 1808 missing bytes.
        try {
            service.completeUpload(begun);
            fail();
        } catch (EQEntityException e) {
            assertEquals("{[Upload " + begun.getUploadId() + " is missing 1808 bytes]}", e.getMessage());
        }
        // The refreshed upload lists one remaining chunk for the last 1808 bytes; it must replace
        // the context's Upload before send, which iterates that list.
        context.setUpload(service.getUpload(context));
        assertEquals(1, context.getUpload().getUploadChunks().size());
        assertTrue(service.listCurrentUploads().stream().anyMatch(u -> u.getUploadId().equals(begun.getUploadId())));
        send(service, context, file);
        // Once every byte has arrived, the server lists no chunks left to send.
        assertTrue(service.getUpload(begun.getUploadId()).getUploadChunks().isEmpty());

        Upload complete = service.completeUpload(begun);
        assertEquals(Upload.UploadState.Complete, complete.getUploadState());
        assertEquals(checksum(file), complete.getChecksum());
        // A content file needs a collection to go into, so one is created before it.
        Collection collection = CollectionTest.newCollection(manager, "Uploads", Collection.CollectionType.Normal);
        ContentFile created = service.createContentFile(new ContentFile("uploaded", collection, "Music"), complete);
        assertEquals(MuxKey.MuxStatus.success, created.getMuxKey().getAssetMap().get(VideoAsset.VideoType.mobile).getStatus());

        // A cancelled upload must no longer appear among the current uploads.
        Upload other = service.beginUpload(new Upload(file), 4096, 1);
        assertEquals(Upload.UploadState.Cancelled, service.cancelUpload(other).getUploadState());
        assertFalse(service.listCurrentUploads(4096, 1).stream().anyMatch(u -> u.getUploadId().equals(other.getUploadId())));
    }

    @Test
    public void theManagerRunsAnUploadToFinishedAfterAPause() throws Exception {
        SessionManager manager = signUp("background");
        Collection collection = CollectionTest.newCollection(manager, "Background", Collection.CollectionType.Normal);
        File file = videoFile(20000);
        UploadManager uploadManager = new UploadManager(manager);
        final List<UploadContext.UploadContextState> states = new CopyOnWriteArrayList<UploadContext.UploadContextState>();
        final CountDownLatch finished = new CountDownLatch(1);
        try {
            while (!uploadManager.isRunning()) {
                Thread.sleep(10);
            }
            // The worker clears the pause flag as it starts.
            Thread.sleep(200);
            // Pausing only after the worker has started keeps the worker from clearing the flag
            // again.
            uploadManager.setPaused(true);
            UploadContext context = new UploadContext(file);
            assertEquals(UploadContext.SimplifiedUploadState.Starting, context.getSimplifiedUploadState());
            context.setContentFile(new ContentFile("background", collection, "Music"));
            uploadManager.start(context, new StateChangeDelegate<UploadContext>() {
                @Override
                public void onStateChange(UploadContext item, UploadContext.UploadContextState state, EQException exception) {
                    states.add(state);
                    if (state == UploadContext.UploadContextState.FINISHED) {
                        finished.countDown();
                    }
                }
            });
            // While paused, only the first state, GET_FILE_DATA, may be reported, and the
            // simplified state must still be Starting.
            Thread.sleep(500);
            assertEquals(Arrays.asList(UploadContext.UploadContextState.GET_FILE_DATA), states);
            assertEquals(UploadContext.SimplifiedUploadState.Starting, context.getSimplifiedUploadState());
            // Unpausing must let the upload run to FINISHED within 60 seconds.
            uploadManager.setPaused(false);
            assertTrue(finished.await(60, TimeUnit.SECONDS));

            assertEquals(UploadContext.SimplifiedUploadState.Finished, context.getSimplifiedUploadState());
            assertTrue(manager.uploadService().listCurrentUploads().isEmpty());
            // The pause must not make the upload begin twice: BEGIN_PENDING is reported exactly
            // once.
            assertEquals(1, states.stream().filter(s -> s == UploadContext.UploadContextState.BEGIN_PENDING).count());
            assertTrue(states.contains(UploadContext.UploadContextState.UPLOAD_CHUNKS));
            assertEquals(checksum(file), context.getUpload().getChecksum());
            ContentFile stored = manager.contentFileService().getContentFile(context.getUpload().getContentFileId());
            assertEquals("background", stored.getName());
            assertEquals(MuxKey.MuxStatus.success, stored.getMuxKey().getAssetMap().get(VideoAsset.VideoType.mobile).getStatus());
        } finally {
            // Cancelling in finally stops the worker even when an assertion above fails.
            uploadManager.cancel();
        }
        assertTrue(uploadManager.isCancelled());
    }

    @Test
    public void startingUploadsWhileTheWorkerRunsKeepsItAlive() throws Exception {
        UploadManager uploadManager = new UploadManager(signUp("starter"));
        StateChangeDelegate<UploadContext> ignore = new StateChangeDelegate<UploadContext>() {
            @Override
            public void onStateChange(UploadContext item, UploadContext.UploadContextState state, EQException exception) {
            }
        };
        try {
            while (!uploadManager.isRunning()) {
                Thread.sleep(10);
            }
            Thread.sleep(200);
            uploadManager.setPaused(true);
            // For one second, batches of 100 empty contexts are started, with a 1 ms sleep between
            // batches, while the worker is paused.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < 100; i++) {
                    uploadManager.start(new UploadContext(), ignore);
                }
                Thread.sleep(1);
            }
            // The assertion below expects the worker to have taken this last context after the
            // burst and marked it paused, which needs the worker still running.
            UploadContext last = new UploadContext();
            uploadManager.start(last, ignore);
            Thread.sleep(300);
            assertTrue(last.isPaused());
        } finally {
            uploadManager.cancel();
        }
    }

    @Test
    public void aStoredExceptionMakesTheSimplifiedStateError() {
        UploadContext context = new UploadContext();
        context.setOnStateChange(new StateChangeDelegate<UploadContext>() {
            @Override
            public void onStateChange(UploadContext item, UploadContext.UploadContextState state, EQException exception) {
            }
        });
        // COMPLETE_PENDING with no stored exception maps to Processing.
        context.setState(UploadContext.UploadContextState.COMPLETE_PENDING);
        assertEquals(UploadContext.SimplifiedUploadState.Processing, context.getSimplifiedUploadState());
        // A stored exception outranks the state: the same COMPLETE_PENDING state now maps to
        // Error.
        context.setEqException(new EQServiceException("failed"));
        assertEquals(UploadContext.SimplifiedUploadState.Error, context.getSimplifiedUploadState());
    }
}
