/*
 * Offers a single-condition query form with a query text, a field box filled by hand or from a
 * selection dialog, and an analyzer combo. getQuery turns the three into one IN2Query. setIndex
 * must come before the dialog is used, so that the dialog knows which index to list fields from.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.common.query.IN2ParseQuery;
import com.syrovia.dor.api.common.query.IN2PrefixQuery;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.query.IN2TermQuery;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class QueryBoxSimple extends Composite {
	private String m_index;
	private Text m_editQuery;
	private Text m_editQueryField;
	private Combo m_cbAnalyzer;

	public QueryBoxSimple(Composite parent, int style) {
		super(parent, style);
		// Three grid columns; the query box spans the last two.
		setLayout(new GridLayout(3, false));
		
		Label label = new Label(this, SWT.NONE);
		label.setText("Query");
		label.setAlignment(SWT.RIGHT);
		
		m_editQuery = new Text(this, SWT.BORDER);
		m_editQuery.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label lblQueryField = new Label(this, SWT.NONE);
		lblQueryField.setAlignment(SWT.RIGHT);
		lblQueryField.setText("Field");
		
		m_editQueryField = new Text(this, SWT.BORDER);
		m_editQueryField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnQueryField = new Button(this, SWT.NONE);
		btnQueryField.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnQueryField.setText("...");
		
		Label lblAnalyzer = new Label(this, SWT.NONE);
		lblAnalyzer.setText("Analyzer");
		lblAnalyzer.setAlignment(SWT.RIGHT);
		
		// Editable combo, so an analyzer name can be typed freely; getQuery reads its text, not
		// its selection index.
		m_cbAnalyzer = new Combo(this, SWT.NONE);
		GridData gd_m_cbAnalyzer = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_m_cbAnalyzer.widthHint = 195;
		m_cbAnalyzer.setLayoutData(gd_m_cbAnalyzer);
		m_cbAnalyzer.setItems(QueryTreeModel.ANALYZERS);
		m_cbAnalyzer.select(0);
		// Empty label that fills the third grid cell of the analyzer row.
		new Label(this, SWT.NONE);

		btnQueryField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setQueryField();
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * The dialog opens on the current index and field text, and it replaces the field only when
	 * closed with OK.
	 */
	private void setQueryField() {
		DialogFieldSelect dlg = new DialogFieldSelect(getShell());
		dlg.setData(m_index, DialogFieldSelect.INDEXED, m_editQueryField.getText());
		if(dlg.open() != IDialogConstants.OK_ID) return;
		m_editQueryField.setText(dlg.getData());
	}

	void setIndex(String index)
	{
		m_index = index;
	}

	IN2Query getQuery() {
		// An empty query text yields match-all, whatever the field and analyzer.
		if(m_editQuery.getText().isEmpty()) {
			return IN2Query.MatchingAllDocQuery();
		}
		
		String analyzer = m_cbAnalyzer.getText();
		
		// Analyzer names compare case-insensitively; TermQuery and PrefixQuery treat the field
		// text as a single field.
		if(analyzer.equalsIgnoreCase("TermQuery")){
			return new IN2TermQuery(m_editQueryField.getText(), m_editQuery.getText());
		}
		if(analyzer.equalsIgnoreCase("PrefixQuery")){
			return new IN2PrefixQuery(m_editQueryField.getText(), m_editQuery.getText());
		}
		
		
		// Any other analyzer parses the text over several fields split on '/', so 'title/body'
		// gives the fields title and body, and the analyzer name is passed on as is.
		String [] searchField = m_editQueryField.getText().split("\\/");

		return new IN2ParseQuery(searchField, m_editQuery.getText(), analyzer);
	}
}
