/*
 * Lets the user pick ip:port endpoints for the searcher, analyzer, indexer and index broker, and
 * keeps them between runs. createDialogArea seeds each combo with the current AGlobalServers
 * entry, then loadServerList merges the history file's entries into the combos. On OK,
 * buttonPressed calls saveServerList before the dialog closes. That method writes valid choices
 * back into AGlobalServers and rewrites the history file. Load and save share a fixed line order
 * (searcher, indexer, index broker, analyzer) that must stay in step.
 */
package com.syrovia.salsa;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class DialogConnect extends Dialog {

	private Combo m_cbSearcher;
	private Combo m_cbIndexer;
	private Combo m_cbAnalyzer;
	private Combo m_cbTaskScheduler;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public DialogConnect(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Connect");
		Composite container = (Composite) super.createDialogArea(parent);
		
		// The cast works because Dialog's default dialog area uses a GridLayout. Two columns give
		// one label/combo pair per row, with the heading spanning both.
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;
		
		Label lblSelect = new Label(container, SWT.NONE);
		lblSelect.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblSelect.setText("Select ip and port to connect!");
		
		Label lblSearcher = new Label(container, SWT.NONE);
		lblSearcher.setText("Searcher :");
		m_cbSearcher = new ComboViewer(container, SWT.NONE).getCombo();
		m_cbSearcher.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The combos are built in another order than the AGlobalServers slots.
		String defaultIPPort = AGlobalServers.ip[AGlobalServers.SEARCHER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.SEARCHER]);
		m_cbSearcher.add(defaultIPPort);
		m_cbSearcher.setText(defaultIPPort);
		
		Label lblAnalyzer = new Label(container, SWT.NONE);
		lblAnalyzer.setText("Analyzer :");
		m_cbAnalyzer = new ComboViewer(container, SWT.NONE).getCombo();
		m_cbAnalyzer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		defaultIPPort = AGlobalServers.ip[AGlobalServers.ANALYZER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.ANALYZER]);
		m_cbAnalyzer.add(defaultIPPort);
		m_cbAnalyzer.setText(defaultIPPort);
		
		Label lblIndexer = new Label(container, SWT.NONE);
		lblIndexer.setText("Indexer :");
		m_cbIndexer = new ComboViewer(container, SWT.NONE).getCombo();
		m_cbIndexer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		defaultIPPort = AGlobalServers.ip[AGlobalServers.INDEXER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.INDEXER]);
		m_cbIndexer.add(defaultIPPort);
		m_cbIndexer.setText(defaultIPPort);
		
		Label lblTaskScheduler = new Label(container, SWT.NONE);
		lblTaskScheduler.setText("IndexBroker :");
		m_cbTaskScheduler = new ComboViewer(container, SWT.NONE).getCombo();
		m_cbTaskScheduler.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		defaultIPPort = AGlobalServers.ip[AGlobalServers.TASKSCHEDULER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.TASKSCHEDULER]);
		m_cbTaskScheduler.add(defaultIPPort);
		m_cbTaskScheduler.setText(defaultIPPort);
		
		// Runs after the defaults are added, so a valid history entry replaces the default as the
		// shown text.
		loadServerList();
		
		return container;
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(450, 294);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
	    // Saving happens before super.buttonPressed, so the globals and the file are updated
	    // before OK closes the dialog; Cancel skips it.
	    if (buttonId == IDialogConstants.OK_ID) {
	    	saveServerList();
	    }
	    super.buttonPressed(buttonId);
	}
	
	/**
	 * Splits on commas, trims each entry, and keeps only entries with a ':' after the first
	 * character. New entries are appended, and each kept entry becomes the text in turn, so the
	 * last one stays shown. For example, " a:1, b:2 ,x" adds a:1 and b:2, skips x, and shows b:2.
	 */
	private void setServerList(String szIPPortList, Combo comboCtrl)
	{
	    String[] ipPortArray = szIPPortList.split(",");
	    for (String szIPPort : ipPortArray) {
	        szIPPort = szIPPort.trim();
	        if (szIPPort.length()>0 && szIPPort.indexOf(":")>0) {
	        	if (comboCtrl.indexOf(szIPPort)<0)
					comboCtrl.add(szIPPort);
				comboCtrl.setText(szIPPort);
	        }
	    }
	}

	/**
	 * Joins all items, each followed by a comma, then adds the current text, so the shown value
	 * comes last and loadServerList restores it as the text. Items a:1 and b:2 with text c:3 yield
	 * "a:1,b:2,c:3".
	 */
	private String getServerList(Combo comboCtrl)
	{
		StringBuffer sb = new StringBuffer();
		for (String szIpPort : comboCtrl.getItems()){
			sb.append(szIpPort);
			sb.append(',');
		}
		sb.append(comboCtrl.getText());
			
	    return sb.toString();
	}
	
	/**
	 * A relative path, so it resolves against the process's working directory.
	 */
	private String CONF_FILE = "SalsaGUI.conf";
	private void loadServerList()
	{
	    BufferedReader in;
	    // Lines are read in the order saveServerList writes them, and missing lines leave the
	    // remaining combos at their defaults. A missing or unreadable file throws IOException,
	    // which is swallowed so the defaults stand.
	    try {
	        in = new BufferedReader(new FileReader(CONF_FILE));
	        String szIPPortList;

	        if ((szIPPortList = in.readLine()) != null) {
	        	setServerList(szIPPortList, m_cbSearcher);
	        }
	        
	        if ((szIPPortList = in.readLine()) != null) {
	        	setServerList(szIPPortList, m_cbIndexer);
	        }

	        if ((szIPPortList = in.readLine()) != null) {
	        	setServerList(szIPPortList, m_cbTaskScheduler);
	        }
	        
	        if ((szIPPortList = in.readLine()) != null) {
	        	setServerList(szIPPortList, m_cbAnalyzer);
	        }
	        
	        in.close();
	    } catch (IOException ex) { 
	    }
	}
	
	private void saveServerList()
	{
		// An exception from any parse, such as a digit string too long for an int, returns before
		// the file is written; values already assigned for earlier combos remain.
		try {
			// Only text with exactly one ':' and a numeric port is taken; anything else keeps the
			// old global value.
			String[] parts = m_cbSearcher.getText().trim().split(":");
			// split(":") on "host:80" gives ["host","80"]. "host" and "host:80:1" fail the length
			// test, and "host:x" fails the digit test.
			if (parts.length==2 && parts[1].matches("[0-9]+")) {
				AGlobalServers.ip[AGlobalServers.SEARCHER] = parts[0];
				AGlobalServers.port[AGlobalServers.SEARCHER] = Integer.parseInt(parts[1]);
			}
			parts = m_cbIndexer.getText().trim().split(":");
			if (parts.length==2 && parts[1].matches("[0-9]+")) {
				AGlobalServers.ip[AGlobalServers.INDEXER] = parts[0];
				AGlobalServers.port[AGlobalServers.INDEXER] = Integer.parseInt(parts[1]);
			}
			parts = m_cbTaskScheduler.getText().trim().split(":");
			if (parts.length==2 && parts[1].matches("[0-9]+")) {
				AGlobalServers.ip[AGlobalServers.TASKSCHEDULER] = parts[0];
				AGlobalServers.port[AGlobalServers.TASKSCHEDULER] = Integer.parseInt(parts[1]);
			}
			parts = m_cbAnalyzer.getText().trim().split(":");
			if (parts.length==2 && parts[1].matches("[0-9]+")) {
				AGlobalServers.ip[AGlobalServers.ANALYZER] = parts[0];
				AGlobalServers.port[AGlobalServers.ANALYZER] = Integer.parseInt(parts[1]);
			}
		} catch (Exception ex) { return; }
		
	    BufferedWriter out;
	    try {
	        // FileWriter truncates the file, so each save replaces the history with the current
	        // combo contents.
	        out = new BufferedWriter(new FileWriter(CONF_FILE));

	        out.write(getServerList(m_cbSearcher));
	        out.newLine();
	        
	        out.write(getServerList(m_cbIndexer));
	        out.newLine();

	        out.write(getServerList(m_cbTaskScheduler));
	        out.newLine();
	        
	        out.write(getServerList(m_cbAnalyzer));
	        out.newLine();
	        
	        // close flushes the buffer. An IOException here is ignored, so a failed write loses
	        // only the history file, not the globals set above.
	        out.close();
	    } catch(IOException ex) {}
	}
}
