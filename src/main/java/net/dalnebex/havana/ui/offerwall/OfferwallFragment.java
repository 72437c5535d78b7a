/*
 * Shows the offer wall list. It requests the ad list from the server, keeps only offers whose app
 * is not installed yet, and hands them to OfferwallListView, which reports taps back through its
 * Listener. A tap sends a click-tracking request and, on success, opens either a rewarded video
 * through the list view or an AdClickPopupDialog. Three flags hold the shared state: isFetching
 * blocks overlapping list requests, rewardInProgress blocks new taps while tracking or a dialog is
 * active, and awaitingReward lets one window-focus gain skip its refresh. handleWindowFocus,
 * called by the host, reloads the list when focus returns.
 */
package net.dalnebex.havana.ui.offerwall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.ui.lock.AdClickPopupDialog;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.error.ErrorResponse;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestDeviceStats;
import net.dalnebex.havanacore.request.RequestTracking;
import net.dalnebex.havanacore.request.ResultListener;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.response.ResponseAdItemListInfo;

public class OfferwallFragment extends Fragment implements OfferwallListView.Listener
{
    /**
     * Created in onCreateView; onResume, onPause and the fetch and tap paths assume it already
     * exists.
     */
    OfferwallListView listView;
    /**
     * The attaching activity, stored in onAttach and used for preferences, requests and dialogs.
     */
    Context context;
    protected Gson gson = new Gson();
    /**
     * Replaced by each successful fetch; onAdItemClick indexes into it with the positions the list
     * view reports.
     */
    ArrayList<ResponseAdItemInfo> adItems;

    /**
     * True from sending a click-tracking request until an error, a JSON failure, or the popup or
     * video dialog closing; checkAdItem does nothing while it is set.
     */
    private boolean rewardInProgress = false;
    /**
     * True while the ad list request is pending; reset in every callback and on the
     * empty-user-code path.
     */
    private boolean isFetching = false;
    /**
     * Set together with rewardInProgress when a tracking request goes out; cleared only by
     * participating or by one focus gain.
     */
    private boolean awaitingReward = false;

