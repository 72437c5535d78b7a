/*
 * Hosts the settings screen: it builds a SettingsView, fills its toggles and badges from stored
 * preferences, and acts as that view's listener, so each toggle writes its preference and each
 * menu entry opens its own activity. The update flag travels from newInstance through the argument
 * bundle into onCreate, then to the view in onCreateView; setAppUpdateAvailable can change it
 * later and refresh pushes the current value. The activity saved in onAttach is the context for
 * every preference access, analytics event and intent. refresh dereferences settingsView, so it
 * must run only after onCreateView.
 */
package net.dalnebex.havana.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havanacore.AppPreferences;
import com.b.a.a.util.LogUtil;

public class SettingsFragment extends Fragment implements SettingsView.SettingsListener {
	/**
	 * Set in onAttach and used as the context for preferences, analytics and intents; it is null
	 * until the fragment is attached.
	 */
	private Activity activity;
	SettingsView settingsView;
	/**
	 * Read from the arguments in onCreate and replaceable through setAppUpdateAvailable, but it
	 * reaches the view only when refresh runs.
	 */
	boolean appUpdateAvailable;
	
	public SettingsFragment() { }
	
	/**
	 * Only the update flag is put in the argument bundle, under isAppUpdateAvailable, so onCreate
	 * can read it back when the system recreates the fragment.
	 */
	public static SettingsFragment newInstance(int sectionNumber, boolean appUpdateAvailable) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
    	args.putBoolean("isAppUpdateAvailable", appUpdateAvailable);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onAttach");
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onCreate");
		super.onCreate(savedInstanceState);
		
		// Arguments are null when the fragment is built with the bare constructor; the flag then
		// keeps its default of false.
		if(getArguments() != null) {
        	appUpdateAvailable = getArguments().getBoolean("isAppUpdateAvailable");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onCreateView");
		// The view is built from the attached activity rather than the inflater and container,
		// with this fragment as its listener, so every toggle and click lands in the callbacks
		// below.
		settingsView = new SettingsView(activity, this, appUpdateAvailable);
		return settingsView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onResume");
		super.onResume();
	}
	
	/**
	 * Not a Fragment callback, so it runs only when something forwards focus changes here; only a
	 * gain of focus triggers a refresh.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onWindowFocusChanged = " + hasFocus);
		if(hasFocus)
			refresh();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.logDebugText(getClass().getSimpleName() + " setUserVisibleHint = " + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Calling this before onCreateView has run would throw a NullPointerException on settingsView.
	 */
	public void refresh() {
	    LogUtil.logDebugText(getClass().getSimpleName() + " onRefresh");
	
		settingsView.setFirstScreenAppExecution(AdPreferences.isLockScreen(activity));
		settingsView.setEarnNotification(AdPreferences.isNotification(activity));
		settingsView.setAdViewWhenWifiOnlyCheck(AdPreferences.isLockScreenWhenWifi(activity));
		settingsView.setNewUpdateVersion(appUpdateAvailable);
		
		// notice
		String noticeNewText = AppPreferences.getNoticeNew(activity);
		// The count is stored as a string, and an empty value shows no badge; a non-numeric value
		// is caught and counted as 0, so "3" shows the badge while "abc", "0" or "-1" do not.
		if (!TextUtils.isEmpty(noticeNewText)) {
            int isNewNumber = 0;
            try {
                isNewNumber = Integer.parseInt(noticeNewText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            
            if (isNewNumber > 0) {
            	settingsView.showNoticeNew();
            }
		}
		
		// faq
		String faqNewText = AppPreferences.getFaqNew(activity);
		// The FAQ badge follows the same rule as the notice badge.
		if (!TextUtils.isEmpty(faqNewText)) {
            int isNewNumber = 0;
            try {
                isNewNumber = Integer.parseInt(faqNewText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            
            if (isNewNumber > 0) {
            	settingsView.showFaqNew();
            }
		}
	}
	
	@Override
	public void onPause() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onDetach");
		super.onDetach();
	}

	/**
	 * Sends an analytics event labelled with the new state first, then stores the value as the
	 * lock-screen preference.
	 */
	@Override
	public void onFirstScreenAppExecutionChanged(boolean isSet) {
		String label = isSet ? "LOCKSCREN_ON" : "LOCKSCREN_OFF";
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", label, 1L);
		AdPreferences.setLockScreen(activity, isSet);
	}

	@Override
	public void onEarnNotificationChanged(boolean isSet) {
		String label = isSet ? "NOTIFY_REWARD_ON" : "NOTIFY_REWARD_OFF";
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", label, 1L);
		AdPreferences.setNotification(activity, isSet);
	}

	/**
	 * Unlike the other two toggles, this one is stored without sending an analytics event.
	 */
	@Override
	public void onAdWhenWifiChanged(boolean isSet) {
		AdPreferences.setLockScreenWhenWifi(activity, isSet);
	}

	@Override
	public void onAccountClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "MY_INFO", 1L);
		Intent intent = new Intent(activity, SettingsAccountActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onAnnouncementClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "NOTICE", 1L);
		// The notice and FAQ entries open the same activity, and the type extra, notice or help,
		// selects which content it shows.
		Intent intent = new Intent(activity, SettingsAnnouncementActivity.class);
		intent.putExtra("type", "notice");
		activity.startActivity(intent);
	}

	@Override
	public void onFaqClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "FAQ", 1L);
		Intent intent = new Intent(activity, SettingsAnnouncementActivity.class);
		intent.putExtra("type", "help");
		startActivity(intent);		
	}

	@Override
	public void onTutorialClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "TUTORIAL", 1L);
		startActivity(new Intent(activity, SettingsTutorialActivity.class));
	}

	@Override
	public void onInquiryClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "CUSTOMER_SERVICE", 1L);
		startActivity(new Intent(activity, SettingsCustomerServiceActivity.class));
	}

	@Override
	public void onAgreementClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "TERMS_AND_CONDITIONS", 1L);
		// Any exception thrown while reading the URL, loading the title string or starting the
		// activity is caught and ignored, and the user stays on this screen.
		Intent intent = new Intent(activity, SettingsAgreementActivity.class);
		try {
			intent.putExtra("url", AppPreferences.getTermsUrl());
			intent.putExtra("title", getString(R.string.term_of_use_text));
			startActivity(intent);
		} catch (Exception e) { }
	}

	@Override
	public void onPrivacyClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "PRIVACY_POLICY", 1L);
		// Passes the privacy URL and title the same way; SettingsPrivacyActivity reads these
		// extras to load the page and title its top bar.
		Intent intent = new Intent(activity, SettingsPrivacyActivity.class);
		try {
			intent.putExtra("url", AppPreferences.getPrivacyUrl());
			intent.putExtra("title", getString(R.string.privacy_policy_text));
			startActivity(intent);
		} catch (Exception e) { }
	}

	@Override
	public void onAllianceProposeClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "PARTNERSHIP_INQUIRY", 1L);
		startActivity(new Intent(activity, SettingsCaulyInfoAndAllianceActivity.class));
	}

	@Override
	public void onChangePasswordClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "CHANGE_PASSWORD", 1L);
		startActivity(new Intent(activity, SettingsChangePasswordActivity.class));
	}

	@Override
	public void onMemberWithdrawClicked() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "DELETE_ACCOUNT", 1L);
		Intent intent = new Intent(activity, SettingsMemberWithdrawActivityV2.class);
		startActivity(intent);
	}
	
	/**
	 * Updates only the field; the badge changes on the next refresh.
	 */
	public void setAppUpdateAvailable(boolean isAvailable) {
		appUpdateAvailable = isAvailable;
	}
}
