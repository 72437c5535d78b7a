/*
 * Shows the invite screen, where each visible button shares the user's referral link through one
 * channel: Facebook, Messenger, LINE, Twitter, Viber, BBM, email, SMS or clipboard. onCreate picks
 * the region's buttons, wires their listeners and asks the server which Facebook channels are
 * enabled. onSuccess stores those flags in AppPreferences, and the Facebook and Messenger
 * listeners read them on each click. Most buttons build a link from the user code and a
 * ShareTarget code, log analytics and AppsFlyer events, then hand the text to another app by
 * intent, or open the store page when that app is missing.
 */
package net.dalnebex.havana.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareLinkContent;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.util.AppsFlyerEvents;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestFriendsEnable;
import net.dalnebex.havanacore.response.FriendsEnableResponse;

public class InviteFriendActivity extends BaseActivity {


    /**
     * Set on each Facebook click from ShareDialog.canShow; shareOnFacebook uses it to choose the
     * native dialog over a direct ShareApi post.
     */
    private boolean canShowShareLink;
    /**
     * Recreated on each Facebook click, with shareCallback registered on callbackManager.
     */
    private ShareDialog shareDialog;
    /**
     * Created in onCreate before any listener is wired; the share dialog and the Messenger
     * SendButton register on it, and onActivityResult forwards results to it.
     */
    private CallbackManager callbackManager;

    /**
     * showLoading and showContent toggle these two views opposite each other.
     */
    private View loadingProgress;
    private View inviteLayout;

    /**
     * Each button field is set only by its own setup method, so buttons the region branch skips
     * stay null.
     */
    private View facebookButton;
    private View lineButton;
    private View smsButton;
    private View mailButton;
    private View twitterButton;
    private View viberButton;
    private View messengerButton;
    private View bbmButton;

    /**
     * One result handler shared by the Facebook share dialog, the direct ShareApi post and the
     * Messenger SendButton; every outcome is logged, and errors or successes with a post id also
     * show a dialog.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            // A cancel is only logged; the user sees nothing.
            LogUtil.logDebugText("HelloFacebook " + "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            String errorMsg = String.format("Error: %s", error.toString());
            LogUtil.logDebugText("HelloFacebook " + errorMsg);
            LogUtil.logRootError("InviteFriendActivity FacebookCallback OnError " + errorMsg);
            // The dialog shows the exception's message, while both logs record its full toString.
            showResultDialog(getString(R.string.error), error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            LogUtil.logDebugText("HelloFacebook " + "Success!");
            // A success whose getPostId() is null shows no dialog; only the debug log records it.
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                showResultDialog(title, getString(R.string.facebook_successfully_posted_post, id));
            }
        }

        // Builds a one-button dialog on the activity, applying the app's dialog style before the
        // title and content are set.
        private void showResultDialog(String title, String alertMessage) {
            MaterialDialog.Builder alertbuidler = new MaterialDialog.Builder(
                    InviteFriendActivity.this);
            DialogStyler.applyDialogStyle(alertbuidler);
            alertbuidler.title(title);
            alertbuidler.content(alertMessage);
            alertbuidler.positiveText(R.string.ok);
            alertbuidler.build().show();
        }
    };

    private void shareOnFacebook() {
        // A null profile rules out the ShareApi fallback below.
        Profile profile = com.facebook.Profile.getCurrentProfile();
        // Uses the landing-page URL form, not the /i/r/ form that createShareLink builds.
        String referralUrl = buildReferralUrl(AppPreferences.getUserCode(getApplicationContext()),
                ShareTarget.FACEBOOK);

        String text = getString(R.string.facebook_invite_content_description);
        final ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.facebook_invite_title))
                .setContentDescription(text)
                .setContentUrl(Uri.parse(referralUrl))
                .setImageUrl(Uri.parse(buildImageUrl()))
                .build();
        // Prefers the native share dialog; without it, posts directly only with a logged-in
        // profile and publish_actions, and otherwise the click ends here with no message.
        if (canShowShareLink) {
            shareDialog.show(content);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(content, shareCallback);
        }
    }

    /**
     * Target code and referrer are joined with no separator: FACEBOOK with user code ABC makes the
     * query end in referrer=2001ABC.
     */
    private String buildReferralUrl(String referrerCode, ShareTarget shareTarget) {
        return AppPreferences.apiBaseUrl
                + "/api/landing/google_play_store/?referrer="
                + shareTarget.getCode()
                + referrerCode;
    }

