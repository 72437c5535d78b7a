/*
 * Gson-mapped cache settings: a maximum cache size, an optional minimum free space, and the offers
 * whose files are to be cached.
 */
package com.nativex.monetization.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CacheConfig {

    @SerializedName("CacheSizeMax")
    private int cacheSizeMax;

    /**
     * Boxed, so an absent FreeSpaceMin stays null, while cacheSizeMax reads 0.
     */
    @SerializedName("FreeSpaceMin")
    private Integer freeSpaceMin;

    @SerializedName("Offers")
    private List<OfferFiles> offers = null;

    public int getCacheSizeMax() {
        return cacheSizeMax;
    }

    public Integer getFreeSpaceMin() {
        return freeSpaceMin;
    }

    public List<OfferFiles> getOffers() {
        return offers;
    }
}
