/*
 * Runs each plug-in command the way the rich client dispatches it and drives the Swing dialogs it
 * opens through Ui, checking the texts they show. The class setup serves the XCI web application
 * with Jetty on the port of XCI_SERVER_URL, starts a TdxServer and points the settings'
 * 3DEXPERIENCE URLs at it. Each test gets a new session, desktop, both applications, a Bike
 * revision with one Wheel line, and the Bike revision selected. finish then waits for the
 * session's queued operations, so a test must close its dialogs by pressing their buttons. The
 * EnoviaSession credentials are static and shared: openClient clears them and loggedIn sets them.
 */
package com.caltelix.xci.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.configuration.TDXServerInfo;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tdxws.TDXWsAdapter;
import com.caltelix.xci.ui.util.EnoviaSession;
import com.teamcenter.rac.aif.AIFDesktop;
import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.common.Activator;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.pse.AbstractPSEApplication;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.pse.common.BOMPanel;
import com.teamcenter.rac.pse.common.BOMTreeTable;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.tdx.TdxServer;

/**
 * Each command of the plug-in as a user runs it from the rich client: the command queues its
 * operation, its dialog opens and talks to the XCI server, the real web application started here
 * on XCI_SERVER_URL over the 3DEXPERIENCE stand-in. The licence stand-in refuses every licence, so
 * jobs are refused; the rich client's objects are unknown to Teamcenter and to the XCI database.
 * The dialogs need a display (Xvfb on a server).
 */
public class PluginCommandsTest
{
	/**
	 * Matched with contains, so the message box may show more text around it.
	 */
	private static final String REFUSED = "The XCI server licence is not valid.";
	/**
	 * Shown by both properties dialogs because neither selected object has a row in the XCI
	 * database.
	 */
	private static final String NO_3DX_INFO = "No 3DEXPERIENCE info found in the XCI database.";

	/**
	 * Recreated for each test by openClient; finish queues its marker operation on it.
	 */
	private TCSession session;
	private AbstractAIFApplication myTeamcenter;
	/**
	 * Kept so that a test can select the child line instead of the Bike revision.
	 */
	private TCComponentBOMLine wheelLine;

	/**
	 * The Assume below runs before anything is started, so on a headless machine the whole class
	 * is skipped and no server is left running.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		Assume.assumeFalse("the dialogs need a display", GraphicsEnvironment.isHeadless());
		// XCI_SERVER_URL must be set and must name its port; URI.getPort gives -1 when the URL has
		// none.
		Server server = new Server(URI.create(System.getenv("XCI_SERVER_URL")).getPort());
		// The path is relative to the working directory, so the tests must run from the tcplugin
		// module directory, beside xci.
		WebAppContext xci = new WebAppContext(new File("../xci/src/main/webapp").getAbsolutePath(), "/xci");
		// Classes on the test class path are loaded from there first, so the web application
		// shares them, and their static state, with this test.
		xci.setParentLoaderPriority(true);
		server.setHandler(xci);
		server.start();
		// Port 0 takes a free port. jdoe:secret matches the user that loggedIn sets and the
		// password typed in the login test.
		TdxServer tdx = TdxServer.start(0, "jdoe:secret", "admin_platform:admin_platform");
		// The settings' TDXServer object is changed in place, so every later reader sees the
		// started server's URLs.
		TDXServerInfo info = Settings.get().getEnovia().getTDXServer();
		info.setPassportUrl(tdx.getPassportUrl());
		info.setSpaceUrl(tdx.getSpaceUrl());
		info.setExchangeUrl(tdx.getExchangeUrl());
	}

	@Before
	public void openClient()
	{
		// Each test starts with no password or role; tests that need a 3DEXPERIENCE session call
		// loggedIn.
		EnoviaSession.setUserPasswd(null);
		EnoviaSession.setUserRole(null);
		session = new TCSession("jdoe");
		new AIFDesktop();
		// An empty anonymous subclass is enough to dispatch commands through run.
		myTeamcenter = new AbstractAIFApplication(session) {};
		AbstractPSEApplication structureManager = new AbstractPSEApplication(session) {};
		// The dialog titles expected below come from these values: item id 000100, revision A and
		// name Bike give "000100/A-Bike".
		TCComponentItemRevision bike = new TCComponentItemRevision(session, "ItemRevision", "uid-bike", "000100", "A", "Bike");
		wheelLine = new TCComponentBOMLine(session, "line-wheel", new TCComponentItemRevision(session, "ItemRevision", "uid-wheel", "000101", "A", "Wheel"));
		// The root is expanded so that its Wheel child is part of the table that the structure
		// manager's panel shows.
		BOMLineNode root = new BOMLineNode(new TCComponentBOMLine(session, "line-bike", bike));
		root.setNodeExpanded(true);
		root.add(new BOMLineNode(wheelLine));
		structureManager.getApplicationPanel().addBOMPanel(new BOMPanel(new BOMTreeTable(new TCComponentBOMWindow(session, "window", null, null), root)));
		// The default selection that every command sees unless a test selects something else.
		Activator.getDefault().getSelectionMediatorService().select(bike);
	}

	/** Waits until the session has run all queued operations, closing what a failed test left open. */
	@After
	public void finish() throws Exception
	{
		// The marker operation is queued behind every operation already queued, so its countdown
		// shows that they have run.
		CountDownLatch done = new CountDownLatch(1);
		session.queueOperation(new AbstractAIFOperation("done")
		{
			@Override
			public void executeOperation()
			{
				done.countDown();
			}
		});
		// Each round waits up to 10 s and, if the queue is still busy, disposes every window on
		// the event thread. The fourth await still runs because it is checked before i < 3, so the
		// wait ends after at most four rounds (40 s) and never throws.
		for (int i = 0; !done.await(10, TimeUnit.SECONDS) && i < 3; i++)
			for (Window w : Window.getWindows())
				SwingUtilities.invokeLater(w::dispose);
	}

