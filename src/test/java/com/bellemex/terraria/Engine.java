package com.bellemex.terraria;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the engine stand-in received: its log lines under the tag "Engine". */
class Engine
{
	static List<String> Logs(String tag)
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	static List<String> Lines()
	{
		return Logs("Engine");
	}

	/** The lines of the natives whose name and arguments start so. */
	static List<String> Starting(String prefix)
	{
		List<String> lines = new ArrayList<String>();
		for (String received : Lines())
		{
			if (received.startsWith(prefix))
			{
				lines.add(received);
			}
		}
		return lines;
	}

	static int Count(String line)
	{
		int count = 0;
		for (String received : Lines())
		{
			if (received.equals(line))
			{
				count++;
			}
		}
		return count;
	}
}
