/*
 * Tab editor for a numeric field: the user enters one value and picks its type, and getFieldInfo
 * parses the value with that type into a NumericData on an IndexField marked NUERIC. The type name
 * is reused in the analyzer slot and the value's text in the sourceIDs slot, so both show in the
 * field table's columns.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.common.NumericData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class DialogAddFieldTabNumeric extends Composite {
	private final String INTEGER = "INTEGER";
	private final String LONG = "LONG";
	private final String FLOAT = "FLOAT";
	private final String DOUBLE = "DOUBLE";
	private Text m_editValue;
	private Button m_btnIndex;
	private Button m_btnStore;
	private Combo m_cbType;

	public DialogAddFieldTabNumeric(Composite parent, int style) {
		super(parent, style);
		Label lblValue = new Label(this, SWT.NONE);
		lblValue.setAlignment(SWT.RIGHT);
		lblValue.setBounds(10, 13, 70, 15);
		lblValue.setText("Value");

		m_editValue = new Text(this, SWT.BORDER | SWT.RIGHT);
		m_editValue.setText("1");
		m_editValue.setBounds(86, 10, 206, 21);

		Label lblType = new Label(this, SWT.NONE);
		lblType.setAlignment(SWT.RIGHT);
		lblType.setBounds(10, 43, 70, 15);
		lblType.setText("Type");

		// The combo is read-only, so its text is always one of the four type names; it starts at
		// LONG, with the value "1".
		m_cbType = new Combo(this, SWT.READ_ONLY);
		m_cbType.setItems(new String[] { INTEGER, LONG, FLOAT, DOUBLE });
		m_cbType.setBounds(86, 40, 206, 23);
		m_cbType.setText(LONG);

		m_btnIndex = new Button(this, SWT.CHECK);
		m_btnIndex.setSelection(true);
		m_btnIndex.setBounds(86, 110, 73, 16);
		m_btnIndex.setText("Index");

		m_btnStore = new Button(this, SWT.CHECK);
		m_btnStore.setSelection(true);
		m_btnStore.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		m_btnStore.setText("Store");
		m_btnStore.setBounds(165, 110, 73, 16);
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Returns false when the value does not parse for the chosen type, for example "1.5" with
	 * INTEGER. By then the analyzer, the flags and an empty NumericData are already set, but
	 * sourceIDs is not.
	 */
	boolean getFieldInfo(IndexField data) {
		data.type = IndexField.Type.NUERIC;
		data.bIndex = m_btnIndex.getSelection();
		data.bStore = m_btnStore.getSelection();
		data.numericData = new NumericData();
		try {
			String type = m_cbType.getText();
			if (type.equalsIgnoreCase(INTEGER)) {
				data.analyzer = INTEGER;
				data.numericData.setIntValue(Integer.parseInt(m_editValue.getText()));
			} else if (type.equalsIgnoreCase(LONG)) {
				data.analyzer = LONG;
				data.numericData.setLongValue(Long.parseLong(m_editValue.getText()));
			} else if (type.equalsIgnoreCase(FLOAT)) {
				data.analyzer = FLOAT;
				data.numericData.setFloatValue(Float.parseFloat(m_editValue.getText()));
			} else if (type.equalsIgnoreCase(DOUBLE)) {
				data.analyzer = DOUBLE;
				data.numericData.setDoubleValue(Double.parseDouble(m_editValue.getText()));
			}
		} catch (Exception e) {
			return false;
		}
		// Reached only after a successful parse; the value's text goes into sourceIDs for display.
		data.sourceIDs = data.numericData.getValue().toString();
		return true;
	}
}
