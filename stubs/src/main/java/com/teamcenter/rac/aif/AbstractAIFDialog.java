/*
 * Stand-in for the Teamcenter rich client's dialog base class, not the real one: a Swing dialog
 * that run() shows and disposeDialog() closes. A dialog whose code never set a title keeps a null
 * title; it has the look and feel's font, as the client's dialogs have the client's font.
 */
package com.teamcenter.rac.aif;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.UIManager;

public abstract class AbstractAIFDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	protected AbstractAIFDialog()
	{
		this(null, false);
	}

	protected AbstractAIFDialog(Frame owner, boolean modal)
	{
		super(owner, null, modal);
		if (getFont() == null)
			setFont(UIManager.getFont("Panel.font"));
	}

	/** Shows the dialog, sized to its content when nobody sized it; a modal one blocks here. */
	public void run()
	{
		if (getWidth() == 0 || getHeight() == 0)
			pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void disposeDialog()
	{
		dispose();
	}
}
