/*
 * Home screen that loads the user's account info from the server and shows the total earned
 * points, while three images bob up and down and a shadow slides. refresh and refreshOnFocus(true)
 * call requestInfo. requestInfo sends a RequestMyInfo through the HttpRequestSender built in the
 * constructor, which reports back to this fragment. Any of onSuccess, onError or onFailure hides
 * the spinner, shows the content and clears requesting so the next request can go out. On success
 * the JSON is parsed with Gson, the total is displayed, and the profile and attendance fields are
 * written to AppPreferences before HomeActivity is asked to show attendance.
 */
package net.dalnebex.havana.ui.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.b.a.a.util.LogUtil;
import com.google.gson.Gson;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestMyInfo;
import net.dalnebex.havanacore.request.ResultListener;
import net.dalnebex.havanacore.response.MyInfoResponse;

public class HomeFragment extends Fragment implements ResultListener {

    /**
     * Set in onAttach and used as the Context for preferences, dialogs and starting activities;
     * requestInfo sends nothing while it is null.
     */
    private Activity activity;

    /**
     * Created with the fragment and given this fragment as its listener, so its results arrive in
     * onSuccess, onError or onFailure.
     */
    HttpRequestSender requestSender;

    Gson gson;

    /**
     * loadingView is made visible in onCreateView; every result callback hides it and shows
     * contentLayout.
     */
    View contentLayout;
    View loadingView;

    private TextView pointText;
    private View pointView;

    private TextView couponCountText;

    // The repeating animators of the current view, cancelled with it in onDestroyView.
    private ObjectAnimator homeAnimation1;
    private ObjectAnimator homeAnimation2;
    private ObjectAnimator homeAnimation3;

