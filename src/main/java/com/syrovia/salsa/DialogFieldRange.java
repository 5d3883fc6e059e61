/*
 * Dialog for editing range filters on an index's fields, passed in and out as one string. setData
 * must run before open, because createDialogArea reads m_index and m_fields. That method parses
 * the earlier filters into FieldRangeModel rows, appends any indexed field from AGlobalServers not
 * already listed, and shows them in a checkbox table whose From, To and Type cells are edited
 * through CellModifier. On a button press, buttonPressed serializes each checked row back into
 * m_fields, which getData returns.
 */
package com.syrovia.salsa;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class DialogFieldRange extends Dialog {
	/**
	 * These strings serve as both column headers and cell-editor property keys. CellModifier
	 * matches on them, so they must agree with setColumnProperties.
	 */
	private static final String COLUMN_FROM = "From"; //$NON-NLS-1$
	private static final String COLUMN_TO = "To"; //$NON-NLS-1$
	private static final String COLUMN_TYPE = "Type"; //$NON-NLS-1$
	
	private String m_index = null;
	private String m_fields = null;
	
	/**
	 * JFace calls getValue with the row's model to fill an editor, and calls modify with the
	 * TableItem after an edit. Column 0 has no editor, so only the three named properties arrive
	 * here.
	 */
	class CellModifier implements ICellModifier {
		  public CellModifier() {
		  }

		  public boolean canModify(Object element, String property) {
		    return true;
		  }

		  /**
		   * The text editors take the From and To strings directly, while the combo editor needs
		   * an Integer index, hence getTypeIndex for Type.
		   */
		  public Object getValue(Object element, String property) {
			if(!(element instanceof FieldRangeModel))
				return 0;
			FieldRangeModel data = (FieldRangeModel)element;
			
		    if (COLUMN_FROM.equals(property))
		      return data.from;
		    else if (COLUMN_TO.equals(property))
		      return data.to;
		    else if (COLUMN_TYPE.equals(property))
		      return data.getTypeIndex();
		    else
		      return 0;
		  }

		  public void modify(Object element, String property, Object value) {
			if(!(element instanceof TableItem))
				return;
			TableItem item = ((TableItem) element);
		    // The model is updated first, then only the edited cell's text is refreshed. Indexes 1
		    // to 3 follow the column order Field, From, To, Type, and setType receives the combo's
		    // selected index.
		    FieldRangeModel data = (FieldRangeModel) item.getData();
		    
		    if (COLUMN_FROM.equals(property))
		        data.from = value.toString();
		    else if (COLUMN_TO.equals(property))
		        data.to = value.toString();
		    else if (COLUMN_TYPE.equals(property))
		        data.setType((Integer)value);
		    
		    if (COLUMN_FROM.equals(property))
		        item.setText(1, data.from);
		    else if (COLUMN_TO.equals(property))
		        item.setText(2, data.to);
		    else if (COLUMN_TYPE.equals(property))
		        item.setText(3, data.type);
		  }
	}

	private Table m_fieldTable;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public DialogFieldRange(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Range Filter");
		Composite container = (Composite) super.createDialogArea(parent);
		
		CheckboxTableViewer tableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION);
		m_fieldTable = tableViewer.getTable();
		m_fieldTable.setHeaderVisible(true);
		m_fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnField = tableViewerColumn.getColumn();
		tblclmnField.setWidth(175);
		tblclmnField.setText("Field");
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof FieldRangeModel)
					return ((FieldRangeModel) element).field;
				return super.getText(element);
			}
		});
		
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnFrom = tableViewerColumn.getColumn();
		tblclmnFrom.setWidth(115);
		tblclmnFrom.setText(COLUMN_FROM);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof FieldRangeModel)
					return ((FieldRangeModel) element).from;
				return super.getText(element);
			}
		});

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnTo = tableViewerColumn.getColumn();
		tblclmnTo.setWidth(109);
		tblclmnTo.setText(COLUMN_TO);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof FieldRangeModel)
					return ((FieldRangeModel) element).to;
				return super.getText(element);
			}
		});
		
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnType = tableViewerColumn.getColumn();
		tblclmnType.setWidth(114);
		tblclmnType.setText(COLUMN_TYPE);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof FieldRangeModel)
					return ((FieldRangeModel) element).type;
				return super.getText(element);
			}
		});

		// Index 0 is null and editors[0] is left null, so the Field column cannot be edited.
		tableViewer.setColumnProperties(new String[] { null, COLUMN_FROM, COLUMN_TO, COLUMN_TYPE });
		
	    CellEditor[] editors = new CellEditor[4];
	    editors[1] = new TextCellEditor(m_fieldTable);
	    editors[2] = new TextCellEditor(m_fieldTable);
	    editors[3] = new ComboBoxCellEditor(m_fieldTable, FieldRangeModel.FIELD_TYPES, SWT.READ_ONLY);

	    tableViewer.setCellEditors(editors);
	    tableViewer.setCellModifier(new CellModifier());
		
		// init range list
		LinkedHashMap<String, FieldRangeModel> tsField = new LinkedHashMap<String, FieldRangeModel>();
	    // LinkedHashMap keeps insertion order and one row per field name: parsed filters come
	    // first, and indexed names already present are skipped. Earlier filters for "date" plus
	    // indexed fields date and price give rows date (with its range), then price (blank).
	    for (FieldRangeModel data : FieldRangeModel.parse(m_fields))
	    	tsField.put(data.field, data);
	    
		// init index field
		String[] fields = AGlobalServers.getFieldIndexed(m_index);
		if (fields!=null) {
			for (String field : fields) {
				// Names are trimmed before lookup, so " price" matches an existing "price" key.
				field = field.trim();
				
				if (!tsField.containsKey(field)) {
					FieldRangeModel data = new FieldRangeModel();
					data.field = field;
					tsField.put(field, data);
				}
			}
		}

		// display list
		Iterator<FieldRangeModel> it = tsField.values().iterator();
		while(it.hasNext()){
			FieldRangeModel data = it.next();
			tableViewer.add(data);
			// A row starts checked only when both bounds are non-empty, so a row with one bound
			// set starts unchecked.
			if(data.from.length()>0 && data.to.length()>0){
				tableViewer.setChecked(data, true);
			}
		}
		
		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(550, 550);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Rebuilds m_fields from scratch: each checked row appends itself through
		// FieldRangeModel.toString(sb) in table order, and unchecked rows are dropped.
		m_fields = "";
		// checked rows to fields
		StringBuffer sb = new StringBuffer();
		for (TableItem item : m_fieldTable.getItems()) {
			if (item.getChecked()) {
				FieldRangeModel data = (FieldRangeModel) item.getData();
				data.toString(sb);
			}
		}
		m_fields = sb.toString();
	    super.buttonPressed(buttonId);
	}

	/**
	 * A null fields argument leaves m_fields as it was.
	 */
	void setData(String indexName, String fields) {
		m_index = indexName;
		if (fields != null)
			m_fields = fields;
	}
	
	String getData() {
		return m_fields;
	}

}
