/*
 * Holds one entry of interest_info. Getters expose the interest name and its local-language name.
 * The interest and country codes are shown only in toString.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class InterestInfo {
	@SerializedName("interest_cd")
    String interestCd;
	@SerializedName("country_cd")
    String countryCd;
	@SerializedName("interest_name")
    String interestName;
	@SerializedName("local_interest_name")
    String localInterestName;

	public String getInterestName() {
		return interestName;
	}

	public String getLocalInterestName() {
		return localInterestName;
	}

	@Override
	public String toString() {
		return "ResponseInterestInfo [interest_cd=" + interestCd
				+ ", country_cd=" + countryCd + ", interest_name="
				+ interestName + ", local_interest_name=" + localInterestName
				+ "]";
	}
}
