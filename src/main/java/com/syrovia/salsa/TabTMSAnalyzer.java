/*
 * Builds an SWT tab where the user picks a language and one or more analysis types, enters source
 * text and presses Analyze to see the output. create builds the widgets and layout and wires the
 * button to doAnalyze. doAnalyze ORs a language bit with the checked type bits, sends the text in
 * one getRawStream call to a new IN2TMSAnalyzer, then calls appendResult once per checked box to
 * format that type's entry from the returned map. create must run before getControl or any
 * analysis, because every widget field is set there.
 */
package com.syrovia.salsa;

import com.syrovia.tms.api.IN2TMSAnalyzer;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

class TabTMSAnalyzer {
	private Composite m_composite;
	
	private Text m_editSource;
	private Text m_editResult;
	private Combo m_cbLanguage;
	/**
	 * Each type checkbox is read twice in doAnalyze: once to set its bit in the request and once
	 * to decide whether its section appears in the output.
	 */
	private Button m_cb_TYPE_INDEX;
	private Button m_cb_TYPE_BIGRAM;
	private Button m_cb_TYPE_FEATURE;
	private Button m_cb_TYPE_TRINDEX;
	private Button m_cb_TYPE_CHUNK;
	private Button m_cb_TYPE_POS_STR;
	private Button m_cb_TYPE_NE_STR;
	private Button m_cb_TYPE_SA_STR;

	public TabTMSAnalyzer() {
	}

