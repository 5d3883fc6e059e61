/*
 * Asks which of a scheduled task's arguments to start it with, showing the task name, its script
 * path and one radio button per argument. The constructor seeds the result with the task's default
 * argument. buttonPressed replaces it with the selected radio button's text, and getArgument
 * returns it after the dialog closes.
 */
package com.syrovia.salsa;

import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class DialogStartTask extends Dialog
{
	TaskSchedulerInfo m_task = null;
	String m_argument = null;
	Button[] m_btnArguments = null;

	public DialogStartTask(Shell parentShell, TaskSchedulerInfo oTask)
	{
		super(parentShell);

		m_task = oTask;
		m_argument = oTask.argumentDefault;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		getShell().setText("Start Task");

		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) container.getLayout();
		// The grid has four columns. Each heading label is followed by three empty labels to fill
		// its row, the path field spans all four columns, and the radio buttons then flow four to
		// a row.
		gridLayout.numColumns = 4;

		new Label(container, SWT.NONE).setText("Task : " + m_task.taskName);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Text editFullPath = new Text(container, SWT.BORDER);
		editFullPath.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 4, 1));
		editFullPath.setText(m_task.scriptFilePathName);
		editFullPath.setEditable(false);

		new Label(container, SWT.NONE).setText("Start Argument :");
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		// One radio button for each of the task's arguments.
		m_btnArguments = new Button[m_task.arguments.length];
		for(int i=0; i<m_task.arguments.length; i++)
		{
			m_btnArguments[i] = new Button(container, SWT.RADIO);
			m_btnArguments[i].setText(m_task.arguments[i]);

			// The default is matched ignoring case, so the default and the argument text may
			// differ in letter case and still preselect the button.
			if (m_task.argumentDefault.equalsIgnoreCase(m_task.arguments[i]))
				m_btnArguments[i].setSelection(true);
		}

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize()
	{
		// The width is fixed at 450. The height is the shell's preferred height at that width, but
		// at least 185, so a task with many arguments makes the dialog taller.
		return new Point(450, Math.max(185, getShell().computeSize(450, SWT.DEFAULT, true).y));
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// If no radio button is selected, or the task has no arguments, the seeded default is
		// returned unchanged.
		for(Button btn : m_btnArguments)
		{
			if (btn.getSelection()) m_argument = btn.getText();
		}

		super.buttonPressed(buttonId);
	}

	public String getArgument()
	{
		return m_argument;
	}
}
