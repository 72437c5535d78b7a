package com.nativex.monetization.listeners;

import com.nativex.monetization.ads.AdFormat;
import com.nativex.monetization.model.AdEvent;

/**
 * This listener will receive the events for ad content
 * 
 */
public interface EventListener extends Listener
{
	/**
	 * @param event 
	 * 			Event that caused this listener to trigger
	 * @param adFormat 
	 * 			Type of ad caused this event
	 * @param adContainerName 
	 * 			Name of the ad container corresponding to the ad that caused this event
	 */
	void onEvent(AdEvent event, AdFormat adFormat, String adContainerName);
}
