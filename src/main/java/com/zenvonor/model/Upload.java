/*
 * Holds one file upload as an XML-mapped record: scalar fields travel as attributes of an Upload
 * element, and the chunk list travels as UploadChunk children inside an UploadChunks wrapper. An
 * upload is created either empty, for the XML binder to fill, or from a local file, which sets the
 * name, file name, size and path. Identifiers, dates, owner and progress are then set through the
 * setters. Progress is a byte count in UploadedSoFar kept beside the total FileSize, and the
 * lifecycle is an UploadState that starts at InProgress.
 */
package com.zenvonor.model;

import com.zenvonor.EnumValue;
import com.zenvonor.utilities.adapters.BooleanAdapter;
import com.zenvonor.utilities.adapters.DateTimeAdapter;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "Upload")
public class Upload extends BaseXmlModel
{
    /**
     * The XML carries each state as numeric text, so the string in each XmlEnumValue must match
     * the number passed to its constructor, or getValue and the XML form will disagree.
     */
    @XmlEnum
    public enum UploadState implements EnumValue<Integer>
    {
        @XmlEnumValue("1")
        CopyingChunks(1),

        @XmlEnumValue("2")
        Complete(2),

        @XmlEnumValue("3")
        Cancelled(3),

        @XmlEnumValue("4")
        InProgress(4);

        /**
         * Numeric code returned by getValue for the EnumValue contract, for example 3 for
         * Cancelled.
         */
        private final int _value;

        UploadState(int value)
        {
            _value = value;
        }

        @Override
        public Integer getValue()
        {
            return _value;
        }
    }

    @XmlAttribute(name = "UploadId")
    private Integer _uploadId;

    @XmlAttribute(name = "Active")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    private Boolean _active;

    @XmlAttribute(name = "Created")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _createdDate;

    @XmlAttribute(name = "Modified")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _modifiedDate;

    @XmlAttribute(name = "UserId")
    private Integer _userId;

    /**
     * Has no XML annotation of its own and is set only through setUser; nothing here keeps it in
     * step with the UserId attribute.
     */
    private User _user;

    /**
     * Checksum, FileSize, UploadedSoFar and LastUserNotificationSpot are primitive longs, so an
     * absent attribute leaves 0, while the Integer ids stay null.
     */
    @XmlAttribute(name = "Checksum")
    private long _checksum;

    @XmlAttribute(name = "FileSize")
    private long _fileSize;

    @XmlAttribute(name = "UploadedSoFar")
    private long _uploadedSoFar;

    /**
     * A new upload reports InProgress, written in XML as 4, until setUploadState changes it.
     */
    @XmlAttribute(name = "UploadStateId")
    private UploadState _uploadState = UploadState.InProgress;

    @XmlAttribute(name = "OriginalFilepath")
    private String _originalFilePath;

    @XmlAttribute(name = "Name")
    private String _name;

    @XmlAttribute(name = "Filename")
    private String _fileName;

    @XmlAttribute(name = "ContentFileId")
    private Integer _contentFileId;

    @XmlAttribute(name = "DeliveryRequestId")
    private Integer _deliveryRequestId;

    @XmlAttribute(name = "DownloadFilepath")
    private String _downloadFilePath;

    @XmlAttribute(name = "LastUserNotification")
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    private Date _lastUserNotification;

    @XmlAttribute(name = "LastUserNotificationSpot")
    private long _lastUserNotificationSpot;

    /**
     * The field stays null until it is set or read from XML.
     */
    @XmlElementWrapper(name = "UploadChunks")
    @XmlElement(name = "UploadChunk")
    private List<UploadChunk> _uploadChunks;

    /**
     * The XML binder uses this constructor; every field keeps its default, including the
     * InProgress state.
     */
    public Upload()
    {
    }

    /**
     * Copies file metadata once, at construction. File.length() gives 0 for a missing file, so a
     * nonexistent path still builds an upload of size 0.
     */
    public Upload(File file, String name)
    {
        // A directory has no single byte length to upload, so it is refused before any field is
        // set.
        if (file.isDirectory())
            throw new IllegalArgumentException("File must not be a directory");

        _name = name;
        _fileName = file.getName();
        _fileSize = file.length();
        _originalFilePath = file.getPath();
    }

    /**
     * Uses the file's own name as the display name, so for reports/q1.pdf both Name and Filename
     * become q1.pdf.
     */
    public Upload(File file)
    {
        this(file, file.getName());
    }

    public Integer getUploadId()
    {
        return _uploadId;
    }

    public void setUploadId(Integer uploadId)
    {
        _uploadId = uploadId;
    }

    public Boolean getActive()
    {
        return _active;
    }

    public void setActive(Boolean active)
    {
        _active = active;
    }

    public Date getCreatedDate()
    {
        return _createdDate;
    }

    public void setCreatedDate(Date createdDate)
    {
        _createdDate = createdDate;
    }

    public Date getModifiedDate()
    {
        return _modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate)
    {
        _modifiedDate = modifiedDate;
    }

    public Integer getUserId()
    {
        return _userId;
    }

    public void setUserId(Integer userId)
    {
        _userId = userId;
    }

    public User getUser()
    {
        return _user;
    }

    public void setUser(User user)
    {
        _user = user;
    }

    public long getChecksum()
    {
        return _checksum;
    }

    public void setChecksum(long checksum)
    {
        _checksum = checksum;
    }

    public long getFileSize()
    {
        return _fileSize;
    }

    public void setFileSize(long fileSize)
    {
        _fileSize = fileSize;
    }

    public long getUploadedSoFar()
    {
        return _uploadedSoFar;
    }

    public void setUploadedSoFar(long uploadedSoFar)
    {
        _uploadedSoFar = uploadedSoFar;
    }

    public UploadState getUploadState()
    {
        return _uploadState;
    }

    public void setUploadState(UploadState uploadState)
    {
        _uploadState = uploadState;
    }

    public String getOriginalFilePath()
    {
        return _originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath)
    {
        _originalFilePath = originalFilePath;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public void setFileName(String fileName)
    {
        _fileName = fileName;
    }

    public Integer getContentFileId()
    {
        return _contentFileId;
    }

    public void setContentFileId(Integer contentFileId)
    {
        _contentFileId = contentFileId;
    }

    public Integer getDeliveryRequestId()
    {
        return _deliveryRequestId;
    }

    public void setDeliveryRequestId(Integer deliveryRequestId)
    {
        _deliveryRequestId = deliveryRequestId;
    }

    public String getDownloadFilePath()
    {
        return _downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath)
    {
        _downloadFilePath = downloadFilePath;
    }

    public Date getLastUserNotification()
    {
        return _lastUserNotification;
    }

    public void setLastUserNotification(Date lastUserNotification)
    {
        _lastUserNotification = lastUserNotification;
    }

    public long getLastUserNotificationSpot()
    {
        return _lastUserNotificationSpot;
    }

    public void setLastUserNotificationSpot(long lastUserNotificationSpot)
    {
        _lastUserNotificationSpot = lastUserNotificationSpot;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this upload.
     */
    public List<UploadChunk> getUploadChunks()
    {
        return _uploadChunks;
    }

    public void setUploadChunks(List<UploadChunk> uploadChunks)
    {
        _uploadChunks = uploadChunks;
    }
}
