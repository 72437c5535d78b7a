/*
 * Shows the amount and point cost of one cashout choice received through Intent extras, and gates
 * the step to TrueMoneyNumberInputActivity. The screen first sends RequestValidateTruemoney
 * through the inherited client, and a successful answer makes the next button visible. Pressing
 * that button compares the stored total earnings with the point cost. It then either shows a
 * low-balance message or opens the number input, whose completion result closes this screen with
 * the same result.
 */
package net.dalnebex.havana.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestValidateTruemoney;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;

public class TrueMoneyRedeemDetailActivity extends BaseActivity {

	private String realtimeFlag;
	/**
	 * Both stay 0 when the starting intent lacks these extras.
	 */
	int cashoutBaht = 0, cashoutPoint = 0;
	/**
	 * Request code that links the number input's result back in onActivityResult.
	 */
	private int numberInputRequestCode = 8282;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_truemoney_redeem_detail);
		
		((TopView) findViewById(R.id.topview))
    	.setTitle(getString(R.string.true_money_cashout));
		((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
		
		Intent intent = getIntent();
		if (intent != null) {
			cashoutBaht = intent.getIntExtra("cashoutBaht", 0);
			cashoutPoint = intent.getIntExtra("cashoutPoint", 0);
			realtimeFlag = intent.getStringExtra("realtime");
		}
		((TextView) findViewById(R.id.true_money_redeem_baht)).setText("Wallet by TrueMoney " + cashoutBaht + " " + getString(R.string.true_money_currency_unit));
		((TextView) findViewById(R.id.true_money_redeem_point)).setText(HavanaUtils.formatNumber(cashoutPoint));
		View realTime = findViewById(R.id.realtime_badge);
		TextView detail = ((TextView) findViewById(R.id.true_money_redeem_detail));
		// Only the exact string "true" shows the badge and the realtime text formatted with the
		// baht amount. Any other value, null included, shows the plain detail text.
		if ("true".equals(realtimeFlag)) {
			realTime.setVisibility(View.VISIBLE);
			detail.setText(String.format(getString(R.string.true_money_redeem_detail_realtime), cashoutBaht));
		} else {
			realTime.setVisibility(View.INVISIBLE);
			detail.setText(R.string.true_money_redeem_detail);
		}
		
		findViewById(R.id.true_money_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int totalPoint = 0;
				try {
					// An absent or non-numeric total counts as 0, so the low-balance message shows
					// for any positive cost.
					totalPoint = Integer.parseInt(AppPreferences.getTotalEarn(getApplicationContext()));
				} catch (NumberFormatException e) {
					LogUtil.logDebugText("totalEarnStr NumberFormatException");
				}
				// A total of 500 against a cost of 1000 shows the message with "500". A total of
				// 1000 proceeds, since an equal balance is enough.
				if (totalPoint < cashoutPoint) {
					DialogUtil.showMessage(TrueMoneyRedeemDetailActivity.this, getString(R.string.true_money_balance_is_low, "" + totalPoint));
				} else {
					Intent intent = new Intent(getApplicationContext(), TrueMoneyNumberInputActivity.class);
					intent.putExtra("cashoutBaht", cashoutBaht);
					intent.putExtra("cashoutPoint", cashoutPoint);
					startActivityForResult(intent, numberInputRequestCode);
				}
			}
		});
		
		loadRedeemData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5882 is the completion result sent back by TrueMoneyNumberInputActivity
		if (requestCode == numberInputRequestCode && resultCode == 5882) {
			// Passing the same code upward lets this activity's caller receive the completion as
			// well.
			setResult(5882);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void loadRedeemData() {
        // The udid sent is the stored ad id. The response comes back to onSuccess below.
        RequestValidateTruemoney request = new RequestValidateTruemoney();
        request.setUdid(AppPreferences.getAdId(this));
        client.setUrl(request.getUrl(), true);
        client.send(request);
	}
	
	@Override
	public void onSuccess(Object requestObj, Object response) {
		if (requestObj instanceof RequestValidateTruemoney) {
			// Only this request's success reveals the button; every response is still passed on to
			// the superclass.
			findViewById(R.id.true_money_next).setVisibility(View.VISIBLE);
		}
		super.onSuccess(requestObj, response);
	}

}
