/*
 * Pairs a meta type with its text value; Message reads the package-private fields directly when
 * parceling and when looking values up.
 */
package com.srt.appguard.monitor.log;

/**
 * One meta value of a log message, such as the URI an app connected to.
 */
public class Meta {
	public enum MetaType {
		URI,
		PHONE_NUMBER,
		METHOD
	}

	final MetaType type;
	final String value;

	public Meta(MetaType type, String value) {
		this.type = type;
		this.value = value;
	}
}
