package example;

import com.teamcenter.rac.aif.AIFDesktop;
import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.common.Activator;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.pse.AbstractPSEApplication;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.pse.common.BOMPanel;
import com.teamcenter.rac.pse.common.BOMTreeTable;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * Does the rich client's part for the plug-in: opens a session, My Teamcenter with the revision
 * 000100/A-Bike and Structure Manager with the bike and its wheel, then runs the commands named on
 * the command line one after the other, as menu clicks would, and ends when their dialogs are
 * closed. The plug-in reads the XCI server's URL from the environment variable XCI_SERVER_URL.
 *
 * <pre>
 * usage: XciPluginExample [-user NAME] COMMAND...   (COMMAND as in plugin.xml, e.g. EnoviaLogin ProcessStatus)
 * </pre>
 */
public class XciPluginExample
{
	public static void main(String[] args) throws Exception
	{
		String user = System.getProperty("user.name");
		int first = 0;
		// The "-user" switch counts only when a name follows it. A lone "-user" is taken as a
		// command, and the user stays the operating system login.
		if (args.length > 1 && "-user".equals(args[0]))
		{
			user = args[1];
			first = 2;
		}
		final TCSession session = new TCSession(user);
		new AIFDesktop();
		AbstractAIFApplication myTeamcenter = new AbstractAIFApplication(session) {};
		AbstractPSEApplication structureManager = new AbstractPSEApplication(session) {};

		TCComponent latestWorking = new TCComponent(session, "RevisionRule", "rule-latest-working");
		latestWorking.setProperty("object_name", "Latest Working");
		// This is the same name as the rule object above, which the BOM window below is given.
		session.getPreferenceService().setString(0, "TC_config_rule_name", "Latest Working");
		final TCComponentItemRevision bike = new TCComponentItemRevision(session, "ItemRevision", "uid-bike", "000100", "A", "Bike");
		TCComponentItemRevision wheel = new TCComponentItemRevision(session, "ItemRevision", "uid-wheel", "000101", "A", "Wheel");
		final TCComponentBOMLine bikeLine = new TCComponentBOMLine(session, "line-bike", bike);
		TCComponentBOMLine wheelLine = new TCComponentBOMLine(session, "line-wheel", wheel);
		wheelLine.setProperty("bl_occurrence_name", "front wheel");
		BOMLineNode root = new BOMLineNode(bikeLine);
		root.setNodeExpanded(true);
		root.add(new BOMLineNode(wheelLine));
		structureManager.getApplicationPanel().addBOMPanel(
				new BOMPanel(new BOMTreeTable(new TCComponentBOMWindow(session, "window-1", latestWorking, null), root)));

		for (int i = first; i < args.length; i++)
		{
			// the user selects the bike in the application of the command, then clicks the command
			final boolean inStructureManager = args[i].contains("StructureManager") || args[i].contains("StrMan");
			// The selection is queued on the session instead of made at once, so that it keeps its
			// turn among the operations the commands queue.
			session.queueOperation(new AbstractAIFOperation("select")
			{
				@Override
				public void executeOperation()
				{
					Activator.getDefault().getSelectionMediatorService().select(inStructureManager ? bikeLine : bike);
				}
			});
			(inStructureManager ? structureManager : myTeamcenter).runCommand(args[i]);
		}

		// This operation is queued after all the commands' operations, so await returns once those
		// have run.
		final CountDownLatch done = new CountDownLatch(1);
		session.queueOperation(new AbstractAIFOperation("done")
		{
			@Override
			public void executeOperation()
			{
				done.countDown();
			}
		});
		done.await();
		// a dialog's button may still be at work on the event thread (its request, then the box with the answer);
		// the application's main window stays open until the end
		do
		{
			// The empty task flushes what is already queued on the event thread. The pause gives a
			// dialog time to open. The main window is no Dialog, so it does not hold the loop.
			SwingUtilities.invokeAndWait(() -> {});
			Thread.sleep(200);
		}
		while (Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof Dialog && w.isShowing()));
		// Without this the AWT threads would keep the JVM running.
		System.exit(0);
	}
}
