/*
 * Carries one ad item that Gson fills from JSON and that can be passed between Android components
 * as a Parcelable. Twenty of the twenty-one string fields travel through the parcel. The Parcel
 * constructor reads them in exactly the order writeToParcel writes them, and CREATOR connects the
 * two. cpeExpireTime is set only by Gson and is not written to the parcel.
 */
package net.dalnebex.havanacore.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResponseAdItemInfo implements Parcelable {
    /**
     * Fields are package-private strings. Gson sets them by reflection, while other code uses the
     * setters.
     */
    @SerializedName("content_format")
    String contentFormat;
    @SerializedName("content_type")
    String contentType;
    @SerializedName("content_url")
    String contentUrl;
    @SerializedName("content_url_screen")
    String contentUrlScreen;
    @SerializedName("content_url_icon")
    String contentUrlIcon;
    @SerializedName("description")
    String description;
    @SerializedName("end_date")
    String endDate;
    /**
     * The JSON key iserial fills the field named serial. toString prints it as iserial again.
     */
    @SerializedName("iserial")
    String serial;
    @SerializedName("landing_url")
    String landingUrl;
    /**
     * Costs stay as strings here, so the caller decides how to parse them.
     */
    @SerializedName("main_cost")
    String mainCost;
    @SerializedName("package_name")
    String packageName;
    @SerializedName("start_date")
    String startDate;
    @SerializedName("sub_cost")
    String subCost;
    @SerializedName("title")
    String title;
    @SerializedName("type")
    String type;
    @SerializedName("partner_cd")
    String partnerCd;
    @SerializedName("video_url")
    String videoUrl;
    @SerializedName("tracker_id")
    String trackerId;
    /**
     * waitConversion and level are the last two values in the parcel order.
     */
    @SerializedName("wait_conversion")
    String waitConversion;
    @SerializedName("level")
    String level;
    /**
     * Seconds a cpe item waits for its execution. Not kept in the ad database or the parcel.
     */
    @SerializedName("cpe_expire_time")
    String cpeExpireTime;

    public String getContentFormat() {
        return contentFormat;
    }

    public void setContentFormat(String contentFormat) {
        this.contentFormat = contentFormat;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrlScreen() {
        return contentUrlScreen;
    }

    public void setContentUrlScreen(String contentUrlScreen) {
        this.contentUrlScreen = contentUrlScreen;
    }

    public String getContentUrlIcon() {
        return contentUrlIcon;
    }

    public void setContentUrlIcon(String contentUrlIcon) {
        this.contentUrlIcon = contentUrlIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String iserial) {
        this.serial = iserial;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getMainCost() {
        return mainCost;
    }

    public void setMainCost(String mainCost) {
        this.mainCost = mainCost;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getSubCost() {
        return subCost;
    }

    public void setSubCost(String subCost) {
        this.subCost = subCost;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPartnerCd() {
        return partnerCd;
    }

    public void setPartnerCd(String partnerCd) {
        this.partnerCd = partnerCd;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public String getWaitConversion() {
        return waitConversion;
    }

    public void setWaitConversion(String waitConversion) {
        this.waitConversion = waitConversion;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * No setter exists, so only Gson assigns this value.
     */
    public String getCpeExpireTime() {
        return cpeExpireTime;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A no-arg constructor lets Gson create instances and lets code build an item through the
     * setters.
     */
    public ResponseAdItemInfo() {

    }

    /**
     * Reads the strings in the same sequence writeToParcel wrote them. Adding, removing or
     * reordering a field on one side alone shifts every later value. cpeExpireTime is never read,
     * so a parcelled copy has it as null.
     */
    public ResponseAdItemInfo(Parcel in) {
        this.contentFormat = in.readString();
        this.contentType = in.readString();
        this.contentUrl = in.readString();
        this.contentUrlScreen = in.readString();
        this.contentUrlIcon = in.readString();
        this.description = in.readString();
        this.endDate = in.readString();
        this.serial = in.readString();
        this.landingUrl = in.readString();
        this.mainCost = in.readString();
        this.packageName = in.readString();
        this.startDate = in.readString();
        this.subCost = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.partnerCd = in.readString();
        this.videoUrl = in.readString();
        this.trackerId = in.readString();
        this.waitConversion = in.readString();
        // level is read last, matching the final writeString call.
        this. level = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentFormat);
        dest.writeString(contentType);
        dest.writeString(contentUrl);
        dest.writeString(contentUrlScreen);
        dest.writeString(contentUrlIcon);
        dest.writeString(description);
        dest.writeString(endDate);
        dest.writeString(serial);
        dest.writeString(landingUrl);
        dest.writeString(mainCost);
        dest.writeString(packageName);
        dest.writeString(startDate);
        dest.writeString(subCost);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(partnerCd);
        dest.writeString(videoUrl);
        dest.writeString(trackerId);
        dest.writeString(waitConversion);
        dest.writeString(level);
    }

    /**
     * Android finds this public static final field by the name CREATOR when it rebuilds the object
     * from a parcel.
     */
    public static final Parcelable.Creator<ResponseAdItemInfo> CREATOR = new Parcelable.Creator<ResponseAdItemInfo>() {
        public ResponseAdItemInfo createFromParcel(Parcel in) {
            return new ResponseAdItemInfo(in);
        }

        // Returns an array of the requested size whose slots are all null.
        public ResponseAdItemInfo[] newArray(int size) {
            return new ResponseAdItemInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints the twenty parcelled fields under their JSON key names. cpeExpireTime is not
        // included.
        return "ResponseAdItemInfo{" +
                "content_format='" + contentFormat + '\'' +
                ", content_type='" + contentType + '\'' +
                ", content_url='" + contentUrl + '\'' +
                ", content_url_screen='" + contentUrlScreen + '\'' +
                ", content_url_icon='" + contentUrlIcon + '\'' +
                ", description='" + description + '\'' +
                ", end_date='" + endDate + '\'' +
                ", iserial='" + serial + '\'' +
                ", landing_url='" + landingUrl + '\'' +
                ", main_cost='" + mainCost + '\'' +
                ", package_name='" + packageName + '\'' +
                ", start_date='" + startDate + '\'' +
                ", sub_cost='" + subCost + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", partner_cd='" + partnerCd + '\'' +
                ", video_url='" + videoUrl + '\'' +
                ", tracker_id='" + trackerId + '\'' +
                ", wait_conversion='" + waitConversion + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