	/**
	 * Dispatches a command by its id through the My Teamcenter application.
	 */
	private void run(String command) throws Exception
	{
		myTeamcenter.runCommand(command);
	}

	/**
	 * Sets the credentials a successful login leaves behind for jdoe, so that commands find an
	 * active session.
	 */
	private static void loggedIn()
	{
		EnoviaSession.setUserName("jdoe");
		EnoviaSession.setUserPasswd("secret");
		EnoviaSession.setUserRole("ctx::VPLMCreator");
		EnoviaSession.setUserVault("vplm");
	}

	@Test
	public void aboutShowsTheVersion() throws Exception
	{
		run("AboutXci");
		Dialog about = Ui.dialog("About XCI");
		assertTrue(Ui.text(about).contains("Version 3.14.0.0.12"));
		Ui.press(about, "OK");
	}

	@Test
	public void enoviaLoginLogsInWithTheSettingsRole() throws Exception
	{
		run("EnoviaLogin");
		Dialog login = Ui.dialog("3DEXPERIENCE login");
		// The dialog's only password field is filled on the event thread before OK is pressed.
		Ui.type(Ui.find(login, JPasswordField.class, f -> true), "secret");
		Ui.press(login, "OK");
		// Waits for the login operation here, before the asserts, instead of leaving it to @After.
		finish();
		assertTrue(EnoviaSession.isEnoviaSessionActive());
		// The role is stored without the "ctx::" prefix that loggedIn uses.
		assertEquals("VPLMCreator", EnoviaSession.getUserRole());
		assertEquals("TDX_WS_REST", EnoviaSession.getConnectorType());
	}

	@Test
	public void enoviaLogoutForgetsTheLogin() throws Exception
	{
		loggedIn();
		run("EnoviaLogout");
		finish();
		assertFalse(EnoviaSession.isEnoviaSessionActive());
	}

