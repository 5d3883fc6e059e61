/*
 * Non-modal dialog that builds one IndexField from a field name and one of three tabbed editors,
 * then appends it as a row to a table owned by the caller. Each tab composite fills the
 * type-specific part of the IndexField through getFieldInfo, and the tab selected when Add is
 * pressed decides which one runs. The dialog stays open, so several fields can be added in turn.
 */
package com.syrovia.salsa;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DialogAddField extends Dialog {
	final Table m_table;
	/**
	 * Default source id for the text and text mining tabs; it may be null when no source row was
	 * selected.
	 */
	final String sourceIDs;
	private DialogAddFieldTabFTR tabFTR;
	private DialogAddFieldTabTMS tabTMS;
	private DialogAddFieldTabNumeric tabNumeric;
	private TabFolder tabFolder;
	private Combo m_cbFieldName;
	private TabItem tbtmNumericField;
	private TabItem tbtmTextMiningField;

	public DialogAddField(Shell parentShell, Table table, String sourceIDs) {
		super(parentShell);
		setShellStyle(SWT.TITLE);
		setBlockOnOpen(false);
		m_table = table;
		this.sourceIDs = sourceIDs;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Field for indexing");

		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayout(null);

		Label lblFieldName = new Label(container, SWT.NONE);
		lblFieldName.setBounds(11, 16, 67, 15);
		lblFieldName.setText("FieldName");

		tabFolder = new TabFolder(container, SWT.NONE);

		tabFTR = new DialogAddFieldTabFTR(tabFolder, SWT.NONE, sourceIDs);
		tabTMS = new DialogAddFieldTabTMS(tabFolder, SWT.NONE, sourceIDs);
		tabNumeric = new DialogAddFieldTabNumeric(tabFolder, SWT.NONE);

		// Tab items are created in the order text, text mining, numeric. okPressed maps selection
		// index 0, 1 and 2 to the same order, so the two must change together.
		TabItem tbtmFtr = new TabItem(tabFolder, SWT.NONE);
		tbtmFtr.setText("Text Field");
		tbtmFtr.setControl(tabFTR);

		tbtmTextMiningField = new TabItem(tabFolder, SWT.NONE);
		tbtmTextMiningField.setText("Text Mining Field");
		tbtmTextMiningField.setControl(tabTMS);

		tbtmNumericField = new TabItem(tabFolder, SWT.NONE);
		tbtmNumericField.setText("Numeric Field");
		tbtmNumericField.setControl(tabNumeric);
		tabFolder.setBounds(10, 42, 309, 211);

		// The combo is editable: the listed names are suggestions, and any typed name is accepted.
		m_cbFieldName = new Combo(container, SWT.NONE);
		m_cbFieldName.setItems(new String[] { "TITLE", "CONTENT", "WRITER", "TMS" });
		m_cbFieldName.setBounds(84, 13, 206, 23);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Add", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(334, 333);
	}

	@Override
	public void okPressed() {
		IndexField data = new IndexField();

		data.fieldName = m_cbFieldName.getText().trim();
		// The name is trimmed first, so input made only of spaces counts as empty.
		if (data.fieldName.length() <= 0) {
			MessageDialog.openError(this.getShell(), "Field", "Field Name is empty!");
			m_cbFieldName.setFocus();
			return;
		}
		switch (tabFolder.getSelectionIndex()) {
		case 0:
			tabFTR.getFieldInfo(data);
			break;
		case 1:
			tabTMS.getFieldInfo(data);
			break;
		case 2:
			tabNumeric.getFieldInfo(data);
			break;
		}
		// The row's five strings line up with the field table's type, name, analyzer, sources and
		// parameters columns. The IndexField itself is attached with setData so the owning dialog
		// can read it back when the document is sent.
		TableItem item = new TableItem(this.m_table, SWT.NONE);
		item.setData(data);
		item.setText(new String[] { data.type.toString(), data.fieldName, data.analyzer, data.sourceIDs,
				data.toString() });
	}
}
