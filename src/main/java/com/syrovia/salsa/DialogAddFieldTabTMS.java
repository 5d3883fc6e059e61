/*
 * Builds the TMS options tab as an SWT composite of absolutely positioned controls and copies its
 * state into an IndexField when asked. The constructor lays out the source IDs, a fixed language
 * list, a TopicRank switch with a feature-count spinner, and a named-entity group. The NER check
 * box listener enables or disables the group's three sub-controls together. getFieldInfo reads the
 * widgets at call time, so it must run before the composite is disposed.
 */
package com.syrovia.salsa;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

class DialogAddFieldTabTMS extends Composite {
	/**
	 * Kept as passed in. The text box copies it once at construction, and later edits live only in
	 * m_editSourceIDs, which is what getFieldInfo reads.
	 */
	final String sourceIDs;
	private Text m_editSourceIDs;
	private Button m_btnTopicRank;
	private Combo m_cbLanguage;
	private Spinner m_spinner;
	private Text m_editNEFields;
	private Button m_btnNER;
	private Button m_btnNeTopicrank;
	private Button m_btnNeFields;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param sourceIDs 
	 */
	public DialogAddFieldTabTMS(Composite parent, int style, String sourceIDs) {
		super(parent, style);
		
		this.sourceIDs = sourceIDs;
		
		Label lblLanguage = new Label(this, SWT.NONE);
		lblLanguage.setAlignment(SWT.RIGHT);
		lblLanguage.setBounds(10, 13, 70, 15);
		lblLanguage.setText("Source IDs");
		
		m_editSourceIDs = new Text(this, SWT.BORDER);
		m_editSourceIDs.setBounds(86, 10, 206, 21);
		// A null argument leaves the text box empty instead of passing null to setText.
		if (this.sourceIDs!=null) {
			m_editSourceIDs.setText(this.sourceIDs);
		}
		
		Label lblAnalyzer = new Label(this, SWT.NONE);
		lblAnalyzer.setAlignment(SWT.RIGHT);
		lblAnalyzer.setBounds(10, 43, 70, 15);
		lblAnalyzer.setText("Language");
		
		// READ_ONLY limits the text to one of the four items, so getFieldInfo gets one of them;
		// KOR is preselected.
		m_cbLanguage = new Combo(this, SWT.READ_ONLY);
		m_cbLanguage.setItems(new String[] {"KOR", "ENG", "JPN", "CHI"});
		m_cbLanguage.setBounds(86, 40, 206, 23);
		m_cbLanguage.setText("KOR");
		
		m_btnTopicRank = new Button(this, SWT.CHECK);
		m_btnTopicRank.setSelection(true);
		m_btnTopicRank.setBounds(39, 70, 85, 16);
		m_btnTopicRank.setText("TopicRank");
		
		Label lblFeature = new Label(this, SWT.NONE);
		lblFeature.setText("Feature");
		lblFeature.setAlignment(SWT.RIGHT);
		lblFeature.setBounds(132, 70, 60, 15);
		
		 // The minimum stays at SWT's default of 0, so maxFeature ranges from 0 to 500 and starts
		 // at 50.
		 m_spinner = new Spinner(this, SWT.BORDER);
		 m_spinner.setMaximum(500);
		 m_spinner.setSelection(50);
		 m_spinner.setBounds(198, 66, 94, 22);
		 
		Group grpNamedEntity = new Group(this, SWT.NONE);
		grpNamedEntity.setBounds(29, 94, 278, 88);
		
	 	m_btnNER = new Button(grpNamedEntity, SWT.CHECK);
	 	m_btnNER.setBounds(10, 0, 186, 16);
	 	m_btnNER.setText("Named Entity Recognition");
	 	
	 	m_editNEFields = new Text(grpNamedEntity, SWT.BORDER | SWT.WRAP);
	 	m_editNEFields.setText("PERSON/ORGANIZATION/LOCATION/ANIMAL/PLANT/MATERIAL/UNIT/TERMS");
	 	m_editNEFields.setBounds(82, 42, 186, 36);
	 	
	 	m_btnNeTopicrank = new Button(grpNamedEntity, SWT.CHECK);
	 	m_btnNeTopicrank.setSelection(true);
	 	m_btnNeTopicrank.setBounds(10, 22, 258, 16);
	 	m_btnNeTopicrank.setText("NE TopicRank(NE_STREAM)");
	 	
	 	m_btnNeFields = new Button(grpNamedEntity, SWT.CHECK);
	 	m_btnNeFields.setSelection(true);
	 	m_btnNeFields.setText("NE Fields");
	 	m_btnNeFields.setBounds(10, 42, 70, 16);
	 	
	 	// Runs on user clicks of the NER box and sets the enabled state of the three NE controls
	 	// together to match its check state.
	 	m_btnNER.addSelectionListener(new SelectionAdapter() {
	 		public void widgetSelected(SelectionEvent e) {
	 			if(m_btnNER.getSelection()) {
	 				m_btnNeTopicrank.setEnabled(true);
	 				m_btnNeFields.setEnabled(true);
	 				m_editNEFields.setEnabled(true);
	 			}
	 			else {
	 				m_btnNeTopicrank.setEnabled(false);
	 				m_btnNeFields.setEnabled(false);
	 				m_editNEFields.setEnabled(false);
	 			}
	 		}
	 	});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Always returns true. Sets analyzer and language to the same combo text. When NER is
	 * unchecked, the NE sub-boxes are ignored: with NE TopicRank checked but NER unchecked,
	 * bSaveNEStream is still false and neFields is still null.
	 */
	boolean getFieldInfo(IndexField data)
	{
		data.type = IndexField.Type.TMS;
		
		data.sourceIDs = m_editSourceIDs.getText();

		data.analyzer = data.language = m_cbLanguage.getText();
		
		data.bSaveTopicRankData = m_btnTopicRank.getSelection();
		data.maxFeature = m_spinner.getSelection();
		
		if(!m_btnNER.getSelection()) {
			data.bSaveNEStream = false;
			data.neFields = null;
		}
		else {
			data.bSaveNEStream = m_btnNeTopicrank.getSelection();
			// neFields is null when NE Fields is unchecked; otherwise it is the box text exactly
			// as typed, not split or trimmed.
			data.neFields = m_btnNeFields.getSelection() ? m_editNEFields.getText() : null;
		}

		return true;
	}
}
