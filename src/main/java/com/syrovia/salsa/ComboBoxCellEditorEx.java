package com.syrovia.salsa;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Editable combo cell editor whose value is its text, typed or picked, rather than an item index.
 */
class ComboBoxCellEditorEx extends ComboBoxCellEditor {
	public ComboBoxCellEditorEx(Composite parent, String[] items) {
		super(parent, items, SWT.NONE);
	}

	/**
	 * JFace's ComboBoxCellEditor reports the selected item index. Returning the text instead keeps
	 * a typed value that matches no item.
	 */
	@Override
	protected Object doGetValue() {
		return ((CCombo) getControl()).getText();
	}

	@Override
	protected void doSetValue(Object value) {
		((CCombo) getControl()).setText(value == null ? "" : value.toString());
	}
}
