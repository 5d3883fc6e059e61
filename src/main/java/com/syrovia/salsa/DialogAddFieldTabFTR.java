/*
 * Tab editor for a full-text field: it shows source ids, analyzer, boost and the index and store
 * flags, and getFieldInfo copies them into an IndexField marked FTR. The source ids box starts
 * with the value passed by the owning dialog when one is given.
 */
package com.syrovia.salsa;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class DialogAddFieldTabFTR extends Composite {
	final String sourceIDs;
	private Text m_editSourceIDs;
	private Text m_editBoost;
	private Button m_btnIndex;
	private Button m_btnStore;
	private Combo m_cbAnalyzer;

	public DialogAddFieldTabFTR(Composite parent, int style, String sourceIDs) {
		super(parent, style);
		this.sourceIDs = sourceIDs;

		Label lblSourceIDs = new Label(this, SWT.NONE);
		lblSourceIDs.setAlignment(SWT.RIGHT);
		lblSourceIDs.setBounds(10, 13, 70, 15);
		lblSourceIDs.setText("Source IDs");

		m_editSourceIDs = new Text(this, SWT.BORDER);
		m_editSourceIDs.setBounds(86, 10, 206, 21);
		// A null default leaves the box empty for the user to type ids.
		if (this.sourceIDs != null)
			m_editSourceIDs.setText(this.sourceIDs);

		Label lblAnalyzer = new Label(this, SWT.NONE);
		lblAnalyzer.setAlignment(SWT.RIGHT);
		lblAnalyzer.setBounds(10, 43, 70, 15);
		lblAnalyzer.setText("Analyzer");

		// The combo is editable, so the analyzer may be any typed text as well as one of the
		// listed names; it starts at BIGRAM.
		m_cbAnalyzer = new Combo(this, SWT.NONE);
		m_cbAnalyzer.setItems(new String[] { "BIGRAM", "KOR", "JPN", "ENG", "CHI", "TOKENS", "NONE" });
		m_cbAnalyzer.setBounds(86, 40, 206, 23);
		m_cbAnalyzer.setText("BIGRAM");

		Label lblBoost = new Label(this, SWT.NONE);
		lblBoost.setText("Boost");
		lblBoost.setAlignment(SWT.RIGHT);
		lblBoost.setBounds(10, 71, 70, 15);

		m_editBoost = new Text(this, SWT.BORDER);
		m_editBoost.setText("1.0");
		m_editBoost.setBounds(86, 69, 73, 21);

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
	 * Always returns true. A boost that does not parse as a float, such as "abc" or an empty box,
	 * falls back to 1.0 rather than failing.
	 */
	boolean getFieldInfo(IndexField data) {
		data.type = IndexField.Type.FTR;
		// Source ids are copied as typed, with no splitting or checking.
		data.sourceIDs = m_editSourceIDs.getText();
		data.analyzer = m_cbAnalyzer.getText();
		data.bIndex = m_btnIndex.getSelection();
		data.bStore = m_btnStore.getSelection();
		try {
			data.boost = Float.parseFloat(m_editBoost.getText());
		} catch (Exception e) {
			data.boost = 1.0f;
		}
		return true;
	}
}
