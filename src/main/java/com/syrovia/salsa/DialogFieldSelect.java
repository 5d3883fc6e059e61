/*
 * Lets the user tick a set of field names for one index and returns them as one "/"-separated
 * string. The caller passes the index name, INDEXED or STORED, and the current string through
 * setData before the dialog opens, because createDialogArea reads those fields to build the rows.
 * After the dialog closes, getData returns the string that buttonPressed rebuilt from the ticked
 * rows. The rows merge the saved names with the server's field list for that index, sorted and
 * without duplicates.
 */
package com.syrovia.salsa;

import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class DialogFieldSelect extends Dialog
{
	private Table m_fieldTable;

	static final int INDEXED = 0;
	static final int STORED = 1;

	private int m_fieldType = INDEXED;
	private String m_index = null;
	private String m_fields = "";

	public DialogFieldSelect(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		getShell().setText("Select Fields");

		Composite container = (Composite)super.createDialogArea(parent);

		CheckboxTableViewer checkboxTableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION);
		m_fieldTable = checkboxTableViewer.getTable();
		m_fieldTable.setHeaderVisible(true);
		m_fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnField = tableViewerColumn.getColumn();
		tblclmnField.setWidth(266);
		tblclmnField.setText("Field");

		// A TreeSet sorts the rows by name and drops any name found in both the saved string and
		// the server list. Example: saved "title/ body" and a server list of date and title give
		// the rows body, date and title, with body and title ticked.
		TreeSet<String> tsField = new TreeSet<String>();

		// Only the stored-field list gets the extra [REAL_SCORE] row, and it is offered even when
		// the server does not report it.
		if (m_fieldType == DialogFieldSelect.STORED)
		{
			tsField.add("[REAL_SCORE]");
		}

		TreeSet<String> tsChecked = new TreeSet<String>();
		// Entries are trimmed. An empty entry, such as the one an empty saved string produces,
		// goes into tsChecked but never becomes a row.
		for(String field : m_fields.split("/"))
		{
			field = field.trim();
			tsChecked.add(field);
			if (field.length() > 0) tsField.add(field);
		}

		String[] fields = m_fieldType == DialogFieldSelect.INDEXED?AGlobalServers.getFieldIndexed(m_index):AGlobalServers.getFieldStored(m_index);
		if (fields != null)
		{
			for(String field : fields)
			{
				field = field.trim();
				if (field.length() > 0) tsField.add(field);
			}
		}

		for(String field : tsField)
		{
			TableItem tableItem = new TableItem(m_fieldTable, SWT.NONE);
			tableItem.setText(field);

			// A row is checked when its name is a whole "/"-separated entry of the saved string.
			if (tsChecked.contains(field))
			{
				tableItem.setChecked(true);
			}
		}

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(300, 500);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// The string is rebuilt in table order, which is sorted, so ticking body and title gives
		// "body/title" whatever order the caller passed in.
		m_fields = "";

		for(TableItem item : m_fieldTable.getItems())
		{
			if (item.getChecked())
			{
				if (m_fields.length() > 0) m_fields += "/";
				m_fields += item.getText();
			}
		}

		super.buttonPressed(buttonId);
	}

	void setData(String indexName, int fieldType, String fields)
	{
		m_index = indexName;
		m_fieldType = fieldType;

		// A null fields argument keeps the previous string, which starts out empty.
		if (fields != null)
		{
			m_fields = fields;
		}
	}

	String getData()
	{
		return m_fields;
	}
}
