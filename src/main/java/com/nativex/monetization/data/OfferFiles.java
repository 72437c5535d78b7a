/*
 * Gson-mapped list of the CachedFile entries for one offer, keyed by its numeric OfferId; there
 * are no setters.
 */
package com.nativex.monetization.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferFiles {

    @SerializedName("OfferId")
    private long offerId;

    @SerializedName("Files")
    private List<CachedFile> files;

    public List<CachedFile> getFiles() {
        return files;
    }

    public long getOfferId() {
        return offerId;
    }
}
