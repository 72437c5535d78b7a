package com.nativex.monetization.listeners;

import com.nativex.monetization.receipts.ReceiptBundle;

/**
 * Callback that receives the bundle of redeemed rewards.
 */
public interface RedeemListener
{
	/**
	 * Called with the bundle of redeemed receipts.
	 * @param receiptsBundle
	 * 				Contains the information regarding the redeemed rewards.
	 */
	void onRedeem(ReceiptBundle receiptsBundle);
}
