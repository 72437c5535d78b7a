/*
 * Hosts the main screen: a four-page ViewPager (home, offerwall, store, settings) under a tab bar
 * of image buttons and underlines that is kept in step with the selected page. Page changes from
 * swipes, tab clicks or routing reach onPageSelected or selectTab, which redraw the bar and log an
 * analytics event. They also reach setFragmentSelected, which tells one fragment it has focus and
 * the rest that they do not. On the first window focus after onCreate, an APP_SCHEME extra picks
 * the starting tab or screen; without one, point extras may open a reward or user-info popup.
 * onCreate also starts GCM registration when needed and asks the server for the latest version,
 * whose reply can mark the settings tab with an update icon.
 */
package net.dalnebex.havana.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.a.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.gcm.RegistrationIntentService;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.ui.offerwall.OfferwallFragment;
import net.dalnebex.havana.ui.setting.SettingsAccountActivity;
import net.dalnebex.havana.ui.setting.SettingsFragment;
import net.dalnebex.havana.ui.store.StoreFragment;
import net.dalnebex.havana.ui.userinfo.UserInfo0PromptActivity;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestLatestVersion;
import net.dalnebex.havanacore.response.VersionResponse;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Static, so it is shared across instances and outlives a recreated activity; onCreate resets
     * it to 0 and selectTab sets it, with 20 for the store scheme route and 21 for openStoreTab.
     */
    public static int tabOffset = 0;
    /**
     * Static page indexes where -1 means none yet; onPageSelected shifts currentTab into
     * previousTab, and the first routing pass sets previousTab to -1 and currentTab to the pager's
     * page.
     */
    public static int previousTab = -1;
    public static int currentTab = -1;
    
    ViewPager viewPager;
    
	HomeFragment homeFragment;
	OfferwallFragment offerwallFragment;
	StoreFragment storeFragment;
	SettingsFragment settingFragment;
	
    ImageView homeTab;
    ImageView offerwallTab;
    ImageView cashoutTab;
    ImageView settingTab;
    View homeUnderline;
    View offerwallUnderline;
    View cashoutUnderline;
    View settingUnderline;
	
	TabPagerAdapter pagerAdapter;
	
	Gson gson = new Gson();
    /**
     * Starts false and only becomes true in onSuccess when the server version is newer; selectTab
     * and resetTabIcons read it to pick the update variants of the settings icon.
     */
    boolean hasUpdate = false;
    
    //Handle the HomeActivity result
    enum HomeState {NORMAL, AFTER_ATTENDANCE_ACTIVITY};
    /**
     * AFTER_ATTENDANCE_ACTIVITY is set when the attendance screen returns and keeps
     * showAttendanceIfNeeded from launching it again; onPause and selectTab put it back to NORMAL.
     */
    HomeState state = HomeState.NORMAL;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    LogUtil.logDebugText(getClass().getSimpleName() +  " onCreate");
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
        //  handle the request of exiting the Havana app
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // MainActivity2 receives the same EXIT flag, so the exit request is passed on to it
            // rather than handled here.
            Intent mainIntent = new Intent(this, MainActivity2.class);
            mainIntent.putExtra("EXIT", true);
            startActivity(mainIntent);
            finish();
        }
		
        // Reset so that an offset left in this static field by an earlier instance does not carry
        // over.
        tabOffset = 0;
		// Each fragment is built once here and TabPagerAdapter returns these same objects; after a
		// recreation its instantiateItem puts the fragments the pager restored in their place. The
		// settings fragment gets hasUpdate while it is still false; a later version reply passes
		// the real value through setAppUpdateAvailable.
		homeFragment = HomeFragment.newInstance(0);
		offerwallFragment = OfferwallFragment.newInstance(1);
		storeFragment = StoreFragment.newInstance(2);
		settingFragment = SettingsFragment.newInstance(3, hasUpdate);
		
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        homeUnderline = findViewById(R.id.tab_home_underline);
        offerwallUnderline = findViewById(R.id.tab_offerwall_underline);
        cashoutUnderline = findViewById(R.id.tab_cashout_underline);
        settingUnderline = findViewById(R.id.tab_setting_underline);

        homeTab = (ImageView) findViewById(R.id.tab_home);
        offerwallTab = (ImageView) findViewById(R.id.tab_offerwall);
        cashoutTab = (ImageView) findViewById(R.id.tab_cashout);
        settingTab = (ImageView) findViewById(R.id.tab_setting);

        // Set the listener
        homeTab.setOnClickListener(this);
        offerwallTab.setOnClickListener(this);
        cashoutTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 beside the current page keeps all four pages attached, so the fragment
        // fields stay attached for setFragmentSelected.
        viewPager.setOffscreenPageLimit(3); //  this will make other tabs to be preloaded.
        viewPager.setAdapter(pagerAdapter);
        // Swipes, tab clicks and setCurrentItem calls all reach onPageSelected when the page
        // actually changes; it is the one place that records tab history and redraws the bar for
        // them.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                previousTab = currentTab;
                currentTab = position;
                
                // Offset 0 here overwrites any offset set before the page change, which is why the
                // store routes call selectTab after setCurrentItem.
                selectTab(position, 0);
                setFragmentSelected(position, true);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

		// Registration starts only while the sentTokenToServer preference is unset and
		// checkPlayServices succeeds.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sentTokenToServer", false)) {
	        if (checkPlayServices()) {
	            // Start IntentService to register this application with GCM.
	            startService(new Intent(this, RegistrationIntentService.class));
	        }
	    }
		
        // The reply arrives in onSuccess, because requestVersionInfo makes this activity the
        // sender's listener.
        requestVersionInfo();
        
        // Arms the one-time routing in onWindowFocusChanged, which needs the pager and tabs set up
        // above.
        needsRouting = true;
	}
	
	@Override
	public void onStart() {
	    LogUtil.logDebugText(getClass().getSimpleName() +  " onStart");
        super.onStart();
	}
	
	@Override
    protected void onResume() {
        LogUtil.logDebugText(getClass().getSimpleName() +  " onResume");
        super.onResume();
        // Back from the popup: focus reaches the fragments again.
        popupShown = false;
    }
	
	/**
	 * needsRouting is true for one pass after onCreate. While a popup activity is shown,
	 * popupShown is true, and this activity does not forward focus to its fragments.
	 */
	boolean needsRouting = false;
	boolean popupShown = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    LogUtil.logDebugText(getClass().getSimpleName() +  " onWindowFocusChanged = " + hasFocus);
        // Runs once: needsRouting is cleared at the end of this block, so later focus changes only
        // forward focus to the fragments.
        if (needsRouting) {
            String scheme = getIntent().getStringExtra("APP_SCHEME");
            // Schemes are matched by prefix in this order, so a value such as "storeX" routes to
            // the store; an unmatched non-empty scheme changes no tab.
            if (scheme != null && scheme.length() > 0) {
                if (scheme.startsWith("home")) {
                    // selectTab is called directly because setCurrentItem on the page already
                    // shown fires no page change, so the bar is redrawn even when the page stays
                    // the same.
                    selectTab(0, 0);
                    viewPager.setCurrentItem(0);
                } else if (scheme.startsWith("offerwall")) {
                    selectTab(1, 0);
                    viewPager.setCurrentItem(1);
                } else if (scheme.startsWith("store")) {
                    // The page change redraws the tabs with offset 0, so the offset is set after it.
                    viewPager.setCurrentItem(2);
                    selectTab(2, 20);
                } else if (scheme.startsWith("settings")) {
                    selectTab(3, 0);
                    viewPager.setCurrentItem(3);
                } else if (scheme.startsWith("invite")) {
                    selectTab(0, 0);
                    viewPager.setCurrentItem(0);
                    // open the invite menu
                    startActivity(new Intent(this, InviteFriendActivity.class));
                } else if (scheme.startsWith("targeting")) {
                    selectTab(3, 0);
                    viewPager.setCurrentItem(3);
                    // open the account settings
                    startActivity(new Intent(this, SettingsAccountActivity.class));
                }
            } else {
                // With no scheme the pager stays on its first page, so the home tab is drawn here
                // directly.
                selectTab(0, 0);                
                String userInfoOnOff = getIntent().getStringExtra("USER_INFO_ON_OFF");
                String userInfoPoint = getIntent().getStringExtra("USER_INFO_POINT");
                String signupPoint = getIntent().getStringExtra("SIGNUP_POINT");
                String mgmPoint = getIntent().getStringExtra("MGM_POINT");
                LogUtil.logDebug("userInfoOnOff = " + userInfoOnOff + ", userInfoPoint = " + userInfoPoint + ", signupPoint = " + signupPoint + " , mgmPoint = " + mgmPoint); 
                // A copy of the launching intent, so whichever popup opens receives every extra
                // read above.
                Intent intent = new Intent(getIntent());
                // A reward counts when either value is non-empty and not exactly "0"; for example
                // SIGNUP_POINT "0" with MGM_POINT "500" opens the reward popup. It takes
                // precedence over the user-info prompt, which needs USER_INFO_ON_OFF exactly
                // "true" and a non-empty USER_INFO_POINT.
                boolean hasPointReward = (signupPoint != null && signupPoint.length() > 0 && !signupPoint.contentEquals("0")) ||
                    (mgmPoint != null && mgmPoint.length() > 0 && !mgmPoint.contentEquals("0"));
                boolean isUserInfoOn = userInfoOnOff != null && userInfoOnOff.length() > 0 && userInfoOnOff.contentEquals("true");
                boolean hasUserInfoPoint = userInfoPoint != null && userInfoPoint.length() > 0;
                if (hasPointReward) {
                    intent.setClass(this, RewardPointPopupActivity.class);
                    startActivity(intent);
                    // Stops focus forwarding while the popup covers this window, including the
                    // focus loss the popup causes; onResume clears it.
                    popupShown = true;
                } else if (isUserInfoOn && hasUserInfoPoint) {
                    intent.setClass(this, UserInfo0PromptActivity.class);
                    startActivity(intent);
                    popupShown = true;
                }
            }
            previousTab = -1;
            // Read after routing, so it reflects any setCurrentItem call above.
            currentTab = viewPager.getCurrentItem();
            needsRouting = false;
        }
        // The selected page's fragment receives the window focus state, so losing window focus
        // clears it on all four fragments.
        if (!popupShown) {
            setFragmentSelected(viewPager.getCurrentItem(), hasFocus);
        }
		super.onWindowFocusChanged(hasFocus);
	};
	
	@Override
	protected void onPause() {
	    LogUtil.logDebugText(getClass().getSimpleName() +  " onPause");
        super.onPause();
        // Reset on every pause, so the block set in onActivityResult lasts only until this
        // activity is next paused.
        state = HomeState.NORMAL;
	}
	
    @Override
    protected void onStop() {
        LogUtil.logDebugText(getClass().getSimpleName() +  " onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebugText(getClass().getSimpleName() +  " onDestroy");
        super.onDestroy();
    }

    public void requestVersionInfo() {
        RequestLatestVersion request = new RequestLatestVersion();
        request.setPlatformCode(2);
        
        HttpRequestSender sender = new HttpRequestSender();
        // Results come back through onSuccess on this activity.
        sender.setListener(this);
        sender.setUrl(request.getUrl(), true);
        sender.send(request);
    }

    public void showAttendanceIfNeeded() {
    	// Only the home page can show the attendance screen.
    	if (viewPager.getCurrentItem() != 0)
    		return; 
    	if (!isFinishing()) { 
	        int period = AppPreferences.getAttendancePeriod(getApplicationContext());
	        String givenPoints = AppPreferences.getAttendanceGivedPoints(getApplicationContext());
	        int weekIndex = AppPreferences.getAttendanceIndex(getApplicationContext());

	        // Three conditions must all hold: a positive period, the character at weekIndex of the
	        // given-points string equal to 'O', and no attendance screen just returned. The
	        // request code is matched in onActivityResult.
	        if (period > 0 && givenPoints.charAt(weekIndex) == 'O' && state == HomeState.NORMAL)
	        	startActivityForResult(new Intent(this, AttendanceActivity.class), 4277);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4277) {
            // Set whatever the result code, so any return from the attendance screen blocks a
            // relaunch until the next pause or tab selection.
            state = HomeState.AFTER_ATTENDANCE_ACTIVITY;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns false on any failure: a user-resolvable one shows the Play services error
        // dialog, any other is only logged, and onCreate then skips GCM registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
            	LogUtil.logDebug("This device is not supported.");
            }
            return false;
        }
        return true;
    }
	
	/*
	 * Passes the focus state to the fragment at the given position and clears it on the others.
	 */
	public void setFragmentSelected(int position, boolean isSelected) {
		// Positions outside 0 to 3 change nothing. Called with true from onPageSelected and with
		// the window focus from onWindowFocusChanged.
		switch (position) {
			case 0:
				homeFragment.refreshOnFocus(isSelected);
				offerwallFragment.handleWindowFocus(false);
				storeFragment.onFocusChanged(false);
				settingFragment.onWindowFocusChanged(false);
				break;
			case 1:
				homeFragment.refreshOnFocus(false);
				offerwallFragment.handleWindowFocus(isSelected);
				storeFragment.onFocusChanged(false);
				settingFragment.onWindowFocusChanged(false);
				break;
			case 2:
				homeFragment.refreshOnFocus(false);
				offerwallFragment.handleWindowFocus(false);
				storeFragment.onFocusChanged(isSelected);
				settingFragment.onWindowFocusChanged(false);
				break;
			case 3:
				homeFragment.refreshOnFocus(false);
				offerwallFragment.handleWindowFocus(false);
				storeFragment.onFocusChanged(false);
				settingFragment.onWindowFocusChanged(isSelected);
				break;
		}
	}

    @Override
    public void onClick(View v) {
        // Only moves the pager; the tab bar and fragment focus follow through onPageSelected, so
        // clicking the tab already shown redraws nothing.
        switch (v.getId()) {
            case R.id.tab_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_offerwall:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_cashout:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_setting:
                viewPager.setCurrentItem(3);
                break;
        }
    }
    
    protected void selectTab(int tabIndex, int offsetIndex) {
        // Clearing every tab first leaves exactly one highlighted for indexes 0 to 3; any other
        // index leaves all of them disabled and logs the event as tab_default.
        resetTabIcons();
        
        tabOffset = offsetIndex;
        
        String action = "tab_default";
        // Any tab selection ends the attendance block, so showAttendanceIfNeeded may launch again
        // afterwards.
        state = HomeState.NORMAL;
        switch (tabIndex) {
            case 0:
                action = "TAB_HOME";
                homeTab.setImageResource(R.drawable.tab_home_normal);
                homeUnderline.setVisibility(View.VISIBLE);
                break;
            case 1:
                action = "TAB_OFFERWALL";
                offerwallTab.setImageResource(R.drawable.tab_offerwall_normal);
                offerwallUnderline.setVisibility(View.VISIBLE);
                break;
            case 2:
                action = "TAB_STORE";
                cashoutTab.setImageResource(R.drawable.tab_cashout_normal);
                cashoutUnderline.setVisibility(View.VISIBLE);
                break;
            case 3:
                action = "TAB_SETTING";
                // The update variant is chosen here and in resetTabIcons, so once hasUpdate is set
                // the mark survives every redraw.
                if (hasUpdate) {
                    settingTab.setImageResource(R.drawable.tab_setting_normal_update);
                } else {
                    settingTab.setImageResource(R.drawable.tab_setting_normal);
                }
                settingUnderline.setVisibility(View.VISIBLE);
                break;
        }
        
        AnalyticsTracker.getInstance().sendEvent(HomeActivity.this, "HomeActivity", action, action + " label", 1L);
    }

    private void resetTabIcons() {
        homeTab.setImageResource(R.drawable.tab_home_disable);
        offerwallTab.setImageResource(R.drawable.tab_offerwall_disable);
        cashoutTab.setImageResource(R.drawable.tab_cashout_disable);
        if (hasUpdate) {
            settingTab.setImageResource(R.drawable.tab_setting_disable_update);
        } else {
            settingTab.setImageResource(R.drawable.tab_setting_disable);
        }
        // INVISIBLE rather than GONE, so the underlines keep their space and the bar does not
        // shift.
        homeUnderline.setVisibility(View.INVISIBLE);
        offerwallUnderline.setVisibility(View.INVISIBLE);
        cashoutUnderline.setVisibility(View.INVISIBLE);
        settingUnderline.setVisibility(View.INVISIBLE);
    }
    
    public void openStoreTab ()
    {
        // Offset 21 marks this entry point, apart from the "store" scheme route, which uses 20. It
        // is set after the page change, which redraws the tabs with offset 0.
        viewPager.setCurrentItem(2);
        selectTab(2, 21);
    }

    
	// Base Response
	@Override
	public void onSuccess(Object request, Object data) {
        // Only the version reply is handled; any other request reported to this listener is
        // ignored.
        if (request instanceof RequestLatestVersion) {
            try {
                VersionResponse response = gson.fromJson(data.toString(), VersionResponse.class);
                LogUtil.logError("data.getVersion() = " + response.getVersion() + ", Const.getAppVersion(this) = " + AppPreferences.getVersionName(this));
                // The dotted parts are compared in turn as integers up to the first that differs, so
                // "2.0" is newer than "1.10" and a missing part counts as 0. A null or unparsable
                // version is caught below and leaves hasUpdate false.
                String[] serverParts = response.getVersion().split("\\.");
                String[] appParts = AppPreferences.getVersionName(this).split("\\.");
                int serverVersion = 0;
                int appVersion = 0;
                // Example: server "1.2.3" and app "1.2" match on 1 and 2, then at index 2 the
                // server gives 3 and the missing app part gives 0, so the loop stops and an update
                // is flagged. Equal versions end with both values equal and no update.
                for (int i = 0; serverVersion == appVersion && i < Math.max(serverParts.length, appParts.length); i++) {
                    serverVersion = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
                    appVersion = i < appParts.length ? Integer.parseInt(appParts[i]) : 0;
                }
                LogUtil.logError("data.getVersion() = " + serverVersion + ", Const.getAppVersion(this) = " + appVersion);
                if (appVersion < serverVersion) {
                    // hasUpdate only ever goes from false to true here; the icon matches the
                    // current page, and the settings fragment, built while hasUpdate was false, is
                    // told now.
                    hasUpdate = true;
                    settingTab.setImageResource(viewPager.getCurrentItem() == 3 ? R.drawable.tab_setting_normal_update : R.drawable.tab_setting_disable_update);
                    settingFragment.setAppUpdateAvailable(hasUpdate);
                }
                
            } catch (Exception exception) {
                LogUtil.logError("exception for checking version");
                exception.printStackTrace();
            }
        }
	}
    
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {

            // Returns the instances built in onCreate; getCount limits positions to 0 to 3, and
            // the null below covers any other index.
            switch (index) {
                case 0:
                    return homeFragment;
                case 1:
                    return offerwallFragment;
                case 2:
                	return storeFragment;
                case 3:
                    return settingFragment;
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows the fragments the manager restored, so the fields
            // are pointed at those.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The casts rely on each position holding the type that getItem returns for it.
            switch (position) {
                case 0:
                    homeFragment = (HomeFragment) fragment;
                    break;
                case 1:
                    offerwallFragment = (OfferwallFragment) fragment;
                    break;
                case 2:
                    storeFragment = (StoreFragment) fragment;
                    break;
                case 3:
                    settingFragment = (SettingsFragment) fragment;
                    break;
            }
            return fragment;
        }
        
        @Override
        public int getCount() {
            // get item count - equal to number of tabs (HOME, OFFERWALL, STORE, SETTING)
            return 4;
        }

    }

}
