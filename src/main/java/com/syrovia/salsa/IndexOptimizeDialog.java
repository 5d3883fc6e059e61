/*
 * A dialog that asks for the optimize segment count through a spinner. The caller opens it and
 * reads getData afterwards. The value is captured in buttonPressed on OK, and the field keeps 1
 * otherwise.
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
import org.eclipse.swt.widgets.Spinner;

class IndexOptimizeDialog extends Dialog {
	private int m_segments = 1;
	private Spinner spinner;

	public IndexOptimizeDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Connect");
		Composite container = (Composite) super.createDialogArea(parent);
		// The cast relies on the GridLayout that JFace Dialog gives its dialog area; setting two
		// columns lets the warning span the full row.
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;
		
		Label lblWarning = new Label(container, SWT.NONE);
		GridData gd_lblWarning = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_lblWarning.widthHint = 300;
		lblWarning.setLayoutData(gd_lblWarning);
		lblWarning.setText("Input optimize parameter!\r\nWARNING: The smaller the number, the longer it takes!!!");
		// These two empty labels fill one two-column row as a spacer between the warning and the
		// spinner row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label label = new Label(container, SWT.NONE);
		label.setText("Searcher :");

		spinner = new Spinner(container, SWT.BORDER);
		// With minimum 1 and step 10, the arrows move through 1, 11, 21 and so on; typed values
		// can fall between those steps.
		spinner.setIncrement(10);
		GridData gd_spinner = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_spinner.widthHint = 114;
		spinner.setLayoutData(gd_spinner);
		spinner.setMinimum(1);
		
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(327, 198);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// read the spinner before the dialog closes and disposes it
		if (buttonId == IDialogConstants.OK_ID)
			m_segments = spinner.getSelection();
		super.buttonPressed(buttonId);
	}

	/**
	 * Returns 1 if the dialog was cancelled or has not been confirmed.
	 */
	int getData() { return m_segments; }
}
