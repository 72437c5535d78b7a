package com.nativex.monetization.data;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * Request body carrying the session and the payout ids.
 * The payout ids are only set when at least one is given.
 */
public class PayoutRequest {

    @SerializedName("Session")
    private Session session;

    @SerializedName("PayoutIds")
    private List<String> payoutIds;

    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * A null or empty argument leaves payoutIds unset, so Gson omits the key rather than sending
     * an empty list.
     */
    public void setPayoutIds(String... payoutIds) {
        if (null != payoutIds && payoutIds.length > 0) {
            // The list is fixed-size, and it is backed by the passed array.
            this.payoutIds = Arrays.asList(payoutIds);
        }
    }
}
