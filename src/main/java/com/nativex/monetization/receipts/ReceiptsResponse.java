/*
 * Converts a ReceiptBundle into a form whose balances are PayoutBalance objects, copying the
 * receipts and messages into new lists.
 */
package com.nativex.monetization.receipts;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.data.balance.Balance;
import com.nativex.monetization.data.balance.PayoutBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy of a {@link ReceiptBundle} with string-valued balances.
 */
@Deprecated
public class ReceiptsResponse {

    @SerializedName("receipts")
    private List<String> receipts;

    @SerializedName("messages")
    private List<Object> messages;

    @SerializedName("balances")
    private List<PayoutBalance> balances;

    public ReceiptsResponse(ReceiptBundle r) {
        // Expects the bundle's receipts, messages and balances to be non-null, since the ArrayList
        // copies and the loop below dereference them.
        receipts = new ArrayList<String>(r.receipts);
        messages = new ArrayList<Object>(r.messages);
        balances = new ArrayList();

        for (Balance b : r.getBalances()) {
            balances.add(new PayoutBalance(b));
        }
    }

    public List<PayoutBalance> getBalances() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<PayoutBalance>(balances);
    }
}
