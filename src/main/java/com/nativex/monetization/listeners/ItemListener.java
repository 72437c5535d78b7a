/*
 * Deprecated legacy callback that receives a receipts response.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.receipts.ReceiptsResponse;

@Deprecated
public interface ItemListener extends LegacyListener
{
	void onItemReceived(ReceiptsResponse itemsReceipt);
}
