/*
 * Loads the list of wallet cash-out products and lets the user pick one. onCreate adds a full-size
 * CashoutLayout under the root view. It then sends a RequestProductList, signed with a timestamp
 * hash, through its own HttpRequestSender, which reports back to onSuccess. The reply fills
 * cashouts and a display list built in the same order. A clicked position therefore indexes
 * straight into cashouts, and the detail screen starts with that product's baht, points and
 * realtime flag.
 */
package net.dalnebex.havana.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestProductList;
import net.dalnebex.havanacore.request.ResultListener;
import net.dalnebex.havanacore.response.CashoutItem;
import net.dalnebex.havanacore.response.TrueMoneyCashoutItem;
import net.dalnebex.havanacore.response.WithdrawalProductListResponse;

public class TrueMoneyCashoutListActivity extends BaseActivity implements CashoutLayout.OnItemClickListener, ResultListener{
    CashoutLayout cashoutLayout;

    /**
     * Server products, kept in the order they are shown. Null until the list reply arrives.
     */
    ArrayList<CashoutItem> cashouts;

    private HttpRequestSender apiClient;
    private ViewGroup root;
    private String currencyUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_truemoney_cashout_list);

        currencyUnit = getString(R.string.true_money_currency_unit);

        ((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.true_money_cashout_list_title));
        ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

        cashoutLayout = new CashoutLayout(this, this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cashoutLayout.setLayoutParams(lp);

        root = (ViewGroup) findViewById(R.id.true_money_cashout_root);
        root.addView(cashoutLayout);

        apiClient = new HttpRequestSender();
        apiClient.setJsonMode(true);
        apiClient.setListener(this);

        RequestProductList request = new RequestProductList();
        request.setUdid(AppPreferences.getAdId(this));
        request.setUserId(AppPreferences.getEmail(this));

        String timestamp = HavanaUtils.getUtcTimestamp(this);
        request.setTimestamp(timestamp);
        // The hash covers only the timestamp, with whatever salt hashWithSalt applies.
        request.setHash(HavanaUtils.hashWithSalt(timestamp));

        apiClient.setUrl(request.getUrl(), true);
        apiClient.send(request);
    }

    @Override
    public void onItemClick(int position) {
        CashoutItem item = cashouts.get(position);

        // Baht and point arrive as strings and must be plain integers here. A non-numeric value
        // throws NumberFormatException.
        int baht = Integer.parseInt(item.getBaht());
        int point = Integer.parseInt(item.getPoint());

        Intent intent = new Intent(this, TrueMoneyRedeemDetailActivity.class);
        intent.putExtra("cashoutBaht", baht);
        intent.putExtra("cashoutPoint", point);

        intent.putExtra("realtime", item.getRealtime());

        // Request code 4959 identifies the result coming back from the detail screen.
        startActivityForResult(intent, 4959);
    }

    @Override
    public void onSuccess(Object request, Object result) {
        if (request instanceof RequestProductList) {
            cashoutLayout.hideLoading();

            WithdrawalProductListResponse response = new Gson().fromJson((String)result, WithdrawalProductListResponse.class);
            cashouts = response.getWithdrawalProductList();

            ArrayList<TrueMoneyCashoutItem> items = new ArrayList<>();
            // Each title puts the baht value on a second line after the wallet label, so a baht of
            // "100" gives a title ending in "100 " plus the currency unit. Points go through
            // formatNumberString for display.
            for (CashoutItem cashout : cashouts) {
                TrueMoneyCashoutItem item = new TrueMoneyCashoutItem();
                item.setTitle("Wallet by TrueMoney\n" + cashout.getBaht() + " " + currencyUnit);
                item.setPoint(HavanaUtils.formatNumberString(cashout.getPoint()));
                item.setRealtime(cashout.getRealtime());
                item.setClose(cashout.getClose());

                items.add(item);
            }

            cashoutLayout.setList(items);
        }
    }
}
