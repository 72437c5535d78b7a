/*
 * Gson-mapped response body whose Balances list is exposed through getBalances; the Violations,
 * Messages and Log lists are read into fields that no method of the class returns.
 */
package com.nativex.monetization.data;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.data.balance.Balance;

import java.util.List;

public class BalancesResponse {

    @SerializedName("Balances")
    private List<Balance> balances = null;

    @SerializedName("Violations")
    private List<Object> violations = null;

    @SerializedName("Messages")
    private List<Object> messages = null;

    @SerializedName("Log")
    private List<Object> log = null;

    public List<Balance> getBalances() {
        return balances;
    }
}