	@Test
	public void enoviaQueryFindsObjectsWhoseSendToTeamcenterIsRefused() throws Exception
	{
		loggedIn();
		try (Connector connector = Connector.get())
		{
			// Creates one item on the TdxServer through a connector, which is closed before the
			// command runs.
			TDXWsAdapter.createEngItem((TDXWsConnector) connector, "PN-300", Map.of("title", "Bike frame"));
		}
		run("EnoviaQuery");
		Dialog query = Ui.dialog("3DEXPERIENCE query");
		Ui.press(query, "Query");
		JTable result = Ui.find(query, JTable.class, t -> true);
		// The query fills the table asynchronously, so this polls for up to 100 × 50 ms = 5 s. If
		// the table is still empty, setRowSelectionInterval throws.
		for (int i = 0; i < 100 && result.getRowCount() < 1; i++)
			Thread.sleep(50);
		// The selection is set on the event thread and waited for, so the button pressed next sees
		// it.
		SwingUtilities.invokeAndWait(() -> result.setRowSelectionInterval(0, 0));
		Ui.press(query, "Send to Teamcenter...");
		// The send dialog is named after the object the server returned; OK starts the job that
		// the licence check refuses.
		Ui.press(Ui.dialog("Send prd-1000001 A.1 (VPMReference) to Teamcenter"), "OK");
		assertTrue(Ui.message("Send to Teamcenter failed!").contains(REFUSED));
		Ui.press(query, "Close");
	}

	@Test
	public void exportFromMyTeamcenterIsRefused() throws Exception
	{
		run("ExportFromMyTeamcenter");
		// The dialog is titled after the Bike revision selected in openClient.
		Ui.press(Ui.dialog("000100/A-Bike"), "OK");
		assertTrue(Ui.message("Send to 3DEXPERIENCE failed!").contains(REFUSED));
	}

	@Test
	public void exportFromStructureManagerIsRefused() throws Exception
	{
		run("ExportFromStructureManager");
		Ui.press(Ui.dialog("000100/A-Bike"), "OK");
		assertTrue(Ui.message("Send to 3DEXPERIENCE failed!").contains(REFUSED));
	}

	@Test
	public void metaUpdateFindsNoTeamcenterRevision() throws Exception
	{
		run("MetaUpdate");
		// The command is run with the Bike revision selected by openClient.
		assertTrue(Ui.message("XCI").contains("The selected object is not a revision."));
	}

	@Test
	public void metaUpdateWithNothingSelectedSaysItFailed() throws Exception
	{
		// Selecting nothing clears the selection; the command then reports its failure with this
		// prefix.
		Activator.getDefault().getSelectionMediatorService().select();
		run("MetaUpdate");
		assertTrue(Ui.message("XCI").contains("Update in 3DEXPERIENCE failed:"));
	}

	@Test
	public void openIn3dxFindsNo3dxInformation() throws Exception
	{
		run("Openin3dxFromMyTeamcenter");
		assertTrue(Ui.message("Open in 3DEXPERIENCE failed").contains("could not find the object's 3DEXPERIENCE information"));
	}

	@Test
	public void processStatusListsTheUsersProcesses() throws Exception
	{
		// Writes a running process for jdoe straight into the database. The transaction context is
		// released before the command reads it.
		DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getProcessInfo()
				.startNewProcess(Activity.RUNNING.getValue(), Status.RUNNING.getValue(), "000100/A-Bike", "jdoe", null, null);
		DBServiceConnection.getInstance().releaseServiceTransactionContext();
		run("ProcessStatus");
		Dialog status = Ui.dialog("XCI process status");
		// Column 2 of the first row holds the object name that was stored above.
		assertEquals("000100/A-Bike", Ui.find(status, JTable.class, t -> true).getValueAt(0, 2));
		Ui.press(status, "Close");
	}

	@Test
	public void propertiesFromMyTeamcenterFindNo3dxInformation() throws Exception
	{
		loggedIn();
		run("PropertiesFromMyTeamcenter");
		Dialog properties = Ui.dialog("000100/A-Bike");
		assertTrue(Ui.text(properties).contains(NO_3DX_INFO));
		Ui.press(properties, "Close");
	}

	@Test
	public void propertiesFromStructureManagerFindNo3dxInformationOfTheLine() throws Exception
	{
		loggedIn();
		// With the Wheel line selected, the dialog title becomes "000101/A-Wheel".
		Activator.getDefault().getSelectionMediatorService().select(wheelLine);
		run("PropertiesFromStructureManager");
		Dialog properties = Ui.dialog("000101/A-Wheel");
		assertTrue(Ui.text(properties).contains(NO_3DX_INFO));
		Ui.press(properties, "Close");
	}
}
