/*
 * Describes one cached file of an offer, filled from JSON by Gson or through its setters, plus
 * local fields for download status and download time. The file name is built from md5 and ext, and
 * the download URL from cdn and relativeUrl. Two instances count as equal when their md5 values
 * match.
 */
package com.nativex.monetization.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.model.DownloadStatus;

import java.util.Arrays;

/**
 * File cache parameters for a particular file belonging to offer.
 * Uses a subset of managed file parameters that are needed by session.
 *
 */
public class CachedFile {

    @SerializedName("CDN")
    private String cdn;

    @SerializedName("MD5")
    private String md5;

    @SerializedName("Ext")
    private String ext;

    @SerializedName("ExpirationDateUTC")
    private long expirationDateUtc;

    @SerializedName("FileSize")
    private long fileSize;

    @SerializedName("RelativeUrl")
    private String relativeUrl;

    private DownloadStatus storage;
    //Time this file was downloaded at
    private long downloadedAt;

    public long getDownloadedAt() {
        return downloadedAt;
    }

    public void setDownloadedAt(long downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public DownloadStatus getStorage() {
        return storage;
    }

    public void setStorage(DownloadStatus storage) {
        this.storage = storage;
    }

    public String getCdn() {
        return cdn;
    }

    /**
     * Gson fills cdn by reflection, not through this setter, so the trailing slash below is only
     * ensured for values set here; the argument must be non-null, since endsWith is called on it.
     */
    public void setCdn(String cdn) {
        this.cdn = cdn;
        //Make sure the CDN ends with a trailing slash
        if (!this.cdn.endsWith("/")) {
            this.cdn += "/";
        }
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getExpirationDateUtc() {
        return expirationDateUtc;
    }

    public void setExpirationDateUtc(long expirationDateUtc) {
        this.expirationDateUtc = expirationDateUtc;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Example: md5 "ab12" and ext "png" give "ab12.png".
     */
    public String getFileName() {
        return md5 + "." + ext;
    }

    /**
     * Plain concatenation that relies on cdn's trailing slash: cdn "files" set through setCdn
     * becomes "files/", and with relativeUrl "v/a.png" the result is "files/v/a.png".
     */
    public String getUrl() {
        return cdn + relativeUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CachedFile)) {
            return false;
        }

        //Object is a CachedFile .. cast it and compare md5
        if (o == this) {
            return true;
        } else {
            return getMd5().equals(((CachedFile) o).getMd5());
        }
    }

    /**
     * Hashes only md5, matching equals, so files with the same md5 collapse into one entry in hash
     * sets.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{md5});
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
