/*
 * Store tests against StubServer, run with AdpocketApp as the application. Each test signs up an
 * account, drives the store screens, and checks both what they show and what the server records.
 * The tests cover the ten-minute cache of the redeem channel list, the web shop's JavaScript
 * bridge and link handling, and a full TrueMoney withdrawal from the list through number input to
 * the new balance and history. They also cover the refusals for a low balance and for a number
 * with no wallet. Waiting goes through SettingsSteps.until, because answers come back on other
 * threads.
 */
package net.dalnebex.havana.ui.store;

import static net.dalnebex.havana.ui.setting.SettingsSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.setting.SettingsSteps;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.home.HomeTest;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(ServerTestRunner.class)
@Config(application = AdpocketApp.class)
public class StoreTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** An account on the server stand-in, signed in on this device as the login screen does it. */
    private void signUp(String email, int extraPoints) throws Exception {
        // Beyond signIn, this posts request_login with the hashed password and the device's ad id
        // as udid. It then adds points on the server and copies the server's total into the local
        // total earn, so both start out equal.
        SettingsSteps.signIn(app, email, "secret");
        JsonObject login = new JsonObject();
        login.addProperty("id", email);
        login.addProperty("pwd", AppPreferences.sha256Hex("secret"));
        login.addProperty("udid", AppPreferences.getAdId(app));
        SettingsSteps.post("/api/auth/request_login", login);
        StubServer.addPoints(email, extraPoints);
        // For example, a new account holds 100 points on the server, as the low-balance test
        // shows, so extraPoints 5000 stores "5100" here.
        AppPreferences.setTotalEarn(app, "" + StubServer.points(email));
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String content(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    /** The latest dialog is the app's message dialog with this text (not the request's progress). */
    private static boolean shows(String text) {
        // Returns false rather than failing while the latest dialog is of another type, so until
        // keeps polling.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && text.equals(content(dialog()));
    }

    private int channelCount(StoreFragment store) {
        // Giving the fragment focus makes it load the channel list, and idling the looper lets the
        // list be filled. A list that is still null gives -1, so a result of 0 means an empty
        // answer was actually used.
        store.onFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        CashoutListView list = (CashoutListView) store.getFragmentManager().findFragmentById(R.id.cashout_coupon_fragment).getView();
        return list.getList() == null ? -1 : list.getList().size();
    }

    @Test
    public void channelGridIsCachedForTenMinutes() throws Exception {
        signUp("store-grid@example.com", 0);
        // A last-update time of 0 makes the list due, which forces a request. Once an answer is
        // stored the time becomes positive, and that is what until waits for.
        AppPreferences.setLatestUpdateTimeRedeemChannelList(app, 0L);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StoreFragment store = StoreFragment.newInstance(2);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        store.onFocusChanged(true);
        until(() -> AppPreferences.getLatestUpdateTimeRedeemChannelList(app) > 0);
        assertEquals(2, channelCount(store));

        // within ten minutes the stored answer is used
        AppPreferences.setRedeemChannelResponse(app, "{\"ret_cd\":0,\"items\":[]}");
        assertEquals(0, channelCount(store));
        // once it is due the list is asked for again
        AppPreferences.setLatestUpdateTimeRedeemChannelList(app, 0L);
        store.onFocusChanged(true);
        until(() -> AppPreferences.getLatestUpdateTimeRedeemChannelList(app) > 0);
        assertEquals(2, channelCount(store));
    }

    @Test
    public void webShopCallsTheBridge() throws Exception {
        signUp("store-web@example.com", 0);
        // The count starts at "0" so that the bridge call's effect shows as "1".
        AppPreferences.setWithdrawalCount(app, "0");
        Intent intent = new Intent(app, AdyimStoreActivity.class).putExtra("title", "Gift store")
                .putExtra("url", StubServer.baseUrl() + "/api/landing/redeem/adyimstore");
        AdyimStoreActivity shop = Robolectric.buildActivity(AdyimStoreActivity.class, intent).setup().get();
        // The bridge is the object registered under the name "adpocket", and its methods are
        // looked up and called by reflection.
        final Object bridge = shadowOf((WebView) shop.findViewById(R.id.webview)).getJavascriptInterface("adpocket");
        Method getUdid = bridge.getClass().getMethod("getUDID");
        getUdid.setAccessible(true);
        assertEquals(AppPreferences.getAdId(app), getUdid.invoke(bridge));

        // the page calls the bridge on its own thread
        final Method completed = bridge.getClass().getMethod("completedShopping");
        completed.setAccessible(true);
        // completedShopping is invoked on a separate thread, as a page would call it, and joined.
        // The dialog it leads to appears through the main looper, which until pumps.
        Thread page = new Thread(() -> {
            try {
                completed.invoke(bridge);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        page.join();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shop.getString(R.string.adyim_store_shopping_request_complete), content(dialog()));
        assertEquals("1", AppPreferences.getWithdrawalCount(app));
    }

    @Test
    public void webShopOpensOtherSitesInTheBrowser() throws Exception {
        Intent intent = new Intent(app, AdyimStoreActivity.class)
                .putExtra("url", StubServer.baseUrl() + "/api/landing/redeem/adyimstore");
        AdyimStoreActivity shop = Robolectric.buildActivity(AdyimStoreActivity.class, intent).setup().get();
        WebView web = shop.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links under the server's base URL stay in the WebView (false). Any other link returns
        // true and starts an ACTION_VIEW intent instead.
        assertFalse(client.shouldOverrideUrlLoading(web, StubServer.baseUrl() + "/api/landing/redeem/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example.com/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(shop).getNextStartedActivity().getAction());
    }

    @Test
    public void trueMoneyWithdrawalLowersPointsAndShowsInHistory() throws Exception {
        String email = "store-withdraw@example.com";
        signUp(email, 5000);
        TrueMoneyCashoutListActivity list = Robolectric.buildActivity(TrueMoneyCashoutListActivity.class).setup().get();
        // cashouts is set once the server's list of options has arrived.
        until(() -> list.cashouts != null);
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.cashout_recyclerView);
        // Measuring and laying out the RecyclerView at 480 x 800 binds its first rows, so position
        // 0 has a view holder that can be clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // The first option costs 5000 points, and the detail screen receives that value as
        // cashoutPoint.
        assertEquals(5000, detailIntent.getIntExtra("cashoutPoint", 0));

        TrueMoneyRedeemDetailActivity detail = Robolectric.buildActivity(TrueMoneyRedeemDetailActivity.class, detailIntent).setup().get();
        until(() -> detail.findViewById(R.id.true_money_next).isShown());
        detail.findViewById(R.id.true_money_next).performClick();
        Intent inputIntent = shadowOf(detail).getNextStartedActivityForResult().intent;

        TrueMoneyNumberInputActivity input = Robolectric.buildActivity(TrueMoneyNumberInputActivity.class, inputIntent).setup().get();
        ((EditText) input.findViewById(R.id.true_money_number_new)).setText("0812345678");
        input.findViewById(R.id.true_money_confirm).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The server must record exactly one withdrawal, and only after that does the input screen
        // start RealtimeRedeemPopupActivity for a result.
        until(() -> StubServer.withdrawalCount(email) == 1);
        until(() -> shadowOf(input).peekNextStartedActivityForResult() != null);
        assertEquals(RealtimeRedeemPopupActivity.class.getName(),
                shadowOf(input).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // 100 + 5000 - 5000 = 100: the server total, the local total and the home screen's point
        // text must all read 100.
        assertEquals(100, StubServer.points(email));
        assertEquals("100", AppPreferences.getTotalEarn(app));
        HomeActivity home = HomeTest.home(new Intent(app, HomeActivity.class));
        until(() -> ((TextView) home.findViewById(R.id.home_fragment_user_point_text)).getText().toString().equals("100"));

        CashoutRedeemHistoryActivity history = Robolectric.buildActivity(CashoutRedeemHistoryActivity.class).setup().get();
        until(() -> ((ListView) history.findViewById(R.id.list)).getAdapter() != null);
        ListView rows = (ListView) history.findViewById(R.id.list);
        // The first history row describes the withdrawal just made, 50 baht for 5000 points.
        TextView cash = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.redeem_type_and_cash);
        assertEquals("True Money 50 Baht", cash.getText().toString());
    }

    @Test
    public void withdrawalOverTheBalanceIsRefused() throws Exception {
        signUp("store-over@example.com", 0);
        // The intent is built directly with 50 baht for 5000 points. The account holds only 100,
        // so Next shows the low-balance message with "100".
        Intent intent = new Intent(app, TrueMoneyRedeemDetailActivity.class).putExtra("cashoutBaht", 50).putExtra("cashoutPoint", 5000);
        TrueMoneyRedeemDetailActivity detail = Robolectric.buildActivity(TrueMoneyRedeemDetailActivity.class, intent).setup().get();
        until(() -> detail.findViewById(R.id.true_money_next).isShown());
        detail.findViewById(R.id.true_money_next).performClick();
        assertEquals(detail.getString(R.string.true_money_balance_is_low, "100"), content(dialog()));

        // a stale local total lets the request out; the server refuses it with its message
        AppPreferences.setTotalEarn(app, "9999");
        // The same extras are reused, now addressed to the number input screen.
        intent.setClass(app, TrueMoneyNumberInputActivity.class);
        TrueMoneyNumberInputActivity input = Robolectric.buildActivity(TrueMoneyNumberInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.true_money_number_new)).setText("0812345678");
        input.findViewById(R.id.true_money_confirm).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> shows("You do not have enough points."));
        assertEquals(0, StubServer.withdrawalCount("store-over@example.com"));

        // a number with no wallet: the screen offers to install or open the TrueMoney app
        ((EditText) input.findViewById(R.id.true_money_number_new)).setText("1234567890");
        input.findViewById(R.id.true_money_confirm).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> shows(input.getString(R.string.true_money_not_exist_truemoney_app_dialog_message)));
    }
}
