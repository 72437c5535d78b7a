/*
 * Request with no fields of its own, pointing at the completed withdrawal-list endpoint.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPreferences;

public class WithdrawalListCompleteRequest extends BaseRequest{

	@Override
	public String getUrl() {
		
		return AppPreferences.apiBaseUrl + "/api/withdrawal/get_withdrawal_list/complete";
	}
}
