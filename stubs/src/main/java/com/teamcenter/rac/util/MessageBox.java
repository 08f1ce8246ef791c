/*
 * Stand-in for the Teamcenter rich client's message box, not the real one: post shows the message
 * in a modal Swing box with the title and waits until the user closes it. Types: 1 warning,
 * 2 information, 4 error.
 */
package com.teamcenter.rac.util;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MessageBox
{
	public static final int WARNING = 1;
	public static final int INFORMATION = 2;
	public static final int ERROR = 4;

	public static void post(String message, String title, int type)
	{
		post(Utilities.getCurrentFrame(), message, title, type);
	}

	public static void post(Frame parent, String message, String title, int type)
	{
		post((Component) parent, message, title, type);
	}

	private static void post(Component parent, String message, String title, int type)
	{
		JTextArea text = new JTextArea(message == null ? "" : message.trim());
		text.setEditable(false);
		text.setOpaque(false);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setBorder(null);
		JOptionPane pane = new JOptionPane(scroll, optionPaneType(type));
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setModal(true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	private static int optionPaneType(int type)
	{
		switch (type)
		{
			case WARNING:
				return JOptionPane.WARNING_MESSAGE;
			case INFORMATION:
				return JOptionPane.INFORMATION_MESSAGE;
			case ERROR:
				return JOptionPane.ERROR_MESSAGE;
			default:
				return JOptionPane.PLAIN_MESSAGE;
		}
	}
}
