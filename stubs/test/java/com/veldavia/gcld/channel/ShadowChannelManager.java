// Stand-in for the game's native engine: receives ChannelManager's native messages
// (a Robolectric shadow of its native methods), keeps them for tests and prints each.
package com.veldavia.gcld.channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChannelManager.class)
public class ShadowChannelManager
{
	public static final List<Map<String, Object>> messages = new ArrayList<>();
	private static Map<String, Object> current;

	@Implementation
	protected static void nativeMessageBegin()
	{
		current = new LinkedHashMap<>();
	}

	@Implementation
	protected static void nativeAddInt(String key, int value)
	{
		current.put(key, value);
	}

	@Implementation
	protected static void nativeAddString(String key, String value)
	{
		current.put(key, value);
	}

	@Implementation
	protected static void nativeMessageEnd()
	{
		messages.add(current);
		System.out.println("native message: " + current);
	}
}
