/*
 * Hides menu keys per channel by searching a comma-separated list of channel:key pairs for an
 * exact match.
 */
package com.zalnelix.phone.android.makeup.util;

/**
 * Decides whether a HomeNew menu key shows on this build's channel.
 */
public class ChannelMatcher {

	/**
	 * channelKey lists "channel:key" pairs, comma-separated, each hiding one menu key on one
	 * channel; "360:团购" hides 团购 on channel 360 only. A null channelKey hides nothing.
	 */
	public static boolean matches(String channelKey, String key, String channel) {
		if (channelKey == null) {
			return true;
		}
		for (String pair : channelKey.split(",")) {
			// Each pair is trimmed, so "360:团购, 360:书架" works; the match is exact and
			// case-sensitive.
			if (pair.trim().equals(channel + ":" + key)) {
				return false;
			}
		}
		return true;
	}
}
