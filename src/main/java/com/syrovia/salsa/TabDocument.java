/*
 * Shows one stored document of a named index as a table of fields, and lets the user step through
 * document numbers and delete the document shown. create builds the widgets and wires the
 * listeners, so it must run before any other method touches the fields. refreshDocument asks the
 * server for index info, caps the spinner at the last document number and hands off to goDocument,
 * which fetches the document at the spinner's position and fills one row per field. deleteDocument
 * reads the "_id" value back out of those rows, so it depends on goDocument having filled the
 * table. A shared key-pressed flag stops the spinner from loading a document on every keystroke
 * while the user types.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

class TabDocument {
	private Composite m_composite;
	private Text m_editIndex;
	private TableViewer m_tableViewer;
	private Spinner m_docNoSpinner;
	private Label m_labelMax;

	/**
	 * Creates a fresh commander per call and asks for the index's info. It returns
	 * NumberOfMaxDocument minus one as the highest document number, so an index reporting 1000
	 * gives 999. If the info is null it shows a warning and returns 0, and it needs create to have
	 * run first for the shell.
	 */
	public long getMaxDocumentID(String indexName) {
		IN2StdCommander oCommander = new IN2StdCommander();
		AGlobalServers.setIndexer(oCommander);
		IN2IndexInfo oInfo = oCommander.getIndexInfo(indexName, 2L);
		if (oInfo == null) {
			MessageBox dialog = new MessageBox(
					m_composite.getShell(),	SWT.ICON_WARNING | SWT.OK );
			dialog.setMessage("Can't return Index infomation");
			dialog.open();
			return 0L;
		}
		return oInfo.NumberOfMaxDocument - 1;
	}

	public TabDocument() {
	}
	
	/**
	 * Set on key press and cleared on key release. While it is set, spinner selection events do
	 * not load a document, so typing "125" does not fetch documents 1 and 12 on the way.
	 */
	private boolean m_spinnerKeyPressed = false;

	public void create(Composite parent, int style) {
		m_composite = new Composite(parent, style);

		Label lblIndex = new Label(m_composite, SWT.NONE);
		lblIndex.setText("Indexe");

		Button btnDeleteDocument = new Button(m_composite, SWT.NONE);
		btnDeleteDocument.setText("Delete");

		m_editIndex = new Text(m_composite, SWT.BORDER);

		m_docNoSpinner = new Spinner(m_composite, SWT.BORDER);
		// Starts with a large bound so any number can be typed before an index is known;
		// refreshDocument later lowers the maximum to the index's last document.
		m_docNoSpinner.setTextLimit(100000000);				
		m_docNoSpinner.setMaximum(100000000);

		Label lblMin = new Label(m_composite, SWT.NONE);
		lblMin.setText("0 ~");

		m_labelMax = new Label(m_composite, SWT.NONE);
		// Placeholder text until refreshDocument writes the real last document number.
		m_labelMax.setText("1000");

		Button btnRefresh = new Button(m_composite, SWT.NONE);
		btnRefresh.setText("Refresh");

		m_tableViewer = new TableViewer(m_composite, SWT.BORDER
				| SWT.FULL_SELECTION);
		m_tableViewer.getTable().setLinesVisible(true);
				
		Table table = m_tableViewer.getTable();
		table.setHeaderVisible(true);

		Label lblIndexedStored = new Label(m_composite, SWT.NONE);
		lblIndexedStored
				.setText("I:IndexType S(tring)/M(ixed)/N(umeric)/-(Empty), S:Stored");
		// The top row holds the index box, spinner, range labels and Refresh. The table takes the
		// stretchable middle, and the legend and Delete button sit in the bottom row.
		GroupLayout gl_container = new GroupLayout(m_composite);
		gl_container.setHorizontalGroup(gl_container.createParallelGroup(
				GroupLayout.LEADING).add(
				gl_container
						.createSequentialGroup()
						.add(lblIndex)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(m_editIndex, GroupLayout.PREFERRED_SIZE, 135,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(m_docNoSpinner, GroupLayout.PREFERRED_SIZE, 109,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.UNRELATED).add(lblMin)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(m_labelMax, GroupLayout.PREFERRED_SIZE, 69,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnRefresh, GroupLayout.PREFERRED_SIZE, 76,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap(75, Short.MAX_VALUE))
				.add(
						gl_container
								.createSequentialGroup()
								.add(116)
								.add(lblIndexedStored)
								.addPreferredGap(LayoutStyle.RELATED, 238,
										Short.MAX_VALUE)
								.add(btnDeleteDocument,
										GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE))
				.add(table, GroupLayout.DEFAULT_SIZE, 551, Short.MAX_VALUE));
		
		
		gl_container
				.setVerticalGroup(gl_container
						.createParallelGroup(GroupLayout.LEADING)
						.add(gl_container
								.createSequentialGroup()
								.add(gl_container
										.createParallelGroup(GroupLayout.BASELINE)
										.add(lblIndex)
										.add(m_editIndex,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.add(m_docNoSpinner,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.add(lblMin)
										.add(m_labelMax)
										.add(btnRefresh))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(table, GroupLayout.DEFAULT_SIZE, 234,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(gl_container
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(btnDeleteDocument)
										.add(lblIndexedStored))));
		m_composite.setLayout(gl_container);

		
		// The column order is relied on elsewhere. goDocument writes and the other methods read by
		// position: 0 field name, 1 index type, 2 stored flag, 3 data.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(
				m_tableViewer, SWT.NONE);
		TableColumn tblclmnField = tableViewerColumn.getColumn();
		tblclmnField.setText("Field");
		tblclmnField.setWidth(121);

		
		TableViewerColumn indexColumnViewer = new TableViewerColumn(
				m_tableViewer, SWT.NONE);
		TableColumn tblclmnIndexType = indexColumnViewer.getColumn();
		tblclmnIndexType.setAlignment(SWT.CENTER);
		tblclmnIndexType.setWidth(29);
		tblclmnIndexType.setText("I");

		TableViewerColumn storedColumnViewer = new TableViewerColumn(
				m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnStored = storedColumnViewer.getColumn();
		tblclmnStored.setAlignment(SWT.CENTER);
		tblclmnStored.setWidth(34);
		tblclmnStored.setText("S");

		TableViewerColumn dataColumnViewer = new TableViewerColumn(
				m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnData = dataColumnViewer.getColumn();
		tblclmnData.setAlignment(SWT.LEFT);
		tblclmnData.setWidth(357);
		tblclmnData.setText("Data");

		//
		// Callback 
		//

		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshDocument();
			}
		});

		btnDeleteDocument.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteDocument();
			}
		});

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				OnMouseDoubleClicked(e);
			}
		});

		m_docNoSpinner.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Marks typing in progress so the selection listener below skips loading.
				m_spinnerKeyPressed = true;
			}

			@Override
			public void keyReleased(KeyEvent e) {
				m_spinnerKeyPressed = false;
				// Enter in the spinner loads the typed number, since selection events were
				// suppressed while keys were down.
				if ( e.character == '\r' ){
					goDocument();
				}
			}
		});
		
		m_docNoSpinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Arrow clicks and other non-keyboard changes load immediately.
				if (m_spinnerKeyPressed == false) {
					goDocument();
				}
			}
		});
	}

	protected void dispose() {
	}

	Control getControl() {
		return m_composite;
	}

	/**
	 * Does nothing when the same index, compared case-insensitively, and the same number are
	 * already shown. Otherwise the maximum is raised to docNo before the selection is set, because
	 * a Spinner clamps its selection to its maximum. refreshDocument then replaces that maximum
	 * with the server's value.
	 */
	void setIndex(String index, int docNo) {
		if (m_editIndex.getText().equalsIgnoreCase(index)) {
			if (m_docNoSpinner.getSelection() == docNo) {
				return;
			}
		}
		m_editIndex.setText(index);
		m_docNoSpinner.setMaximum(docNo);
		m_docNoSpinner.setSelection(docNo);
		refreshDocument();
	}

	void refreshDocument() {
		// Clearing comes first so that every early return leaves an empty table rather than rows
		// from the previous document, which deleteDocument would otherwise read.
		m_tableViewer.getTable().removeAll();
		String indexName = m_editIndex.getText().trim();
		if (indexName.length() <= 0) {
			return;
		}

		//
		// getIndexInfo;
		//
		IN2StdCommander oCommander = new IN2StdCommander();
		AGlobalServers.setIndexer(oCommander);
		IN2IndexInfo oInfo = oCommander.getIndexInfo(indexName, 2L);
		if (oInfo == null) {
			String message = "Can't get Index infomation!\n"
					+ oCommander.getLastErrorMessage();
			MessageDialog.openError(m_composite.getShell(), "Error", message);
			return;
		}
		// With 1000 documents the highest number is 999, and both the spinner maximum and the
		// label show it. The spinner only takes an int, so the value is cast.
		long docNo = oInfo.NumberOfMaxDocument - 1;
		m_docNoSpinner.setMaximum((int) docNo);
		m_labelMax.setText(Long.toString(docNo));
		// Loads whatever number the spinner now holds, which may have been clamped down by the new
		// maximum.
		goDocument();
	}

	// 지정한 Document 이동
	private void goDocument() {
		// Cleared before any check so a rejected or missing document shows as an empty table.
		m_tableViewer.getTable().removeAll();
		String indexName = m_editIndex.getText().trim();
		if (indexName.length() <= 0) {
			return;
		}

		// 현재 필드에 적힌 수와 Spinner 위치한 수가 다르면, 지정한 Document 이동안함 (Spinner가변경중!)
		int docNo = m_docNoSpinner.getSelection();
		String szDocNo = m_docNoSpinner.getText();
		// Skips loading while the spinner text and selection disagree, which happens mid-edit,
		// and while the text is not a whole number, such as when it has been cleared.
		try {
			if (docNo != Integer.parseInt(szDocNo)) {
				return;
			}
		} catch (NumberFormatException e) {
			return;
		}

		//
		// getDocument
		//
		IN2StdCommander oCommander = new IN2StdCommander();
		AGlobalServers.setIndexer(oCommander);

		// When no document comes back the method returns silently and the table stays empty, with
		// no message to the user.
		IN2DocumentInfo oDoc = oCommander.getDocument(indexName,
				docNo, null);
		if (oDoc == null) {
			return;
		}

		// display Document
		for (int i = 0; i < oDoc.getFieldCount(); i++) {
			IN2DocumentInfo.IN2FieldInfo oField = oDoc.getField(i);

			TableItem tableItem = new TableItem(m_tableViewer.getTable(),
					SWT.NONE);
			String indexType = oField.getIndexType();
			String bStored = oField.bIsStored() ? "o" : "";
			tableItem.setText(new String[] { oField.getFieldName(), indexType,
					bStored, oField.getFieldValue() });

		}
	}

	/**
	 * Deletes the document currently shown in the table, taking the index name trimmed from the
	 * edit box.
	 */
	private void deleteDocument() {
		// Finds the row whose field name is "_id" and deletes by that row's data value. A new
		// deleter is built and pointed at the server on every call.
		IN2StdDeleter oDeleter = new IN2StdDeleter();
		AGlobalServers.setIndexer(oDeleter);
		String fieldValue = null;
		for (TableItem item : m_tableViewer.getTable().getItems()) {
			if (item.getText(0).equals("_id")) {
				fieldValue = item.getText(3);
				break;
			}
		}
		oDeleter.setIndex(m_editIndex.getText().trim());
		oDeleter.addQuery("_id", fieldValue);
		// Refresh runs whether the delete succeeds or fails, so the table always reflects the
		// server afterwards; after a success it loads whatever now sits at the spinner's number.
		boolean bDelete = oDeleter.DeleteDocument();

		if (bDelete == false) {
			MessageBox dialog = new MessageBox(m_composite.getShell(),
					SWT.ICON_WARNING | SWT.OK);
			dialog.setMessage("On Delete Error "
					+ oDeleter.getLastErrorMessage());
			dialog.open();
		}
		refreshDocument();
	}

	/**
	 * Opens a text dialog with the field name and full data of the first selected row, which is
	 * useful for values too long for the Data column. It does nothing when no row is selected.
	 */
	private void OnMouseDoubleClicked(MouseEvent e) {
		TableItem[] selection = m_tableViewer.getTable().getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}
		DialogTextView oDialog = new DialogTextView(m_composite.getShell(),
				selection[0].getText(0), // header
				selection[0].getText(3)); // data
		oDialog.open();
		return;
	}

}
