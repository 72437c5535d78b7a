/*
 * Video playback milestones; toString gives the percent as a float string, for example "25.0" for
 * the quarter mark.
 */
package com.nativex.monetization.model;

public enum VideoProgress
{
	VIDEO_PROGRESS_STARTED(0), VIDEO_PROGRESS_25_PERCENT(25), VIDEO_PROGRESS_50_PERCENT(50), VIDEO_PROGRESS_75_PERCENT(75), VIDEO_PROGRESS_COMPLETED(100);

	private final float percent;

	VideoProgress(float value)
	{
		percent = value;
	}

	@Override
	public String toString()
	{
		return Float.toString(percent);
	}
}
