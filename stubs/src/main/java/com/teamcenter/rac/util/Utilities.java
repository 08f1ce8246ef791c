// Stand-in for the Teamcenter rich client's user interface utilities, not the real one: the application's main window is one frame of its own.
package com.teamcenter.rac.util;

import java.awt.Frame;
import java.awt.Window;

public class Utilities
{
	private static Frame applicationFrame;

	/** The application's main window, as the host answers its own: opened on first use and kept open. */
	public static synchronized Window getCurrentWindow()
	{
		if (applicationFrame == null)
			applicationFrame = new Frame("Teamcenter");
		if (!applicationFrame.isShowing())
		{
			applicationFrame.setSize(800, 600);
			applicationFrame.setVisible(true);
		}
		return applicationFrame;
	}

	/** The application's main window. */
	public static Frame getCurrentFrame()
	{
		return (Frame) getCurrentWindow();
	}
}
