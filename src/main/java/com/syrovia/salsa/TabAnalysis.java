/*
 * Runs text through a language analyzer chosen in a combo and appends the analyzer's output to a
 * result box. The owner calls create and then getControl to embed the tab. Each press of Analyze
 * builds a fresh IN2StdCommander, sets it up through AGlobalServers, and normalizes the line
 * endings of the result.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.IN2StdCommander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

class TabAnalysis
{
	/**
	 * The two arrays are parallel: the combo shows LANGUAGE_STRING, and the selected index picks
	 * the code in LANGUAGE_ANALYZER, so "KOREAN" at index 1 sends "KOR". Both arrays must keep the
	 * same length and order.
	 */
	private static final String []LANGUAGE_STRING = {"BIGRAM", "KOREAN", "ENGLISH", "JAPANESE", "CHINESE"};
	private static final String []LANGUAGE_ANALYZER = {"BIGRAM", "KOR", "ENG", "JPN", "CHI"};
	private Composite m_composite;
	private Text m_editSource;
	private Text m_editResult;
	private Combo m_cbLanguage;

	public TabAnalysis(){
	}

	public void create(Composite parent, int style){
		m_composite = new Composite(parent, style);

		Label lblAnalyzer = new Label(m_composite, SWT.NONE);
		lblAnalyzer.setText("Analyzer :");

		Button btnAnalyze = new Button(m_composite, SWT.NONE);
		btnAnalyze.setText("Analyze");

		Label lblSource = new Label(m_composite, SWT.NONE);
		lblSource.setText("Source :");

		m_editSource = new Text(m_composite, SWT.BORDER | SWT.MULTI);

		Label lblResult = new Label(m_composite, SWT.NONE);
		lblResult.setText("Result :");

		m_editResult = new Text(m_composite, SWT.BORDER | SWT.MULTI);

		m_cbLanguage = new Combo(m_composite, SWT.READ_ONLY);
		m_cbLanguage.setItems(LANGUAGE_STRING);
		// On a read-only combo, setting the text to an existing item selects it, so
		// getSelectionIndex returns 0 rather than -1 before the user picks anything.
		m_cbLanguage.setText(LANGUAGE_STRING[0]);

		GroupLayout gl_container = new GroupLayout(m_composite);
		gl_container.setHorizontalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(lblAnalyzer)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_cbLanguage)
					.addPreferredGap(LayoutStyle.RELATED, 24, Short.MAX_VALUE)
					.add(btnAnalyze, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
				.add(gl_container.createSequentialGroup()
					.add(lblSource)
					.addContainerGap())
				.add(m_editSource, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE)
				.add(gl_container.createSequentialGroup()
					.add(lblResult)
					.addContainerGap())
				.add(m_editResult, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE));
		// The source box keeps a fixed preferred height of 115, while the result box takes up any
		// extra vertical space.
		gl_container.setVerticalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(lblAnalyzer)
						.add(btnAnalyze)
						.add(m_cbLanguage))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(lblSource)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_editSource, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(lblResult)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_editResult, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)));

		m_composite.setLayout(gl_container);

		btnAnalyze.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				doAnalyze();
			}			
		});
	}

	protected void dispose(){
	}

	Control getControl(){
		return this.m_composite;
	}

	private void doAnalyze(){
		String sAnalyzer = LANGUAGE_ANALYZER[m_cbLanguage.getSelectionIndex()];
		IN2StdCommander oCommander = new IN2StdCommander();

		// Set global indexer.
		AGlobalServers.setIndexer(oCommander);

		String sResult = oCommander.analyzeText(m_editSource.getText(), sAnalyzer);
		// Normalize line endings to CRLF.
		sResult = sResult.replace("\r\n", "\n");
		// The order of the three replaces matters. For "a\rb\r\nc", the first step gives
		// "a\rb\nc", the second gives "a\nb\nc" and the third gives "a\r\nb\r\nc". Turning "\n"
		// into "\r\n" first would leave "\r\r\n" pairs.
		sResult = sResult.replace("\r", "\n");
		sResult = sResult.replace("\n", "\r\n");
		
		// Results build up across clicks rather than replacing each other, and each new result
		// starts after a line break, so even the first one follows a blank line.
		m_editResult.append("\r\n");
		m_editResult.append(sResult);
	}
}
