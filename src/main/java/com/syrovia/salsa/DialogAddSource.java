/*
 * Dialog that appends rows of source data to a table owned by the caller. The caller's Table is
 * held by reference. Each Add press reads the selected format radio and the multi-line text and
 * adds an id/type/text row to that table without closing, so many rows can be added in one
 * session. Close ends the dialog through the standard cancel path.
 */
package com.syrovia.salsa;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class DialogAddSource extends Dialog {
	final Table m_table;
	private Text m_text;
	private Button btnText;
	private Button btnHtml;
	private Button btnDorxml;
	/**
	 * Create the dialog.
	 * @param table 
	 * @param parentShell
	 */
	public DialogAddSource(Shell parentShell, Table table) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.RESIZE);
		// Non-blocking: open() returns at once, and rows appear in the caller's table while the
		// dialog stays up.
		setBlockOnOpen(false);
		
		m_table = table;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("source data for indexing");
		
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FormLayout());
		
		btnText = new Button(container, SWT.RADIO);
		FormData fd_btnRadioButton = new FormData();
		fd_btnRadioButton.right = new FormAttachment(0, 73);
		fd_btnRadioButton.top = new FormAttachment(0, 13);
		fd_btnRadioButton.left = new FormAttachment(0, 11);
		btnText.setLayoutData(fd_btnRadioButton);
		btnText.setText("Text");
		
		btnHtml = new Button(container, SWT.RADIO);
		FormData fd_btnHtml = new FormData();
		fd_btnHtml.right = new FormAttachment(0, 141);
		fd_btnHtml.top = new FormAttachment(0, 13);
		fd_btnHtml.left = new FormAttachment(0, 79);
		btnHtml.setLayoutData(fd_btnHtml);
		btnHtml.setText("HTML");
		
		btnDorxml = new Button(container, SWT.RADIO);
		btnDorxml.setEnabled(false);
		FormData fd_btnDorxml = new FormData();
		fd_btnDorxml.right = new FormAttachment(0, 223);
		fd_btnDorxml.top = new FormAttachment(0, 13);
		fd_btnDorxml.left = new FormAttachment(0, 147);
		btnDorxml.setLayoutData(fd_btnDorxml);
		btnDorxml.setText("DORXML");
		
		// Anchored left and right to the container and vertically between the radio row and the
		// file button, so it grows with the resizable shell.
		m_text = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		FormData fd_m_text = new FormData();
		fd_m_text.top = new FormAttachment(btnText, 10);
		fd_m_text.left = new FormAttachment(0, 11);
		fd_m_text.right = new FormAttachment(100, -10);
		m_text.setLayoutData(fd_m_text);
		
		Button btnFile = new Button(container, SWT.NONE);
		btnFile.setEnabled(false);
		// The text's bottom follows the file button, which is pinned to the container's bottom
		// edge, so resizing moves both together.
		fd_m_text.bottom = new FormAttachment(btnFile, -6);
		FormData fd_btnFile = new FormData();
		fd_btnFile.left = new FormAttachment(100, -105);
		fd_btnFile.bottom = new FormAttachment(100);
		fd_btnFile.right = new FormAttachment(100, -10);
		btnFile.setLayoutData(fd_btnFile);
		btnFile.setText("file");

		return container;
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Add", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}
	
	// adds a row to the table and keeps the dialog open
	public void okPressed() {
		// The next id is one more than the first cell of the last row, or 0 for an empty table; a
		// last row of "4" gives 5. A non-integer in that cell makes parseInt throw
		// NumberFormatException. super.okPressed is not called, so no return code is set and the
		// shell stays open.
		int id = m_table.getItemCount()>0 ? Integer.parseInt(m_table.getItem(m_table.getItemCount()-1).getText(0))+1 : 0;
		
		// With neither Text nor HTML selected, the type falls through to "DORXML".
		String type = btnText.getSelection()? "TEXT" : (btnHtml.getSelection()? "HTML" : "DORXML");
		
		String text = m_text.getText();
		
		String[] items = new String[]{Integer.toString(id), type, text};
		new TableItem(m_table, SWT.NONE).setText(items);
	}
}
