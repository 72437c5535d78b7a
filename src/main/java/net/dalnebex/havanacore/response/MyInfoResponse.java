/*
 * Deserializes the user's profile and status response on top of the base result code and message.
 * All twenty-six fields are strings copied as sent, and no value is parsed or checked here.
 * Several getters use names that differ from their fields, so the JSON key has to be found from
 * the field each getter returns. Some fields have no getter at all and are visible only through
 * toString.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class MyInfoResponse extends BaseResponse {
    @SerializedName("total_earn")
    private String totalEarn;
    @SerializedName("user_cd")
    private String userCd;
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private String gender;
    @SerializedName("age")
    private String age;
    @SerializedName("region")
    private String region;
    @SerializedName("interest")
    private String interest;
    @SerializedName("marital_status")
    private String maritalStatus;
    /**
     * carrier, recommend, agree, grade, grade_end_date, version, popup_img1 and interval, along
     * with user_cd and name above, have no getters. Code outside this class can read them only
     * through toString.
     */
    @SerializedName("carrier")
    private String carrier;
    @SerializedName("recommend")
    private String recommend;
    @SerializedName("agree")
    private String agree;
    @SerializedName("grade")
    private String grade;
    @SerializedName("grade_end_date")
    private String gradeEndDate;
    /**
     * notice_new and help_new are flags read through getNoticeNew and getFaqNew.
     */
    @SerializedName("notice_new")
    private String noticeNew;
    @SerializedName("help_new")
    private String helpNew;
    @SerializedName("version")
    private String version;
    @SerializedName("popup_img1")
    private String popupImg1;
    @SerializedName("interval")
    private String interval;
    @SerializedName("coupon_count")
    private String couponCount;
    @SerializedName("withdrawal_count")
    private String withdrawalCount;
    /**
     * period, points, attendance_contexts, gived_points, attendance_index and description form the
     * attendance group. Each is read through a getAttendance* method rather than a getter named
     * after the field.
     */
    @SerializedName("period")
    private String period;
    @SerializedName("points")
    private String points;
    @SerializedName("attendance_contexts")
    private String attendanceContexts;
    @SerializedName("gived_points")
    private String givedPoints;
    @SerializedName("attendance_index")
    private String attendanceIndex;
    @SerializedName("description")
    private String description;

    public String getTotalEarn() {
        return totalEarn;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getRegion() {
        return region;
    }

    public String getInterest() {
        return interest;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getNoticeNew() {
        return noticeNew;
    }

    /**
     * Returns help_new despite the Faq name. A change to the help_new key affects this getter.
     */
    public String getFaqNew() {
        return helpNew;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public String getWithdrawalCount() {
        return withdrawalCount;
    }

    public String getAttendanceContexts() {
        return attendanceContexts;
    }

    public String getAttendanceIndex() {
        return attendanceIndex;
    }

    /**
     * Returns the gived_points value.
     */
    public String getAttendanceGivedPoints() {
        return givedPoints;
    }

    /**
     * Returns the "period" key, and getAttendancePoint below returns "points".
     */
    public String getAttendancePeriod() {
        return period;
    }

    public String getAttendancePoint() {
        return points;
    }

    /**
     * Returns the top-level "description" key, which is read here as part of the attendance group.
     */
    public String getAttendanceDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Lists all twenty-six fields under their JSON key names. The inherited ret_cd and ret_msg
        // are not included.
        return "ResponseGetMyInfo [total_earn=" + totalEarn + ", user_cd="
                + userCd + ", name=" + name + ", gender=" + gender + ", age="
                + age + ", region=" + region + ", interest=" + interest
                + ", marital_status=" + maritalStatus + ", carrier=" + carrier
                + ", recommend=" + recommend + ", agree=" + agree + ", grade="
                + grade + ", grade_end_date=" + gradeEndDate + ", notice_new="
                + noticeNew + ", help_new=" + helpNew + ", version=" + version
                + ", popup_img1=" + popupImg1 + ", interval=" + interval
                + ", coupon_count=" + couponCount + ", withdrawal_count="
                + withdrawalCount + ", period=" + period + ", points=" + points
                + ", attendance_contexts=" + attendanceContexts
                + ", gived_points=" + givedPoints + ", attendance_index="
                + attendanceIndex + ", description=" + description + "]";
    }
}
