/*
 * Holds one entry of region_info. Getters expose the region name and its local-language name. The
 * region and country codes are shown only in toString.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class RegionInfo {
	@SerializedName("region_cd")
    String regionCd;
	@SerializedName("country_cd")
    String countryCd;
	@SerializedName("region_name")
    String regionName;
	@SerializedName("local_region_name")
    String localRegionName;

	public String getRegionName() {
		return regionName;
	}

	public String getLocalRegionName() {
		return localRegionName;
	}

	@Override
	public String toString() {
		return "ResponseRegionInfo [region_cd=" + regionCd + ", country_cd="
				+ countryCd + ", region_name=" + regionName
				+ ", local_region_name=" + localRegionName + "]";
	}
}
