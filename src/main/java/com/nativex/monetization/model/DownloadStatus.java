/*
 * Download states of a cached file, each paired with a fixed string code returned by getCode.
 */
package com.nativex.monetization.model;

public enum DownloadStatus
{
	STATUS_PENDING("1"),
	STATUS_DOWNLOADING("2"),
	STATUS_INUSE("4"),
	STATUS_FAILED("5"),
	STATUS_READY("6"),
	STATUS_DELETED("7");

	private final String code;

	DownloadStatus(String code) {
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}
}
