/*
 * Non-modal dialog that gathers the sources and fields of one document and sends them to the
 * indexer server as a single add request. Add and delete buttons edit two tables: DialogAddSource
 * fills source rows and DialogAddField fills field rows, and each writes straight into the Table
 * it is given. On OK the dialog reads every row of both tables and feeds them to an IN2StdIndexer
 * pointed at the indexer role from AGlobalServers. It then reports the result in a message box.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.IN2StdIndexer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class DialogAddDocument extends Dialog {
	private Text m_editIndexName;
	private Table m_tableSource;
	private Table m_tableField;

	public DialogAddDocument(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.TITLE);
		// open() returns at once instead of waiting, so the parent window stays usable while this
		// dialog is shown.
		setBlockOnOpen(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Add Document");

		Composite container = (Composite) super.createDialogArea(parent);
		// With a null layout, every child below is placed by its own setBounds pixel values, and
		// resizing the shell does not move them.
		container.setLayout(null);

		Label lblIndexName = new Label(container, SWT.NONE);
		lblIndexName.setBounds(11, 16, 61, 15);
		lblIndexName.setText("IndexName");

		m_editIndexName = new Text(container, SWT.BORDER);
		m_editIndexName.setText("IN2TestIndex");
		m_editIndexName.setBounds(78, 13, 179, 21);

		Group grpSources = new Group(container, SWT.NONE);
		grpSources.setText("Sources");
		grpSources.setBounds(11, 42, 473, 178);

		// The source table's columns are id, type and data, in that order; okPressed reads them by
		// the positions 0, 1 and 2.
		TableViewer sourceTableViewer = new TableViewer(grpSources, SWT.BORDER | SWT.FULL_SELECTION);
		m_tableSource = sourceTableViewer.getTable();
		m_tableSource.setHeaderVisible(true);
		m_tableSource.setBounds(10, 21, 453, 116);

		TableViewerColumn idColumnViewer = new TableViewerColumn(sourceTableViewer, SWT.NONE);
		TableColumn tblclmnId = idColumnViewer.getColumn();
		tblclmnId.setWidth(73);
		tblclmnId.setText("id");

		TableViewerColumn sourceTypeColumnViewer = new TableViewerColumn(sourceTableViewer, SWT.NONE);
		TableColumn tblclmnType = sourceTypeColumnViewer.getColumn();
		tblclmnType.setWidth(64);
		tblclmnType.setText("type");

		TableViewerColumn dataColumnViewer = new TableViewerColumn(sourceTableViewer, SWT.NONE);
		TableColumn tblclmnData = dataColumnViewer.getColumn();
		tblclmnData.setWidth(310);
		tblclmnData.setText("data");

		Button btnAddSource = new Button(grpSources, SWT.NONE);
		btnAddSource.setBounds(305, 143, 76, 25);
		btnAddSource.setText("add");

		Button btnDeleteSource = new Button(grpSources, SWT.NONE);
		btnDeleteSource.setText("delete");
		btnDeleteSource.setBounds(387, 143, 76, 25);

		Group grpFields = new Group(container, SWT.NONE);
		grpFields.setText("Fields");
		grpFields.setBounds(10, 226, 474, 235);

		// The field table's columns are type, name, analyzer, sources and parameters, matching the
		// five strings DialogAddField writes per row; the row's IndexField is kept in the item's
		// data.
		TableViewer fieldTableViewer = new TableViewer(grpFields, SWT.BORDER | SWT.FULL_SELECTION);
		m_tableField = fieldTableViewer.getTable();
		m_tableField.setHeaderVisible(true);
		m_tableField.setBounds(10, 21, 454, 173);

		TableViewerColumn fieldTypeColumnViewer = new TableViewerColumn(fieldTableViewer, SWT.NONE);
		TableColumn tblclmnType_1 = fieldTypeColumnViewer.getColumn();
		tblclmnType_1.setWidth(73);
		tblclmnType_1.setText("type");

		TableViewerColumn nameColumnViewer = new TableViewerColumn(fieldTableViewer, SWT.NONE);
		TableColumn tblclmnName = nameColumnViewer.getColumn();
		tblclmnName.setWidth(64);
		tblclmnName.setText("name");

		TableViewerColumn analyzerColumnViewer = new TableViewerColumn(fieldTableViewer, SWT.NONE);
		TableColumn tblclmnAnalyzer = analyzerColumnViewer.getColumn();
		tblclmnAnalyzer.setWidth(74);
		tblclmnAnalyzer.setText("analyzer");

		TableViewerColumn sourcesColumnViewer = new TableViewerColumn(fieldTableViewer, SWT.NONE);
		TableColumn tblclmnSources = sourcesColumnViewer.getColumn();
		tblclmnSources.setWidth(90);
		tblclmnSources.setText("sources");

		TableViewerColumn parametersColumnViewer = new TableViewerColumn(fieldTableViewer, SWT.NONE);
		TableColumn tblclmnParameters = parametersColumnViewer.getColumn();
		tblclmnParameters.setWidth(146);
		tblclmnParameters.setText("parameters");

		Button btnAddField = new Button(grpFields, SWT.NONE);
		btnAddField.setText("add");
		btnAddField.setBounds(306, 200, 76, 25);

		Button btnDeleteField = new Button(grpFields, SWT.NONE);
		btnDeleteField.setText("delete");
		btnDeleteField.setBounds(388, 200, 76, 25);

		btnAddSource.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onAddSource();
			}
		});
		btnDeleteSource.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onDeleteSource();
			}
		});

		btnAddField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onAddField();
			}
		});
		btnDeleteField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onDeleteField();
			}
		});
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Add Document", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 550);
	}

	private void onAddSource() {
		// The child dialog adds its row to m_tableSource itself, so nothing is read back here.
		new DialogAddSource(this.getShell(), m_tableSource).open();
	}

	/**
	 * Removes the selected source row and keeps a selection near it. With rows a, b and c,
	 * deleting c (index 2) leaves index 2 out of range, so b (index 1) is selected. Deleting the
	 * only row calls select(-1), which SWT ignores because it is out of range.
	 */
	private void onDeleteSource() {
		int index = m_tableSource.getSelectionIndex();
		if (index >= 0) {
			m_tableSource.remove(index);
			if (index < m_tableSource.getItemCount())
				m_tableSource.select(index);
			else
				m_tableSource.select(m_tableSource.getItemCount() - 1);
		}
	}

	/**
	 * If a source row is selected, its id is passed as the default source id for the new field.
	 * With no selection, null is passed and the text field tab leaves its source box empty.
	 */
	private void onAddField() {
		int index = m_tableSource.getSelectionIndex();
		String id = null;
		if (index >= 0)
			id = m_tableSource.getItem(index).getText(0);
		new DialogAddField(this.getShell(), m_tableField, id).open();
	}

	private void onDeleteField() {
		int index = m_tableField.getSelectionIndex();
		if (index >= 0) {
			m_tableField.remove(index);
			if (index < m_tableField.getItemCount())
				m_tableField.select(index);
			else
				m_tableField.select(m_tableField.getItemCount() - 1);
		}
	}

	/**
	 * Does not call super.okPressed(), so the dialog stays open after each attempt and more
	 * documents can be sent.
	 */
	@Override
	public void okPressed() {
		String indexName = m_editIndexName.getText();
		// Only an empty name is rejected; spaces are not trimmed here.
		if (indexName.isEmpty()) {
			MessageDialog.openError(this.getShell(), "Index", "Index Name is Empty!");
			m_editIndexName.setFocus();
			return;
		}

		IN2StdIndexer oIndexer = new IN2StdIndexer();
		AGlobalServers.setIndexer(oIndexer);
		oIndexer.setIndex(indexName);

		String sourceID;
		String docType;
		String data;
		for (TableItem item : m_tableSource.getItems()) {
			sourceID = item.getText(0);
			docType = item.getText(1);
			data = item.getText(2);
			// addSource takes id, data and type, which differs from the table's id, type, data
			// column order.
			oIndexer.addSource(sourceID, data, docType);
		}
		for (TableItem item : m_tableField.getItems()) {
			// Each field row must carry the IndexField set by DialogAddField.okPressed. Its type
			// chooses which indexer call is made, and a type other than these three adds nothing.
			IndexField field = (IndexField) item.getData();
			if (field.type == IndexField.Type.FTR) {
				oIndexer.addFieldFTR(field.fieldName, field.sourceIDs, field.analyzer, field.bIndex, field.bStore,
						field.boost);
			} else if (field.type == IndexField.Type.NUERIC) {
				oIndexer.addNumericField(field.fieldName, field.numericData, field.bIndex, field.bStore);
			} else if (field.type == IndexField.Type.TMS) {
				oIndexer.addFieldTMS(field.fieldName, field.language, field.sourceIDs, field.bSaveTopicRankData,
						field.maxFeature, field.bSaveNEStream, field.neFields);
			}
		}
		// addDocument sends everything collected above; on failure, the indexer's last error
		// message is shown.
		if (oIndexer.addDocument()) {
			MessageDialog.openInformation(getShell(), "Index", "Indexing success");
		} else {
			MessageDialog.openError(this.getShell(), "Index", oIndexer.getLastErrorMessage());
		}
	}
}