	/**
	 * Every widget field is assigned here, so doAnalyze and getControl depend on this having run
	 * first.
	 */
	public void create(Composite parent, int style) {
		m_composite = new Composite(parent, style);
		
		Label labelLanguage = new Label(m_composite, SWT.NONE);
		labelLanguage.setText("Language :");
		
		m_cbLanguage = new Combo(m_composite, SWT.READ_ONLY);
		// doAnalyze compares these item strings literally, so renaming an item means changing
		// those comparisons too; the combo is read-only, so its text is always one of these four.
		m_cbLanguage.setItems(new String[] {"KOREAN", "ENGLISH", "JAPANESE", "CHINESE"});
		m_cbLanguage.setText("KOREAN");

		Button btnAnalyze = new Button(m_composite, SWT.NONE);
		btnAnalyze.setText("Analyze");
		
		Label lblSource = new Label(m_composite, SWT.NONE);
		lblSource.setText("Source :");
		
		m_cb_TYPE_INDEX = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_INDEX.setText("INDEX");
		
		m_cb_TYPE_BIGRAM = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_BIGRAM.setText("BIGRAM");
		
		m_cb_TYPE_FEATURE = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_FEATURE.setText("FEATURE");
		
		m_cb_TYPE_TRINDEX = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_TRINDEX.setText("TRINDEX");
		
		m_cb_TYPE_CHUNK = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_CHUNK.setText("CHUNK.");
		
		m_cb_TYPE_POS_STR = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_POS_STR.setText("POS_STR");
		
		m_cb_TYPE_NE_STR = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_NE_STR.setText("NE_STR");
		
		m_cb_TYPE_SA_STR = new Button(m_composite, SWT.CHECK);
		m_cb_TYPE_SA_STR.setText("SA_STR");
		
		m_editSource = new Text(m_composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		Label lblResult = new Label(m_composite, SWT.NONE);
		lblResult.setText("Result :");

		m_editResult = new Text(m_composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Horizontally, the gap before Analyze stretches so the 76-wide button stays at the right
		// edge, and both text boxes fill the width. Vertically, the source box keeps 115 while the
		// result box takes the remaining height.
		GroupLayout gl_container = new GroupLayout(m_composite);
		gl_container.setHorizontalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(labelLanguage)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_cbLanguage)
					.addPreferredGap(LayoutStyle.RELATED, 24, Short.MAX_VALUE)
					.add(btnAnalyze, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
				.add(gl_container.createSequentialGroup()
					.add(lblSource)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_cb_TYPE_INDEX)
					.add(m_cb_TYPE_BIGRAM)
					.add(m_cb_TYPE_FEATURE)
					.add(m_cb_TYPE_TRINDEX)
					.add(m_cb_TYPE_CHUNK)
					.add(m_cb_TYPE_POS_STR)
					.add(m_cb_TYPE_NE_STR)
					.add(m_cb_TYPE_SA_STR)
					.addContainerGap())
				.add(m_editSource, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE)
				.add(gl_container.createSequentialGroup()
					.add(lblResult)
					.addContainerGap())
				.add(m_editResult, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE)
		);
		gl_container.setVerticalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(labelLanguage)
						.add(btnAnalyze)
						.add(m_cbLanguage))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(lblSource)
						.add(m_cb_TYPE_INDEX)
						.add(m_cb_TYPE_BIGRAM)
						.add(m_cb_TYPE_FEATURE)
						.add(m_cb_TYPE_TRINDEX)
						.add(m_cb_TYPE_CHUNK)
						.add(m_cb_TYPE_POS_STR)
						.add(m_cb_TYPE_NE_STR)
						.add(m_cb_TYPE_SA_STR))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_editSource, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(lblResult)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_editResult, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE))
		);
		m_composite.setLayout(gl_container);
		
		btnAnalyze.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doAnalyze();
			}
		});
		
		// Ctrl+A selects all text
		m_editSource.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The mask test only checks that Ctrl is held, so Ctrl+Shift+A also matches.
				if (((e.stateMask & SWT.CTRL) == SWT.CTRL) && e.keyCode == 'a') {
					m_editSource.selectAll();
				}						
			}
		});
		
		// Gives the result box the same Ctrl+A select-all handling as the source box.
		m_editResult.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (((e.stateMask & SWT.CTRL) == SWT.CTRL) && e.keyCode == 'a') {
					m_editResult.selectAll();
				}						
			}
		});
	}

	protected void dispose() {
		
	}

	/**
	 * Returns null until create has been called.
	 */
	Control getControl() {
		return m_composite;
	}
	
	/**
	 * Maps one function code to its section header and appends that section. The decimal codes
	 * equal the hex bits set in doAnalyze, for example 0x80 = 128 and 0x20000 = 131072.
	 */
	private static void appendResult(Map<Long, String> result, long modeLang, long modeFunc, StringBuilder sb) {
		String modeStr = null;
		if (modeFunc == 128L)
			modeStr = "TYPE.TYPE_INDEX";
		if (modeFunc == 32L)
			modeStr = "TYPE.TYPE_BIGRAM";
		if (modeFunc == 512L)
			modeStr = "TYPE.TYPE_FEATURE";
		if (modeFunc == 1024L)
			modeStr = "TYPE.TYPE_TRINDEX";
		if (modeFunc == 256L)
			modeStr = "TYPE.TYPE_CHUNK";
		
		if (modeFunc == 4096L)
			modeStr = "TYPE.TYPE_POS_STR";
		if (modeFunc == 2048L)
			modeStr = "TYPE.TYPE_NE_STR";
		if (modeFunc == 131072L)
			modeStr = "TYPE.TYPE_SA_STR";

		String value = null;
		// The map key is the language bits ORed with this single function bit. For example, KOREAN
		// with INDEX gives 4294967296 | 128 = 4294967424.
		if (modeStr != null || result != null)
			value = result.get(modeLang | modeFunc);
		// A type that was requested but has no entry in the map still gets a section, showing this
		// placeholder.
		if (value == null)
			value = "Not analyzed!";
		// For code 128 this writes "TYPE.TYPE_INDEX=================================", a newline,
		// the value and another newline.
		sb.append(modeStr).append("=================================\n").append(value).append("\n");
	}	

	private void doAnalyze() {
		String text;
		Map<Long, String> result;
		
		// Clearing first means an early return below never leaves output from an earlier run on
		// screen.
		m_editResult.setText("");
		
		long modeLang = 0;
		long modeFunc = 0;
		
		// Each language value is a single bit (KOREAN is 2^32, CHINESE 2^35), and all of them lie
		// above the function bits, so ORing the two sets keeps them apart.
		if ("KOREAN".equals(m_cbLanguage.getText())) {
			modeLang = 4294967296L;
		} else if ("JAPANESE".equals(m_cbLanguage.getText())) {
			modeLang = 17179869184L;
		} else if ("ENGLISH".equals(m_cbLanguage.getText())) {
			modeLang = 8589934592L;
		} else if ("CHINESE".equals(m_cbLanguage.getText())) {
			modeLang = 34359738368L;
		}
		
		// Every checked box adds its own bit, so several types can go out in one request. For
		// example, INDEX plus BIGRAM gives 0x80 | 0x20 = 0xA0.
		if (m_cb_TYPE_INDEX.getSelection())
			modeFunc |= 0x80L;
		if (m_cb_TYPE_BIGRAM.getSelection())
			modeFunc |= 0x20L;
		if (m_cb_TYPE_FEATURE.getSelection())
			modeFunc |= 0x200L;
		if (m_cb_TYPE_TRINDEX.getSelection())
			modeFunc |= 0x400L;
		
		if (m_cb_TYPE_CHUNK.getSelection())
			modeFunc |= 0x100L;
		if (m_cb_TYPE_POS_STR.getSelection())
			modeFunc |= 0x1000L;
		if (m_cb_TYPE_NE_STR.getSelection())
			modeFunc |= 0x800L;
		if (m_cb_TYPE_SA_STR.getSelection())
			modeFunc |= 0x20000L;
		
		// With no type checked there is nothing to ask for, so the user is warned and no analyzer
		// is created.
		if (modeFunc == 0) {
			MessageBox dialog = new MessageBox(m_composite.getShell(), SWT.ICON_WARNING | SWT.OK);
			dialog.setMessage("Check  analyzer options!");
			dialog.open();		 		 
			return;
		}

		IN2TMSAnalyzer analyzer = new IN2TMSAnalyzer();
		AGlobalServers.setAnalyzer(analyzer);
		
		// A single call carries every requested type, and the returned map holds one entry per
		// language-and-type key.
		result = analyzer.getRawStream(m_editSource.getText(), modeLang | modeFunc);
		// A null map means the request failed, so the analyzer's last error message is shown
		// instead of any sections.
		if (result == null) {
			m_editResult.setText("Can't get result! check server!: " + analyzer.getLastErrorMessage());
			return;
		}		
		
		// Sections are appended in the fixed checkbox order, whatever order the map holds them in,
		// with one section for each checked box.
		StringBuilder sbText = new StringBuilder();
		if (m_cb_TYPE_INDEX.getSelection())
			appendResult(result, modeLang, 128L, sbText);
		if (m_cb_TYPE_BIGRAM.getSelection())
			appendResult(result, modeLang, 32L, sbText);
		if (m_cb_TYPE_FEATURE.getSelection())
			appendResult(result, modeLang, 512L, sbText);
		if (m_cb_TYPE_TRINDEX.getSelection())
			appendResult(result, modeLang, 1024L, sbText);
		
		if (m_cb_TYPE_CHUNK.getSelection())
			appendResult(result, modeLang, 256L, sbText);
		if (m_cb_TYPE_POS_STR.getSelection())
			appendResult(result, modeLang, 4096L, sbText);
		if (m_cb_TYPE_NE_STR.getSelection())
			appendResult(result, modeLang, 2048L, sbText);
		if (m_cb_TYPE_SA_STR.getSelection())
			appendResult(result, modeLang, 131072L, sbText);
		
		text = sbText.toString();
		// "\r\n" collapses to a newline first, then lone carriage returns become newlines, and the
		// last replace turns every newline into "\r\n" for the text widget. Example: "a\r\nb\rc"
		// becomes "a\nb\nc" and then "a\r\nb\r\nc".
		text = text.replace("\r\n", "\n");
		text = text.replace("\r", "\n");
		text = text.replace("\n", "\r\n");
		m_editResult.setText(text);
		
	}
}
