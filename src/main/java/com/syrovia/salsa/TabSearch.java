/*
 * Provides a search tab with a query pane above a paged result table, split by a vertical sash.
 * The query pane holds slash-separated index names, a query box, and range, sort and return-field
 * texts. Search, Delete All and XML read these texts at click time, so there is no separate model
 * to keep in sync. getSearcher turns them into an IN2StdSearcher that both search and the XML view
 * then page. Delete All instead runs one deleter per index. create must run before any other
 * method, because every widget field is assigned there.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.dor.api.common.filter.IN2MultiFilter;
import com.syrovia.dor.api.common.filter.IN2RangeFilter;
import com.syrovia.dor.api.common.query.IN2BooleanQuery;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.query.IN2RangeQuery;
import com.syrovia.dor.api.common.sort.IN2FieldSort;
import com.syrovia.dor.api.common.sort.IN2MultiSort;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

/**
 * Package-private tab component that owns its widgets but not its parent; getControl exposes the
 * sash so a caller can place the tab.
 */
class TabSearch
{
	/**
	 * Stays null until setDocumentViewAction is called; until then a double click on the No or
	 * DocID column does nothing.
	 */
	private ActionDocumentView m_parentAction = null;
	private Composite m_composite;
	/**
	 * Slash-separated index names such as "a/b"; empty segments are skipped wherever the text is
	 * split.
	 */
	private Text m_editIndex;
	private Spinner m_pageSpinner;
	private Combo m_cbResultsPerPage;
	private Label m_lbResults;
	private Label m_lblPages;
	private Table m_resultTable;
	/**
	 * Package-private rather than private; onSearch rebuilds its columns after each successful
	 * search.
	 */
	TableViewer m_resultTableViewer;
	/**
	 * Slash-separated field names that decide both what the searcher returns and which table
	 * columns onSearch creates.
	 */
	private Text m_editReturn;
	/**
	 * Text parsed by FieldRangeModel.parse into filters for search and range queries for deletion.
	 */
	private Text m_editRange;
	/**
	 * Text parsed by FieldSortModel.parse; each entry becomes one IN2FieldSort in the order
	 * parsed.
	 */
	private Text m_editSort;
	private QueryBox m_queryBox;

	public TabSearch() {
	}

