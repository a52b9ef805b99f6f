package com.bellemex.terraria;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the engine stand-in received: its log lines under the tag "Engine". */
class Engine
{
	static List<String> Lines()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
		{
			lines.add(item.msg);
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
