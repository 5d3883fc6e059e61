/*
 * A dialog that sends a typed XML body to one server over a TCP socket and shows the reply.
 * createDialogArea builds three server radios labelled from the AGlobalServers slots, a free
 * IP:Port field and the XML editor. buttonPressed turns the chosen option into a host and port and
 * passes them, with the editor text, to sendXML. sendXML writes the body plus a NUL terminator,
 * reads lines until the server closes, and returns the reply or the exception text. That text is
 * shown in a message box, and the dialog stays open for further sends.
 */
package com.syrovia.salsa;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

class DialogXMLSend extends Dialog {
	/**
	 * Read only when none of the three server radios is selected; the default text targets the
	 * local machine on port 10000.
	 */
	private Text m_editIPPort;
	private Button m_btnSearcher;
	private Button m_btnIndexer;
	private Button m_btnTaskScheduler;
	private Text m_editXML;

	public DialogXMLSend(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Send XML to ServerL");
		Composite container = (Composite) super.createDialogArea(parent);

		Label lblSendxmlLog = new Label(container, SWT.NONE);
		lblSendxmlLog.setText("Send \"XML Data\" to selected server!");

		m_btnSearcher = new Button(container, SWT.RADIO);
		// Radio order matches the AGlobalServers slots; buttonPressed reads the same slots.
		m_btnSearcher.setText("Searcher " + AGlobalServers.ip[AGlobalServers.SEARCHER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.SEARCHER]));

		m_btnIndexer = new Button(container, SWT.RADIO);
		m_btnIndexer.setText("Indexer " + AGlobalServers.ip[AGlobalServers.INDEXER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.INDEXER]));

		m_btnTaskScheduler = new Button(container, SWT.RADIO);
		m_btnTaskScheduler.setText("Task Scheduler " + AGlobalServers.ip[AGlobalServers.TASKSCHEDULER] + ":" + Integer.toString(AGlobalServers.port[AGlobalServers.TASKSCHEDULER]));

		// btnIpport needs no field: buttonPressed treats "no server radio selected" as this
		// choice, which also covers the start state, before the user has picked any radio.
		Button btnIpport = new Button(container, SWT.RADIO);
		btnIpport.setText("IP:Port");

		m_editIPPort = new Text(container, SWT.BORDER);
		m_editIPPort.setText("127.0.0.1:10000");

		m_editXML = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		// This is a prefilled sample request; the body is sent exactly as typed, with no check
		// that it is well-formed XML.
		m_editXML.setText("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
				"<API>\r\n" +
				"	<DESCRIPTION>[IN2] Socket API</DESCRIPTION>\r\n" +
				"	<VERSION>1.0</VERSION>\r\n" +
				"	<FUNCTION>SocketLogSwitch</FUNCTION>\r\n" +
				"	<PARAMETER>true</PARAMETER>\r\n" +
				"</API>");

		GroupLayout gl_container = new GroupLayout(container);
		// The numbers are pixel gaps and sizes; the XML editor and the row widths stretch up to
		// Short.MAX_VALUE when the resizable dialog grows.
		gl_container.setHorizontalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(11)
					.add(gl_container.createParallelGroup(GroupLayout.LEADING)
						.add(m_editXML, GroupLayout.DEFAULT_SIZE, 670, Short.MAX_VALUE)
						.add(lblSendxmlLog, GroupLayout.PREFERRED_SIZE, 562, GroupLayout.PREFERRED_SIZE)
						.add(gl_container.createSequentialGroup()
							.add(m_btnSearcher)
							.add(53)
							.add(m_btnIndexer)
							.add(37)
							.add(m_btnTaskScheduler))
						.add(gl_container.createSequentialGroup()
							.add(btnIpport)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(m_editIPPort, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)))
					.add(11))
		);
		gl_container.setVerticalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(13)
					.add(lblSendxmlLog)
					.add(8)
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(m_btnSearcher)
						.add(m_btnIndexer)
						.add(m_btnTaskScheduler))
					.add(10)
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(btnIpport)
						.add(m_editIPPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_editXML, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE))
		);
		container.setLayout(gl_container);

		m_editXML.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Ctrl+A selects the whole XML body; keyCode is compared with lower-case 'a', the
				// code SWT reports for that key whether or not Shift is held.
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'a') {
					m_editXML.selectAll();
				}
			}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Send uses YES_ID, and buttonPressed handles it without calling super, so sending never
		// closes the dialog.
		createButton(parent, IDialogConstants.YES_ID, "Send", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(673, 500);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only Cancel reaches the default handling that closes the dialog; every other button id
		// is treated as Send.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		String ip = null;
		int port = 0;
		if (m_btnSearcher.getSelection()) {
			ip = AGlobalServers.ip[AGlobalServers.SEARCHER];
			port = AGlobalServers.port[AGlobalServers.SEARCHER];
		}
		else if (m_btnIndexer.getSelection()) {
			ip = AGlobalServers.ip[AGlobalServers.INDEXER];
			port = AGlobalServers.port[AGlobalServers.INDEXER];
		}
		else if (m_btnTaskScheduler.getSelection()) {
			ip = AGlobalServers.ip[AGlobalServers.TASKSCHEDULER];
			port = AGlobalServers.port[AGlobalServers.TASKSCHEDULER];
		}
		else {
			// Splitting on ':' means an IPv6 address will not give two parts. A port that is not a
			// number is reported like the exceptions of sendXML.
			String[] values = m_editIPPort.getText().split(":");
			if (values.length == 2) {
				ip = values[0].trim();
				try {
					port = Integer.parseInt(values[1].trim());
				} catch (NumberFormatException e) {
					MessageDialog.openError(getShell(), "Result", e.toString());
					return;
				}
			}
		}

		// The reply and the error text both go through openError, and the dialog then stays open.
		String message = sendXML(ip, port, m_editXML.getText());
		MessageDialog.openError(getShell(), "Result", message);
	}

	/**
	 * Each call opens a new socket, bounds the connect wait and each blocking read with timeouts,
	 * and returns either the whole reply or the text of the exception; a partly read reply is
	 * dropped when an exception occurs.
	 */
	private String sendXML(String serverIP, int serverPort, String xmlData) {
		Socket socket = null;
		StringBuffer responseXML = new StringBuffer();
		try {
			socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(serverIP, serverPort);
			socket.connect(socketAddress, 30000); // 30 sec
			socket.setSoTimeout(300000); // 5min
			BufferedReader socketReader = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "UTF-8"));
			BufferedWriter socketWriter = new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

			// EOF 대신 0값으로 입력 종료 신호
			socketWriter.write(xmlData);
			socketWriter.write(new char[]{0x0});
			// The flush pushes the body and terminator out of the buffered writer before reading
			// starts; without it the server would keep waiting while this side blocks in readLine.
			socketWriter.flush();

			responseXML.setLength(0);
			// The reply ends only when the server closes its side and readLine returns null. Each
			// line is re-ended with "\n", so a CRLF reply comes back with LF only.
			while (true) {
				String line = socketReader.readLine();
				if (line == null)
					break;
				responseXML.append(line).append("\n");
			}
		} catch (ConnectException e) {
			return e.toString();
		} catch (SocketTimeoutException e) {
			return e.toString();
		} catch (Exception e) {
			return e.toString();
		} finally {
			// A return in finally overrides any value from the try or catch blocks, so a failing
			// close makes its own exception text the result.
			try {
				socket.close();
			} catch (Exception e) {
				return e.toString();
			}
		}
		return responseXML.toString();
	}

}
