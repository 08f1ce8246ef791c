package com.caltelix.xci.ui;

import static com.caltelix.xci.ui.FakeXciServer.attribute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.ui.util.EnoviaSession;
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
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each command of the plug-in as a user runs it from the rich client: the command queues its
 * operation, its dialog opens and talks to the XCI server (a fake one here, on XCI_SERVER_URL).
 * The dialogs need a display (Xvfb on a server).
 */
public class PluginCommandsTest
{
	private static final String PASSWORD_HEX = "736563726574"; // "secret"
	private static FakeXciServer server;

	private TCSession session;
	private AbstractAIFApplication myTeamcenter;
	private TCComponentItemRevision bike;
	private TCComponentBOMLine wheelLine;

	@BeforeClass
	public static void startServer() throws Exception
	{
		Assume.assumeFalse("the dialogs need a display", GraphicsEnvironment.isHeadless());
		server = new FakeXciServer(System.getenv("XCI_SERVER_URL"));
	}

	@AfterClass
	public static void stopServer()
	{
		if (server != null)
			server.stop();
	}

	@Before
	public void openClient()
	{
		server.requests.clear();
		server.answers.clear();
		EnoviaSession.setUserName(null);
		EnoviaSession.setUserPasswd(null);
		EnoviaSession.setUserRole(null);
		EnoviaSession.setUserVault(null);
		EnoviaSession.setConnectorType(null);
		session = new TCSession("jdoe");
		new AIFDesktop();
		myTeamcenter = new AbstractAIFApplication(session) {};
		AbstractPSEApplication structureManager = new AbstractPSEApplication(session) {};
		bike = new TCComponentItemRevision(session, "ItemRevision", "uid-bike", "000100", "A", "Bike");
		TCComponentBOMLine bikeLine = new TCComponentBOMLine(session, "line-bike", bike);
		wheelLine = new TCComponentBOMLine(session, "line-wheel", new TCComponentItemRevision(session, "ItemRevision", "uid-wheel", "000101", "A", "Wheel"));
		wheelLine.setProperty("bl_occurrence_name", "front wheel");
		BOMLineNode root = new BOMLineNode(bikeLine);
		root.setNodeExpanded(true);
		root.add(new BOMLineNode(wheelLine));
		structureManager.getApplicationPanel().addBOMPanel(new BOMPanel(new BOMTreeTable(new TCComponentBOMWindow(session, "window", null, null), root)));
		Activator.getDefault().getSelectionMediatorService().select(bike);
	}

