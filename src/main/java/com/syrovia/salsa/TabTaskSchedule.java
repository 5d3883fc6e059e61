/*
 * Builds an SWT tab that lists the tasks known to an index broker in an eight-column table and
 * lets the user refresh, register, reload, remove, start and stop them. create must run first: it
 * builds the widgets, lays them out and wires each button to one private action method. Every
 * table fill and every action opens its own IndexBrokerCommander, points it at the server through
 * AGlobalServers, and reports a failed call with the commander's last error message. Register,
 * reload, start and a successful remove then call refreshTaskList, which makes the viewer ask the
 * content provider for the list again.
 */
package com.syrovia.salsa;

import com.syrovia.indexmanager.indexbroker.api.IndexBrokerCommander;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

class TabTaskSchedule {
	/**
	 * Root composite of the tab, set by create; getControl returns null until create has run, and
	 * every dialog here is parented on its shell.
	 */
	private Composite 	m_composite;
	/**
	 * Viewer whose selection drives the reload, remove, start and stop actions; only the first
	 * selected element is ever used.
	 */
	private TableViewer m_tableViewer;
	/**
	 * Read-only field that shows the full script path of the row last clicked in the table.
	 */
	private Text 		m_editTask;
	
	/**
	 * Feeds the table viewer; the input object is ignored, and each getElements call fetches the
	 * task list from the broker again.
	 */
	private class TaskTableContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		@Override
		public Object[] getElements(Object element) {
			// A new commander for each call, so nothing is cached between refreshes.
			IndexBrokerCommander oCommander = new IndexBrokerCommander();
			AGlobalServers.setServer(oCommander);
			TaskSchedulerInfo[] tasks = oCommander.listTask();
			
			// A null list means the broker call failed; the error is shown and an empty array is
			// returned, so the viewer still clears to zero rows instead of failing on null.
			if (tasks == null) {
				MessageDialog.openError(m_composite.getShell(), "Error", oCommander.getLastErrorMessage());
			}
			return tasks == null ? new Object[0] : tasks; 
		}
	}
	
	/**
	 * Turns a TaskSchedulerInfo into text for the eight columns; the indices follow the order in
	 * which create adds the TableViewerColumns, so adding or moving a column needs both places
	 * changed.
	 */
	class TaskTableLabelProvider implements ITableLabelProvider {
		@Override
		public void addListener(ILabelProviderListener listener) {
		}
		@Override
		public void dispose() {
		}
		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		@Override
		public void removeListener(ILabelProviderListener listener) {
		}
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		@Override
		public String getColumnText(Object element, int column_index) {
			TaskSchedulerInfo oTask = (TaskSchedulerInfo)element;
			
			if (column_index ==  0) return oTask.taskName;
			
			if (column_index ==  1) {
				// Shows only the file name: for "/opt/jobs/a.js" pos is 9 and "a.js" is returned.
				// A pos of 0 or -1 falls back to the last backslash, so "C:\jobs\a.js" also gives
				// "a.js"; with neither separator pos stays -1 and substring(0) returns the whole
				// path.
				int pos = oTask.scriptFilePathName.lastIndexOf("/");
				if (pos <= 0) {
					pos = oTask.scriptFilePathName.lastIndexOf("\\");
				}
				return oTask.scriptFilePathName.substring(pos+1);
			}
			
			if (column_index ==  2) return oTask.argumentDefault;
			
			// status: 0 = waiting, 1 = running, 2 = stopping
			if (column_index ==  3) {
				// A status value other than 0, 1 or 2 matches none of these tests and drops
				// through to the final empty string.
				if (oTask.currentStatus == 0) {
					return "wait";
				}
				if (oTask.currentStatus == 2) {
					return "stopping";
				}
				if (oTask.currentStatus == 1) {
					if (oTask.progressMaximum <= 0) {
						return "0%";
					}
					else {
						return "--------";
					}
				}
			}
			
			if (column_index == 4) {
				// There is no default branch, so schedule types other than 0, 1, 2 and 16 fall
				// through the later column tests and end as an empty string.
				switch (oTask.scheduleType) {
					case 0:
						return "Manual";
					case 1:
						return "Registerd";
					case 2:
						return "Fixed" + oTask.scheduleDateTime;
					// schedulePeriod is in milliseconds: a period of 300000 divided by 60000L
					// shows as 5.
					case 16:
						// period is shown in minutes
						return "Period " + oTask.scheduleDateTime  + "," +  (oTask.schedulePeriod / 60000L);
				}
			}
			
			// Next and last run times are shown exactly as the broker sends them.
			if (column_index ==  5) return oTask.nextRunTime;
			if (column_index ==  6) return oTask.lastRunTime;
			if (column_index ==  7) return oTask.scriptFilePathName;
			
			return "";
		}
	}
	
	public TabTaskSchedule() {		
	}
	
	/**
	 * Builds the whole tab under parent. It never sets an input, so the table stays empty until
	 * Refresh is pressed or an action calls refreshTaskList.
	 */
	public void create(Composite parent, int style) {
		m_composite = new Composite(parent, style);
		
		Label lblTaskes = new Label(m_composite, SWT.NONE);
		lblTaskes.setText("Taskes");
		
		m_editTask = new Text(m_composite, SWT.BORDER);
		m_editTask.setEditable(false);
		
		Button btnRefresh = new Button(m_composite, SWT.NONE);
		btnRefresh.setText("Refresh");
		
		m_tableViewer = new TableViewer(m_composite, SWT.BORDER | SWT.FULL_SELECTION);
		m_tableViewer.getTable().setLinesVisible(true);
		Table table = m_tableViewer.getTable();
		table.setHeaderVisible(true);
		
		Button btnStop = new Button(m_composite, SWT.NONE);
		btnStop.setText("Stop");
		
		Button btnRegister = new Button(m_composite, SWT.NONE);
		btnRegister.setText("Register");
		
		Button btnReload = new Button(m_composite, SWT.NONE);
		btnReload.setText("Reload");
		
		Button btnRemove = new Button(m_composite, SWT.NONE);
		btnRemove.setText("Remove");
		
		Button btnStart = new Button(m_composite, SWT.NONE);
		btnStart.setText("Start");
		// Three horizontal bands: the label, the growing path field and Refresh on top; the table
		// across the full width; and the row of action buttons below, indented by 22 pixels.
		GroupLayout gl_container = new GroupLayout(m_composite);
		gl_container.setHorizontalGroup(
			gl_container.createParallelGroup(GroupLayout.TRAILING)
				.add(gl_container.createSequentialGroup()
					.add(lblTaskes)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(m_editTask, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(btnRefresh, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
				.add(table, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
				.add(gl_container.createSequentialGroup()
					.add(22)
					.add(btnRegister, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(btnReload, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
					.add(18)
					.add(btnRemove, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.add(18)
					.add(btnStart)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(btnStop, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
		);
		// Vertically only the table has Short.MAX_VALUE as its maximum, so it takes any extra
		// height while the top and bottom rows keep their preferred height.
		gl_container.setVerticalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(lblTaskes)
						.add(m_editTask, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(btnRefresh))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(table, GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(btnStop)
						.add(btnStart)
						.add(btnRemove)
						.add(btnReload)
						.add(btnRegister)))
		);
		// Gives the five action buttons one common width, that of the widest.
		gl_container.linkSize(new Control[] {btnStop, btnRegister, btnReload, btnRemove, btnStart}, GroupLayout.HORIZONTAL);
		m_composite.setLayout(gl_container);
		
		// Column creation order defines the column indices that getColumnText tests, from 0 for
		// Task Name up to 7 for Script File.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnTaskName = tableViewerColumn.getColumn();
		tblclmnTaskName.setText("Task Name");
		tblclmnTaskName.setWidth(106);
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnFileName = tableViewerColumn_1.getColumn();
		tblclmnFileName.setWidth(99);
		tblclmnFileName.setText("File Name");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnDefaultArgument = tableViewerColumn_2.getColumn();
		tblclmnDefaultArgument.setAlignment(SWT.CENTER);
		tblclmnDefaultArgument.setWidth(128);
		tblclmnDefaultArgument.setText("Default Argument");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnStatus = tableViewerColumn_3.getColumn();
		tblclmnStatus.setWidth(84);
		tblclmnStatus.setText("Status");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnSchedule = tableViewerColumn_4.getColumn();
		tblclmnSchedule.setAlignment(SWT.RIGHT);
		tblclmnSchedule.setWidth(100);
		tblclmnSchedule.setText("Schedule");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnNextRun = tableViewerColumn_5.getColumn();
		tblclmnNextRun.setWidth(100);
		tblclmnNextRun.setText("Next Run");
		
		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnLastRun = tableViewerColumn_6.getColumn();
		tblclmnLastRun.setWidth(52);
		tblclmnLastRun.setText("Last Run");
		
		TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnScriptFile = tableViewerColumn_7.getColumn();
		tblclmnScriptFile.setWidth(100);
		tblclmnScriptFile.setText("Script File");
		
		// Both providers must be set before any setInput call, because setInput makes the viewer
		// fetch and label the rows at once.
		m_tableViewer.setLabelProvider(new TaskTableLabelProvider());
		m_tableViewer.setContentProvider(new TaskTableContentProvider());
		
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// TableViewer stores each row's element as its item data, so the cast yields the
				// TaskSchedulerInfo of the clicked row.
				TaskSchedulerInfo oTask = (TaskSchedulerInfo)e.item.getData();
				m_editTask.setText(oTask.scriptFilePathName);
			}
		});
		
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTaskList();
			}
		});
		
		btnRegister.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				registerTask();
			}
		});
		
		btnReload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reloadTask();
			}
		});
				
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeTask();
			}
		});
		
		btnStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startTask();
			}
		});
		
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stopTask();
			}
		});		
	}

	protected void dispose() {
	}

	Control getControl() {
		return m_composite;
	}
	
	/**
	 * Any setInput value makes the viewer call getElements again, which re-queries the broker.
	 * select(0) then marks the first row so the action buttons have a selection; on an empty table
	 * the out-of-range index is ignored, and being programmatic it fires no selection event, so
	 * the path field keeps its old text.
	 */
	private void refreshTaskList() {
		m_tableViewer.setInput("");
		m_tableViewer.getTable().select(0);			
	}
	
	/**
	 * Asks for a script path; cancel or an empty entry returns without contacting the broker. Once
	 * a path is given, the list is refreshed whether registration worked or not.
	 */
	private void registerTask() {
		InputDialog dlg = new InputDialog(m_composite.getShell(), "Register Task", "Enter full path of Script-File", "", null);
		if (dlg.open() != InputDialog.OK) {
			return;
		}
		
		if (dlg.getValue().length() <= 0) {
			return;
		}
		
		IndexBrokerCommander oCommander = new IndexBrokerCommander();
		AGlobalServers.setServer(oCommander);
		if (oCommander.registerTask(dlg.getValue()) == false) {
			String message = "Failed to Register Task!\n" + oCommander.getLastErrorMessage();
			MessageDialog.openError(m_composite.getShell(), "Stop Task", message);
		}
		refreshTaskList();
	}
	
	/**
	 * Reload is a remove followed by a register of the same script path. Register runs only if
	 * remove succeeded, and either failure leads to the same error dialog with the commander's
	 * last message. If remove succeeds and register fails, the task stays unregistered.
	 */
	private void reloadTask() {
		IStructuredSelection selection = (IStructuredSelection)m_tableViewer.getSelection();
		if (selection.isEmpty()) {
			String message = "Can not reload task!\nSelect task first!";
			MessageDialog.openInformation(m_composite.getShell(), "Reload Task", message);
			return;
		}
		
		TaskSchedulerInfo oTask = (TaskSchedulerInfo)selection.getFirstElement();
		
		String message = "Do you want to reload task?\n" + oTask.scriptFilePathName;
		if (MessageDialog.openQuestion(m_composite.getShell(), "Reload Task", message) == false) {
			return;
		}
		
		IndexBrokerCommander oCommander = new IndexBrokerCommander();
		AGlobalServers.setServer(oCommander);
		
		boolean reloadOk = false;
		if (oCommander.removeTask(oTask.scriptFilePathName)) {
			reloadOk = oCommander.registerTask(oTask.scriptFilePathName);
		}
		if (reloadOk == false) {
			message = "Failed to reload task!\n" + oCommander.getLastErrorMessage();
			MessageDialog.openError(m_composite.getShell(), "Reload Task", message);			
		}
		refreshTaskList();		
	}
	
	/**
	 * Asks for confirmation first. The list is refreshed only when the broker reports success, so
	 * after a failure the table still shows the old rows.
	 */
	private void removeTask() {
		IStructuredSelection selection = (IStructuredSelection)m_tableViewer.getSelection();
		if (selection.isEmpty()) {
			String message = "Can not remove task!\nSelect task first!";
			MessageDialog.openInformation(m_composite.getShell(), "Remove Task", message);
			return;
		}
		
		TaskSchedulerInfo oTask = (TaskSchedulerInfo)selection.getFirstElement();
		
		String message = "Do you want to remove task?\n" + oTask.scriptFilePathName;
		if (MessageDialog.openQuestion(m_composite.getShell(), "Remove Task", message) == false) {
			return;
		}
		
		IndexBrokerCommander oCommander = new IndexBrokerCommander();
		AGlobalServers.setServer(oCommander);
		
		if (oCommander.removeTask(oTask.scriptFilePathName) == false) {
			message = "Failed to remove task!\n" + oCommander.getLastErrorMessage();
			MessageDialog.openError(m_composite.getShell(), "Remove Task", message);			
		}
		else {
			refreshTaskList();		
		}
	}
	
	/**
	 * DialogStartTask is given the selected task and supplies the argument passed to startTask;
	 * anything but OK aborts without contacting the broker.
	 */
	private void startTask() {
		IStructuredSelection selection = (IStructuredSelection)m_tableViewer.getSelection();
		if (selection.isEmpty()) {
			String message = "Can not start task!\nSelect task first!";
			MessageDialog.openInformation(m_composite.getShell(), "Start Task", message);
			return;
		}
		
		TaskSchedulerInfo oTask = (TaskSchedulerInfo)selection.getFirstElement();
		
		DialogStartTask oDialog = new DialogStartTask(m_composite.getShell(), oTask);
		if (oDialog.open() != InputDialog.OK) {
			return;
		}
		
		IndexBrokerCommander oCommander = new IndexBrokerCommander();
		AGlobalServers.setServer(oCommander);
		if (!oCommander.startTask(oTask.scriptFilePathName, oDialog.getArgument())) {
			String message = "Failed to Register Task!\n" + oCommander.getLastErrorMessage();
			MessageDialog.openError(m_composite.getShell(), "Start Task", message);
		}
		refreshTaskList();
	}
	
	/**
	 * Confirms, then asks the broker to stop the task by its script path. No refresh follows, so
	 * the Status column changes only after the next Refresh or another action.
	 */
	private void stopTask() {
		IStructuredSelection selection = (IStructuredSelection)m_tableViewer.getSelection();
		if (selection.isEmpty()) {
			String message = "Can not stop task!\nSelect task first!";
			MessageDialog.openInformation(m_composite.getShell(), "Stop Task", message);
			return;
		}
		
		TaskSchedulerInfo oTask = (TaskSchedulerInfo)selection.getFirstElement();
		
		String message = "Do you want to stop task?\n" + oTask.scriptFilePathName;
		if (MessageDialog.openQuestion(m_composite.getShell(), "Stop Task", message) == false) {
			return;
		}
		
		IndexBrokerCommander oCommander = new IndexBrokerCommander();
		AGlobalServers.setServer(oCommander);		
		if (!oCommander.stopTask(oTask.scriptFilePathName)) {
			message = "Failed to Register Task!\n" + oCommander.getLastErrorMessage();
			MessageDialog.openError(m_composite.getShell(), "Stop Task", message);
		}
	}	
}
