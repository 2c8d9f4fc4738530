/*
 * Holds the channel id that every native message reports as channelId.
 */
package com.veldavia.gcld.channel.sdk;

public class Constants
{
	public static final String channel = "and_jp_gcsp";
}
