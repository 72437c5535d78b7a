/*
 * Deprecated legacy callback that receives a list of payout balances.
 */
package com.nativex.monetization.listeners;

import java.util.List;

import com.nativex.monetization.data.balance.PayoutBalance;

@Deprecated
public interface ItemListListener extends LegacyListener
{
	void onItemListReceived(List<PayoutBalance> items);
}
