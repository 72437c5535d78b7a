/*
 * Wraps the withdrawal list returned with the base result code and message.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WithdrawalListResponse extends BaseResponse {
    @SerializedName("withdrawal_list")
    private ArrayList<WithdrawalItem> withdrawalList;


    public ArrayList<WithdrawalItem> getWithdrawalList() {
        return withdrawalList;
    }

    @Override
    public String toString() {
        // Each element prints through its own toString. An absent list prints as null.
        return "ResponseGetWithdrawalList [withdrawal_list=" + withdrawalList
                + "]";
    }
}