    public static HomeFragment newInstance(int index) {
        // The fragment gets an empty arguments Bundle, so getArguments returns a Bundle rather
        // than null.
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public HomeFragment() {
        this.requestSender = new HttpRequestSender();
        this.requestSender.setListener(this);

        this.gson = new Gson();

        // Starting at false lets the first requestInfo go out.
        this.requesting = false;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onAttach");

        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onCreateView");

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        this.loadingView = view.findViewById(R.id.loading_progress);
        this.contentLayout = view.findViewById(R.id.home_fragment_layout);
        this.loadingView.setVisibility(View.VISIBLE);

        // Converts 8 dp to pixels for the screen density (at density 2.0 this is 16 px), the
        // distance each image moves down before coming back.
        float animationValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        homeAnimation1 = ObjectAnimator.ofFloat(view.findViewById(R.id.home_pig_anim_image_01), "translationY", animationValue);
        homeAnimation1.setDuration(1000);
        // With REVERSE and INFINITE, each one-second pass goes down and the next comes back up,
        // repeating until onDestroyView cancels it.
        homeAnimation1.setRepeatMode(ObjectAnimator.REVERSE);
        homeAnimation1.setRepeatCount(ObjectAnimator.INFINITE);
        homeAnimation1.start();

        homeAnimation2 = ObjectAnimator.ofFloat(view.findViewById(R.id.home_pig_anim_image_02), "translationY", animationValue);
        homeAnimation2.setDuration(1000);
        homeAnimation2.setRepeatMode(ObjectAnimator.REVERSE);
        homeAnimation2.setRepeatCount(ObjectAnimator.INFINITE);
        homeAnimation2.start();

        homeAnimation3 = ObjectAnimator.ofFloat(view.findViewById(R.id.home_fragment_pig_coin), "translationY", animationValue);
        homeAnimation3.setDuration(1000);
        homeAnimation3.setRepeatMode(ObjectAnimator.REVERSE);
        homeAnimation3.setRepeatCount(ObjectAnimator.INFINITE);
        homeAnimation3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // The 200 ms start delay applies only before the first cycle, so the coin bobs out
                // of step with the two images; clearing it here means a later start() would begin
                // at once.
                homeAnimation3.setStartDelay(0);
            }
        });
        homeAnimation3.setStartDelay(200);
        homeAnimation3.start();

        View shadowView = view.findViewById(R.id.home_fragment_app_icon_shadow);
        // The activity field is the Context here; onAttach has already set it before onCreateView
        // runs.
        Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_home_shadow);
        shadowView.startAnimation(animation);

        couponCountText = (TextView) view.findViewById(R.id.home_fragment_user_coupon_count);

        this.pointView = view.findViewById(R.id.home_fragment_user_point);
        this.pointText = (TextView) view.findViewById(R.id.home_fragment_user_point_text);
        // Stays empty until onSuccess fills in the formatted total.
        this.pointText.setText("");

        this.pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EarnMoneyActivity.class);
                activity.startActivity(intent);
            }
        });

        View couponLayout = view.findViewById(R.id.home_fragment_coupon);
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the country of this build is "thailand"
                if("thailand".contentEquals("thailand") ||
                        "thailand".contentEquals("indonesia")
                        ) {
                    // With the literals as written, the first comparison is true, so a click
                    // always opens the partner website.
                    openPartnerWebsite();
                } else if("thailand".contentEquals("vietnam")) {
                    openCouponPage();
                }
            }
        });

        this.inviteView = view.findViewById(R.id.home_fragment_invite_friend);
        this.inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the attached activity both to build the Intent and to start
                // InviteFriendActivity.
                Intent intent = new Intent(activity, InviteFriendActivity.class);
                activity.startActivity(intent);
            }
        });

        return view;
    }

    private View inviteView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onResume");
        super.onResume();
    }

    public void refreshOnFocus(boolean hasFocus) {
        // Only gaining focus triggers a refresh; losing focus is just logged.
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onWindowFocusChanged = "+hasFocus);

        if(hasFocus) {
            this.refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        LogUtil.logDebugText(this.getClass().getSimpleName()+" setUserVisibleHint = "+isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refresh() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onRefresh");
        this.requestInfo();
    }

    @Override
    public void onPause() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onDestroyView");
        // Each onCreateView builds a new set of animators, so the set belonging to the view being
        // destroyed is stopped here.
        homeAnimation1.cancel();
        homeAnimation2.cancel();
        homeAnimation3.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LogUtil.logDebugText(this.getClass().getSimpleName()+" onDetach");
        super.onDetach();
    }

    private void openPartnerWebsite() {
        String url = getString(R.string.partnership_website2);
        try {
            // Tries the fb: scheme URI wrapping the url first. If no app handles it, startActivity
            // throws, and the catch opens the same url as a plain web link.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void openCouponPage() {
        // Only a HomeActivity host can switch to the store tab; with a null or different host, the
        // click does nothing.
        if (null!=this.activity && this.activity instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) this.activity;
            activity.openStoreTab();
        }
    }

    private boolean requesting;

    /**
     * Returns without sending before onAttach or while a request is outstanding. requesting is
     * cleared only in onSuccess, onError and onFailure, so until one of them runs, later calls
     * are skipped.
     */
    public void requestInfo() {
        if(null==this.activity) {
            return;
        }

        if(this.requesting) {
            LogUtil.logDebugText("Already processing with server");
            return;
        }

        this.requesting = true;

        RequestMyInfo request = new RequestMyInfo();
        // The email and password stored in AppPreferences are sent with every request.
        request.setUserId(AppPreferences.getEmail(this.activity));
        request.setPassword(AppPreferences.getPassword(this.activity));

        requestSender.setUrl(request.getUrl(), true);
        requestSender.send(request);
    }

    @Override
    public void onSuccess(Object request, Object response) {
        // The spinner is hidden before the request type is checked, so any successful result
        // reveals the content.
        this.loadingView.setVisibility(View.INVISIBLE);
        this.contentLayout.setVisibility(View.VISIBLE);

        if(request instanceof RequestMyInfo) {
            // The cast assumes a RequestMyInfo response arrives as a JSON string.
            MyInfoResponse infoResponse = this.gson.fromJson((String) response, MyInfoResponse.class);

            this.pointText.setText(HavanaUtils.formatNumberString(infoResponse.getTotalEarn()));

            // The same total is also stored, alongside the profile fields below, for other screens
            // to read from preferences.
            AppPreferences.setTotalEarn(this.activity, infoResponse.getTotalEarn());
            AppPreferences.setGender(this.activity, infoResponse.getGender());
            AppPreferences.setAge(this.activity, infoResponse.getAge());
            AppPreferences.setMaritalStatus(this.activity, infoResponse.getMaritalStatus());
            AppPreferences.setRegion(this.activity, infoResponse.getRegion());
            AppPreferences.setInterest(this.activity, infoResponse.getInterest());

            AppPreferences.setWithdrawalCount(
                    activity,
                    infoResponse.getWithdrawalCount());

            AppPreferences.setNoticeNew(this.activity, infoResponse.getNoticeNew());
            AppPreferences.setFaqNew(this.activity, infoResponse.getFaqNew());

            // The attendance period and index arrive as strings and are stored as ints through
            // parseIntSafe.
            AppPreferences.setAttendancePeriod(
                    this.activity,
                    HavanaUtils.parseIntSafe(infoResponse.getAttendancePeriod()));
            AppPreferences.setAttendancePoint(this.activity, infoResponse.getAttendancePoint());
            AppPreferences.setAttendanceContexts(this.activity, infoResponse.getAttendanceContexts());
            AppPreferences.setAttendanceGivedPoints(this.activity, infoResponse.getAttendanceGivedPoints());
            AppPreferences.setAttendanceIndex(
                    this.activity,
                    HavanaUtils.parseIntSafe(infoResponse.getAttendanceIndex()));
            AppPreferences.setAttendanceDescription(this.activity, infoResponse.getAttendanceDescription());

            if("thailand".contentEquals("vietnam")) {

                if("0".contentEquals(infoResponse.getCouponCount())) {
                    couponCountText.setVisibility(View.INVISIBLE);
                } else {
                    couponCountText.setVisibility(View.VISIBLE);
                    couponCountText.setText(infoResponse.getCouponCount());
                }
            }

            ((HomeActivity) this.activity).showAttendanceIfNeeded();
        }

        // Cleared only after the whole response is handled, so a request made during this handling
        // is still skipped.
        this.requesting = false;
    }

    @Override
    public void onError(int statusCode, String errorMessage) {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.contentLayout.setVisibility(View.VISIBLE);
        LogUtil.logDebug("HomeFragment onRequestInfoFail errorCode  = "+statusCode+", errorMsg = "+errorMessage);
        // The server status code and message are passed on to handleErrorCode, which decides how
        // to react.
        HavanaUtils.handleErrorCode(this.activity, statusCode, errorMessage);

        this.requesting = false;
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.contentLayout.setVisibility(View.VISIBLE);
        // A transport failure shows the force update dialog instead of going through
        // handleErrorCode as onError does.
        HavanaUtils.showForceUpdateDialog(this.activity, false);

        // Cleared so the next refresh sends a new request even though this one failed.
        this.requesting = false;
    }
}
