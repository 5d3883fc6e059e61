/*
 * Switches the socket XML log on or off for one server chosen by radio button: the searcher,
 * indexer or index broker address held in AGlobalServers, or a typed ip:port. Start and Stop both
 * go through buttonPressed. It resolves the address, creates an IN2StdCommander for it and calls
 * SocketLogSwitch with true for Start and false for Stop. The dialog stays open afterwards so it
 * can be used again; only Cancel closes it.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.IN2StdCommander;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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

class DialogXMLLog extends Dialog
{
	private Text m_editIPPort;
	private Button m_btnSearcher;
	private Button m_btnIndexer;
	private Button m_btnTaskScheduler;

	public DialogXMLLog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		getShell().setText("XML Log");

		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;

		Label lblSendxmlLog = new Label(container, SWT.NONE);
		lblSendxmlLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		lblSendxmlLog.setText("Send \"XML Log Command\" to selected server!");

		// The same server slots are used in buttonPressed.
		String defaultIPPort = AGlobalServers.ip[AGlobalServers.SEARCHER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.SEARCHER]);

		// All four radio buttons share the container, so SWT keeps at most one of them selected.
		m_btnSearcher = new Button(container, SWT.RADIO);
		m_btnSearcher.setText("Searcher");
		new Label(container, SWT.NONE).setText(defaultIPPort);

		defaultIPPort = AGlobalServers.ip[AGlobalServers.INDEXER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.INDEXER]);

		m_btnIndexer = new Button(container, SWT.RADIO);
		m_btnIndexer.setText("Indexer");
		new Label(container, SWT.NONE).setText(defaultIPPort);

		defaultIPPort = AGlobalServers.ip[AGlobalServers.TASKSCHEDULER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.TASKSCHEDULER]);

		m_btnTaskScheduler = new Button(container, SWT.RADIO);
		m_btnTaskScheduler.setText("IndexBroker");
		new Label(container, SWT.NONE).setText(defaultIPPort);

		// This fourth button is not kept in a field. It still works because buttonPressed uses the
		// text field whenever none of the first three buttons is selected, including when no
		// button is selected.
		new Button(container, SWT.RADIO).setText("IP:Port");

		m_editIPPort = new Text(container, SWT.BORDER);
		m_editIPPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		m_editIPPort.setText("127.0.0.1:10000");

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.YES_ID, "Start", false);
		createButton(parent, IDialogConstants.NO_ID, "Stop", false);
		// Cancel is the default button, so pressing Enter closes the dialog rather than sending a
		// command.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(400, 220);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.CANCEL_ID)
		{
			super.buttonPressed(buttonId);
			return;
		}

		String ip = null;
		int port = 0;

		if (m_btnSearcher.getSelection())
		{
			ip = AGlobalServers.ip[AGlobalServers.SEARCHER];
			port = AGlobalServers.port[AGlobalServers.SEARCHER];
		}
		else if (m_btnIndexer.getSelection())
		{
			ip = AGlobalServers.ip[AGlobalServers.INDEXER];
			port = AGlobalServers.port[AGlobalServers.INDEXER];
		}
		else if (m_btnTaskScheduler.getSelection())
		{
			ip = AGlobalServers.ip[AGlobalServers.TASKSCHEDULER];
			port = AGlobalServers.port[AGlobalServers.TASKSCHEDULER];
		}
		else
		{
			String[] values = m_editIPPort.getText().split(":");
			if (values.length == 2)
			{
				ip = values[0].trim();
				try
				{
					port = Integer.parseInt(values[1].trim());
				}
				catch (NumberFormatException e)
				{
					// A port that is not a number shows the exception text and returns before any
					// command is sent.
					MessageDialog.openError(getShell(), "Error", e.toString());
					return;
				}
			}
		}

		IN2StdCommander oCommander = new IN2StdCommander();

		oCommander.setServer(ip, port);
		// YES_ID is the Start button and NO_ID is the Stop button, so the flag is true only for
		// Start. A successful switch shows no message.
		if (!oCommander.SocketLogSwitch(buttonId == IDialogConstants.YES_ID))
		{
			MessageDialog.openError(getShell(), "Error", oCommander.getLastErrorMessage());
			return;
		}
	}
}
