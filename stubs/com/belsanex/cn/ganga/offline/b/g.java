// Stand-in for the channel SDK's string holder (com.belsanex.cn.ganga.offline.b.g): the names of the two
// string resources that hold the next activity's class name (g, and h for the alternate route) and the
// marker (i) that picks the alternate route in the logo adapter's toString. Plain names, nothing encoded.
package com.belsanex.cn.ganga.offline.b;

public class g {
	public static final char[] g = "channel_game_activity".toCharArray();
	public static final char[] h = "channel_cmcc_activity".toCharArray();
	public static final char[] i = "CMCC".toCharArray();
}
