/*
 * Runs the centre page of the lock screen: a vertical pager of ad content pages plus a clock,
 * point-cost labels, an ad-type icon and a one-time tutorial overlay. onCreateView reads the ad
 * list from AdItemManager, stores it on AdpocketApp and sizes the pager so it can be swiped many
 * times in both directions. Each selected page is mapped back to a list index by modulo, which
 * drives the cost and icon views and notifies the host activity. Impressions are broadcast locally
 * while the fragment is resumed. App callbacks refresh the list or switch the ad mode, with up to
 * three delayed retries.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.lib.VerticalViewPager;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import com.b.a.a.util.LogUtil;

public class LockCenterFragment extends Fragment {

    private Context appContext;
    private Activity activity;

    private VerticalViewPager contentsPager;
    private ContentsPagerAdapter contentsAdapter;
    /**
     * Number of pages the adapter reports in ad item mode. It keeps Integer.MAX_VALUE when the
     * list is null or empty at creation; otherwise it is set to 1 for a single item or to 1000
     * times the list size.
     */
    private int pageCount = Integer.MAX_VALUE;
    /**
     * Page the fragment itself moves the pager to. onPageSelected does not write it, so a user's
     * swipe does not change it; only onCreateView, refreshAdItems and the delayed step in onPause
     * do.
     */
    private int currentPage;

    private View topDivider;
    private View bottomDivider;
    private TextView timeText;
    private TextView dateText;
    private TextView dayOfWeekText;

    private TextView adTypeCostText;
    private TextView adTypeCostPlusText;
    private TextView adTypeCostPointUnitText;
    private TextView screenOffCostText;
    private TextView screenOffCostPlusText;
    private TextView screenOffCostPointUnitText;
    private ImageView adTypeIcon;

    private ImageView arrowUpView;
    private ImageView arrowDownView;
    /**
     * Counts calls to enterModeTwo. It is only ever incremented here, so one fragment instance
     * schedules at most three delayed ad requests.
     */
    private int retryCount = 0;
    /**
     * Main-thread handler that repeatedly posts clockTicker; onPause removes the pending tick so
     * the clock stops while paused.
     */
    Handler handler = new Handler();
    /**
     * True between onResume and onPause. onPageSelected uses it to decide whether an impression
     * can be sent right away.
     */
    boolean isResumed = false;
    /**
     * Whether the item currently shown has already had an impression sent while resumed. onResume
     * only sends one when this is false.
     */
    boolean impressed = false;

    private AdItemChangeListener adItemChangeListener;
    /**
     * Item for the page last selected or refreshed. sendImpressionIfNeeded reads it, so it must be
     * set before that call.
     */
    ResponseAdItemInfo currentAdItemInfo;

    private ImageView tutorialImage;
    private View tutorialCloseView;
    
    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     * 
     * @param param1
     *            Not used.
     * @param params
     *            Arguments copied into the fragment.
     * @return A new instance of {@link LockCenterFragment}.
     */
    public static LockCenterFragment newInstance(int param1, Bundle params) {
        // param1 is ignored; only params are copied into a fresh argument bundle.
        LockCenterFragment fragment = new LockCenterFragment();

        Bundle args = new Bundle();
        args.putAll(params);
        fragment.setArguments(args);
        return fragment;
    }

    public LockCenterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug("LockCenterFragment onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug("LockCenterFragment onCreateView");

        // Views are looked up from this inflated layout; every later method that touches them
        // assumes onCreateView has already run.
        View rootView = inflater.inflate(R.layout.fragment_lock_center, container, false);

        tutorialImage = (ImageView) rootView.findViewById(R.id.lock_screen_tutorial);
        tutorialCloseView = rootView.findViewById(R.id.lock_screen_tutorial_close);

        // The tutorial is shown once. The flag is cleared right after it is made visible, so a
        // later onCreateView leaves the overlay hidden even if the user never closed it.
        if (AppPreferences.isFirstLockscreenAfterLogin(activity) && AppPreferences.hasCredentials(activity)) {

            // Picks the full-size or the 480 variant of the tutorial image according to the stored
            // resolution preference.
            if (AppPreferences.useHighScreenResolution(activity)) {
                tutorialImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_tutorial));
            } else {
                tutorialImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_tutorial_480));
            }

            tutorialCloseView.setVisibility(View.VISIBLE);
            tutorialImage.setVisibility(View.VISIBLE);
            AppPreferences.setFirstLockscreenAfterLogin(activity, false);

        }

        tutorialCloseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Closing only hides the two views; the preference was already cleared when they
                // were shown.
                tutorialCloseView.setVisibility(View.INVISIBLE);
                tutorialImage.setVisibility(View.INVISIBLE);
            }
        });

        topDivider = rootView.findViewById(R.id.lock_activity_top_div);
        bottomDivider = rootView.findViewById(R.id.lock_activity_bottom_div);

        timeText = (TextView) rootView.findViewById(R.id.lock_screen_time);
        dateText = (TextView) rootView.findViewById(R.id.lock_screen_date);
        dayOfWeekText = (TextView) rootView.findViewById(R.id.lock_screen_day_of_the_week);
        adTypeCostText = (TextView) rootView.findViewById(R.id.lock_ad_type_cost);
        adTypeCostPlusText = (TextView) rootView.findViewById(R.id.lock_ad_type_cost_plus);
        adTypeCostPointUnitText = (TextView) rootView.findViewById(R.id.lock_ad_type_cost_point_unit);
        screenOffCostText = (TextView) rootView.findViewById(R.id.lock_screen_off_cost);
        screenOffCostPlusText = (TextView) rootView.findViewById(R.id.lock_screen_off_cost_plus);
        screenOffCostPointUnitText = (TextView) rootView.findViewById(R.id.lock_screen_off_cost_point_unit);
        adTypeIcon = (ImageView) rootView.findViewById(R.id.icon_ad_type);
        arrowUpView = (ImageView) rootView.findViewById(R.id.lock_card_arrow_up);
        arrowDownView = (ImageView) rootView.findViewById(R.id.lock_card_arrow_down);
        ImageView leftArrow = (ImageView) rootView.findViewById(R.id.left_arrow);

        leftArrow.setVisibility(View.VISIBLE);
        // Starts the frame animation defined by the left-arrow background resource as soon as the
        // view is built.
        leftArrow.setBackgroundResource(R.anim.lock_left_arrow_frame_anim);
        AnimationDrawable anim = (AnimationDrawable) leftArrow.getBackground();
        anim.start();

        HavanaUtils.getLockMargin(activity);

        resetPageIndex(0);

        // Registers this fragment's state callbacks on the application before the pager exists;
        // the callbacks call setAdItemMode, which tolerates a null adapter.
        registerAppCallback();
        
        List<ResponseAdItemInfo> responseAdItemInfoList = AdItemManager
                .getInstance(getActivity()).getAdItemList();

        AdpocketApp app = (AdpocketApp) getActivity().getApplication();
        app.setAdItems(responseAdItemInfoList);

        // Chooses the page count and start page. Example with 3 items: pageCount = 3000 and
        // currentPage = 1500; 1500 % 3 = 0, so the first item shows with room to swipe either way.
        // Because pageCount is a multiple of the size, pageCount / 2 is also a multiple of it and
        // the start page always maps to index 0.
        if (responseAdItemInfoList == null || responseAdItemInfoList.size() == 0) {
            currentPage = 0;
        } else if (responseAdItemInfoList.size() == 1) {
            // 한개의 광고상품만 있는 경우
            pageCount = 1;
            currentPage = 0;
            
            // contentsAdapter is still null at this point, so setAdItemMode only stores the mode
            // and adjusts the arrows without notifying the adapter.
            setAdItemMode(1);
        } else {
            // 가운데 위치에서 시작
            pageCount = 1000 * responseAdItemInfoList.size();
            currentPage = pageCount / 2; 
            
            setAdItemMode(1);
        }

        LogUtil.logWarning("LockCenterFragment onCreateView getAdItemMode() = " + getAdItemMode());

        if (responseAdItemInfoList != null) {
            LogUtil.logWarning("LockCenterFragment onCreateView responseAdItemInfoList.size() = "
                    + responseAdItemInfoList.size());
        }

        // Offscreen limit is about a quarter of the item count, rounded: 6 items give 1.5, rounded
        // to 2; 2 items give 0.5, rounded to 1; 1 item gives 0.25, rounded to 0. A null or empty
        // list keeps 1.
        int pageLimit = 1;
        if (responseAdItemInfoList != null && responseAdItemInfoList.size() > 0) {
            pageLimit = Math.round(responseAdItemInfoList.size() / 2f / 2f);
        }

        // The adapter keeps its own reference to the list and is also registered on the
        // application as its lock listener.
        contentsAdapter = new ContentsPagerAdapter(getFragmentManager(), responseAdItemInfoList);
        ((AdpocketApp) activity.getApplication()).setLockListener(contentsAdapter);

        contentsPager = (VerticalViewPager) rootView.findViewById(R.id.contentsPager);
        contentsPager.setOffscreenPageLimit(pageLimit);
        contentsPager.setPageTransformer(true, new DepthPageTransformer());
        contentsPager.setAdapter(contentsAdapter);

        contentsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {

                // Each selection updates the cost views, caches the mapped item and reports it to
                // the host activity.
                LogUtil.logErrorTagged("lockdbg", "onPageSelected position = " + position);
                if (activity != null) {

                    updateAdItemView(position);
                    currentAdItemInfo = getAdItemInfo(position);

                    if (adItemChangeListener != null) {
                        // 화면이 전환되었을때. 전환된 상품을 보고
                        adItemChangeListener.onAdItemChanged(currentAdItemInfo);

                    }

                    // Selections that arrive while not resumed, for example while the screen is
                    // turning on, are left unmarked so the delayed step in onResume sends the
                    // impression instead.
                    if (isResumed) {
                        sendImpressionIfNeeded();
                        impressed = true;
                    } else {
                        // 화면이 켜지자마자/켜지는 순간에도 콜이 이른다.
                        // 이때는 보냈다고 기록하지 않는다.
                        impressed = false;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // Moves to the start page, then fills the views and notifies the listener for that page
        // directly rather than relying on a page-change callback.
        contentsPager.setCurrentItem(currentPage);
        updateAdItemView(currentPage);

        // save current ad item info.
        currentAdItemInfo = getAdItemInfo(currentPage);
        if (adItemChangeListener != null) {
            adItemChangeListener.onAdItemChanged(currentAdItemInfo);
        }
        
        return rootView;
    }

    private void registerAppCallback() {
    
        ((AdpocketApp) getActivity().getApplication()).setListener(new AdpocketApp.StateListener() {
            
            @Override
            public void onLoaded() {

                refreshAdItems();
            }
            
            @Override
            public void onFailed(int responseCode, String result) {

                // A response code of -8888 switches to mode 4; any other failure goes to mode 2,
                // which also schedules a retry.
                if (responseCode == -8888) {
                    //MODE_STATE_FOUR
                    enterModeFour();
                } else {
                    enterModeTwo();
                }

            }
            
            @Override
            public void onError(int requestCode, String resultText) {
            
                // MODE_STATE_THREE
                enterModeThree();
            }

            @Override
            public void onUpdated() {
                refreshAdItems();
    
            }
        });
    }

    /**
     * 가격표시유형( cpa/cpi/cpe/cpm/cpc)을 구분한다.
     */
    private boolean isCostType(String type) {
        // Returns true only for an exact match with one of these eight literals; type must not be
        // null, because String.contentEquals throws on a null argument.
        if ("cpm".contentEquals(type) || "cpc".contentEquals(type) || "cpv".contentEquals(type)
                || "cpy".contentEquals(type) || "cpi".contentEquals(type) || "cpe".contentEquals(type)
                || "cpa".contentEquals(type) || "content".contentEquals(type)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.logDebug("LockCenterFragment onAttach");
        this.activity = activity;
        this.appContext = this.activity.getApplicationContext(); 
        try {
            // The host must implement AdItemChangeListener; otherwise attaching fails with a
            // ClassCastException naming the host. Other methods also cast the host to
            // LockActivity.
            this.adItemChangeListener = (AdItemChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAdItemChangeListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        LogUtil.logDebug("LockCenterFragment onDetach");
        super.onDetach();
        // Clearing these makes later pager callbacks and delayed runnables skip their work, and
        // makes getAdItemInfo return null.
        this.adItemChangeListener = null;
        this.activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        handler.removeCallbacks(clockTicker);
        
        // Requires the host to be a LockActivity.
        boolean popupShowing = ((LockActivity)getActivity()).isDialogShowing();
        LogUtil.logErrorTagged("lockdbg", "****LockCenterFragment onPause isPopupShowing = " + popupShowing);
        // Unless the activity is finishing or a dialog is up, the pager advances one page 10 ms
        // after pausing, wrapping to page 0 at pageCount, so the next time the screen is shown it
        // starts on the next item. Example: 3000 pages at page 2999 wraps to 0. Because the
        // fragment is no longer resumed, the resulting onPageSelected leaves impressed false.
        if(getActivity().isFinishing() == false && popupShowing == false) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
    
                    currentPage++;
                    if (currentPage == pageCount) {
                        currentPage = 0;
                    }
                    contentsPager.setCurrentItem(currentPage);
                }
    
            }, 10);
        }
    }

    // Clock Ticker with updateClock
    @Override
    public void onResume() {

        LogUtil.logErrorTagged("lockdbg", "****LockCenterFragment onResume");
        isResumed = true;
        updateClock();
        // updateClock has just filled the views, and the ticker then keeps them current once per
        // second until onPause removes it.
        handler.postDelayed(clockTicker, 0);

        if(((LockActivity)getActivity()).isDialogShowing() == false) {
        
            // After a 100 ms delay the views are refreshed for currentPage, and an impression is
            // sent if the fragment is still resumed and none was sent since the last unresumed
            // selection.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
    
                    updateAdItemView(currentPage);
    
                    LogUtil.logErrorTagged("lockdbg", "****LockCenterFragment onResume postDelayed isResumed = "
                            + isResumed + ", isLockTop() = " + HavanaUtils.isLockScreenShowing(activity));
    
                    if (isResumed && !impressed) {
                        sendImpressionIfNeeded();
                    }
                }
    
            }, 100);
        }
        
        super.onResume();
    }

    /**
     * Broadcasts {@link AdpocketManagerService#actionUndefinedItemImpressNotification}.
     */
    private void sendUndefinedImpression(ResponseAdItemInfo responseAdItemInfo) {
        // Carries only the item's type and serial, unlike sendImpressRequest.
        Intent intent = new Intent(AdpocketManagerService.actionUndefinedItemImpressNotification);
        intent.putExtra("type", responseAdItemInfo.getType());
        intent.putExtra("iserial", responseAdItemInfo.getSerial());
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Broadcasts {@link AdpocketManagerService#actionRequestImpressAdItem}.
     */
    private void sendImpressRequest(ResponseAdItemInfo responseAdItemInfo) {
        Intent intent = new Intent(AdpocketManagerService.actionRequestImpressAdItem);
        intent.putExtra("type", responseAdItemInfo.getType());
        intent.putExtra("iserial", responseAdItemInfo.getSerial());
        intent.putExtra("main_cost", responseAdItemInfo.getMainCost());
        intent.putExtra("sub_cost", responseAdItemInfo.getSubCost());
        intent.putExtra("package_name", responseAdItemInfo.getPackageName());
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    // Time Ticker
    private Runnable clockTicker = new Runnable() {

        @Override
        public void run() {

            // Get system time, date, day of the week and update UI.
            updateClock();
            handler.postDelayed(this, 1000);
        }
    };

    private void updateClock() {

        Calendar c = Calendar.getInstance();

        // Time uses a 12-hour clock without an AM/PM marker and the default locale; date and
        // weekday use English: zero-padded month, unpadded day, and an abbreviated weekday name.
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm");
        timeText.setText(timeFormat.format(c.getTime()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.d", Locale.ENGLISH);
        dateText.setText(dateFormat.format(c.getTime()));

        SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);

        dayOfWeekText.setText(dayOfWeekFormat.format(c.getTime()));
    }

    /**
     * 
     * @param position
     *            array position
     */
    private void updateAdItemView(int position) {

    	// Outside ad item mode the cost labels are hidden and a fixed landing icon is shown,
    	// whatever the position.
    	if (!isAdItemMode()) {
    		if (activity != null) {
    		    
    			((LockActivity) activity).setAdTypeCost(false, "");
    			((LockActivity) activity).setAdTypeImage("cpm");

    			adTypeCostText.setVisibility(View.GONE);
    			adTypeCostPlusText.setVisibility(View.GONE);
    			adTypeCostPointUnitText.setVisibility(View.GONE);
    			screenOffCostText.setVisibility(View.GONE);
    			screenOffCostPlusText.setVisibility(View.GONE);
    			screenOffCostPointUnitText.setVisibility(View.GONE);

    			// show a local icon.
    			adTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_landing));

    		}
    	} else {	    
    	    currentAdItemInfo = getAdItemInfo(position);
    		if (currentAdItemInfo != null) {

    			// 현재 유저에게 해당하는 가격을 설정한다..
    		    String mainCost = currentAdItemInfo.getMainCost();

    		    // A main cost of exactly "0" hides the main cost labels; any other value,
    		    // including a null one, takes the display branch.
    		    if("0".equals(mainCost)) {
                    ((LockActivity) activity).setAdTypeCost(false, "");
                    
                    adTypeCostText.setVisibility(View.GONE);
                    adTypeCostPlusText.setVisibility(View.GONE);
                    adTypeCostPointUnitText.setVisibility(View.GONE);
    		    } else {
    		        // With country fixed to "thailand", the plus sign is always shown and the cost
    		        // text gets a 2dp left margin rather than 6dp.
    		        String country = "thailand";
    		        if("thailand".contentEquals(country)) {
    		            adTypeCostPlusText.setVisibility(View.VISIBLE);
    		        }
                    ((LockActivity) activity).setAdTypeCost(true, mainCost);
                    
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adTypeCostText.getLayoutParams();
                    layoutParams.setMargins("thailand".contentEquals(country)?me.kaede.tagview.Utils.dipToPx(activity, 2.0F):
        		    	me.kaede.tagview.Utils.dipToPx(activity, 6.0F) , layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    
                    adTypeCostText.setText(mainCost);
                    adTypeCostText.setVisibility(View.VISIBLE);
                    adTypeCostPointUnitText.setVisibility(View.VISIBLE);
    		    }
    			
    			String subCost = currentAdItemInfo.getSubCost();
    			// Same rule for the screen-off cost: exactly "0" hides its three labels, any other
    			// value is shown with its plus sign and point unit.
    			if("0".equals(subCost)) {
    				screenOffCostText.setVisibility(View.GONE);	
    				screenOffCostPlusText.setVisibility(View.GONE);
    				screenOffCostPointUnitText.setVisibility(View.GONE);
    			} else {
    				String country = "thailand";
    				if("thailand".contentEquals(country)) {
    					screenOffCostPlusText.setVisibility(View.VISIBLE);	
    				}
    				screenOffCostText.setText(subCost);
    				screenOffCostText.setVisibility(View.VISIBLE);
    				screenOffCostPointUnitText.setVisibility(View.VISIBLE);
    			}
    			String type = currentAdItemInfo.getType();
    			
    			// The icon drawable comes from HavanaUtils by item type, and the type is also
    			// passed on to the host activity.
    			Drawable icon = HavanaUtils.getIconForType(activity, type);
    			
    			adTypeIcon.setImageDrawable(icon);
    			((LockActivity) activity).setAdTypeImage(type);
    		}
    	}
    }

	/**
	 * Maps a pager position onto the application's current list by modulo, so the very large page
	 * counts stay in bounds. Example: position 1501 with 3 items gives index 1. Returns null when
	 * detached or when the list is null or empty.
	 */
	private ResponseAdItemInfo getAdItemInfo(int position) {
        // 'position' may over the array bound. prevent it
        if (activity == null) {
            return null;
        }

        AdpocketApp app = (AdpocketApp) activity.getApplication();

        if (app == null) {
            return null;
        }

        List<ResponseAdItemInfo> responseAdItemInfoList = app.getAdItems();

        if (responseAdItemInfoList != null && !responseAdItemInfoList.isEmpty()) {
            int index = position % responseAdItemInfoList.size();

            return responseAdItemInfoList.get(index);
        }
        return null;
    }

    /**
     * Depends on the application's test-mode flag, not on the stored ad mode; it is false whenever
     * the fragment is detached.
     */
    public boolean isAdItemMode() {

        if (activity == null) {
            return false;
        }

        return AdpocketApp.isTestMode();
    }

    public int getAdItemMode() {

        return AdpocketApp.getAdMode();
    }

    public void setAdItemMode(int mode) {
    	
        LogUtil.logError("setAdItemMode = " + mode);
        // Any mode other than 1 hides the swipe arrows immediately; mode 1 leaves them for
        // onContentsTouch to control.
        if (mode != 1) {

            arrowUpView.setVisibility(View.INVISIBLE);
            arrowDownView.setVisibility(View.INVISIBLE);
        }
        
        // The mode is stored on the application and read back by getAdItemMode.
        AdpocketApp.setAdMode(mode);

        if(contentsAdapter != null) {

            contentsAdapter.notifyDataSetChanged();
        }
    }

    private void resetPageIndex(int position) {
    }

    public class ContentsPagerAdapter extends FragmentStatePagerAdapter {

        private List<ResponseAdItemInfo> responseAdItemInfoList;

        /**
         * Keeps the list passed in; refreshAdItems replaces it through setAdItems.
         */
        public ContentsPagerAdapter(FragmentManager fm,
                List<ResponseAdItemInfo> adItems) {
            super(fm);

            this.responseAdItemInfoList = adItems;
        }

        public void setAdItems(List<ResponseAdItemInfo> adItems) {
        	this.responseAdItemInfoList = adItems;
        }
        
       @Override
        public Fragment getItem(int position) {
            // Returns a new fragment to represent the content view
            LockCenterContentFragment fragment;

            LogUtil.logDebugText("ContentsPagerAdapter getItem position = " + position);

            // Each page gets a new content fragment holding the list index (position modulo list
            // size); with no items the raw position is passed instead.
            if (responseAdItemInfoList != null && responseAdItemInfoList.size() > 0) {
                int index = position % responseAdItemInfoList.size();
                fragment = LockCenterContentFragment.newInstance(index);
            } else {
                // no ad items
                LogUtil.logErrorTagged("lockdbg2", "adItemListInfoList = null OR adItemListInfoList <= 0");
                fragment = LockCenterContentFragment.newInstance(position);
            }

            return fragment;
        }

        @Override
        public int getCount() {

            // Outside ad item mode the pager has a single page; otherwise it reports pageCount
            // from the enclosing fragment.
            if (!isAdItemMode()) {
                return 1;
            } else {
                return pageCount;
            }
        }
    }

    public interface AdItemChangeListener {
        public void onAdItemChanged(ResponseAdItemInfo responseAdItemInfo);
    }

    /**
     * Shows both arrows while a finger is down and hides them on up or cancel, only in ad item
     * mode and only when the list is non-null and its size is not 1, so an empty list still
     * passes.
     */
    public void onContentsTouch(MotionEvent event) {
        List<ResponseAdItemInfo> responseAdItemInfoList = ((AdpocketApp) getActivity().getApplication()).getAdItems();
        // 광고가 한개뿐이면 안내화살표는 표시하지 않는다.
        if (isAdItemMode() && responseAdItemInfoList != null && responseAdItemInfoList.size() != 1) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                arrowUpView.setVisibility(View.VISIBLE);
                arrowDownView.setVisibility(View.VISIBLE);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                arrowUpView.setVisibility(View.INVISIBLE);
                arrowDownView.setVisibility(View.INVISIBLE);
            }
        }
    }
 
    private void enterModeThree() {

        // Set Mode Three
        setAdItemMode(3);

    }
    
    private void enterModeFour() {

        setAdItemMode(4);
    }
    
    private void enterModeTwo() {

        setAdItemMode(2);

        // Post-increment compares the old value, so the first three calls each broadcast an ad
        // request after 3 seconds and later calls do not. The request is skipped if the fragment
        // has detached by then.
        if(retryCount++ < 3) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        
                        if(activity != null) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                    new Intent(AdpocketManagerService.actionRequestAdItem));
                        }
                }
            }, 3000);
        }
    }

    private void sendImpressionIfNeeded() {

        if (currentAdItemInfo != null) {

            // currentAdItemInfo must already point at the shown item; with null, only a log line
            // is written and nothing is sent.
            boolean costType = isCostType(currentAdItemInfo.getType());
            // Cost types send an impress request that carries costs and a package name; all other
            // types send an undefined-item impression broadcast.
            if (costType) {
                // 가격형일경우 로컬에서 요청한다.
                sendImpressRequest(currentAdItemInfo);
            } else {

                sendUndefinedImpression(currentAdItemInfo);
            }
        } else {

            LogUtil.logErrorTagged("lockdbg", "impress API called currentAdItemInfo == null");
        }
    }
    
	@Override
	public void onLowMemory() {

		LogUtil.logError("LockCenterFragment onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Reloads the ad items and resets the pager while the fragment is visible.
	 */
	private void refreshAdItems() {
	    
	    // Does nothing unless the fragment is visible. A null list is treated like a failure and
	    // goes through the mode-2 retry path.
	    if(isVisible()) {
	        List<ResponseAdItemInfo> responseAdItemInfoList = AdItemManager
	                .getInstance(getActivity()).getAdItemList();

	        if(responseAdItemInfoList == null) {
                enterModeTwo();
	        }else {
                AdpocketApp app = (AdpocketApp) getActivity().getApplication();
                app.setAdItems(responseAdItemInfoList);
                contentsAdapter.setAdItems(responseAdItemInfoList);
                
                // Recentres like onCreateView, then steps one page past the centre. Example with 4
                // items: pageCount 4000, centre 2000, pager moves to 2001, which is index 1. With
                // a single item, 501 % 1 = 0.
                pageCount = 1000 * responseAdItemInfoList.size();
                currentPage = pageCount / 2;
                setAdItemMode(1);
                contentsAdapter.notifyDataSetChanged();
                currentPage ++ ;
                contentsPager.setCurrentItem(currentPage);
    
                updateAdItemView(currentPage);
	        }
	    }
	}
}
