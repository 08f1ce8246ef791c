/*
 * Stand-in for the Teamcenter rich client's user interface utilities, not the real one.
 */
package com.teamcenter.rac.util;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class Utilities
{
	/** The active window, or null when the application has none. */
	public static Window getCurrentWindow()
	{
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	/** The frame of the active window, or null when there is none. */
	public static Frame getCurrentFrame()
	{
		for (Window w = getCurrentWindow(); w != null; w = w.getOwner())
		{
			if (w instanceof Frame)
				return (Frame) w;
		}
		return null;
	}
}
