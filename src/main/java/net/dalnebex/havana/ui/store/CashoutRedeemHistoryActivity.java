/*
 * Lists the user's past cash-out and redeem requests. onCreate sends a RequestWithdrawalList built
 * from the stored email and password through the inherited client. The reply is handled in
 * onSuccess, which parses it into WithdrawalItems, stores them in items and attaches a
 * HistoryAdapter to the list. The loading view is hidden whether the request succeeds or fails.
 */
package net.dalnebex.havana.ui.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.a.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestWithdrawalList;
import net.dalnebex.havanacore.response.WithdrawalItem;
import net.dalnebex.havanacore.response.WithdrawalListResponse;

public class CashoutRedeemHistoryActivity extends BaseActivity {
    ListView listView;
    /**
     * Null until the list reply arrives. The adapter reads it for its count, so the adapter is
     * attached only after this field is set.
     */
    ArrayList<WithdrawalItem> items;
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cashout_redeem_history);
        ((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.cashout_redeem_history));
        ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

        loadingView = findViewById(R.id.loading_progress);

        listView = (ListView) findViewById(R.id.list);

        RequestWithdrawalList request = new RequestWithdrawalList();
        request.setUserId(AppPreferences.getEmail(this));
        request.setPassword(AppPreferences.getPassword(this));

        client.setUrl(request.getUrl(), true);
        client.send(request);
    }

    @Override
    public void onSuccess(Object request, Object result) {
        loadingView.setVisibility(View.GONE);

        // Replies to other request types only hide the loading view here.
        if (request instanceof RequestWithdrawalList) {
            WithdrawalListResponse response = gson.fromJson((String)result, WithdrawalListResponse.class);

            // Each item is logged through its toString before the list is used.
            Iterator<WithdrawalItem> i = response.getWithdrawalList().iterator();
            while (i.hasNext()) {
                WithdrawalItem data = i.next();

                LogUtil.logErrorTagged("response", "ResponseWithdrawalItem = " + data.toString());
            }

            items = response.getWithdrawalList();

            HistoryAdapter adapter = new HistoryAdapter();
            listView.setAdapter(new HistoryAdapter());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        loadingView.setVisibility(View.GONE);
        super.onError(errorCode, errorMessage);
    }

    /**
     * Reads the enclosing activity's items directly, so it always reflects whichever list was last
     * assigned.
     */
    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, and every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position outside items returns convertView unchanged, which can be null.
            View row = convertView;

            if (position >= 0 && position < items.size()) {
                WithdrawalItem item = items.get(position);

                // A fresh row is inflated on every in-range call. Recycled views are never reused,
                // so no state carries over from one row to another.
                row = View.inflate(CashoutRedeemHistoryActivity.this, R.layout.activity_cashout_redeem_history_item, null);

                TextView requestTimeView = (TextView) row.findViewById(R.id.request_time);
                ImageView stateIconView = (ImageView) row.findViewById(R.id.request_state_icon);
                TextView stateTextView = (TextView) row.findViewById(R.id.request_state_text);
                TextView typeAndCashView = (TextView) row.findViewById(R.id.redeem_type_and_cash);
                TextView phoneView = (TextView) row.findViewById(R.id.cashout_phone);
                TextView completeDateView = (TextView) row.findViewById(R.id.cashout_complete_date);

                requestTimeView.setText(item.getRequestTime());

                // Maps the server status to an icon and a label: "request" to hold, "complete" to
                // approved, "deprive" to rejected and "cancel" to failed. Matching is exact and
                // case-sensitive. Any other value leaves the icon and text as inflated from the
                // layout.
                String stat = item.getStat();
                if (stat.contentEquals("request")) {
                    stateIconView.setImageResource(R.drawable.status_hold);
                    setIconSize(stateIconView, 9, 9);
                    stateTextView.setText(getString(R.string.cashout_status_hold));
                } else if (stat.contentEquals("complete")) {
                    stateIconView.setImageResource(R.drawable.status_approved);
                    setIconSize(stateIconView, 9, 9);
                    stateTextView.setText(getString(R.string.cashout_status_approved));
                } else if (stat.contentEquals("deprive")) {
                    stateIconView.setImageResource(R.drawable.status_reject);
                    setIconSize(stateIconView, 10, 10);
                    stateTextView.setText(getString(R.string.cashout_status_rejected));
                } else if (stat.contentEquals("cancel")) {
                    stateIconView.setImageResource(R.drawable.status_fail);
                    setIconSize(stateIconView, 12, 10);
                    stateTextView.setText(getString(R.string.cashout_status_failed));
                }

                // The "True Money" type shows the cash value with the currency unit, plus the
                // account info. Every other type shows the point amount followed by " P", plus the
                // product info.
                if (item.getType().equals("True Money")) {
                    typeAndCashView.setText("True Money " + item.getCash() + " " + getString(R.string.true_money_currency_unit));
                    phoneView.setText("Account Info  " + item.getInfo());
                } else {
                    typeAndCashView.setText(item.getType() + " " + item.getAmount() + " P");
                    phoneView.setText("Product " + item.getInfo());
                }

                String depositTime = item.getDepositTime();
                // A null or empty deposit time shows "-" in place of a date.
                completeDateView.setText("Complete Date  " + (TextUtils.isEmpty(depositTime) ? "-" : depositTime));
            }

            return row;

       }

        /**
         * Converts dp to pixels using the display density and truncates the result, so 9 dp gives
         * 18 px at density 2.0 and 13 px at density 1.5. The icon's layout params are cast to
         * LinearLayout.LayoutParams, so the icon must sit inside a LinearLayout in the row layout.
         */
        private void setIconSize(ImageView iconView, int widthDp, int heightDp) {
            int widthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
            int heightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            lp.width = widthPx;
            lp.height = heightPx;
            iconView.setLayoutParams(lp);
        }

    }
}
