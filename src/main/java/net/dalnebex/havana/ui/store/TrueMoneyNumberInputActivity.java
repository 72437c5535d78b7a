/*
 * Collects the phone number for a wallet cash-out and submits the withdrawal. The baht and point
 * amounts come from the "cashoutBaht" and "cashoutPoint" extras, and the last number used is
 * restored into the input. A ten-character input reveals the confirm button, and a confirmation
 * dialog then calls submitWithdrawal. The reply lands in onSuccess or onError. On success the
 * local point total is reduced and the result code is set, followed by either the realtime popup
 * or a success dialog. Error code -10 offers to open or install the wallet app.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;

import java.util.Random;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.util.AppsFlyerEvents;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestWithdrawal;
import net.dalnebex.havanacore.response.PaymentMethodResponse;

public class TrueMoneyNumberInputActivity extends BaseActivity {
    EditText numberInput;
    private Context context;
    /**
     * Both stay 0 when the intent or its extras are missing, and they are sent as they are in the
     * withdrawal request.
     */
    int baht = 0;
    int point = 0;

    /**
     * Links the RealtimeRedeemPopupActivity result to this screen in onActivityResult.
     */
    private int realtimeRequestCode = 17015;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truemoney_number_input);

        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.true_money_cashout));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);

        Intent intent = getIntent();
        if (intent != null) {
            baht = intent.getIntExtra("cashoutBaht", 0);
            point = intent.getIntExtra("cashoutPoint", 0);
        }

        context = this;
        numberInput = (EditText) findViewById(R.id.true_money_number_new);
        // The watcher is added before the saved number is restored, so the restored text also sets
        // the confirm button's visibility.
        addInputWatcher();

        String number = AppPreferences.getTrueMoneyInputNumber(this);
        if (number.length() > 0) {
            numberInput.setText(number);
        }

        findViewById(R.id.true_money_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-input check guards the click, while the ten-character rule lives in
                // the watcher.
                if (!isNumberEntered()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.true_money_check_valid), Toast.LENGTH_SHORT).show();
                } else {
                    confirmPhoneNumberDialog();
                }
            }
        });
    }

    private void addInputWatcher() {
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();

                // Only a length of exactly 10 shows the button. INVISIBLE keeps the button's space
                // in the layout, so nothing shifts while the user types.
                if (len == 10) {
                    findViewById(R.id.true_money_confirm).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.true_money_confirm).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected boolean isNumberEntered() {
        return !numberInput.getText().toString().isEmpty();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        dismissProgressDialog();

        // This screen treats -10 as meaning the wallet app is needed. All other codes go to the
        // shared handler.
        if (errorCode == -10) {
            showInstallTrueMoneyDialog();
        } else {
            HavanaUtils.handleErrorCode(this, errorCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(Object request, Object result) {
        if (request instanceof RequestWithdrawal) {
            AppPreferences.setWithdrawalCount(this, "1");

            // Runs before the reply is parsed, so the number is saved and the points are deducted
            // even if parsing fails.
            saveAndDeductPoints();

            // Fallback text shown when the body cannot be parsed into a PaymentMethodResponse.
            String message = "Faild while connecting to server. please try again.";
            PaymentMethodResponse response = null;
            try {
                response = gson.fromJson((String)result, PaymentMethodResponse.class);
                message = response.getRetMsg();

            } catch (Exception e) {
                LogUtil.logErrorWithThrowable("RequestWithdrawalInfo response error", e);
            }

            AppsFlyerEvents.logSpentCredits(this, baht, point, "truemoney");

            // Set before either follow-up screen, so whichever path finishes this activity hands
            // 5882 back to the caller.
            setResult(5882);

            // Only a payment method of exactly "realtime" opens the popup. A null response or any
            // other method shows the success dialog with the message.
            if (response != null && "realtime".equals(response.getPaymentMethod())) {
                Intent intent = new Intent(this, RealtimeRedeemPopupActivity.class);
                startActivityForResult(intent, realtimeRequestCode);
            } else {
                showSuccessDialog(message);
            }
        }

        super.onSuccess(request, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The popup always returns RESULT_OK when closed, so closing it also closes this screen.
        if (resultCode == RESULT_OK && requestCode == realtimeRequestCode) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveAndDeductPoints() {
        String number = numberInput.getText().toString();
        AppPreferences.setTrueMoneyInputNumber(getApplicationContext(), number);

        // Deducts from the stored total, which is kept as a string: a stored "1500" with point 500
        // becomes "1000". A non-numeric stored total throws NumberFormatException.
        int totalPoint = Integer.parseInt(AppPreferences.getTotalEarn(getApplicationContext()));
        totalPoint -= this.point;

        String formattedPoint = "" + totalPoint;

        AppPreferences.setTotalEarn(getApplicationContext(), "" + formattedPoint);
    }

    private void submitWithdrawal() {
        RequestWithdrawal request = new RequestWithdrawal();
        request.setType("truemoney");
        request.setUserId(AppPreferences.getEmail(context));
        request.setPoint("" + point);
        request.setAmount("" + baht);
        request.setPhone(numberInput.getText().toString());

        String timestamp = HavanaUtils.getUtcTimestamp(this);

        Random rand = new Random();

        request.setUdid(AppPreferences.getAdId(context));
        request.setTimestamp(timestamp);
        // adCode is a random value from 0 to 99999 and actionType one from 0 to 7. Both are sent
        // as strings.
        request.setAdCode("" + rand.nextInt(100000));
        request.setActionType("" + rand.nextInt(8));

        // The hash is taken over the same timestamp that was set on the request above.
        request.setHash(HavanaUtils.hashWithSalt(request.getTimestamp()));

        client.setUrl(request.getUrl(), true);
        client.send(request);

        // This loading dialog is dismissed in onError.
        showLoadingDialogWithTitle("loading");
    }

    private void openTrueMoneyStore() {
        Uri uri = Uri.parse("market://details?id=th.co.truemoney.wallet");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    protected void launchTrueMoneyApp() {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("th.co.truemoney.wallet");
        startActivity(launchIntent);
    }

    protected boolean isTrueMoneyInstalled() {
        boolean isInstalled = false;

        PackageManager manager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // not-installed path. A non-null result means the package is installed.
            PackageInfo info = manager.getPackageInfo("th.co.truemoney.wallet",
                    PackageManager.GET_SIGNATURES);

            if (info != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    protected void showInstallTrueMoneyDialog() {
        DialogUtil.showConfirmDialog(this,
                getString(R.string.true_money_not_exist_truemoney_app_dialog_title),
                getString(R.string.true_money_not_exist_truemoney_app_dialog_message),
                getString(R.string.true_money_dialog_install_or_execute_btn), getString(R.string.cancel),
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        // Launches the wallet app when it is present, otherwise opens its store
                        // listing. onConfirm does nothing in this dialog.
                        if (isTrueMoneyInstalled()) {
                            launchTrueMoneyApp();
                        } else {
                            openTrueMoneyStore();
                        }
                    }

                    @Override
                    public void onNeutral() {

                    }
                }
        );
    }

    private void confirmPhoneNumberDialog() {
        DialogUtil.showConfirmDialog(
                this,
                getString(R.string.true_money_confirm_phone_number_dialog_title),
                getString(R.string.true_money_confirm_phone_number_dialog_message),
                getString(R.string.ok), getString(R.string.cancel),
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        // The withdrawal is sent from this callback of the confirmation dialog,
                        // and onConfirm does nothing.
                        submitWithdrawal();
                    }

                    @Override
                    public void onNeutral() {

                    }
                }
        );
    }

    private void showSuccessDialog(String message) {
        DialogUtil.showConfirmDialog(
                this,
                getString(R.string.true_money_success_withdrawal_dialog_title),
                message,
                getString(R.string.true_money_dialog_see_detail_btn), getString(R.string.ok),
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        Intent intent = new Intent(TrueMoneyNumberInputActivity.this, CashoutRedeemHistoryActivity.class);
                        // Opens the history screen and closes this one in the same step. The other
                        // callback only closes this screen.
                        startActivityForResult(intent, StoreFragment.CASHOUT_REQUEST);
                        finish();
                    }

                    @Override
                    public void onNeutral() {

                    }
                }
        );
    }
}
