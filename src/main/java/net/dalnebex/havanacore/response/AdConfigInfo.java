/*
 * Holds the integer ad settings that arrive in the `config` object of an ad list response. The
 * class has no setters, so Gson fills the fields from JSON. Any key missing from the JSON leaves
 * its field at 0. Only the default-ad and notification-delay values have getters. The screen-ad
 * and lockscreen values can be seen only through toString.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class AdConfigInfo {
    /**
     * These fields are Java ints, so the JSON must supply numbers for them. A value left out
     * arrives as 0, and callers cannot tell that apart from a real 0.
     */
    @SerializedName("default_ad_frequency")
    int defaultAdFrequency;
    @SerializedName("default_ad_max_cnt")int defaultAdMaxCnt;
    /**
     * screen_ad_content_rate, screen_ad_max_cnt, screen_ad_refresh_term and use_full_lockscreen
     * have no getters in this class. Reading them from outside requires adding accessors.
     */
    @SerializedName("screen_ad_content_rate")
    int screenAdContentRate;
    @SerializedName("screen_ad_max_cnt")int screenAdMaxCnt;
    @SerializedName("screen_ad_refresh_term")
    int screenAdRefreshTerm;
    @SerializedName("use_full_lockscreen")
    int useFullLockscreen;
    /**
     * The noti_delay_* group has one int per suffix: content, cpm, cpc, cpv, cpy, cpi, cpe and
     * cpa. Each one is read through its own getter below.
     */
    @SerializedName("noti_delay_content")
    int notiDelayContent;
    @SerializedName("noti_delay_cpm")
    int notiDelayCpm;
    @SerializedName("noti_delay_cpc")
    int notiDelayCpc;
    @SerializedName("noti_delay_cpv")
    int notiDelayCpv;
    @SerializedName("noti_delay_cpy")
    int notiDelayCpy;
    @SerializedName("noti_delay_cpi")
    int notiDelayCpi;
    @SerializedName("noti_delay_cpe")
    int notiDelayCpe;
    @SerializedName("noti_delay_cpa")
    int notiDelayCpa;

    public int getDefaultAdFrequency() {
        return defaultAdFrequency;
    }

    public int getDefaultAdMaxCnt() {
        return defaultAdMaxCnt;
    }

    public int getNotiDelayContent() {
        return notiDelayContent;
    }

    public int getNotiDelayCpm() {
        return notiDelayCpm;
    }

    public int getNotiDelayCpc() {
        return notiDelayCpc;
    }

    public int getNotiDelayCpv() {
        return notiDelayCpv;
    }

    public int getNotiDelayCpy() {
        return notiDelayCpy;
    }

    public int getNotiDelayCpi() {
        return notiDelayCpi;
    }

    public int getNotiDelayCpe() {
        return notiDelayCpe;
    }

    public int getNotiDelayCpa() {
        return notiDelayCpa;
    }

    @Override
    public String toString() {
        // Prints all fourteen values under their JSON key names. The prefix is
        // ResponseAdItemConfigInfo rather than the class name, so log searches must use that
        // label.
        return "ResponseAdItemConfigInfo{" +
                "default_ad_frequency=" + defaultAdFrequency +
                ", default_ad_max_cnt=" + defaultAdMaxCnt +
                ", screen_ad_content_rate=" + screenAdContentRate +
                ", screen_ad_max_cnt=" + screenAdMaxCnt +
                ", screen_ad_refresh_term=" + screenAdRefreshTerm +
                ", use_full_lockscreen=" + useFullLockscreen +
                ", noti_delay_content=" + notiDelayContent +
                ", noti_delay_cpm=" + notiDelayCpm +
                ", noti_delay_cpc=" + notiDelayCpc +
                ", noti_delay_cpv=" + notiDelayCpv +
                ", noti_delay_cpy=" + notiDelayCpy +
                ", noti_delay_cpi=" + notiDelayCpi +
                ", noti_delay_cpe=" + notiDelayCpe +
                ", noti_delay_cpa=" + notiDelayCpa +
                '}';
    }
}