    /**
     * True only with a non-null token whose getPermissions() collection includes publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    private String buildImageUrl() {
        // The query suffix is today's date as yyyyMMdd, so the image URL changes once per calendar
        // day.
        DateFormat dfmtDate = new SimpleDateFormat("yyyyMMdd");
        Calendar today = Calendar.getInstance();

        // The region literal "thailand" matches the first test, so version is "th" and the path
        // becomes .../assets/images/th/facebook_friends.jpg?<date>.
        String version = "th";
        if ("thailand".contentEquals("thailand")) {
            version = "th";
        } else if ("thailand".contentEquals("vietnam")) {
            version = "vn";
        } else if ("thailand".contentEquals("indonesia")) {
            version = "id";
        }

        return (AppPreferences.apiBaseUrl + "/assets/images/" + version + "/facebook_friends.jpg?" + dfmtDate.format(today.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_invite_friend);

        ((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.title_activity_invite_friend));
        ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

        // The SDK is initialized and callbackManager created before any button is wired, since the
        // Facebook and Messenger listeners use both.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        loadingProgress = findViewById(R.id.loading_progress);
        inviteLayout = findViewById(R.id.invite_friend_layout);

        // The region branch decides which channel buttons become visible; only the Indonesian
        // branch, where BBM comes first, gives the Facebook button a left margin.
        if ("thailand".contentEquals("thailand")) {
            setupFacebookButton(false);
            setupLineButton();
            setupTwitterButton();
        } else if ("thailand".contentEquals("vietnam")) {
            setupFacebookButton(false);
            setupViberButton();
            setupMessengerButton();
        } else if ("thailand".contentEquals("indonesia")) {
            setupBbmButton();
            setupFacebookButton(true);
            setupLineButton();
        } else {
            setupViberButton();
            setupMessengerButton();
            setupFacebookButton(false);
        }

        // Email, SMS and clipboard buttons are shown in every region.
        setupMailButton();
        setupSmsButton();
        setupClipboardButton();
        // Refreshes the Facebook and Messenger enable flags; clicks before the reply arrives use
        // whatever AppPreferences already holds.
        fetchReferralInfo();
    }

    private void setupBbmButton() {
        bbmButton = findViewById(R.id.invite_activity_bbm);
        bbmButton.setVisibility(View.VISIBLE);
        bbmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BBM, Viber, LINE and Twitter share one pattern: if the app is installed, build
                // the link and open that app with the text; if not, open its store page.
                if (isAppInstalled("com.bbm")) {
                    showLoading();
                    createShareLink(ShareTarget.BBM, new LinkCallback() {
                        @Override
                        public void onLinkCreated(String linkUrl) {
                            showContent();
                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "BBM", "BBM label", 1l);
                            AppsFlyerEvents.logInvite(InviteFriendActivity.this, "BBM");

                            String body = getString(R.string.invite_to_app_desc) + " " + linkUrl;

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Both query values are URL-encoded so spaces and the link's own ?, &
                            // and = characters survive inside the bbmi URI.
                            intent.setData(Uri.parse(
                                    "bbmi://api/share?"
                                            + "message=" + URLEncoder.encode(getString(R.string.app_name))
                                            + "&userCustomMessage=" + URLEncoder.encode(body)
                            ));

                            startActivity(intent);
                        }
                    });
                } else {
                    openMarketPage("com.bbm");
                }
            }
        });
    }

    private void setupClipboardButton() {
        findViewById(R.id.invite_activity_url).setVisibility(View.VISIBLE);

        findViewById(R.id.invite_activity_url).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "CLIPBOARD", "CLIPBOARD label", 1l);
                AppsFlyerEvents.logInvite(InviteFriendActivity.this, "CLIPBOARD");

                // Copies the landing-page form of the link with code 2006 before the user code,
                // not the /i/r/ link from createShareLink.
                String referrer = AppPreferences.apiBaseUrl
                        + "/api/landing/google_play_store/?referrer="
                        + ShareTarget.CLIPBOARD.getCode()
                        + AppPreferences.getUserCode(getApplicationContext());

                // This android.text ClipboardManager's setText replaces the clipboard contents
                // with plain text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(referrer);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.invite_copied_to_clipboard),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupSmsButton() {
        smsButton = findViewById(R.id.invite_activity_sms);
        smsButton.setVisibility(View.VISIBLE);
        smsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // SMS and email skip the installed-app check; if no app handles the intent, the
                // startActivity override catches the failure.
                showLoading();
                createShareLink(ShareTarget.SMS, new LinkCallback() {
                    @Override
                    public void onLinkCreated(String linkUrl) {
                        showContent();
                        AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "SMS", "SMS label", 1l);
                        AppsFlyerEvents.logInvite(InviteFriendActivity.this, "SMS");

                        String body = getString(R.string.invite_to_app_desc) + " " + linkUrl;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The body travels in the sms_body extra with the mms-sms type, so the
                        // messaging app opens prefilled and with no recipient.
                        intent.putExtra("sms_body", body);
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void setupMailButton() {
        mailButton = findViewById(R.id.invite_activity_mail);
        mailButton.setVisibility(View.VISIBLE);
        mailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showLoading();
                createShareLink(ShareTarget.EMAIL, new LinkCallback() {
                    @Override
                    public void onLinkCreated(String linkUrl) {
                        showContent();

                        AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "EMAIL", "EMAIL label", 1l);
                        AppsFlyerEvents.logInvite(InviteFriendActivity.this, "EMAIL");

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_email_title));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_to_app_desc) + " " + linkUrl);
                        // The message/rfc822 type narrows the chooser to apps that handle email.
                        intent.setType("message/rfc822");
                        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
                    }
                });
            }
        });
    }

    private void setupMessengerButton() {
        messengerButton = findViewById(R.id.invite_activity_fb_messenger);
        messengerButton.setVisibility(View.VISIBLE);
        messengerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Messenger is blocked when the server flag is missing, empty or "0"; any other
                // value enables it.
                String fbm_use = AppPreferences.getFriendsFbmUse(InviteFriendActivity.this);
                if (TextUtils.isEmpty(fbm_use) || fbm_use.contentEquals("0")) {
                    String message = getString(R.string.facebook_unavailable_message);
                    DialogUtil.showMessage(InviteFriendActivity.this, message);
                } else {
                    if (isAppInstalled("com.facebook.orca")) {
                        AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "FB_MESSENGER", "FB_MESSENGER label", 1l);
                        AppsFlyerEvents.logInvite(InviteFriendActivity.this, "FB_MESSENGER");

                        String referrerCode = AppPreferences.getUserCode(getApplicationContext());

                        // Messenger gets the landing-page link directly, without createShareLink
                        // or the loading view.
                        String messageUrl = buildReferralUrl(referrerCode, ShareTarget.FB_MESSENGER);
                        String text = getString(R.string.invite_to_app_desc) + " " + messageUrl;
                        final ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle(getString(R.string.facebook_invite_title))
                                .setContentDescription(text)
                                .setContentUrl(Uri.parse(messageUrl))
                                .setImageUrl(Uri.parse(buildImageUrl()))
                                .build();

                        // An unattached SendButton is created and clicked in code to start the
                        // Messenger send flow; its result reaches shareCallback through
                        // callbackManager and onActivityResult.
                        com.facebook.share.widget.SendButton fbMessengerButton = new com.facebook.share.widget.SendButton(InviteFriendActivity.this);
                        fbMessengerButton.setShareContent(content);
                        fbMessengerButton.registerCallback(callbackManager, shareCallback);
                        fbMessengerButton.performClick();
                    } else {
                        openMarketPage("com.facebook.orca");
                    }
                }
            }
        });
    }

    private void setupViberButton() {
        viberButton = findViewById(R.id.invite_activity_viber);
        viberButton.setVisibility(View.VISIBLE);
        viberButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isAppInstalled("com.viber.voip")) {
                    showLoading();
                    createShareLink(ShareTarget.VIBER, new LinkCallback() {
                        @Override
                        public void onLinkCreated(String linkUrl) {
                            showContent();

                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "VIBER", "VIBER label", 1l);
                            AppsFlyerEvents.logInvite(InviteFriendActivity.this, "VIBER");

                            String body = getString(R.string.invite_to_app_desc) + " " + linkUrl;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_VIEW);
                            sendIntent.setData(Uri.parse(
                                    "viber://forward?text="
                                            + URLEncoder.encode(body)
                            ));

                            startActivity(sendIntent);
                        }
                    });
                } else {
                    openMarketPage("com.viber.voip");
                }
            }
        });
    }

    private void setupLineButton() {
        lineButton = findViewById(R.id.invite_activity_line);
        lineButton.setVisibility(View.VISIBLE);
        lineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isAppInstalled("jp.naver.line.android")) {
                    showLoading();
                    createShareLink(ShareTarget.LINE, new LinkCallback() {
                        @Override
                        public void onLinkCreated(String linkUrl) {
                            showContent();

                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "LINE", "LINE label", 1l);
                            AppsFlyerEvents.logInvite(InviteFriendActivity.this, "LINE");

                            String body = getString(R.string.invite_to_app_desc) + " " + linkUrl;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_VIEW);
                            sendIntent.setData(Uri.parse(
                                    "line://msg/text/"
                                            + URLEncoder.encode(body)
                            ));
                            startActivity(sendIntent);
                        }
                    });
                } else {
                    openMarketPage("jp.naver.line.android");
                }
            }
        });
    }

    private void setupTwitterButton() {
        twitterButton = findViewById(R.id.invite_activity_twitter);
        twitterButton.setVisibility(View.VISIBLE);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isAppInstalled("com.twitter.android")) {
                    showLoading();
                    createShareLink(ShareTarget.TWITTER, new LinkCallback() {
                        @Override
                        public void onLinkCreated(String linkUrl) {
                            showContent();

                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "TWITTER", "TWITTER label", 1l);
                            AppsFlyerEvents.logInvite(InviteFriendActivity.this, "TWITTER");

                            String body = getString(R.string.invite_to_app_desc) + " " + linkUrl;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // setPackage sends the intent only to the Twitter app; with no
                            // matching activity the startActivity override logs and drops it.
                            sendIntent.setPackage("com.twitter.android");
                            sendIntent.setType("image/png");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                            startActivity(sendIntent);
                        }
                    });
                } else {
                    openMarketPage("com.twitter.android");
                }
            }
        });
    }

    private void setupFacebookButton(boolean addLeftMargin) {
        facebookButton = findViewById(R.id.invite_activity_facebook);

        // Only the Indonesian branch passes true; the existing LinearLayout params get an 18dp
        // left margin while the other margins are kept, so the button's parent must be a
        // LinearLayout.
        if (addLeftMargin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facebookButton.getLayoutParams();
            params.setMargins(me.kaede.tagview.Utils.dipToPx(this, 18f), params.topMargin, params.rightMargin, params.bottomMargin);
        }
        facebookButton.setVisibility(View.VISIBLE);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String fb_use = AppPreferences.getFriendsFbUse(InviteFriendActivity.this);
                // Same gate as Messenger: a missing, empty or "0" flag shows the unavailable
                // message instead of sharing.
                if (TextUtils.isEmpty(fb_use) || fb_use.contentEquals("0")) {
                    String message = getString(R.string.facebook_unavailable_message);
                    DialogUtil.showMessage(InviteFriendActivity.this, message);
                } else {
                    AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity", "FACEBOOK", "FACEBOOK label", 1l);
                    AppsFlyerEvents.logInvite(InviteFriendActivity.this, "FACEBOOK");

                    // The dialog and canShowShareLink are rebuilt on every click, so
                    // shareOnFacebook sees the current SDK state.
                    shareDialog = new ShareDialog(InviteFriendActivity.this);
                    shareDialog.registerCallback(callbackManager, shareCallback);
                    canShowShareLink = ShareDialog.canShow(ShareLinkContent.class);

                    shareOnFacebook();
                }
            }
        });
    }

    private Boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean appInstalled;
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    private void openMarketPage(String packageName) {
        // The market scheme needs a store app to handle it; without one the startActivity override
        // catches the failure.
        String url = "market://details?id=" + packageName;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void createShareLink(final ShareTarget target, final LinkCallback callback) {
        // Built synchronously as base URL + /i/r/ + target code + user code, so SMS with user code
        // ABC gives .../i/r/2004ABC.
        final String makeLink = AppPreferences.apiBaseUrl + "/i/r/" + target.getCode() + AppPreferences.getUserCode(getApplicationContext());
        LogUtil.logDebug("makeLink = " + makeLink);
        // The callback runs before this method returns, so a caller's showLoading and showContent
        // both happen within the same click; a null callback means the link is only logged.
        if (callback != null) {
            callback.onLinkCreated(makeLink);
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        inviteLayout.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        loadingProgress.setVisibility(View.INVISIBLE);
        inviteLayout.setVisibility(View.VISIBLE);
    }

    public void fetchReferralInfo() {
        RequestFriendsEnable request = new RequestFriendsEnable();
        HttpRequestSender requestSender = new HttpRequestSender();

        // The reply arrives through onSuccess, since this activity is registered as the sender's
        // listener.
        requestSender.setListener(this);
        requestSender.setUrl(request.getUrl(), true);
        requestSender.send(request);
    }

    @Override
    public void onSuccess(Object requestData, Object resultData) {
        // Only the RequestFriendsEnable reply is handled here; other request types are ignored.
        if (requestData instanceof RequestFriendsEnable) {
            FriendsEnableResponse response = fromJson(resultData, FriendsEnableResponse.class);
            AppPreferences.setFriendsFbUse(this, response.getFriendsFbUse());
            AppPreferences.setFriendsFbmUse(this, response.getFriendsFbmUse());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share dialog and the Messenger button answer through the callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Every start from this activity runs here, including the email chooser and store
            // pages; a missing handler is logged and reported as a BugReport analytics event
            // instead of crashing.
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logErrorWithThrowable("InviteFriendActivity startActivity ActivityNotFoundException ", e);
            LogUtil.logRootErrorWithThrowable("InviteFriendActivity startActivity ActivityNotFoundException ", e);
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.sendEvent(InviteFriendActivity.this, "BugReport", "action_bug_report_invite_scheme_activity_not_found_exception", e.getMessage(), 1l);
        }
    }


    /**
     * Codes identify the channel in shared links and are prepended directly to the user code, 2001
     * for FACEBOOK through 2010 for BBM.
     */
    public enum ShareTarget {
        FACEBOOK(2001),
        LINE(2002),
        EMAIL(2003),
        SMS(2004),
        KAKAO(2005),
        CLIPBOARD(2006),
        TWITTER(2007), VIBER(2008), FB_MESSENGER(2009),
        BBM(2010);

        private final int code;

        ShareTarget(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Receives the finished link; createShareLink calls it on the caller's thread before
     * returning.
     */
    interface LinkCallback {
        void onLinkCreated(String linkUrl);
    }
}
