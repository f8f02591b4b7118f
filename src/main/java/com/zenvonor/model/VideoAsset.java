/*
 * Pairs a media asset id with a video rendition type and a status, and builds the fetch URL for
 * that rendition. VideoType maps each rendition to a subtype token, a MIME type and a priority,
 * and getVideoType turns a token back into a rendition. getAssetUrl puts the token into the URL as
 * the subType query parameter, beside the id as drid.
 */
package com.zenvonor.model;

public class VideoAsset
{
    private String _assetId;
    private VideoType _videoType;
    private MuxKey.MuxStatus _status;

    public VideoAsset(String assetId, VideoType videoType, MuxKey.MuxStatus status)
    {
        _assetId = assetId;
        _videoType = videoType;
        _status = status;
    }

    public String getAssetId()
    {
        return _assetId;
    }

    public void setAssetId(String assetId)
    {
        _assetId = assetId;
    }

    public VideoType getVideoType()
    {
        return _videoType;
    }

    public void setVideoType(VideoType videoType)
    {
        _videoType = videoType;
    }

    public MuxKey.MuxStatus getStatus()
    {
        return _status;
    }

    public void setStatus(MuxKey.MuxStatus status)
    {
        _status = status;
    }

    /**
     * Inserts the id and subtype with %s, without escaping, into a fixed service URL.
     */
    public String getAssetUrl()
    {
        return String.format("http://media-host.example/service/store/get?drid=%s&subType=%s", _assetId, _videoType.getSubType());
    }

    public enum VideoType
    {
        /**
         * Built with the no-argument constructor, so its subtype, MIME type and priority are null,
         * null and 0.
         */
        unknown,
        mobile("3g", "video/3gpp2", 0),
        wifi("wifi", "video/mp4", 0),
        webm("webm", "video/webm", 0),
        hires("720p", "video/mp4", 0);

        private final String _subType;
        private final String _mime;
        private final int _priority;

        VideoType()
        {
            _subType = null;
            _mime = null;
            _priority = 0;
        }

        VideoType(String subType, String mime, int priority)
        {
            _subType = subType;
            _mime = mime;
            _priority = priority;
        }


        public String getSubType()
        {
            return _subType;
        }

        public String getMime()
        {
            return _mime;
        }

        public int getPriority()
        {
            return _priority;
        }
        
        /**
         * Matching ignores case, so "WiFi" gives wifi. Null, or any other text such as "1080p",
         * falls through to unknown instead of throwing.
         */
        public static VideoType getVideoType(String subType)
        {
            VideoType videoType;
            if ("3g".equalsIgnoreCase(subType))
                videoType = VideoType.mobile;
            else if ("wifi".equalsIgnoreCase(subType))
                videoType = VideoType.wifi;
            else if ("webm".equalsIgnoreCase(subType))
                videoType = VideoType.webm;
            else if ("720p".equalsIgnoreCase(subType))
                videoType = VideoType.hires;
            else
                videoType = VideoType.unknown;

            return videoType;
        }
    }
}
