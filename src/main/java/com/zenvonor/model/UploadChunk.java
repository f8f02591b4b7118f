/*
 * Describes one byte range of an upload, with its offset and size read from XML attributes, and
 * times the transfer of that range in memory. Marking the chunk started or finished stamps the
 * current time, and getUploadDuration works out the elapsed milliseconds from those stamps.
 */
package com.zenvonor.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UploadChunk")
public class UploadChunk
{
    @XmlAttribute(name = "ChunkOffset")
    private long _chunkOffset;

    @XmlAttribute(name = "ChunkSize")
    private long _chunkSize;

    private Date _uploadStartTime;
    private boolean _uploadStarted;
    private Date _uploadFinishedTime;
    private boolean _uploadFinished;

    public long getChunkOffset()
    {
        return _chunkOffset;
    }

    public long getChunkSize()
    {
        return _chunkSize;
    }

    public boolean isUploadStarted()
    {
        return _uploadStarted;
    }

    /**
     * Every call, with true or false, overwrites the start time with the current time.
     */
    public void setUploadStarted(boolean uploadStarted)
    {
        _uploadStarted = uploadStarted;
        _uploadStartTime = new Date();
    }

    public boolean isUploadFinished()
    {
        return _uploadFinished;
    }

    public void setUploadFinished(boolean uploadFinished)
    {
        _uploadFinished = uploadFinished;
        _uploadFinishedTime = new Date();
    }

    /**
     * Returns Long.MIN_VALUE if the chunk was never started. While it is running, the result is
     * now minus start; once it is finished, it is finish minus start, so a start at 1000 ms and a
     * finish at 4500 ms give 3500.
     */
    public long getUploadDuration()
    {
        long result = Long.MIN_VALUE;

        if (_uploadStartTime != null && _uploadFinishedTime == null)
            result = new Date().getTime() - _uploadStartTime.getTime();
        else if (_uploadStartTime != null)
            result = _uploadFinishedTime.getTime() - _uploadStartTime.getTime();

        return result;
    }
}
