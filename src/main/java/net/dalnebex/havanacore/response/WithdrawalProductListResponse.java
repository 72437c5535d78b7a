/*
 * Returns the base result with the list of withdrawal products under withdrawal_product_list.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WithdrawalProductListResponse extends BaseResponse {
    @SerializedName("withdrawal_product_list")
    private ArrayList<CashoutItem> withdrawalProductList;

    public ArrayList<CashoutItem> getWithdrawalProductList() {
        return withdrawalProductList;
    }
}