	/** Waits until the session has run all queued operations, closing what a failed test left open. */
	@After
	public void finish() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		session.queueOperation(new AbstractAIFOperation("done")
		{
			@Override
			public void executeOperation()
			{
				done.countDown();
			}
		});
		for (int i = 0; !done.await(10, TimeUnit.SECONDS) && i < 3; i++)
			for (Window w : Window.getWindows())
				SwingUtilities.invokeLater(w::dispose);
	}

	private void run(String command) throws Exception
	{
		myTeamcenter.runCommand(command);
	}

	private static void loggedIn()
	{
		EnoviaSession.setUserName("enovia");
		EnoviaSession.setUserPasswd("secret");
		EnoviaSession.setUserRole("ctx::VPLMCreator.Company.Common");
		EnoviaSession.setUserVault("vplm");
	}

	private static void answerLoginSettings()
	{
		server.answers.put("GetEnoviaQuerySettings", "<Attribute name=\"DefaultEnoviaRole\" value=\"ctx::VPLMCreator\"/>"
				+ "<Attribute name=\"DefaultEnoviaVault\" value=\"vplm\"/><Attribute name=\"ConnectorType\" value=\"ENOVIA_MQL\"/>"
				+ "<Message code=\"101100\">ok</Message>");
	}

	@Test
	public void aboutShowsTheVersion() throws Exception
	{
		run("AboutXci");
		Dialog about = Ui.dialog("About XCI");
		assertTrue(Ui.text(about).contains("Version 3.14.0.0.12"));
		Ui.press(about, "OK");
		finish();
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void enoviaLoginSendsTheCredentials() throws Exception
	{
		answerLoginSettings();
		server.answers.put("EnoviaLogin", "<Message code=\"101102\">Enovia login successful</Message>");
		run("EnoviaLogin");
		Dialog login = Ui.dialog("3DEXPERIENCE login");
		Ui.type(Ui.find(login, JPasswordField.class, f -> true), "secret");
		Ui.press(login, "OK");
		finish();
		String request = server.last("EnoviaLogin");
		assertEquals("jdoe", attribute(request, "user"));
		assertEquals(PASSWORD_HEX, attribute(request, "password"));
		assertEquals("ctx::VPLMCreator", attribute(request, "role"));
		assertTrue(EnoviaSession.isEnoviaSessionActive());
	}

	@Test
	public void enoviaLoginWithEmptyUserIsRefused() throws Exception
	{
		answerLoginSettings();
		run("EnoviaLogin");
		Dialog login = Ui.dialog("3DEXPERIENCE login");
		Ui.type(Ui.find(login, JTextField.class, f -> "jdoe".equals(f.getText())), " ");
		Ui.type(Ui.find(login, JPasswordField.class, f -> true), "secret");
		Ui.press(login, "OK");
		assertTrue(Ui.message("XCI").contains("Please enter the user name."));
		Ui.press(login, "Cancel");
		finish();
		assertNull(server.last("EnoviaLogin"));
		assertFalse(EnoviaSession.isEnoviaSessionActive());
	}

	@Test
	public void enoviaLogoutForgetsTheLogin() throws Exception
	{
		loggedIn();
		run("EnoviaLogout");
		finish();
		assertFalse(EnoviaSession.isEnoviaSessionActive());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void enoviaQueryFindsObjectsAndSendsOneToTeamcenter() throws Exception
	{
		loggedIn();
		EnoviaSession.setQueryTypeList(new String[] { "VPMReference" });
		EnoviaSession.setQueryDisplayList(new String[] { "Physical Product" });
		server.answers.put("EnoviaQuery", "<Attribute name=\"type\" value=\"VPMReference@EOL@VPMReference\"/>"
				+ "<Attribute name=\"name\" value=\"bike@EOL@bike-frame\"/><Attribute name=\"revision\" value=\"A@EOL@B\"/>"
				+ "<Message code=\"101104\">ok</Message>");
		server.answers.put("GetSettingsInfo", "<Show3DXSendConfigurationEnabled value=\"false\"/>");
		server.answers.put("SendEnoviaObjectToTC", "<Message code=\"101110\">ok</Message>");
		run("EnoviaQuery");
		Dialog query = Ui.dialog("3DEXPERIENCE query");
		Ui.type(Ui.all(query, JTextField.class).get(0), "bike*");
		Ui.press(query, "Query");
		JTable result = Ui.find(query, JTable.class, t -> true);
		for (int i = 0; i < 100 && result.getRowCount() < 2; i++)
			Thread.sleep(50);
		String request = server.last("EnoviaQuery");
		assertEquals("VPMReference", attribute(request, "type"));
		assertEquals("bike*", attribute(request, "name"));
		assertEquals(PASSWORD_HEX, attribute(request, "password"));
		SwingUtilities.invokeAndWait(() -> result.setRowSelectionInterval(1, 1));
		Ui.press(query, "Send to Teamcenter...");
		Ui.press(Ui.dialog("Send bike-frame B (VPMReference) to Teamcenter"), "OK");
		assertTrue(Ui.message("Send to Teamcenter successfully started.").contains("Sending VPMReference bike-frame B to Teamcenter was started."));
		String send = server.last("SendEnoviaObjectToTC");
		assertEquals("bike-frame", attribute(send, "name"));
		assertEquals("-1", attribute(send, "expand_level"));
		Ui.press(query, "Close");
	}

	@Test
	public void exportFromMyTeamcenterStartsAnExportJob() throws Exception
	{
		server.answers.put("StartJob", "<Message code=\"101130\">ok</Message>");
		run("ExportFromMyTeamcenter");
		Ui.press(Ui.dialog("000100/A-Bike"), "OK");
		assertTrue(Ui.message("Send to 3DEXPERIENCE successfully started.").contains("The job was started."));
		String job = server.last("StartJob");
		assertEquals("OBJECT_PDM", attribute(job, "__TYPE"));
		assertEquals("uid-bike", attribute(job, "UID"));
		assertEquals("-1", attribute(job, "EXPAND_LEVEL"));
		assertEquals("true", attribute(job, "MUST_EXPAND_FLAG"));
		assertEquals("jdoe", attribute(job, "USER"));
	}

	@Test
	public void exportFromStructureManagerSendsTheOpenStructure() throws Exception
	{
		server.answers.put("StartJob", "<Message code=\"101130\">ok</Message>");
		run("ExportFromStructureManager");
		Ui.press(Ui.dialog("000100/A-Bike"), "OK");
		Ui.message("Send to 3DEXPERIENCE successfully started.");
		String job = server.last("StartJob");
		assertEquals("uid-bike", attribute(job, "UID"));
		assertEquals("false", attribute(job, "MUST_EXPAND_FLAG"));
		assertTrue(attribute(job, "OBJECT_MANAGER_STRING").contains("uid-wheel"));
	}

	@Test
	public void metaUpdateShowsTheAttributesAndStartsAnUpdateJob() throws Exception
	{
		server.answers.put("GetMetaUpdateInfoForUid", "<MetaUpdateInfo><MUI pdmName=\"object_name\" pdmDisplayName=\"Name\" pdmValue=\"Bike\""
				+ " v6Name=\"V_Name\" v6DisplayName=\"Title\" v6Value=\"Old bike\"/></MetaUpdateInfo><Message code=\"101125\">ok</Message>");
		server.answers.put("StartJob", "<Message code=\"101130\">ok</Message>");
		run("MetaUpdate");
		Dialog update = Ui.dialog("Update in 3DEXPERIENCE");
		assertEquals("Old bike", Ui.find(update, JTable.class, t -> true).getValueAt(0, 3));
		Ui.press(update, "Update");
		Ui.message("Update in 3DEXPERIENCE successfully started.");
		assertEquals("uid-bike", attribute(server.last("GetMetaUpdateInfoForUid"), "UID"));
		String job = server.last("StartJob");
		assertEquals("UPDATE_IN_3DX", attribute(job, "__TYPE"));
		assertEquals("object_name", attribute(job, "ATTR_PDM_NAME_0"));
		assertEquals("Bike", attribute(job, "ATTR_VALUE_0"));
	}

	/** Runs an open-in-3DX command; no launcher or dashboard is set up here, so it ends in an error box. */
	private String openIn3dx(String command, TCComponent selected, String expectedError) throws Exception
	{
		Activator.getDefault().getSelectionMediatorService().select(selected);
		server.answers.put("OpenIn3DX", "<Attribute name=\"type\" value=\"VPMReference\"/><Attribute name=\"name\" value=\"prd-1\"/>"
				+ "<Attribute name=\"revision\" value=\"A\"/><Attribute name=\"physicalid\" value=\"0123ABCD\"/><Message code=\"101145\">ok</Message>");
		run(command);
		assertTrue(Ui.message("Open in 3DEXPERIENCE failed").contains(expectedError));
		finish();
		return server.last("OpenIn3DX");
	}

	@Test
	public void openIn3dxFromMyTeamcenter() throws Exception
	{
		String request = openIn3dx("Openin3dxFromMyTeamcenter", bike, "Command for CatiaV6 start not configured properly");
		assertEquals("uid-bike", attribute(request, "UID"));
		assertEquals("false", attribute(request, "getPhysicalid"));
	}

	@Test
	public void openIn3dxFromStructureManager() throws Exception
	{
		String request = openIn3dx("Openin3dxFromStructureManager", wheelLine, "Command for CatiaV6 start not configured properly");
		assertEquals("uid-wheel", attribute(request, "UID"));
	}

	@Test
	public void openIn3dxDashboardFromMyTeamcenter() throws Exception
	{
		String request = openIn3dx("Openin3dxDashboardFromMyTc", bike, "XCI_3DX_DASHBOARD_URL");
		assertEquals("uid-bike", attribute(request, "UID"));
		assertEquals("true", attribute(request, "getPhysicalid"));
	}

	@Test
	public void openIn3dxDashboardFromStructureManager() throws Exception
	{
		String request = openIn3dx("Openin3dxDashboardFromStrMan", wheelLine, "XCI_3DX_DASHBOARD_URL");
		assertEquals("uid-wheel", attribute(request, "UID"));
		assertEquals("true", attribute(request, "getPhysicalid"));
	}

	@Test
	public void processStatusListsTheUsersProcesses() throws Exception
	{
		server.answers.put("GetProcessInfoForUser", "<ProcessList>"
				+ "<PD Activity=\"EXPORT\" Status=\"FINISHED\" Description=\"000100/A-Bike\" Start=\"2025-01-02 10:00\" End=\"2025-01-02 10:05\" User=\"jdoe\"/>"
				+ "<PD Activity=\"IMPORT\" Status=\"ERROR\" ErrorMsg=\"part locked\" Description=\"prd-1\" Start=\"2025-01-03 09:00\" End=\"\" User=\"jdoe\"/>"
				+ "</ProcessList><Message code=\"101120\">ok</Message>");
		run("ProcessStatus");
		Dialog status = Ui.dialog("XCI process status");
		assertEquals(2, Ui.find(status, JTable.class, t -> true).getRowCount());
		assertTrue(Ui.text(status).contains("2 processes"));
		Ui.press(status, "Close");
		assertEquals("jdoe", attribute(server.last("GetProcessInfoForUser"), "USER"));
	}

	@Test
	public void propertiesFromMyTeamcenterShowThe3dxProperties() throws Exception
	{
		loggedIn();
		server.answers.put("GetItemRevisionProperties", "<Attribute display=\"Maturity\" name=\"current\" value=\"IN_WORK\"/><Message code=\"101090\">ok</Message>");
		run("PropertiesFromMyTeamcenter");
		Dialog properties = Ui.dialog("000100/A-Bike");
		assertTrue(Ui.text(properties).contains("IN_WORK"));
		Ui.press(properties, "Close");
		String request = server.last("GetItemRevisionProperties");
		assertEquals("uid-bike", attribute(request, "TC_REV_OBID"));
		assertEquals("enovia", attribute(request, "user"));
	}

	@Test
	public void propertiesFromStructureManagerAskForTheLinesRevision() throws Exception
	{
		loggedIn();
		server.answers.put("GetItemRevisionProperties", "<Attribute display=\"Maturity\" name=\"current\" value=\"FROZEN\"/>");
		Activator.getDefault().getSelectionMediatorService().select(wheelLine);
		run("PropertiesFromStructureManager");
		Dialog properties = Ui.dialog("000101/A-Wheel");
		assertTrue(Ui.text(properties).contains("FROZEN"));
		Ui.press(properties, "Close");
		assertEquals("uid-wheel", attribute(server.last("GetItemRevisionProperties"), "TC_REV_OBID"));
	}
}
