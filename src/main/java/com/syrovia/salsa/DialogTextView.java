/*
 * Shows a title and a block of text in a resizable dialog, with a read-only title line above a
 * wrapping, scrollable text area. Both strings come from the constructor and are only written into
 * the widgets; nothing here reads the text area back.
 */
package com.syrovia.salsa;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;

class DialogTextView extends Dialog
{
	private String m_title, m_text;
	private Text m_editText;

	public DialogTextView(Shell parentShell, String title, String text)
	{
		super(parentShell);

		m_title = title;
		m_text = text;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The window caption is fixed; the title argument goes into the read-only field below it.
		getShell().setText("Text Viewer");

		Composite container = (Composite) super.createDialogArea(parent);

		Text editTitle = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		editTitle.setText(m_title);

		m_editText = new Text(container, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		m_editText.setText(m_text);

		GroupLayout gl_container = new GroupLayout(container);
		// Horizontally, both fields sit between a 5-pixel left gap and a 10-pixel right gap. They
		// have a preferred width of 669 and no upper bound, so they stretch with the dialog.
		// 5+669+10 fits within the 700-pixel initial width.
		gl_container.setHorizontalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(5)
					.add(gl_container.createParallelGroup(GroupLayout.LEADING)
						.add(editTitle, GroupLayout.DEFAULT_SIZE, 669, Short.MAX_VALUE)
						.add(m_editText, GroupLayout.DEFAULT_SIZE, 669, Short.MAX_VALUE))
					.add(10))
		);
		// Vertically, the title keeps its preferred height, while the text area has a preferred
		// height of 420 and takes up any extra height.
		gl_container.setVerticalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(5)
					.add(editTitle,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE)
					.add(5)
					.add(m_editText, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
					.add(10))
		);
		container.setLayout(gl_container);

		m_editText.addKeyListener(new KeyAdapter()
		{
			// Ctrl+A selects all text
			@Override
			public void keyPressed(KeyEvent e)
			{
				// SWT reports letter keys as lowercase characters in keyCode. Only the Control bit
				// is tested, so Ctrl+A also matches when Shift is held.
				if ((e.stateMask & SWT.CONTROL) == SWT.CONTROL && e.keyCode == 'a')
				{
					m_editText.selectAll();
				}
			}
		});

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
		return new Point(700, 550);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}
}
