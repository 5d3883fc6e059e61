/*
 * Works the index-side features: the Add Document dialog chain, the Indexes tab's flush, clean,
 * optimize and drop buttons, the Documents tab and the Analysis tab. Documents are mostly added
 * straight through GuiTest.addDocument or the indexer and deleter classes, each test under its own
 * newIndex name. indexRow refreshes the Indexes table and reads its columns, where column 1 is the
 * index name, 2 the document count, 3 a count that deletion raises and Clean Index brings back to
 * 0, and 6 the field count. Dialogs opened outside answer are found by newShell through the dialog
 * object each shell holds as its data.
 */
package com.syrovia.salsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdIndexer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class IndexerJobsTest extends GuiTest {
	private Table indexTable() {
		return ((TableViewer) field(field(app, "m_tabIndexes"), "m_tableViewer")).getTable();
	}

	/** Refreshes the Indexes tab and returns the index's row, or null. */
	private TableItem indexRow(String index) {
		((TabIndexes) field(app, "m_tabIndexes")).refreshIndexList();
		// Column 1 holds the index name; null means the index is not listed.
		for (TableItem item : indexTable().getItems())
			if (item.getText(1).equals(index))
				return item;
		return null;
	}

	private Shell newShell(Class<?> dialog) {
		// Events are flushed first so a dialog opened by the previous step is present; the first
		// shell whose data is an instance of the class is returned.
		flush();
		for (Shell shell : DISPLAY.getShells())
			if (dialog.isInstance(shell.getData()))
				return shell;
		throw new AssertionError("No " + dialog.getSimpleName());
	}

	private Table documentTable() {
		return ((TableViewer) field(field(app, "m_tabDocument"), "m_tableViewer")).getTable();
	}

	@Test
	void addDocumentSendsSourcesAndFieldsToTheNamedIndex() {
		String index = newIndex();
		// The menu handler returns while its dialog stays open, so the test works the dialog
		// directly instead of through answer.
		invoke(app, "onMenuAddDocument");
		Shell document = newShell(DialogAddDocument.class);
		setText(document, 0, index);
		click(document, "add");
		Shell source = newShell(DialogAddSource.class);
		// Text picks the source type before the content is typed into text 0.
		click(source, "Text");
		setText(source, 0, "Salsa dance music");
		click(source, "Add");
		click(source, "Close");
		((Table) field(document.getData(), "m_tableSource")).select(0);

		// The second button labelled add opens the field dialog; button() would return the first
		// one, which adds a source.
		all(document, Button.class).stream().filter(b -> b.getText().equals("add")).skip(1).findFirst().get().notifyListeners(SWT.Selection, new Event());
		Shell fieldDialog = newShell(DialogAddField.class);
		TabFolder folder = field(fieldDialog.getData(), "tabFolder");
		// The first tab page must measure over 100 pixels each way, so its layout is not
		// collapsed.
		Point page = folder.getItem(folder.getSelectionIndex()).getControl().getSize();
		assertTrue(page.x > 100 && page.y > 100, "first page " + page);
		Combo name = field(fieldDialog.getData(), "m_cbFieldName");
		name.setText("TITLE");
		click(fieldDialog, "Add");
		// The same dialog adds a second field: the name combo is reused and the third tab takes
		// the number 15.
		name.setText("PRICE");
		folder.setSelection(2);
		all(field(fieldDialog.getData(), "tabNumeric"), Text.class).get(0).setText("15");
		click(fieldDialog, "Add");
		click(fieldDialog, "Close");

		List<String> seen = answer(() -> click(document, "Add Document"), "OK");
		// The first dialog met is the success message; then column 2 must count one document and
		// column 6 three fields.
		assertTrue(seen.get(0).contains("Indexing success"), seen.toString());
		TableItem row = indexRow(index);
		assertEquals("1", row.getText(2));
		assertEquals("3", row.getText(6)); // TITLE, PRICE and _id
	}

	@Test
	void emptyIndexNameIsRefused() {
		invoke(app, "onMenuAddDocument");
		Shell document = newShell(DialogAddDocument.class);
		// With text 0 empty, Add Document shows the refusal message.
		setText(document, 0, "");
		List<String> seen = answer(() -> click(document, "Add Document"), "OK");
		assertTrue(seen.get(0).contains("Index Name is Empty!"), seen.toString());
	}

	@Test
	void documentsShowTheFieldsAndDeleteRemovesTheDocument() {
		String index = newIndex();
		addDocument(index, "TITLE", "Salsa dance music", "PRICE", 15);
		TableItem row = indexRow(index);
		indexTable().setSelection(row);
		// A double-click on the selected row opens that index in the Documents tab, index 1 of the
		// tab folder.
		indexTable().notifyListeners(SWT.MouseDoubleClick, new Event());

		assertEquals(1, ((CTabFolder) field(app, "m_tabFolder")).getSelectionIndex());
		TableItem[] fields = documentTable().getItems();
		// Each field row shows name, a type letter (S for the text field, N for the number), a
		// column reading o for the text field, and the value; _id follows the two added fields.
		assertArrayEquals(new String[] { "TITLE", "S", "o", "Salsa dance music" },
				new String[] { fields[0].getText(0), fields[0].getText(1), fields[0].getText(2), fields[0].getText(3) });
		assertEquals("N", fields[1].getText(1));
		assertEquals("15", fields[1].getText(3));
		assertEquals("_id", fields[2].getText(0));

		// Delete removes the shown document, and column 3 of the index then reads 1.
		answer(() -> click(documentTable().getParent(), "Delete"));
		assertEquals(0, documentTable().getItemCount());
		assertEquals("1", indexRow(index).getText(3));
	}

	@Test
	void clearedDocumentNumberIsIgnoredOnEnter() throws Exception {
		String index = newIndex();
		addDocument(index, "TITLE", "salsa");
		((TabDocument) field(app, "m_tabDocument")).setIndex(index, 0);
		Spinner spinner = field(field(app, "m_tabDocument"), "m_docNoSpinner");
		((CTabFolder) field(app, "m_tabFolder")).setSelection(1);
		spinner.setFocus();
		// Posts Delete key presses to the focused spinner until its text is empty, at most 100
		// rounds of 50 ms.
		for (int i = 0; i < 100 && !spinner.getText().isEmpty(); i++) {
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event key = new Event();
				key.type = type;
				key.keyCode = SWT.DEL;
				DISPLAY.post(key);
			}
			flush();
			Thread.sleep(50);
		}
		assertEquals("", spinner.getText());
		Event enter = new Event();
		enter.character = '\r';
		// The test passes only if Enter on the empty spinner raises no exception; there is no
		// further assertion.
		spinner.notifyListeners(SWT.KeyUp, enter);
	}

	@Test
	void flushCleanAndOptimizeActOnTheCheckedIndex() {
		String index = newIndex();
		addDocument(index, "TITLE", "salsa");
		addDocument(index, "TITLE", "tango");
		IN2StdDeleter deleter = new IN2StdDeleter();
		// The deleter is configured through setIndexer like an indexer, and its query removes the
		// salsa document.
		AGlobalServers.setIndexer(deleter);
		deleter.setIndex(index);
		deleter.addQuery("TITLE", "salsa");
		assertTrue(deleter.DeleteDocument());
		assertEquals("1", indexRow(index).getText(3));

		// The buttons act on checked rows; the check is set again at each later step because
		// indexRow refreshes the list first.
		indexRow(index).setChecked(true);
		List<String> seen = answer(() -> click(indexTable().getParent(), "Flush Index"), "OK");
		assertTrue(seen.get(0).contains("Server has started to flush 1 index(es)!"), seen.toString());
		seen = answer(() -> click(indexTable().getParent(), "Clean Index"), "OK");
		assertTrue(seen.get(0).contains("Server has started to clean 1 index(es)!"), seen.toString());
		// Clean brings the count raised by the deletion back to 0.
		assertEquals("0", indexRow(index).getText(3));

		indexRow(index).setChecked(true);
		// Optimize shows two dialogs before the start message, which is the third one seen.
		seen = answer(() -> click(indexTable().getParent(), "Optimize Index"), "OK", "OK", "OK");
		assertTrue(seen.get(2).contains("Server has started to optimize 1 index(es)!"), seen.toString());
	}

	@Test
	void noCheckedIndexGivesTheWarning() {
		// With nothing checked the warning is the only dialog.
		List<String> seen = answer(() -> click(indexTable().getParent(), "Flush Index"), "OK");
		assertEquals(1, seen.size());
		assertTrue(seen.get(0).contains("Check the index first!"), seen.toString());
	}

	@Test
	void dropIsRefusedWithAWrongPasswordAndDoneWithTheRightOne() {
		String index = newIndex();
		addDocument(index, "TITLE", "text");
		// Runs twice: a wrong password, which must be refused, then the server's admin.password,
		// which must drop the index.
		for (String password : new String[] { "wrong", SETTINGS.getProperty("admin.password") }) {
			indexRow(index).setChecked(true);
			Consumer<Shell> login = shell -> { setText(shell, 1, password); click(shell, "OK"); };
			// Dialogs in turn: a confirmation, the login dialog with the password in text 1, then
			// two more; the third one seen carries the refusal only for the wrong password.
			List<String> seen = answer(() -> click(indexTable().getParent(), "Drop Index"), "OK", login, "OK", "OK");
			assertEquals(password.equals("wrong"), seen.get(2).contains("Can't not start to drop index!"), seen.toString());
		}
		// After the right password the index has no row left.
		assertNull(indexRow(index));
	}

	@Test
	void analysisAppendsTheAnalyzersTerms() {
		Object tab = field(app, "m_tabAnalysis");
		((Text) field(tab, "m_editSource")).setText("안녕하세요");
		// The expected result is a leading CRLF and then each pair of adjacent characters of the
		// source, overlapping, one per line.
		click(((Text) field(tab, "m_editSource")).getParent(), "Analyze");
		assertEquals("\r\n안녕\r\n녕하\r\n하세\r\n세요", ((Text) field(tab, "m_editResult")).getText());
	}

	@Test
	void htmlSourceIsIndexedWithoutItsTags() {
		String index = newIndex();
		IN2StdIndexer indexer = indexer(index);
		// An HTML source; column 3 of the first document row must hold its text without tags, once
		// trimmed.
		indexer.addSource("0", "<html><body><b>Salsa</b> night</body></html>", "HTML");
		indexer.addFieldFTR("BODY", "0", "TOKENS", true, true, 1.0f);
		assertTrue(indexer.addDocument());
		((TabDocument) field(app, "m_tabDocument")).setIndex(index, 0);
		assertEquals("Salsa night", documentTable().getItem(0).getText(3).trim());
	}

	@Test
	void fieldPickersListIndexedOrStoredFields() {
		String index = newIndex();
		IN2StdIndexer indexer = indexer(index);
		indexer.addSource("0", "text", "TEXT");
		// The two booleans pick indexed and stored; _id comes first in both lists.
		indexer.addFieldFTR("INDEXED_ONLY", "0", "TOKENS", true, false, 1.0f);
		indexer.addFieldFTR("STORED_ONLY", "0", "TOKENS", false, true, 1.0f);
		assertTrue(indexer.addDocument());
		assertEquals(Arrays.asList("_id", "INDEXED_ONLY"), Arrays.asList(AGlobalServers.getFieldIndexed(index)));
		assertEquals(Arrays.asList("_id", "STORED_ONLY"), Arrays.asList(AGlobalServers.getFieldStored(index)));
		// For an unknown index the indexed list does not include _id.
		assertFalse(Arrays.asList(AGlobalServers.getFieldIndexed("no_such_index")).contains("_id"));
	}
}
