/*
 * Holds the event_point_detail object of the my-page points response. It is five point amounts for
 * referral, signup, event and check-in, kept as strings exactly as sent.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class EventPointDetail {
	/**
	 * Every amount is a String, so callers must parse it before doing arithmetic. A key the server
	 * leaves out comes back as null.
	 */
	@SerializedName("recommendee_point")
	private String recommendeePoint;
	@SerializedName("recommender_point")
	private String recommenderPoint;
	@SerializedName("signup_point")
	private String signupPoint;
	@SerializedName("event_point")
	private String eventPoint;
	@SerializedName("checkin_point")
	private String checkinPoint;

	public String getRecommendeePoint() {
		return recommendeePoint;
	}

	public String getRecommenderPoint() {
		return recommenderPoint;
	}

	public String getSignupPoint() {
		return signupPoint;
	}

	public String getEventPoint() {
		return eventPoint;
	}

	public String getCheckinPoint() {
		return checkinPoint;
	}

	@Override
	public String toString() {
		return "ResponseEventPointDetail [recommendee_point="
				+ recommendeePoint + ", recommender_point=" + recommenderPoint
				+ ", signup_point=" + signupPoint + ", event_point="
				+ eventPoint + ", checkin_point=" + checkinPoint + "]";
	}
}
