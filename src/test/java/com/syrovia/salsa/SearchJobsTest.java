/*
 * Exercises the Search tab against one shared index of four documents, added in the first test
 * that runs and kept for the rest in s_index, whose DocIDs 0 to 3 follow the adding order: salsa
 * dance night, salsa sauce recipe, tango dance lesson and dictionary of words. Each test fills the
 * query, range, sort and return boxes through private fields, presses Search via search and
 * compares the DocID column; sortedSearch sorts those ids so tests that set no order do not depend
 * on hit order. Tests that change data make their own index with newIndex and point the tab at it.
 */
package com.syrovia.salsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SearchJobsTest extends GuiTest {
	private static String s_index;
	private TabSearch m_tab;

	@BeforeEach
	void selectSearch() {
		// s_index is static and set once, so the four documents are added once; the app is
		// reopened for each test, so setIndex runs every time.
		if (s_index == null) {
			s_index = newIndex();
			addDocument(s_index, "TITLE", "salsa dance night", "CATEGORY", "music", "PRICE", 10);
			addDocument(s_index, "TITLE", "salsa sauce recipe", "CATEGORY", "food", "PRICE", 5);
			addDocument(s_index, "TITLE", "tango dance lesson", "CATEGORY", "music", "PRICE", 20);
			addDocument(s_index, "TITLE", "dictionary of words", "CATEGORY", "language", "PRICE", 15);
		}
		((CTabFolder) field(app, "m_tabFolder")).setSelection(2);
		m_tab = field(app, "m_tabSearch");
		m_tab.setIndex(s_index);
	}

	private void set(String box, String text) {
		((Text) field(m_tab, box)).setText(text);
	}

	private void simple(String query, String field, String analyzer) {
		// The simple query panel holds the query text, the field name and an analyzer name.
		QueryBox queryBox = field(m_tab, "m_queryBox");
		((Text) field(queryBox.m_simple, "m_editQuery")).setText(query);
		((Text) field(queryBox.m_simple, "m_editQueryField")).setText(field);
		((Combo) field(queryBox.m_simple, "m_cbAnalyzer")).setText(analyzer);
	}

	private Table results() {
		return field(m_tab, "m_resultTable");
	}

	/** Presses Search and returns the DocID column. */
	private String search() {
		// answer closes any dialog the search opens; column 1 of each row is the DocID, joined
		// with commas in table order.
		answer(() -> click(results().getParent(), "Search"));
		return Arrays.stream(results().getItems()).map(item -> item.getText(1)).collect(Collectors.joining(","));
	}

	private String sortedSearch() {
		// Sorts as strings, which orders the single-digit ids used here numerically.
		return Arrays.stream(search().split(",")).sorted().collect(Collectors.joining(","));
	}

	@Test
	void simpleQueryTakesTheAnalyzerTermPrefixOrAll() {
		// ENG finds dances in docs 0 and 2, TermQuery the exact word music, PrefixQuery sal the
		// salsa docs 0 and 1; empty text returns all four and the count label reads 4.
		simple("dances", "TITLE", "ENG");
		assertEquals("0,2", sortedSearch());
		simple("music", "CATEGORY", "TermQuery");
		assertEquals("0,2", sortedSearch());
		simple("sal", "TITLE", "PrefixQuery");
		assertEquals("0,1", sortedSearch());
		simple("", "", "ENG");
		assertEquals("0,1,2,3", sortedSearch());
		assertEquals("4", ((org.eclipse.swt.widgets.Label) field(m_tab, "m_lbResults")).getText());
	}

	@Test
	void complexQueryJoinsGroupsWithAndOrNot() {
		QueryBox queryBox = field(m_tab, "m_queryBox");
		// Selection 1 switches the query box to its complex panel.
		queryBox.setSelection(1);
		QueryBoxComplex complex = queryBox.m_complex;
		// Two Q rows and a { } group are added at root level; the group, child 2, is then selected
		// so each >Q adds a row inside it.
		click(complex, "Q");
		click(complex, "Q");
		click(complex, "{ }");
		QueryTreeModel root = field(complex, "m_queryRoot");
		((TreeViewer) field(complex, "m_queryViewer")).setSelection(new StructuredSelection(root.getChild(2)));
		click(complex, ">Q");
		click(complex, ">Q");
		// Top rows are AND TITLE salsa and NOT CATEGORY food; the group's two OR rows take night
		// or tango with ENG and no field. Only doc 0 has salsa and night without food.
		String[][] rows = { { "AND", "TITLE", "ENG", "salsa" }, { "NOT", "CATEGORY", "TermQuery", "food" } };
		for (int i = 0; i < rows.length; i++) {
			QueryTreeModel row = root.getChild(i);
			row.operator = rows[i][0];
			row.field = rows[i][1];
			row.analyzer = rows[i][2];
			row.query = rows[i][3];
		}
		for (int i = 0; i < 2; i++) {
			QueryTreeModel row = root.getChild(2).getChild(i);
			row.operator = "OR";
			row.analyzer = "ENG";
			row.query = i == 0 ? "night" : "tango";
		}
		assertEquals("0", search());
	}

	@Test
	void rangeFiltersNarrowOnStringsAndNumbers() {
		set("m_editRange", "CATEGORY:food:language:STRING");
		assertEquals("1,3", sortedSearch());
		set("m_editRange", "PRICE:10:15:int");
		assertEquals("0,3", sortedSearch());
	}

	@Test
	void sortFieldsOrderTheHits() {
		set("m_editSort", "PRICE:ASC");
		assertEquals("1,0,3,2", search());
		set("m_editSort", "PRICE:DESC");
		assertEquals("2,3,0,1", search());
	}

	@Test
	void returnFieldsShowStoredValuesAndTheScore() {
		simple("salsa", "TITLE", "ENG");
		set("m_editReturn", "TITLE/[REAL_SCORE]");
		search();
		TableItem first = results().getItem(0);
		assertEquals("[REAL_SCORE]", results().getColumn(3).getText());
		assertTrue(first.getText(2).startsWith("salsa"), first.getText(2));
		assertTrue(Float.parseFloat(first.getText(3)) > 0);

		simple("tango", "TITLE", "ENG");
		set("m_editReturn", "TITLE//CATEGORY");
		search();
		assertEquals("music", results().getItem(0).getText(3));
	}

	@Test
	void secondPageStartsAfterTheFirstAndTheTotalCountsAll() {
		String index = newIndex();
		// Twenty documents with PRICE 0 to 19 give five rows on page 2, so a page holds 15: the
		// first row there is hit 16 in column 0 with PRICE 15, and the total still reads 20.
		for (int i = 0; i < 20; i++)
			addDocument(index, "PRICE", i);
		m_tab.setIndex(index);
		set("m_editSort", "PRICE:ASC");
		set("m_editReturn", "PRICE");
		((Spinner) field(m_tab, "m_pageSpinner")).setSelection(2);
		search();
		assertEquals(5, results().getItemCount());
		assertArrayEquals(new String[] { "16", "15" }, new String[] { results().getItem(0).getText(0), results().getItem(0).getText(2) });
		assertEquals("20", ((org.eclipse.swt.widgets.Label) field(m_tab, "m_lbResults")).getText());
	}

	@Test
	void requestXmlIsWhatSearchSendsAndXmlSendGivesTheSameHits() {
		simple("dance", "TITLE", "ENG");
		// Reads text 1 of the XML dialog, the request Search would send.
		String[] xml = new String[1];
		Consumer<Shell> read = shell -> { xml[0] = all(shell, Text.class).get(1).getText(); click(shell, "OK"); };
		answer(() -> click(results().getParent(), "XML..."), read);

		Consumer<Shell> start = shell -> { click(shell, "Searcher"); click(shell, "Start"); click(shell, "Cancel"); };
		answer(() -> invoke(app, "onMenuXMLLog"), start);
		String[] hits = new String[1];
		// With the searcher's XML log on, the console output of the search must contain that exact
		// request.
		String printed = printed(() -> hits[0] = sortedSearch());
		Consumer<Shell> stop = shell -> { click(shell, "Searcher"); click(shell, "Stop"); click(shell, "Cancel"); };
		answer(() -> invoke(app, "onMenuXMLLog"), stop);
		assertTrue(printed.contains(xml[0]), printed);

		// The same XML goes out by hand through XML Send; the second dialog met carries the reply.
		Consumer<Shell> send = shell -> { click(shell, "Searcher"); setText(shell, 1, xml[0]); click(shell, "Send"); click(shell, "Cancel"); };
		List<String> seen = answer(() -> invoke(app, "onMenuXMLSend"), send, "OK");
		// Collects every DOCUMENT_NO value in the reply to compare, sorted, with the hits of the
		// search.
		Matcher docNo = Pattern.compile("<FIELD NAME=\"\\[DOCUMENT_NO\\]\">(\\d+)<").matcher(seen.get(1));
		StringBuilder sent = new StringBuilder();
		while (docNo.find())
			sent.append(sent.length() > 0 ? "," : "").append(docNo.group(1));
		assertEquals(hits[0], Arrays.stream(sent.toString().split(",")).sorted().collect(Collectors.joining(",")));
	}

	@Test
	void deleteAllRemovesWhatTheQuerySelects() {
		String index = newIndex();
		addDocument(index, "CATEGORY", "music");
		addDocument(index, "CATEGORY", "food");
		m_tab.setIndex(index);
		simple("music", "CATEGORY", "TermQuery");
		// Two OKs answer a confirmation and then the completion message, the second one seen.
		List<String> seen = answer(() -> click(results().getParent(), "Delete All"), "OK", "OK");
		assertTrue(seen.get(1).contains("Document deletion is complete."), seen.toString());
		simple("", "", "ENG");
		// With an empty query only the food document is left, DocID 1 of the new index.
		assertEquals("1", search());
	}

	@Test
	void doubleClickOnDocIdOpensTheDocumentAndOnAFieldItsValue() {
		simple("tango", "TITLE", "ENG");
		set("m_editReturn", "TITLE");
		search();
		TableItem hit = results().getItem(0);
		String[] text = new String[1];
		Consumer<Shell> read = shell -> { text[0] = all(shell, Text.class).get(1).getText(); click(shell, "OK"); };
		// Double-clicking column 2, a returned field, opens a dialog whose text 1 shows the
		// field's value.
		answer(() -> doubleClick(hit.getBounds(2)), read);
		assertEquals("tango dance lesson", text[0]);

		TabDocument documents = field(app, "m_tabDocument");
		// The Documents tab is first moved to another index so the checks below show the
		// double-click changed it.
		String oneDocument = newIndex();
		addDocument(oneDocument, "TITLE", "one");
		documents.setIndex(oneDocument, 0);
		// Double-clicking the DocID column opens the hit in the Documents tab: tab 1, the search
		// index, and spinner 2 for DocID 2.
		doubleClick(hit.getBounds(1));
		assertEquals(1, ((CTabFolder) field(app, "m_tabFolder")).getSelectionIndex());
		assertEquals(s_index, ((Text) field(documents, "m_editIndex")).getText());
		assertEquals(2, ((Spinner) field(documents, "m_docNoSpinner")).getSelection());
	}

	private void doubleClick(Rectangle cell) {
		Event event = new Event();
		// The point sits 2 pixels inside the cell's bounds so it falls in that row and column.
		event.x = cell.x + 2;
		event.y = cell.y + 2;
		event.button = 1;
		results().notifyListeners(SWT.MouseDoubleClick, event);
	}

	@Test
	void reloadPointsTheFieldPickersAtTheTypedIndex() {
		String index = newIndex();
		addDocument(index, "AUTHOR", "someone");
		set("m_editIndex", index);
		// Reload reads the index typed in the box; the complex panel's field editor then lists _id
		// and AUTHOR, and the simple panel's picker lists both in another order.
		click(results().getShell(), "Reload");
		QueryBox queryBox = field(m_tab, "m_queryBox");
		assertArrayEquals(new String[] { "_id", "AUTHOR" }, ((ComboBoxCellEditorEx) field(queryBox.m_complex, "m_cbFieldNames")).getItems());
		String[] listed = new String[1];
		Consumer<Shell> read = shell -> {
			listed[0] = Arrays.stream(all(shell, Table.class).get(0).getItems()).map(TableItem::getText).collect(Collectors.joining(","));
			click(shell, "Cancel");
		};
		answer(() -> click(queryBox.m_simple, "..."), read);
		assertEquals("AUTHOR,_id", listed[0]);
	}

	@Test
	void fieldPickersCheckOnlyTheSavedFields() {
		String index = newIndex();
		addDocument(index, "TITLE", "salsa", "SUBTITLE", "dance");
		m_tab.setIndex(index);
		// SUBTITLE is already in the field box, and pressing OK in each picker without changes
		// keeps it, for the query field and for SUBTITLE:ASC.
		simple("", "SUBTITLE", "ENG");
		QueryBox queryBox = field(m_tab, "m_queryBox");
		answer(() -> click(queryBox.m_simple, "..."), "OK");
		assertEquals("SUBTITLE", ((Text) field(queryBox.m_simple, "m_editQueryField")).getText());
		set("m_editSort", "SUBTITLE:ASC");
		// setSortField opens the sort-field picker, answered with OK.
		answer(() -> invoke(m_tab, "setSortField"), "OK");
		assertEquals("SUBTITLE:ASC", ((Text) field(m_tab, "m_editSort")).getText());
	}

	@Test
	void queryTreeOperatorsBecomeMustShouldAndMustNot() {
		// Built without the GUI: one row per operator with text x, plus an empty row; the OCCUR
		// values must come out in OPERATORS order as +, ^ and -.
		QueryTreeModel root = new QueryTreeModel(QueryTreeModel.TYPE.GROUP);
		for (String operator : QueryTreeModel.OPERATORS) {
			QueryTreeModel row = new QueryTreeModel(QueryTreeModel.TYPE.QUERY);
			row.operator = operator;
			row.query = "x";
			root.append(row);
		}
		root.append(new QueryTreeModel(QueryTreeModel.TYPE.QUERY)); // no text: left out
		String xml = root.getQuery().toXML();
		assertEquals(Arrays.asList("+", "^", "-"), Pattern.compile("OCCUR=\"(.)\"").matcher(xml).results().map(m -> m.group(1)).collect(Collectors.toList()));
	}

	@Test
	void rangeAndSortStringsParseBackToThemselves() {
		StringBuffer ranges = new StringBuffer();
		// An entry with only three parts, BAD:1:2, is dropped, and the others print back in the
		// same form joined by /.
		for (FieldRangeModel range : FieldRangeModel.parse("PRICE:1:9:int/BAD:1:2/CATEGORY:a:m:STRING"))
			range.toString(ranges);
		assertEquals("PRICE:1:9:int/CATEGORY:a:m:STRING", ranges.toString());
		StringBuffer sorts = new StringBuffer();
		// ASC is kept while a lowercase asc prints as DESC, so only the exact text ASC means
		// ascending.
		for (FieldSortModel sort : FieldSortModel.parse("PRICE:ASC/TITLE:asc"))
			sort.toString(sorts);
		assertEquals("PRICE:ASC/TITLE:DESC", sorts.toString());
	}
}