    public static OfferwallFragment newInstance(int pos)
    {
        return new OfferwallFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onAttach");
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onCreateView");
        // The fragment is the list's listener, so taps and video dialog events come back to the
        // methods below.
        listView = new OfferwallListView(this.context, this);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onStart");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onResume");
        super.onResume();
        // Forwards the lifecycle to the list view; onPause does the same.
        listView.onResume();
    }

    public void handleWindowFocus(boolean hasFocus)
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onWindowFocusChanged = " + hasFocus);

        // Trace: a tap sets both reward flags. Closing the popup clears only rewardInProgress, so
        // the next focus gain clears awaitingReward instead of refreshing. Participating clears
        // both, so the next focus gain reloads the list.
        if (hasFocus && !rewardInProgress)
        {
            if (!awaitingReward)
            {
                refresh();
            }
            else
            {
                awaitingReward = false;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only starts a fetch, so the isFetching guard decides whether anything happens.
     */
    public void refresh()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onRefresh");
        // Get Ad items
        fetchAdItems();
    }

    @Override
    public void onPause()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onPause");
        super.onPause();

        listView.onPause();
    }

    @Override
    public void onStop()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onDetach");
        super.onDetach();
    }

    private void fetchAdItems()
    {
        // A refresh that arrives while a list request is still running is dropped rather than
        // queued.
        if (isFetching)
        {
            LogUtil.logDebugText("Already processing with server");
            return;
        }
        isFetching = true;
        // Empties the list and shows the spinner before the request; finishRequest stops the
        // spinner in every callback.
        listView.setAdItems(null);
        listView.startRefreshing();

        RequestDeviceStats deviceStats = new RequestDeviceStats();
        deviceStats.setIp(AppPreferences.getLocalIpAddress());
        deviceStats.setDeviceModel(AppPreferences.getDeviceModel());
        deviceStats.setOs(AppPreferences.getOsVersion());
        deviceStats.setAppVersion(AppPreferences.getVersionName(this.context));
        deviceStats.setUserCd(AppPreferences.getUserCode(this.context));
        deviceStats.setUdid(AppPreferences.getAdId(this.context));
        deviceStats.setAdId(AppPreferences.getStoredAdId(this.context));
        deviceStats.setLocale(AppPreferences.getLocale(this.context));

        // Set page "offerwall"
        deviceStats.setMethod("offerwall");

        String dateStr = HavanaUtils.getUtcTimestamp(this.context);
        deviceStats.setTimestamp(dateStr);
        // The hash is derived from the same timestamp string that is sent.
        deviceStats.setHash(HavanaUtils.hashWithSalt(dateStr));

        deviceStats.setCarrier(AppPreferences.getCarrierName(this.context));

        // add demographic information
        deviceStats.setSex(AppPreferences.getGender(context));
        deviceStats.setAge(AppPreferences.getAge(context));
        deviceStats.setRegion(AppPreferences.getRegion(context));
        deviceStats.setInterest(AppPreferences.getInterest(context));
        deviceStats.setMaritalStatus(AppPreferences.getMaritalStatus(context));

        String userCode = deviceStats.getUserCd();
        // Without a user code no request is sent; the flag is reset at once and error -10008 goes
        // to handleErrorCode.
        if (userCode != null && !userCode.isEmpty())
        {
            HttpRequestSender httpRequestSender = new HttpRequestSender();
            httpRequestSender.setListener(new ResultListener()
            {
                @Override
                public void onSuccess(Object request, Object body)
                {

                    finishRequest();

                    try
                    {
                        if (request instanceof RequestDeviceStats)
                        {
                            // The raw body is parsed as an ad list; any exception here lands in
                            // the catch below, which only prints it.
                            ResponseAdItemListInfo info = gson.fromJson(body.toString(), ResponseAdItemListInfo.class);
                            if (info != null)
                            {
                                // The config is saved before filtering, so it holds every ad the
                                // server sent, installed ones included.
                                AdItemManager.getInstance(context).saveConfig(info);
                                {
                                    for (ResponseAdItemInfo responseAdItemInfo : info.getAds())
                                    {
                                        LogUtil.logErrorTagged("response", "getTitle() = " + responseAdItemInfo.getTitle());
                                        LogUtil.logErrorTagged("response", "getDescription() = " + responseAdItemInfo.getDescription());
                                        LogUtil.logWarningTagged("response", "getContent_url() = " + responseAdItemInfo.getContentUrl());
                                        LogUtil.logWarningTagged("response", "getContent_url_screen() = " + responseAdItemInfo.getContentUrlScreen());
                                        LogUtil.logWarningTagged("response", "getContent_url_icon() = " + responseAdItemInfo.getContentUrlIcon());
                                        LogUtil.logWarningTagged("response", "getTracker_id() = " + responseAdItemInfo.getTrackerId());
                                    }
                                }

                                // showAdItems rebuilds adItems, which is then passed to the list
                                // view.
                                showAdItems(info.getAds());
                                listView.setAdItems(adItems);
                            }
                            else
                            {
                                LogUtil.logError("error no response");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Reset after the try/catch, so a thrown exception does not leave the fetch
                    // guard stuck.
                    isFetching = false;
                }

                @Override
                public void onError(int errorCode, String errorMsg)
                {
                    finishRequest();
                    // -8888 shows the server's message in an error dialog; any other code goes to
                    // the shared error-code handler.
                    if (errorCode == -8888)
                    {
                        HavanaUtils.showErrorDialog(context, errorMsg);
                    }
                    else
                    {
                        LogUtil.logDebug("onRequestInfoFail errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                        HavanaUtils.handleErrorCode(OfferwallFragment.this.context, errorCode, errorMsg);
                    }
                    isFetching = false;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {
                    finishRequest();
                    // A failure shows the force-update dialog instead of an error message.
                    HavanaUtils.showForceUpdateDialog(OfferwallFragment.this.context, true);
                    isFetching = false;
                }

                private void finishRequest()
                {
                    listView.stopRefreshing();
                }
            });
            httpRequestSender.setUrl(deviceStats.getUrl(), false);
            httpRequestSender.send(deviceStats);
        }
        else
        {
            isFetching = false;
            LogUtil.logDebugWithCode(0, "requestGetAdItems errorMsg = user cd is empty, errorCode = -10008");
            LogUtil.logRootError("requestGetAdItems errorMsg = user cd is empty, errorCode = -10008");
            HavanaUtils.handleErrorCode(this.context, -10008, "user cd is empty");
        }
    }

    private void showAdItems(final List<ResponseAdItemInfo> list)
    {
        // A fresh list on every call, so items from an earlier fetch never remain.
        adItems = new ArrayList<>();
        if (list.size() == 0)
        {
            showPlaceholderItems();
        }
        else
        {
            for (ResponseAdItemInfo item : list)
            {
                // Ads with a package name are kept only if that package is not installed, and ads
                // without one are always kept; three ads, two with installed packages and one with
                // no package name, leave one item.
                if (item.getPackageName() != null && !item.getPackageName().isEmpty())
                {
                    // has package_name
                    if (!HavanaUtils.isPackageInstalled(context, item.getPackageName()))
                    {
                        // not installed yet
                        adItems.add(item);
                    }
                }
                else
                {
                    // just add
                    adItems.add(item);
                }
            }
            // When filtering removes everything, placeholders show the same empty state as an
            // empty server list.
            if (adItems.size() == 0)
            {
                showPlaceholderItems();
            }
            else
            {
                listView.setEmptyAdList(false);
            }
        }
    }

    // fills the list with empty items so the empty state can be drawn
    private void showPlaceholderItems()
    {
        // Five blank items give the list rows to draw; setEmptyAdList(true) marks them as
        // placeholders.
        for (int i = 0; i < 5; i++)
        {
            ResponseAdItemInfo item = new ResponseAdItemInfo();
            adItems.add(item);
        }
        listView.setEmptyAdList(true);
    }

    private void checkAdItem(final ResponseAdItemInfo item)
    {
        // Ignores taps while an earlier tracking request or its dialog is still active.
        if (!rewardInProgress)
        {
            RequestTracking tracking = new RequestTracking();
            tracking.setIp(AppPreferences.getLocalIpAddress());
            tracking.setDeviceModel(AppPreferences.getDeviceModel());
            tracking.setOs(AppPreferences.getOsVersion());
            tracking.setAppVersion(AppPreferences.getVersionName(this.context));
            tracking.setUserCd(AppPreferences.getUserCode(this.context));
            tracking.setUdid(AppPreferences.getAdId(this.context));
            tracking.setAdId(AppPreferences.getStoredAdId(this.context));
            tracking.setLocale(AppPreferences.getLocale(this.context));

            // parameter action_server
            tracking.setType(item.getType());
            // action
            tracking.setMethod("click");
            // location
            tracking.setDirection("main");
            tracking.setIserial(item.getSerial());

            // date
            String date = HavanaUtils.getUtcTimestamp(this.context);
            tracking.setTimestamp(date);
            tracking.setHash(HavanaUtils.hashWithSalt(date));

            LogUtil.logError("action_server:" + item.getType() + "/main/" + item.getMainCost() + "/click");

            String userCode = tracking.getUserCd();
            // Same user-code check as in fetchAdItems, but here only a message is shown and no
            // flag changes.
            if (userCode != null && !userCode.isEmpty())
            {
                HttpRequestSender httpRequestSender = new HttpRequestSender();
                httpRequestSender.setListener(new ResultListener()
                {
                    @Override
                    public void onSuccess(Object request, Object body)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            // The success body is read as an ErrorResponse only for its message,
                            // which becomes the popup description below.
                            ErrorResponse errorResponse = gson.fromJson((String) body, ErrorResponse.class);
                            showPopup(errorResponse.getMessage());
                        }
                        catch (JsonSyntaxException e)
                        {
                            LogUtil.logErrorWithThrowable(OfferwallFragment.this.getClass().getSimpleName() + " JsonSyntaxException", e);
                            LogUtil.logRootError("[] err : JsonSyntaxException / " + e.getMessage());
                            rewardInProgress = false;
                            // An unreadable body clears the tap guard and is reported as an
                            // exhausted ad.
                            showMessage(OfferwallFragment.this.getString(R.string.lock_activity_this_ad_is_exhausted_error_popup));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg)
                    {
                        // Only the tap guard is cleared; awaitingReward stays set, so the next
                        // focus gain skips its refresh.
                        rewardInProgress = false;
                        // Dialogs are shown only while the fragment is still attached to its host.
                        if (OfferwallFragment.this.getHost() != null)
                        {
                            // Offers of type cpv from partner code 3 always get the no-available
                            // dialog, whatever the error code. Other codes map to already
                            // participated (-600), exhausted (-700, -710, -720), the server
                            // message (-8888) or a default text with the code appended.
                            if (item.getType().contentEquals("cpv") && item.getPartnerCd().contentEquals("3"))
                            {
                                String supersonicErrorMessage = OfferwallFragment.this.getString(R.string.offerwall_supersonic_dialog_no_available_title);
                                String participationMessage = OfferwallFragment.this.getString(R.string.offerwall_supersonic_dialog_no_available_text);
                                DialogUtil.showTitledMessage(OfferwallFragment.this.context, supersonicErrorMessage, participationMessage);
                            }
                            else if (errorCode == -600)
                            {
                                showMessage(OfferwallFragment.this.getString(R.string.lock_activity_this_ad_is_already_participated_error_popup));
                            }
                            else if (errorCode == -700 ||
                                    errorCode == -710 ||
                                    errorCode == -720)
                            {
                                showMessage(OfferwallFragment.this.getString(R.string.lock_activity_this_ad_is_exhausted_error_popup));
                            }
                            else if (errorCode == -8888)
                            {
                                HavanaUtils.showErrorDialog(OfferwallFragment.this.context, errorMsg);
                            }
                            else
                            {
                                showMessage(OfferwallFragment.this.getString(R.string.lock_activity_default_error_popup)
                                        + " (ErrorCode = " + errorCode + " )");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg)
                    {
                        rewardInProgress = false;
                        HavanaUtils.showForceUpdateDialog(OfferwallFragment.this.context, true);
                    }


                    private void showPopup(String participationResult)
                    {
                        // The same cpv and partner-3 test as in onError picks the rewarded video
                        // over the default popup; the video dialog reports back through the
                        // onRewardedVideoDialog callbacks.
                        if (item.getType().contentEquals("cpv") && item.getPartnerCd().contentEquals("3"))
                        {
                            listView.showRewardedVideo(item);

                        }
                        else
                        {

                            // process with default popup dialog
                            AdClickPopupDialog adClickPopupDialog = new AdClickPopupDialog(context, item, false);
                            adClickPopupDialog.setListener(new AdClickPopupDialog.PopupListener()
                            {
                                @Override
                                public void onClose()
                                {
                                    // Closing without participating keeps awaitingReward set, so
                                    // the next focus gain skips its refresh.
                                    rewardInProgress = false;
                                }

                                @Override
                                public void onParticipate()
                                {
                                    rewardInProgress = false;
                                    awaitingReward = false;
                                }

                            });
                            // A non-empty server message replaces the item's description; the item
                            // is the one held in adItems, so the new text stays on it.
                            if (!participationResult.equals(""))
                            {
                                item.setDescription(participationResult);
                            }
                            adClickPopupDialog.show();
                        }

                    }
                });
                httpRequestSender.setUrl(tracking.getUrl(), false);
                httpRequestSender.send(tracking);
                // Both flags are set right after the send call and are cleared by the callbacks
                // above or by the dialog listeners.
                rewardInProgress = true;
                awaitingReward = true;
            }
            else
            {
                LogUtil.logDebugWithCode(0, "checkAdItems errorMsg = user cd is empty, errorCode = -10008");
                LogUtil.logRootError("checkAdItems errorMsg = user cd is empty, errorCode = -10008");
                showMessage("user cd is empty, errorCode (ErrorCode = -10008 )");
            }
        }
    }

    private void showMessage(String message)
    {
        DialogUtil.showMessage(context, message);
    }

    @Override
    public void onAdItemClick(int index)
    {
        // Taps before any fetch, or with an index outside adItems, are ignored.
        if (adItems != null && index >= 0 && index < adItems.size())
        {
            ResponseAdItemInfo item = adItems.get(index);
            checkAdItem(item);
        }
    }

    @Override
    public void onRewardedVideoDialogOpen()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onRewardedVideoDialogOpen");
    }

    @Override
    public void onRewardedVideoDialogClose()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onRewardedVideoDialogClose");
        // Mirrors the popup's onClose: the tap guard is cleared but awaitingReward stays set.
        rewardInProgress = false;
    }

    @Override
    public void onRewardedVideoDialogParticipate()
    {
        LogUtil.logDebugText(this.getClass().getSimpleName() + " onRewardedVideoDialogParticipate");
        // Mirrors the popup's onParticipate, so the next focus gain refreshes the list.
        rewardInProgress = false;
        awaitingReward = false;
    }
}
