package com.nativex.monetization.receipts;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.data.balance.Balance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON body holding messages, receipts and balances.
 */

public class ReceiptBundle {

    @SerializedName("messages")
    List<Object> messages;

    @SerializedName("receipts")
    List<String> receipts;

    /**
     * Balances by key; read by getPayoutIds().
     */

    Map<String, Balance> balanceMap;

    /**
     * Balances read from the JSON body.
     */
    @SerializedName("balances")
    List<Balance> balances;

    /**
     * @return array of the non-empty payout ids of the balances in the map
     */
    String[] getPayoutIds() {

        // Never returns null. A null or empty map gives an empty array.
        List<String> payoutIds = new ArrayList<String>();
        if (balanceMap != null && balanceMap.size() > 0) {
            // Order follows the map's iteration order. Duplicate ids are kept.
            for (Balance b : balanceMap.values()) {

                // Skips null and empty payout ids.
                if (!TextUtils.isEmpty(b.getPayoutId())) {
                    payoutIds.add(b.getPayoutId());
                }
            }
        }

        return payoutIds.toArray(new String[payoutIds.size()]);
    }


    /**
     * Unlike getPayoutIds, this returns null rather than an empty array when balances is absent.
     */
    public Balance[] getBalances() {
        return balances != null ? balances.toArray(new Balance[balances.size()]) : null;
    }
}
