/*
 * Lets the user pick which fields of an index to sort on and toggle a sort flag for each one,
 * returning the choice as a "/"-separated string of field:sort entries. setData must be called
 * before the dialog opens. createDialogArea turns the saved string into FieldSortModel rows
 * through FieldSortModel.parse, adds the index's indexed fields and a [SCORE] row, and shows each
 * model in a two-column checkbox table. The Sort column is edited in place through
 * OptionEditingSupport, which writes bASC on the model. buttonPressed reads the rendered cell
 * texts back, so the saved sort text is whatever getSortTypeString produced.
 */
package com.syrovia.salsa;

import java.util.LinkedHashMap;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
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

class DialogFieldSort extends Dialog
{
	private Table m_fieldTable;

	private String m_index = null;
	private String m_fields = null;

	/**
	 * Backs the Sort column with a checkbox cell editor, so clicking the cell flips the model's
	 * bASC flag; every row can be edited.
	 */
	class OptionEditingSupport extends EditingSupport
	{
		private CellEditor cellEditor = new CheckboxCellEditor();

		public OptionEditingSupport(ColumnViewer viewer)
		{
			super(viewer);
		}

		@Override
		protected CellEditor getCellEditor(Object element)
		{
			return cellEditor;
		}

		@Override
		protected boolean canEdit(Object element)
		{
			return true;
		}

		@Override
		protected Object getValue(Object element)
		{
			if (element instanceof FieldSortModel)
				return ((FieldSortModel)element).bASC;
			// Non-model elements fall back to 0. The rows this dialog adds are always
			// FieldSortModel instances.
			return 0;
		}

		@Override
		protected void setValue(Object element, Object value)
		{
			if (element instanceof FieldSortModel && value instanceof Boolean)
			{
				((FieldSortModel)element).bASC = (Boolean)value;
				// Refreshing the element makes the Sort label provider run getSortTypeString
				// again. buttonPressed reads that label text, so the new flag reaches both the
				// screen and the saved string.
				getViewer().update(element, null);
			}
		}
	}

	public DialogFieldSort(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		getShell().setText("Sort Field");

		Composite container = (Composite)super.createDialogArea(parent);

		CheckboxTableViewer checkboxTableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION);
		m_fieldTable = checkboxTableViewer.getTable();
		m_fieldTable.setHeaderVisible(true);
		m_fieldTable.setLinesVisible(true);

		GridData gd_table = new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1);
		m_fieldTable.setLayoutData(gd_table);

		TableViewerColumn viewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnField = viewerColumn.getColumn();
		tblclmnField.setWidth(291);
		tblclmnField.setText("Field");

		TableViewerColumn viewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnSort = viewerColumn_1.getColumn();
		tblclmnSort.setWidth(125);
		tblclmnSort.setText("Sort");
		viewerColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				if (element instanceof FieldSortModel)
					return ((FieldSortModel)element).field;
				return super.getText(element);
			}
		});
		viewerColumn_1.setEditingSupport(new OptionEditingSupport(checkboxTableViewer));
		viewerColumn_1.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				if (element instanceof FieldSortModel)
					return ((FieldSortModel)element).getSortTypeString();
				return super.getText(element);
			}
		});

		// The LinkedHashMap is keyed by field name and keeps insertion order: saved entries come
		// first in their saved order, then server fields not yet present, then [SCORE] last unless
		// it was saved. A saved entry takes precedence over a server field of the same name, so
		// its sort flag is kept.
		LinkedHashMap<String, FieldSortModel> tsField = new LinkedHashMap<String, FieldSortModel>();
		TreeSet<String> tsChecked = new TreeSet<String>();

		for(FieldSortModel data : FieldSortModel.parse(m_fields))
		{
			tsField.put(data.field, data);
			tsChecked.add(data.field);
		}

		// Unlike saved entries, server fields start unticked with a fresh FieldSortModel.
		String[] fields = AGlobalServers.getFieldIndexed(m_index);
		if (fields != null)
		{
			for(String field : fields)
			{
				field = field.trim();
				if (!tsField.containsKey(field))
				{
					FieldSortModel data = new FieldSortModel();
					data.field = field;
					tsField.put(data.field, data);
				}
			}
		}

		if (!tsField.containsKey("[SCORE]"))
		{
			FieldSortModel data = new FieldSortModel();
			data.field = "[SCORE]";
			tsField.put(data.field, data);
		}

		for(FieldSortModel data : tsField.values())
		{
			checkboxTableViewer.add(data);

			// Checked when the name is the field of a saved entry.
			if (tsChecked.contains(data.field))
			{
				checkboxTableViewer.setChecked(data, true);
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
		return new Point(450, 500);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		m_fields = "";

		for(TableItem item : m_fieldTable.getItems())
		{
			if (item.getChecked())
			{
				if (m_fields.length() > 0) m_fields += "/";
				// Each entry is the Field column text, a colon and the Sort column text. Ticked
				// rows come out in display order, so saved fields keep their leading position the
				// next time the dialog opens.
				m_fields += (item.getText(0) + ":" + item.getText(1));
			}
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * A null fields argument keeps the previous value, which starts as null and is passed to
	 * FieldSortModel.parse unchanged.
	 */
	void setData(String indexName, String fields)
	{
		m_index = indexName;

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
