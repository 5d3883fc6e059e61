/*
 * A modal dialog that asks for an admin ID and password before an index drop. The caller opens it,
 * checks the return code, then reads getId and getPw. The values are captured in okPressed because
 * the text widgets are disposed once the dialog closes. The ID field starts as "admin", and the
 * password field masks its input.
 */
package com.syrovia.salsa;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class IndexDropDialog extends Dialog {
	private Text txtId;
	private Text txtPw;
	private String id;
	private String pw;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public IndexDropDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Drop index");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		Composite composite = new Composite(container, SWT.NONE);
		// The inner two-column composite is centered in the dialog area and is kept at least 300
		// pixels wide, so the label and field pairs stay together when the window is resized.
		GridData gd_composite = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		gd_composite.minimumWidth = 300;
		composite.setLayoutData(gd_composite);
		composite.setLayout(new GridLayout(2, false));
		
		Label lblId = new Label(composite, SWT.NONE);
		lblId.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblId.setText("admin ID");
		
		txtId = new Text(composite, SWT.BORDER);
		txtId.setText("admin");
		txtId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblPassword = new Label(composite, SWT.NONE);
		lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPassword.setText("password");
		
		txtPw = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPw.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 163);
	}

	@Override
	protected void okPressed() {
		// The texts are copied before super.okPressed closes the dialog and disposes the widgets.
		// After Cancel, both fields stay null.
		id = txtId.getText();
		pw = txtPw.getText();

		super.okPressed();
	}

	public String getId() {
		return id;
	}
	public String getPw() {
		return pw;
	}
}
