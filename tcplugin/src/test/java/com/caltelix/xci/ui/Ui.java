package com.caltelix.xci.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Drives the plug-in's Swing dialogs in the tests as a user would: waits for a dialog by its
 * title, reads and fills its fields and presses its buttons.
 */
public final class Ui
{
	private Ui()
	{
	}

	/** The showing dialog with that title, waited for up to 20 s. */
	public static Dialog dialog(String title) throws InterruptedException
	{
		// This waits 400 × 50 ms = 20 s.
		for (int i = 0; i < 400; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					return (Dialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog '" + title + "' opened");
	}

	/**
	 * The search is depth first, with a parent before its children. It includes matches nested
	 * inside other matches but never the container itself.
	 */
	public static <T extends Component> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/**
	 * This returns the first match in the order of all(). It fails the test if there is none.
	 */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test)
	{
		for (T t : all(c, type))
			if (test.test(t))
				return t;
		throw new AssertionError("no " + type.getSimpleName() + " found");
	}

	/** All texts the dialog shows (labels and text fields), one per line. */
	public static String text(Container c)
	{
		StringBuilder sb = new StringBuilder();
		// All labels come first, then all text components, so the lines are not in layout order.
		for (JLabel l : all(c, JLabel.class))
			sb.append(l.getText()).append('\n');
		for (JTextComponent t : all(c, JTextComponent.class))
			sb.append(t.getText()).append('\n');
		return sb.toString();
	}

	/** Presses the button with that text; later, on the event thread, as a click does. */
	public static void press(Container c, String buttonText)
	{
		AbstractButton b = find(c, AbstractButton.class, x -> buttonText.equals(x.getText()));
		// invokeLater rather than invokeAndWait, because a click that opens a modal dialog would
		// block the caller until that dialog closed.
		SwingUtilities.invokeLater(b::doClick);
	}

	public static void type(JTextComponent field, String text) throws Exception
	{
		// This waits, so the text is set before the next step reads or presses anything.
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/** Waits for the message box with that title, closes it and returns its text. */
	public static String message(String title) throws Exception
	{
		Dialog box = dialog(title);
		String text = text(box);
		// The OK button's text comes from the look and feel and may differ by locale.
		press(box, UIManager.getString("OptionPane.okButtonText"));
		return text;
	}
}
