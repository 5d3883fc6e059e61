package com.syrovia.salsa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.common.NumericData;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInServer;

/**
 * Opens the main window on a real Display against the stand-in server, started once on free
 * loopback ports, and answers the dialogs a step opens.
 */
abstract class GuiTest {
	/**
	 * Display.getDefault creates the display on the thread that first loads this class, and that
	 * thread must then run every test.
	 */
	static final Display DISPLAY = Display.getDefault();
	static final Properties SETTINGS = new Properties();
	static final StandInServer SERVER;
	/**
	 * Counter behind newIndex; static so names stay distinct across all test classes in one run.
	 */
	static int s_indexCount = 0;

	static {
		try (FileReader in = new FileReader("stubs/standin.properties")) {
			SETTINGS.load(in);
			for (String key : StandInServer.PORT_KEYS)
				SETTINGS.setProperty(key, "0");
			SETTINGS.setProperty("data.dir", Files.createTempDirectory("standin").toString());
			// If loading or starting fails, ExceptionInInitializerError makes every later use of
			// the class fail with NoClassDefFoundError.
			SERVER = new StandInServer(SETTINGS);
			SERVER.start();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	SalsaGUIApp app;

	@BeforeEach
	void openApp() {
		// All four server slots are reset each time, undoing any port a previous test changed.
		for (int i = 0; i < 4; i++) {
			AGlobalServers.ip[i] = "127.0.0.1";
			AGlobalServers.port[i] = SERVER.port(i);
		}
		app = new SalsaGUIApp();
		// setBlockOnOpen(false) makes open return at once instead of running the event loop,
		// leaving event dispatch to flush and answer.
		app.setBlockOnOpen(false);
		app.open();
	}

	@AfterEach
	void closeApp() {
		// Shells left open by a failed step are disposed before the main window closes.
		for (Shell shell : DISPLAY.getShells())
			shell.dispose();
		app.close();
	}

	/** A new index name for each use, so tests do not meet each other's documents. */
	static String newIndex() {
		return "test" + (++s_indexCount) + "_" + System.nanoTime();
	}

	/** Adds a document through the client library: a text (ENG, one source each) or int field a name. */
	static void addDocument(String index, Object... fields) {
		IN2StdIndexer indexer = indexer(index);
		// Fields come in name and value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException at the last name; for ("TITLE", "salsa", "PRICE", 10) i
		// takes 0 and then 2.
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] instanceof Integer) {
				NumericData number = new NumericData();
				number.setIntValue((Integer) fields[i + 1]);
				indexer.addNumericField((String) fields[i], number, true, true);
			} else {
				// The source id is the pair's index as text, e.g. "0" or "2", which ties each text
				// field to its own source.
				indexer.addSource("" + i, (String) fields[i + 1], "TEXT");
				indexer.addFieldFTR((String) fields[i], "" + i, "ENG", true, true, 1.0f);
			}
		}
		// The indexer's last error message becomes the assertion message when adding fails.
		assertTrue(indexer.addDocument(), indexer.getLastErrorMessage());
	}

	static IN2StdIndexer indexer(String index) {
		IN2StdIndexer indexer = new IN2StdIndexer();
		AGlobalServers.setIndexer(indexer);
		indexer.setIndex(index);
		return indexer;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) {
		try {
			// Walks up the class chain so fields declared in a superclass are found; the first
			// match, starting from the most derived class, wins.
			for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return (T) field.get(object);
					}
				}
			}
			// Caught below with the reflection errors and rethrown unchecked, so callers need no
			// throws clause.
			throw new NoSuchFieldException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object invoke(Object object, String name) {
		try {
			// getDeclaredMethod sees only parameterless methods declared on the object's own
			// class, not inherited ones.
			Method method = object.getClass().getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The widgets of a type under a control, in creation order. */
	static <T extends Control> List<T> all(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first with the parent before its children, so indexes such as get(0) follow
		// creation order.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	static Button button(Control root, String text) {
		for (Button button : all(root, Button.class))
			if (button.getText().replace("&", "").equals(text) || button.getText().startsWith(text + " "))
				return button;
		throw new AssertionError("No button " + text);
	}

	static void click(Control root, String text) {
		Button button = button(root, text);
		// Radio and check buttons get their selection set first, since notifying Selection alone
		// does not change it.
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
			button.setSelection(true);
		// An empty Event is enough for listeners that only react to the Selection type.
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void setText(Shell shell, int index, String text) {
		all(shell, Text.class).get(index).setText(text);
	}

	/** What a step prints to the console, the stand-in server's log included. */
	static String printed(Runnable step) {
		// The console is restored in finally so a failing step does not leave output captured.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			step.run();
		} finally {
			System.setOut(console);
		}
		return printed.toString();
	}

	static void flush() {
		// Dispatches until the queue is empty; it does not wait for events still to come, such as
		// timers.
		while (DISPLAY.readAndDispatch()) {
		}
	}

	/**
	 * Runs a step and answers each dialog it opens in turn: a String presses that button, a
	 * Consumer works the dialog itself. A dialog with no answer left is closed. Returns the title and labels of every dialog met, and
	 * "MessageBox" for each native message box (closed with Escape).
	 */
	@SuppressWarnings("unchecked")
	static List<String> answer(Runnable step, Object... answers) {
		// Answers are taken in order, one per new dialog.
		Deque<Object> queue = new ArrayDeque<>(Arrays.asList(answers));
		List<String> seen = new ArrayList<>();
		// Shells already open are marked handled, so only shells opened by the step are answered.
		Set<Shell> handled = new HashSet<>(Arrays.asList(DISPLAY.getShells()));
		boolean[] state = { false, false }; // done, escape posted
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (state[0])
				return;
			// The poll reschedules itself every 50 ms before doing any work, and stops once
			// state[0] is set after the step returns.
			DISPLAY.timerExec(50, poll[0]);
			// A native message box runs its own loop inside MessageBox.open and has no SWT shell,
			// so it is detected by that frame on the UI thread's stack, where the timer runs.
			boolean inBox = Arrays.stream(Thread.currentThread().getStackTrace())
					.anyMatch(frame -> frame.getClassName().equals("org.eclipse.swt.widgets.MessageBox") && frame.getMethodName().equals("open"));
			// Escape is posted once per box: state[1] stays true while the same box is open, so
			// later polls do not post again.
			if (inBox && !state[1]) {
				seen.add("MessageBox");
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event key = new Event();
					key.type = type;
					key.keyCode = SWT.ESC;
					key.character = SWT.ESC;
					DISPLAY.post(key);
				}
			}
			state[1] = inBox;
			for (Shell shell : DISPLAY.getShells()) {
				// Invisible shells are skipped until they show, and each shell is answered only
				// once.
				if (handled.contains(shell) || !shell.isVisible())
					continue;
				handled.add(shell);
				StringBuilder text = new StringBuilder(shell.getText());
				for (Label label : all(shell, Label.class))
					text.append('|').append(label.getText());
				seen.add(text.toString());
				// With no answers left poll returns null; click then finds no button and throws,
				// so the shell is closed and recorded as unanswered.
				Object answer = queue.poll();
				try {
					if (answer instanceof Consumer)
						((Consumer<Shell>) answer).accept(shell);
					else
						click(shell, (String) answer);
				} catch (RuntimeException | AssertionError e) {
					// The error goes into seen so tests can check that every dialog was answered.
					seen.add("unanswered: " + e);
					shell.close();
				}
			}
		};
		DISPLAY.timerExec(50, poll[0]);
		try {
			step.run();
			// flush dispatches whatever the step left queued before polling stops.
			flush();
		} finally {
			// Set in finally so the timer stops even when the step throws.
			state[0] = true;
		}
		return seen;
	}
}
