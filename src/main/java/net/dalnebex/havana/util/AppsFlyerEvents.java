/*
 * Static helpers that send in-app events to AppsFlyer, one method per event. Each builds a fresh
 * map of named parameters from its arguments and passes it with a fixed event name to
 * AppsFlyerLib.trackEvent. Registration, invite and spent-credit events use af_ names, while the
 * ad events use cg_ names.
 */
package net.dalnebex.havana.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerEvents {

    /**
     * 회원가입이 성공하면 호출한다.
     */
    public static void logRegistration(Context context, String regType, String cgUserCd) {
        Map<String, Object> data = new HashMap<String, Object>();

        // Registration method 를 보낸다.
        data.put("af_registration_method", regType);
        data.put("af_customer_user_id", cgUserCd);

        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", data);
    }

    /**
     * 추천을 했을 때 호출하면 된다.
     */
    public static void logInvite(Context context, String inviteType) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("cg_invite_type", inviteType);
        AppsFlyerLib.getInstance().trackEvent(context, "af_invite", data);
    }

    /**
     * 쓰던 캐쉬포인트가 차감되면 호출한다.
     */
    public static void logSpentCredits(Context context, int spentCash, int spentPoint, String rewardProvider) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("cg_redeem_provider", rewardProvider);
        // Cash and point are sent as two separate integer values rather than as one total.
        data.put("cg_redeem_cash", spentCash);
        data.put("cg_redeem_point", spentPoint);
        AppsFlyerLib.getInstance().trackEvent(context, "af_spent_credits", data);
    }

    /*
     * 광고 미션 참여가 성공하면 호출한다.
     */
    public static void logAdActionComplete(Context context, String userCd, String adtype, String serial) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("cg_user_cd", userCd);
        data.put("cg_ad_type", adtype);
        data.put("cg_iserial", serial);
        AppsFlyerLib.getInstance().trackEvent(context, "cg_ad_action_complete", data);
    }

    /**
     * 광고가 뜨면 호출한다.
     */
    public static void logAdLockImpression(Context context, String userCd, String iserial) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("cg_user_cd", userCd);
        // This event puts the serial under the cg_udid key, while logAdActionComplete uses
        // cg_iserial for it.
        data.put("cg_udid", iserial);
        AppsFlyerLib.getInstance().trackEvent(context, "cg_ad_lock_impress", data);
    }

}
