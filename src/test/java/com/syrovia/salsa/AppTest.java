/*
 * Drives the main SalsaGUIApp window through GuiTest's helpers: each test reaches private widgets
 * with field, calls private menu handlers with invoke, and works the dialogs they open through
 * answer. Between them the tests check the window layout, the XML log and XML send tools, the
 * connect dialog's conf file, resizing, and typing into the complex query tree. Tests that replace
 * AGlobalServers' commanders or ports change static state, of which openApp resets only the four
 * ip and port slots before the next test.
 */
package com.syrovia.salsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrovia.dor.api.IN2StdCommander;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class AppTest extends GuiTest {
	@Test
	void mainWindowHasSixTabsAndTwoMenus() {
		// The title and the six tab labels are compared exactly, so renaming any of them breaks
		// this test.
		assertEquals("SalsaGUI[Java] 5.0", app.getShell().getText());
		CTabFolder tabs = field(app, "m_tabFolder");
		assertArrayEquals(new String[] { "Indexes", "Documents", "Search", "Analysis", "TMSAnalyzer", "IndexBroker" },
				Arrays.stream(tabs.getItems()).map(CTabItem::getText).toArray());
		MenuManager menu = app.getMenuBarManager();
		// Each top-level menu item is cast to MenuManager, so a plain action on the menu bar would
		// throw ClassCastException here.
		assertArrayEquals(new String[] { "&Connect", "&Tools" }, Arrays.stream(menu.getItems()).map(item -> ((MenuManager) item).getMenuText()).toArray());
		// Index 1 is the Tools menu, since the assertion above fixes the order of the two menus.
		IContributionItem[] tools = ((MenuManager) menu.getItems()[1]).getItems();
		assertArrayEquals(new String[] { "Add Document", "XML Log", "XML Send" },
				Arrays.stream(tools).map(item -> ((org.eclipse.jface.action.ActionContributionItem) item).getAction().getText()).toArray());
	}

	@Test
	void jvmPropertyPrintsTheBitness() {
		// The whole captured output must equal the JVM's data-model property, e.g. "64", so any
		// extra text or line break printed by main fails the test.
		assertEquals(System.getProperty("sun.arch.data.model"), printed(() -> JVMProperty.main(new String[0])));
	}

	@Test
	void xmlLogSwitchesTheSearchersLogging() {
		// The XML Log dialog is answered by choosing the Searcher radio, pressing Start and
		// closing it with Cancel.
		Consumer<Shell> start = shell -> { click(shell, "Searcher"); click(shell, "Start"); click(shell, "Cancel"); };
		answer(() -> invoke(app, "onMenuXMLLog"), start);
		// sendToSearcher builds its commander after the switch, so the setting the dialog turned
		// on must apply to commanders created later.
		String printed = printed(AppTest::sendToSearcher);
		assertTrue(printed.contains("<FUNCTION>getlistIndex</FUNCTION>"), printed);

		Consumer<Shell> stop = shell -> { click(shell, "Searcher"); click(shell, "Stop"); click(shell, "Cancel"); };
		answer(() -> invoke(app, "onMenuXMLLog"), stop);
		// After Stop nothing may reach the console during the same call, the server's own log
		// included.
		assertEquals("", printed(AppTest::sendToSearcher));
	}

	/**
	 * Gives a new commander the Searcher settings through AGlobalServers and sends one
	 * getlistIndex request, whose XML appears only while logging is on.
	 */
	private static void sendToSearcher() {
		IN2StdCommander commander = new IN2StdCommander();
		AGlobalServers.setSearcher(commander);
		commander.getlistIndex("", 0);
	}

	@Test
	void xmlSendShowsTheServersReplyOrTheConnectionError() throws Exception {
		Consumer<Shell> send = shell -> { click(shell, "Indexer"); click(shell, "Send"); click(shell, "Cancel"); };
		// The trailing "OK" answers the reply's message box; seen holds the send dialog first and
		// the reply second, which is why index 1 is checked.
		List<String> seen = answer(() -> invoke(app, "onMenuXMLSend"), send, "OK");
		assertTrue(seen.get(1).contains("<RESULT>true</RESULT>"), seen.toString());
		IN2StdCommander commander = new IN2StdCommander();
		AGlobalServers.setIndexer(commander);
		assertTrue(commander.SocketLogSwitch(false)); // the sample turned the indexer's log on

		// Opening a server socket on port 0 and closing it right away leaves a port the OS just
		// handed out with nothing listening, so the send is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Text 0 of the send dialog holds the host:port target, replaced here by the closed port.
		Consumer<Shell> sendToClosed = shell -> { setText(shell, 0, "127.0.0.1:" + closedPort); click(shell, "Send"); click(shell, "Cancel"); };
		seen = answer(() -> invoke(app, "onMenuXMLSend"), sendToClosed, "OK");
		assertTrue(seen.get(1).contains("java.net.ConnectException"), seen.toString());
	}

	@Test
	void connectKeepsTheServersInTheConfFile() {
		// The conf file is the relative path SalsaGUI.conf in the working directory; it is deleted
		// before and after so the test neither reads nor leaves a stale one.
		File conf = new File("SalsaGUI.conf");
		conf.delete();
		try {
			// Combo 0 holds the first server's address; port plus one makes the new value
			// distinguishable from the one openApp set.
			Consumer<Shell> pick = shell -> { all(shell, Combo.class).get(0).setText("127.0.0.1:" + (SERVER.port(0) + 1)); click(shell, "OK"); };
			answer(() -> invoke(app, "onMenuConnect"), pick);
			assertEquals(SERVER.port(0) + 1, AGlobalServers.port[0]);
			assertTrue(conf.isFile());

			// The in-memory port is put back and OK pressed with no edits, yet port plus one
			// returns, so the dialog submits the value kept in the file.
			AGlobalServers.port[0] = SERVER.port(0);
			answer(() -> invoke(app, "onMenuConnect"), (Consumer<Shell>) shell -> click(shell, "OK"));
			assertEquals(SERVER.port(0) + 1, AGlobalServers.port[0]);
		} finally {
			conf.delete();
		}
	}

	@Test
	void aGrowingControlTakesTheExtraWidth() {
		CTabFolder tabs = field(app, "m_tabFolder");
		tabs.setSelection(0);
		Table table = ((TableViewer) field(field(app, "m_tabIndexes"), "m_tableViewer")).getTable();
		Button refresh = button(table.getParent(), "Refresh");
		// flush lets pending layout run so the sizes read next are the laid-out ones.
		flush();
		int tableWidth = table.getSize().x, buttonWidth = refresh.getSize().x;
		// Widening the shell by 200 pixels must add exactly 200 to the table and nothing to the
		// Refresh button.
		app.getShell().setSize(app.getShell().getSize().x + 200, app.getShell().getSize().y);
		flush();
		assertEquals(tableWidth + 200, table.getSize().x);
		assertEquals(buttonWidth, refresh.getSize().x);
	}

	@Test
	void complexQueryFieldCellKeepsTypedText() {
		((CTabFolder) field(app, "m_tabFolder")).setSelection(2);
		QueryBox queryBox = field(field(app, "m_tabSearch"), "m_queryBox");
		queryBox.setSelection(1);
		TreeViewer viewer = field(queryBox.m_complex, "m_queryViewer");
		// Q adds a query row, read back below as the root's first child.
		click(queryBox.m_complex, "Q");
		Object row = ((QueryTreeModel) field(queryBox.m_complex, "m_queryRoot")).getChild(0);
		// editElement opens the column 1 cell editor for that row, and the first visible CCombo in
		// the tree is taken as that editor.
		viewer.editElement(row, 1);
		all(viewer.getTree(), CCombo.class).stream().filter(combo -> combo.isVisible()).findFirst().get().setText("TYPED_FIELD");
		// applyEditorValue passes the combo's text through the editor into the model; both the
		// model field and the tree label must carry typed text that is not one of the items.
		viewer.applyEditorValue();
		assertEquals("TYPED_FIELD", ((QueryTreeModel) row).field);
		assertEquals("TYPED_FIELD", viewer.getTree().getItem(0).getText(1));
	}
}
