/*
 * Covers two tabs: TMSAnalyzer, whose checked type boxes pick the sections of the analysis result,
 * and IndexBroker, whose task table registers, starts, stops and removes shell scripts. The task
 * helpers chain: register writes a script into the per-test temp folder and registers it,
 * selectTask refreshes the table and selects the row whose column 7 holds the path, and press
 * clicks a task-tab button while answer works the dialogs it opens. Status changes of running
 * tasks are polled for with waitFor rather than read once.
 */
package com.syrovia.salsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrokerAndTmsTest extends GuiTest {
	@TempDir
	File m_folder;

	/**
	 * Fills in the source text and language of the TMSAnalyzer tab and returns the tab object for
	 * further field lookups.
	 */
	private Object tms() {
		Object tab = field(app, "m_tabTMSAnalyzer");
		((Text) field(tab, "m_editSource")).setText("dancing dances salsa");
		((Combo) field(tab, "m_cbLanguage")).setText("ENGLISH");
		return tab;
	}

	private static String analyze(Object tab, String... types) {
		// Each type name maps to a checkbox field named m_cb_TYPE_ plus the name, e.g. INDEX to
		// m_cb_TYPE_INDEX.
		for (String type : types)
			((Button) field(tab, "m_cb_TYPE_" + type)).setSelection(true);
		// The Analyze button is looked up in the source text's parent composite; answer closes any
		// dialog the analysis opens.
		answer(() -> click(((Text) field(tab, "m_editSource")).getParent(), "Analyze"));
		return ((Text) field(tab, "m_editResult")).getText();
	}

	@Test
	void tmsAnalyzerShowsOneSectionPerCheckedType() {
		String result = analyze(tms(), "INDEX", "BIGRAM", "FEATURE", "CHUNK");
		// One header line per checked type in the checked order, each followed by its terms with
		// CRLF endings; FEATURE pairs a term with its count after a tab, e.g. danc and 2, and
		// CHUNK gives "Not analyzed!".
		assertEquals("TYPE.TYPE_INDEX=================================\r\ndanc\r\ndanc\r\nsalsa\r\n"
				+ "TYPE.TYPE_BIGRAM=================================\r\ndancing\r\ndances\r\nsalsa\r\n"
				+ "TYPE.TYPE_FEATURE=================================\r\ndanc\t2\r\nsalsa\t1\r\n"
				+ "TYPE.TYPE_CHUNK=================================\r\nNot analyzed!\r\n", result);
	}

	@Test
	void tmsAnalyzerWarnsWithNoTypeChecked() {
		Object tab = tms();
		List<String> seen = answer(() -> click(((Text) field(tab, "m_editSource")).getParent(), "Analyze"));
		// With no box checked the only dialog is a native message box, and the result stays empty.
		assertEquals(List.of("MessageBox"), seen);
		assertEquals("", ((Text) field(tab, "m_editResult")).getText());
	}

	@Test
	void tmsAnalyzerReportsADeadServer() throws Exception {
		// Slot 3 is pointed at a port freed right away, so the analysis request is refused and the
		// error text goes into the result.
		try (ServerSocket socket = new ServerSocket(0)) {
			AGlobalServers.port[3] = socket.getLocalPort();
		}
		assertTrue(analyze(tms(), "INDEX").startsWith("Can't get result! check server!: java.net.ConnectException"));
	}

	private Table tasks() {
		return ((TableViewer) field(field(app, "m_tabTaskScheduler"), "m_tableViewer")).getTable();
	}

	private List<String> press(String button, Object... answers) {
		return answer(() -> click(tasks().getParent(), button), answers);
	}

	private String register(String script) throws Exception {
		// The name comes from the script's hash code, so within one test folder the same script
		// text always gives the same file.
		File file = new File(m_folder, script.hashCode() + ".sh");
		Files.writeString(file.toPath(), script);
		// Text 0 of the register dialog takes the script's path before OK.
		press("Register", (Consumer<Shell>) shell -> { setText(shell, 0, file.getPath()); click(shell, "OK"); });
		return file.getPath();
	}

	private void selectTask(String path) {
		press("Refresh");
		// Every matching row is selected in turn, so if two rows hold the same path the last one
		// stays selected.
		for (int i = 0; i < tasks().getItemCount(); i++)
			if (tasks().getItem(i).getText(7).equals(path))
				tasks().setSelection(i);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times with a 50 ms sleep, about ten seconds, flushing events between
		// checks; the final assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			flush();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private String status(String path) {
		selectTask(path);
		// Column 3 of the selected row is the task status text, e.g. "wait" or "0%".
		return tasks().getSelection()[0].getText(3);
	}

	@Test
	void brokerRunsStopsAndRemovesRegisteredScripts() throws Exception {
		File out = new File(m_folder, "out.txt");
		String writer = register("echo \"$1\" > " + out.getPath() + "\n");
		selectTask(writer);
		// Column 0 shows the script's file name without .sh and column 2 the default mode, full.
		assertEquals(new File(writer).getName().replace(".sh", ""), tasks().getSelection()[0].getText(0));
		assertEquals("full", tasks().getSelection()[0].getText(2));
		// Filled inside the Start dialog with the incremental radio's bottom edge and its parent's
		// client height, so the assert below checks the radio fits in view.
		int[] radioBottomAndRoom = new int[2];
		Consumer<Shell> incremental = shell -> {
			Button radio = button(shell, "incremental");
			radioBottomAndRoom[0] = radio.getBounds().y + radio.getBounds().height;
			radioBottomAndRoom[1] = radio.getParent().getClientArea().height;
			// full is cleared by hand because click only selects the clicked radio, and a
			// programmatic setSelection does not deselect the other radios of a group.
			button(shell, "full").setSelection(false);
			click(shell, "incremental");
			click(shell, "OK");
		};
		press("Start", incremental);
		assertTrue(radioBottomAndRoom[0] <= radioBottomAndRoom[1], Arrays.toString(radioBottomAndRoom));
		waitFor(() -> out.isFile() && out.length() > 0);
		// The script writes its first argument, so the Start dialog's incremental choice arrives
		// as $1.
		assertEquals("incremental\n", Files.readString(out.toPath()));
		waitFor(() -> status(writer).equals("wait"));

		String sleeper = register("sleep 30\n");
		selectTask(sleeper);
		// The sleep script runs long enough for the status to read 0% and for Stop to act while it
		// runs.
		press("Start", "OK");
		assertEquals("0%", status(sleeper));
		// Stop asks for confirmation, answered with Yes, after which the status must return to
		// wait.
		press("Stop", "Yes");
		waitFor(() -> status(sleeper).equals("wait"));

		for (String path : new String[] { writer, sleeper }) {
			selectTask(path);
			press("Remove", "Yes");
		}
		// Removing both registered scripts must leave no rows in the task table.
		assertEquals(0, tasks().getItemCount());
	}

	@Test
	void startTaskTakesATaskWithOneArgument() throws Exception {
		File out = new File(m_folder, "one.txt");
		String writer = register("echo \"$1\" > " + out.getPath() + "\n");
		selectTask(writer);
		((TaskSchedulerInfo) tasks().getSelection()[0].getData()).arguments = new String[] { "full" };
		List<String> seen = press("Start", "OK");
		try {
			// An "unanswered" entry would mean a dialog whose answer failed, e.g. a button that
			// was not found.
			assertFalse(seen.toString().contains("unanswered"), seen.toString());
			waitFor(() -> out.isFile() && out.length() > 0);
			assertEquals("full\n", Files.readString(out.toPath()));
		} finally {
			// Removal runs in finally so a failed check does not leave the task registered on the
			// server for later tests.
			selectTask(writer);
			press("Remove", "Yes");
		}
	}

	@Test
	void registeringAMissingScriptShowsTheError() {
		String missing = new File(m_folder, "missing.sh").getPath();
		// seen holds the register dialog, then the error box whose text must name the missing
		// path; nothing is added to the table.
		List<String> seen = press("Register", (Consumer<Shell>) shell -> { setText(shell, 0, missing); click(shell, "OK"); }, "OK");
		assertTrue(seen.get(1).contains("No such script file: " + missing), seen.toString());
		assertEquals(0, tasks().getItemCount());
	}
}