	/**
	 * Builds both panes, lays them out with fixed pixel gaps and wires every button; the handlers
	 * read the widget fields, so this must be called once before the tab is used.
	 */
	public void create(Composite parent, int style)
	{
		// The search pane is added before the result pane, so it sits on top, and the weights
		// given at the end apply in that order.
		SashForm sashForm = new SashForm(parent, style | SWT.MULTI | SWT.VERTICAL);
		Composite searchBox = new Composite(sashForm, SWT.BORDER);
		Composite resultBox = new Composite(sashForm, SWT.BORDER);
		m_composite = sashForm;

		Label lblIndex = new Label(searchBox, SWT.NONE);
		lblIndex.setText("Index");

		m_editIndex = new Text(searchBox, SWT.BORDER);

		Button btnReload = new Button(searchBox, SWT.NONE);
		btnReload.setText("Reload");

		m_queryBox = new QueryBox(searchBox, SWT.NONE);
		// The query box gets the index through setIndex or Reload, not from the text as it is
		// typed.
		m_queryBox.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));

		Label lblRange = new Label(searchBox, SWT.NONE);
		lblRange.setText("Range Field");
		lblRange.setAlignment(SWT.RIGHT);

		m_editRange = new Text(searchBox, SWT.BORDER);

		Button btnRange = new Button(searchBox, SWT.NONE);
		btnRange.setText("...");

		Label lblSortFields = new Label(searchBox, SWT.NONE);
		lblSortFields.setText("Sort Field(s)");
		lblSortFields.setAlignment(SWT.RIGHT);

		m_editSort = new Text(searchBox, SWT.BORDER);

		Button btnSort = new Button(searchBox, SWT.NONE);
		btnSort.setText("...");

		Label lblReturnFields = new Label(searchBox, SWT.NONE);
		lblReturnFields.setText("Return Field(s)");
		lblReturnFields.setAlignment(SWT.RIGHT);

		m_editReturn = new Text(searchBox, SWT.BORDER);

		Button btnReturn = new Button(searchBox, SWT.NONE);
		btnReturn.setText("...");

		GroupLayout gl_searchBox = new GroupLayout(searchBox);
		gl_searchBox.setHorizontalGroup(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
			.add(gl_searchBox.createSequentialGroup()
				.add(lblIndex, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
				.add(5)
				.add(m_editIndex, GroupLayout.PREFERRED_SIZE, 324, GroupLayout.PREFERRED_SIZE)
				.add(6)
				.add(btnReload))
			.add(m_queryBox, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
			.add(gl_searchBox.createSequentialGroup()
				.add(10)
				.add(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
					.add(lblRange)
					.add(lblReturnFields))
				.add(6)
				.add(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
					.add(gl_searchBox.createSequentialGroup()
						.add(m_editRange, GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)
						.add(6)
						.add(btnRange)
						.add(6)
						.add(lblSortFields)
						.add(6)
						.add(m_editSort, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE))
					.add(m_editReturn, GroupLayout.DEFAULT_SIZE, 645, Short.MAX_VALUE))
				.add(6)
				.add(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
					.add(btnSort)
					.add(btnReturn))
				.add(1))
		);
		gl_searchBox.setVerticalGroup(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
			.add(gl_searchBox.createSequentialGroup()
				.add(1)
				.add(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
					.add(gl_searchBox.createSequentialGroup()
						.add(5)
						.add(lblIndex))
					.add(gl_searchBox.createSequentialGroup()
						.add(2)
						.add(m_editIndex, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(btnReload))
				.add(1)
				.add(m_queryBox, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
				.add(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
					.add(gl_searchBox.createSequentialGroup()
						.add(5)
						.add(lblRange)
						.add(9)
						.add(lblReturnFields))
					.add(gl_searchBox.createSequentialGroup()
						.add(gl_searchBox.createParallelGroup(GroupLayout.LEADING)
							.add(gl_searchBox.createSequentialGroup()
								.add(2)
								.add(m_editRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.add(btnRange)
							.add(gl_searchBox.createSequentialGroup()
								.add(5)
								.add(lblSortFields))
							.add(gl_searchBox.createSequentialGroup()
								.add(2)
								.add(m_editSort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.add(1)
						.add(m_editReturn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(btnSort)
					.add(gl_searchBox.createSequentialGroup()
						.add(24)
						.add(btnReturn))))
		);
		// Fixed pixel sizes come from GroupLayout; only the query box, the text fields and the
		// table use Short.MAX_VALUE, so they take any extra space.
		searchBox.setLayout(gl_searchBox);

		Label lblResults = new Label(resultBox, SWT.NONE);
		lblResults.setText("Results :");

		m_lbResults = new Label(resultBox, SWT.NONE);
		m_lbResults.setText("0");

		Label lblResultsPerPage = new Label(resultBox, SWT.NONE);
		lblResultsPerPage.setText("Results per page : ");

		m_cbResultsPerPage = new Combo(resultBox, SWT.READ_ONLY);
		// The combo is read-only and holds only numeric items, so Integer.parseInt in onSearch and
		// onRequestXML always gets a valid number.
		m_cbResultsPerPage.setItems(new String[] {"15", "20", "50", "100", "200", "300"});
		// Selecting item 0 makes 15 the page size until the user picks another.
		m_cbResultsPerPage.select(0);

		m_lblPages = new Label(resultBox, SWT.NONE);
		m_lblPages.setAlignment(SWT.RIGHT);
		// Placeholder text only; onSearch overwrites it with the real page range after the first
		// successful search.
		m_lblPages.setText("Page(1~1300) ");

		m_pageSpinner = new Spinner(resultBox, SWT.BORDER);
		// This wide bound holds until a search narrows it to the computed page count; the minimum
		// of 1 keeps the page arithmetic at zero or above.
		m_pageSpinner.setMaximum(100000);
		m_pageSpinner.setMinimum(1);

		m_resultTableViewer = new TableViewer(resultBox, SWT.BORDER | SWT.FULL_SELECTION);
		m_resultTableViewer.getTable().setLinesVisible(true);
		m_resultTable = m_resultTableViewer.getTable();
		m_resultTable.setHeaderVisible(true);
		m_resultTable.setLinesVisible(true);

		Button btnSearch = new Button(resultBox, SWT.NONE);
		btnSearch.setText("Search");

		Button btnDelete = new Button(resultBox, SWT.NONE);
		btnDelete.setText("Delete All");

		Button btnRequestXML = new Button(resultBox, SWT.NONE);
		btnRequestXML.setText("XML...");

		// The No and DocID columns are fixed at indexes 0 and 1; onSearch disposes only columns
		// from index 2 on, and onViewField treats columns 0 and 1 as opening the document.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(m_resultTableViewer, SWT.NONE);
		TableColumn tblclmnNo = tableViewerColumn.getColumn();
		tblclmnNo.setAlignment(SWT.RIGHT);
		tblclmnNo.setWidth(42);
		tblclmnNo.setText("No");

		TableViewerColumn tableViewerColumnDocid = new TableViewerColumn(m_resultTableViewer, SWT.NONE);
		TableColumn tblclmnDocid = tableViewerColumnDocid.getColumn();
		tblclmnDocid.setAlignment(SWT.RIGHT);
		tblclmnDocid.setWidth(60);
		tblclmnDocid.setText("DocID");

		GroupLayout gl_resultBox = new GroupLayout(resultBox);
		gl_resultBox.setHorizontalGroup(gl_resultBox.createParallelGroup(GroupLayout.TRAILING)
			.add(gl_resultBox.createSequentialGroup()
				.add(3)
				.add(lblResults)
				.add(6)
				.add(m_lbResults, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED, 137, Short.MAX_VALUE)
				.add(lblResultsPerPage)
				.add(6)
				.add(m_cbResultsPerPage, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.add(6)
				.add(m_lblPages, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
				.add(6)
				.add(m_pageSpinner, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
				.add(6)
				.add(btnSearch, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(btnDelete, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(btnRequestXML, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))
			.add(m_resultTable, GroupLayout.DEFAULT_SIZE, 766, Short.MAX_VALUE)
		);
		gl_resultBox.setVerticalGroup(gl_resultBox.createParallelGroup(GroupLayout.LEADING)
			.add(gl_resultBox.createSequentialGroup()
				.add(gl_resultBox.createParallelGroup(GroupLayout.LEADING)
					.add(gl_resultBox.createSequentialGroup()
						.add(5)
						.add(lblResults))
					.add(gl_resultBox.createSequentialGroup()
						.add(5)
						.add(m_lbResults))
					.add(gl_resultBox.createSequentialGroup()
						.add(5)
						.add(lblResultsPerPage))
					.add(gl_resultBox.createSequentialGroup()
						.add(2)
						.add(m_cbResultsPerPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(gl_resultBox.createSequentialGroup()
						.add(5)
						.add(m_lblPages))
					.add(gl_resultBox.createSequentialGroup()
						.add(2)
						.add(m_pageSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(gl_resultBox.createParallelGroup(GroupLayout.BASELINE)
						.add(btnSearch)
						.add(btnDelete)
						.add(btnRequestXML)))
				.add(1)
				.add(m_resultTable, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE))
		);
		resultBox.setLayout(gl_resultBox);
		// Gives the two panes roughly a 209:273 share of the height.
		sashForm.setWeights(new int[] {209, 273});

		m_resultTableViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				onViewField(e);
			}
		});

		btnReload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)	{
				// Reload hands the typed index text to the query box without comparing it, unlike
				// setIndex.
				m_queryBox.setIndex(m_editIndex.getText());
			}
		});

		btnRange.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setRangeField();
			}
		});

		btnSort.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setSortField();
			}
		});

		btnReturn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setReturnField();
			}
		});

		btnSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSearch();
			}
		});

		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onDeleteDocuments();
			}
		});

		btnRequestXML.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onRequestXML();
			}
		});
	}

	protected void dispose() {
	}

	Control getControl() {
		return m_composite;
	}

	/**
	 * The case-insensitive compare skips refreshing the query box when the same index is set
	 * again; for example, "News" followed by "news" is ignored.
	 */
	void setIndex(String index) {
		if (m_editIndex.getText().equalsIgnoreCase(index))
			return;
		m_editIndex.setText(index);
		m_queryBox.setIndex(index);
	}

	/**
	 * Registers the action that opens a document by index and DocID; it may be replaced at any
	 * time.
	 */
	void setDocumentViewAction(ActionDocumentView action) {
		m_parentAction = action;
	}

	/**
	 * Finds the row under the pointer, then walks every column and acts on the one whose cell
	 * bounds contain the click point.
	 */
	private void onViewField(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		TableItem item = m_resultTable.getItem(pt);
		
		if( item == null)
			return;

		for (int col = 0; col < m_resultTable.getColumnCount(); col++) {
			Rectangle rect = item.getBounds(col);
			if (rect.contains(pt)) {
				// A click in No or DocID parses column 1 as an int document number, so a DocID
				// that is not a plain number makes parseInt throw.
				if (col <= 1)	{
					if( m_parentAction != null )
						m_parentAction.run(m_editIndex.getText(), Integer.parseInt(item.getText(1)));
				}
				else {
					// Any other column shows the header and the full cell text in a dialog, useful
					// for values too long for the 80-pixel column.
					DialogTextView dlg = new DialogTextView(m_composite.getShell(), m_resultTable.getColumn(col).getText(), item.getText(col));
					dlg.open();
				}
			}
		}
	}

	private void setRangeField() {
		DialogFieldRange dlg = new DialogFieldRange(m_composite.getShell());
		// The dialog starts from the current index and range text; cancelling leaves the field
		// untouched.
		dlg.setData(m_editIndex.getText(), m_editRange.getText());

		if (dlg.open() != Dialog.OK)
			return;

		m_editRange.setText(dlg.getData());
	}

	private void setSortField() {
		DialogFieldSort dlg = new DialogFieldSort(m_composite.getShell());
		// Same pattern as the range dialog: seeded with the index and current sort text, and
		// written back only on OK.
		dlg.setData(m_editIndex.getText(), m_editSort.getText());

		if (dlg.open() != Dialog.OK)
			return;

		m_editSort.setText(dlg.getData());
	}

	private void setReturnField() {
		DialogFieldSelect dlg = new DialogFieldSelect(m_composite.getShell());
		// DialogFieldSelect.STORED is passed along with the index and current return text to set
		// up the field choice.
		dlg.setData(m_editIndex.getText(), DialogFieldSelect.STORED, m_editReturn.getText());

		if (dlg.open() != Dialog.OK)
			return;

		m_editReturn.setText(dlg.getData());
	}

	/**
	 * Builds a fresh searcher from the current widget texts; paging is left to the caller, which
	 * sets it before searching or requesting the XML.
	 */
	private IN2StdSearcher getSearcher() {
		IN2StdSearcher		oSearcher = new IN2StdSearcher();
		AGlobalServers.setSearcher(oSearcher);

		// "a//b" adds indexes a and b; the empty middle segment is dropped.
		for (String name : m_editIndex.getText().split("/"))
			if (name.length() > 0)
				oSearcher.addIndex(name);

		oSearcher.setQuery(m_queryBox.getQuery());
	
		for (String name : m_editReturn.getText().split("/"))
			oSearcher.addReturnField(name, false);
		// This field is always requested so that onSearch can fill the DocID column from each hit.
		oSearcher.addReturnField("[DOCUMENT_NO]", false);

		IN2MultiFilter  mFilter = new IN2MultiFilter();
		// Each parsed range contributes its filter; entries whose getFilter returns null are left
		// out of the combined filter.
		for (FieldRangeModel f : FieldRangeModel.parse(m_editRange.getText())) {
			IN2RangeFilter filter = f.getFilter();
			if (filter != null)
				mFilter.add(filter);
		}
		oSearcher.setFilter(mFilter);

		IN2MultiSort   mSort = new IN2MultiSort();
		// Sort keys are added in the order parsed, each with its own ascending flag.
		for (FieldSortModel f : FieldSortModel.parse(m_editSort.getText())) {
			mSort.add(new IN2FieldSort(f.field, f.bASC));
		}
		oSearcher.setSort(mSort);

		return oSearcher;
	}
	/**
	 * Search
	 */
	private void onSearch() {
		// Builds the searcher first; the paging below depends on the selected page and page size.
		IN2StdSearcher		oSearcher = getSearcher();
		if (oSearcher == null)
			return;

		int nResultsPerPage = Integer.parseInt(m_cbResultsPerPage.getText());
		// The page number is 1-based; for example, page 3 with 20 per page starts at 40, and a
		// negative result is raised to 0.
		int		nSearchStartIndex = (m_pageSpinner.getSelection() - 1) * nResultsPerPage;
		if (nSearchStartIndex < 0)
			nSearchStartIndex = 0;
		oSearcher.setReturnPositionCount(nSearchStartIndex, nResultsPerPage);

		// On failure only an error dialog appears; the previous rows, columns and counts stay as
		// they were.
		if (!oSearcher.searchDocument()) {
			// Failed
			MessageDialog.openError(m_composite.getShell(), "Search", oSearcher.getLastErrorMessage());
			return;
		}

		// Delete all items
		m_resultTableViewer.getTable().removeAll();

		// Delete all columns, except two columns
		TableColumn[] tableColumns = m_resultTableViewer.getTable().getColumns();
		// Walking down from the last column keeps disposal going only to index 2, so No and DocID
		// survive.
		for (int i = tableColumns.length - 1; i >= 2; i--) {
			tableColumns[i].dispose();
		}

		String[] szReturnFieldNames = m_editReturn.getText().split("/");
		
		// Add a new columns
		for (String fieldName : szReturnFieldNames) {
			// Empty names from separators such as "a//b" get no column.
			if (fieldName.length() <= 0)
				continue;

			TableColumn tblclmn = new TableViewerColumn(m_resultTableViewer, SWT.NONE).getColumn();
			tblclmn.setWidth(80);
			tblclmn.setMoveable(true);
			tblclmn.setText(fieldName);
		}

		// Fills one row per returned hit, numbering rows from the page start.
		for (int i = 0; i < oSearcher.getDocumentCount(); i++) {
			// The array is sized by the raw split result, empty names included, so it has room for
			// every column; slots past the last column are left null.
			String[] columns = new String[szReturnFieldNames.length + 2];

			// Set "No"
			columns[0] = Integer.toString(i + nSearchStartIndex + 1);
			
			// Set "DocID"
			columns[1] = oSearcher.getValueInDocument(i, "[DOCUMENT_NO]");

			// Only non-empty names got a column, so the next column is counted apart from j and
			// values stay under their headers when the Return field contains an empty segment.
			int nColumn = 2;
			for (int j = 0; j < szReturnFieldNames.length; j++) {
				if (szReturnFieldNames[j].length() > 0) {
					columns[nColumn++] = oSearcher.getValueInDocument(i, szReturnFieldNames[j]);
				}
			}

			TableItem tableItem = new TableItem(m_resultTableViewer.getTable(), SWT.NONE);
			tableItem.setText(columns);
		}

		// The page count uses integer division plus one; for example, 45 hits at 20 per page gives
		// 45/20+1 = 3, and 0 hits gives 1.
		long nTotalCount = oSearcher.getTotalDocumentCount();
		m_lbResults.setText(Long.toString(nTotalCount));
		int nPages = (int)(nTotalCount / nResultsPerPage + 1);
		// Limits the spinner to the computed page count so later searches can only ask for pages
		// in range.
		m_pageSpinner.setMaximum(nPages);
		m_lblPages.setText("(1~" + nPages + ")");
	}

	/**
	 * Combines the query-box query and every non-null range query as '+' clauses; ranges become
	 * queries here rather than the filters that search uses.
	 */
	private IN2Query _getDeleteQuery() {
		IN2BooleanQuery bQuery = new IN2BooleanQuery();
		bQuery.add(m_queryBox.getQuery(), '+');
		for (FieldRangeModel f : FieldRangeModel.parse(m_editRange.getText())) {
			IN2RangeQuery q = f.getQuery();
			if (q != null) {
				bQuery.add(q, '+');
			}
		}
		return bQuery;
	}

	/**
	 * Asks for confirmation, then deletes index by index; a failure shows its message and stops
	 * the loop, and the completion dialog still follows.
	 */
	private void onDeleteDocuments() {
		if (!MessageDialog.openConfirm(m_composite.getShell(), "Delete Documents", "This Taks takes a long time.\n Do you want to continue?"))
			return;

		StringBuilder sbIndexes = new StringBuilder();
		for (String index_name : m_editIndex.getText().split("/")) {
			if (index_name.length() > 0) {
				IN2StdDeleter		oDeleter = new IN2StdDeleter();
				oDeleter.setIndex(index_name);
				AGlobalServers.setIndexer(oDeleter);
				// A new delete query is built for each index from the current widget texts.
				oDeleter.setQuery(_getDeleteQuery());

				if (oDeleter.DeleteDocument() == false) {
					MessageDialog.openConfirm(m_composite.getShell(), "Delete Documents", "Can't delete documents!:" + index_name + "\n" + oDeleter.getLastErrorMessage());
					break;
				}

				// Only indexes whose deletion returned true reach this point, so the final message
				// lists just those, one per line.
				if (sbIndexes.length() > 0)
					sbIndexes.append("\n");
				sbIndexes.append(index_name);
			}
		}

		// This message appears after a failure as well, listing only the indexes finished before
		// it.
		String message = "Document deletion is complete.\n" + sbIndexes.toString();
		MessageDialog.openInformation(m_composite.getShell(), "Delete Documents", message);
	}

	/**
	 * Prepares the same searcher and paging as onSearch but never runs the search; it only shows
	 * the request data the searcher would send.
	 */
	private void onRequestXML()
	{
		IN2StdSearcher oSearcher = getSearcher();
		if (oSearcher == null)
			return;

		int nResultsPerPage = Integer.parseInt(m_cbResultsPerPage.getText());
		int nSearchStartIndex = (m_pageSpinner.getSelection() - 1) * nResultsPerPage;
		if (nSearchStartIndex < 0)
			nSearchStartIndex = 0;
		// Paging is set before the request data is read, so the shown request reflects the chosen
		// page and page size.
		oSearcher.setReturnPositionCount(nSearchStartIndex, nResultsPerPage);

		String requestXML = oSearcher.getRequestData();
		DialogTextView oDialog = new DialogTextView(m_composite.getShell(), "RequestXML" , requestXML);
		oDialog.open();
	}
}
