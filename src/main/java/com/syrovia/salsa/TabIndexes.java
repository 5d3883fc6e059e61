/*
 * Builds an SWT/JFace panel that lists the indexes reported by the server in a checkbox table and
 * lets the user flush, clean, optimize or drop the checked ones. The create method must run first,
 * because it builds the widgets, stores the composite and table viewer in fields and wires each
 * button to a private action method. Refreshing sets the viewer input, so
 * IndexTableContentProvider asks a fresh IN2StdCommander for the index list, and
 * IndexTableLabelProvider turns each IN2IndexInfo into column text. Each action gathers the
 * checked rows through getSelectedIndexes, sends one command per index and reports in message
 * dialogs, while a double-click hands the highlighted row's name to the ActionDocumentView.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.IN2IndexManager;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

/**
 * Not usable until create has run, since every other method reads m_composite or m_tableViewer and
 * only create assigns them.
 */
class TabIndexes {
	/**
	 * Target for double-clicks on the table; it stays null until setDocumentViewAction is called,
	 * and while null a double-click does nothing.
	 */
	private ActionDocumentView m_parentAction;
	private Composite m_composite;
	/**
	 * Its checkboxes drive the bulk actions, while its highlighted selection drives the
	 * double-click; the two are independent.
	 */
	private TableViewer m_tableViewer;

	public TabIndexes() {
		m_parentAction = null;
	}

	/**
	 * Builds the whole widget tree under parent and overwrites both fields, so it must be called
	 * before getControl, refreshIndexList or any button can work.
	 */
	public void create(Composite parent, int style) {
		m_composite = new Composite(parent, style);

		Label lblIndex = new Label(m_composite, SWT.NONE);
		lblIndex.setText("Indexes");

		Button btnRefresh = new Button(m_composite, SWT.NONE);
		btnRefresh.setText("Refresh");

		// SWT.CHECK puts a checkbox in the first column of each row; getSelectedIndexes reads
		// those boxes rather than the highlighted row.
		m_tableViewer = new TableViewer(m_composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		m_tableViewer.getTable().setLinesVisible(true);

		Table tableIndex = m_tableViewer.getTable();
		tableIndex.setHeaderVisible(true);

		Button btnReleaseIndexer = new Button(m_composite, SWT.NONE);
		btnReleaseIndexer.setText("Flush Index");

		Button btnCleanIndex = new Button(m_composite, SWT.NONE);
		btnCleanIndex.setText("Clean Index");

		Button btnOptimizeIndex = new Button(m_composite, SWT.NONE);
		btnOptimizeIndex.setText("Optimize Index");

		Button btnDropIndex = new Button(m_composite, SWT.NONE);
		btnDropIndex.setText("Drop Index");
		// The table and button row stretch horizontally, the four action buttons are pinned to a
		// preferred width of 100, and the gap between the label and Refresh absorbs extra width so
		// Refresh stays at the right edge.
		GroupLayout gl_container = new GroupLayout(m_composite);
		gl_container.setHorizontalGroup(
			gl_container.createParallelGroup(GroupLayout.TRAILING)
				.add(GroupLayout.LEADING, gl_container.createSequentialGroup()
					.addContainerGap()
					.add(gl_container.createParallelGroup(GroupLayout.LEADING)
						.add(tableIndex, GroupLayout.DEFAULT_SIZE, 678, Short.MAX_VALUE)
						.add(GroupLayout.TRAILING, gl_container.createSequentialGroup()
							.add(btnReleaseIndexer, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(btnCleanIndex, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(btnOptimizeIndex, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(btnDropIndex, GroupLayout.PREFERRED_SIZE, 100,GroupLayout.PREFERRED_SIZE))
						.add(gl_container.createSequentialGroup()
							.add(lblIndex)
							.addPreferredGap(LayoutStyle.RELATED, 538, Short.MAX_VALUE)
							.add(btnRefresh, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap()));
		// Vertically only the table grows (preferred 198, up to Short.MAX_VALUE); the header row
		// and the button row keep their preferred heights and are baseline aligned.
		gl_container.setVerticalGroup(
			gl_container.createParallelGroup(GroupLayout.LEADING)
				.add(gl_container.createSequentialGroup()
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(lblIndex)
						.add(btnRefresh))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(tableIndex, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(gl_container.createParallelGroup(GroupLayout.BASELINE)
						.add(btnDropIndex)
						.add(btnOptimizeIndex)
						.add(btnCleanIndex)
						.add(btnReleaseIndexer))));
		m_composite.setLayout(gl_container);
		
		
		// Column 0 has no header text and only carries the checkbox; the label provider returns an
		// empty string for it.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnCheck = tableViewerColumn.getColumn();
		tblclmnCheck.setWidth(28);
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(m_tableViewer, SWT.NONE);
		TableColumn tblclmnName = tableViewerColumn_1.getColumn();
		tblclmnName.setWidth(180);
		tblclmnName.setText("Name");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnNumberOfDocuments = tableViewerColumn_2.getColumn();
		tblclmnNumberOfDocuments.setWidth(120);
		tblclmnNumberOfDocuments.setText("Total Documents");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnHasDel = tableViewerColumn_3.getColumn();
		tblclmnHasDel.setWidth(63);
		tblclmnHasDel.setText("has Del");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnLastModified = tableViewerColumn_4.getColumn();
		tblclmnLastModified.setWidth(120);
		tblclmnLastModified.setText("Last Modified");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(m_tableViewer, SWT.RIGHT);
		TableColumn tblclmnSize = tableViewerColumn_5.getColumn();
		tblclmnSize.setWidth(120);
		tblclmnSize.setText("Size of Index [MB]");
		
		// Column 6 is added straight to the Table rather than through a TableViewerColumn, but it
		// still gets text because the label provider is asked for every table column by index.
		TableColumn tblclmnFields = new TableColumn(tableIndex, SWT.RIGHT);
		tblclmnFields.setWidth(48);
		tblclmnFields.setText("fields");
		
		// The column order built above must match the index numbers in
		// IndexTableLabelProvider.getColumnText, so adding or moving a column means changing both.
		m_tableViewer.setLabelProvider(new IndexTableLabelProvider());
		m_tableViewer.setContentProvider(new IndexTableContentProvider());

		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				refreshIndexList();
			}
		});
		
		btnReleaseIndexer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				releaseIndexer();
			}
		});
		
		btnCleanIndex.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				cleanIndex();
			}
		});

		btnOptimizeIndex.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				optimizeIndex();
			}
		});

		btnDropIndex.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				dropIndex();
			}
		});
		
		tableIndex.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if ( m_parentAction != null ) {
					// With no highlighted row getIndexName yields null, and that null is passed to
					// run unchanged.
					m_parentAction.run(getIndexName(), 0);
				}
			}
		});
		
		
	}

	protected void dispose() {
	}
	
	Control getControl() {
		return m_composite;
	}
	
	void setDocumentViewAction(ActionDocumentView action) {
		m_parentAction = action;
	}

	/**
	 * Uses the first element of the highlighted selection, ignoring checkbox state, and returns
	 * null when nothing is highlighted.
	 */
	String getIndexName() {
		IStructuredSelection selection = (IStructuredSelection) m_tableViewer.getSelection();
		IN2IndexInfo oIndexInfo = (IN2IndexInfo)selection.getFirstElement();
		if ( oIndexInfo == null )
			return null;
		return oIndexInfo.IndexName;
	}
	
	void refreshIndexList() {
		// Setting any input makes the viewer call getElements again, which queries the server; the
		// content provider never reads the input object itself.
		m_tableViewer.setInput("");			
	}
	
	/**
	 * Collects IN2IndexInfo from every checked row in table order; when none is checked it shows a
	 * warning under dialog_caption and returns an empty array, which each caller treats as the
	 * signal to stop.
	 */
	private IN2IndexInfo[] getSelectedIndexes(String dialog_caption) {
		List<IN2IndexInfo> selected = new ArrayList<>();
		for (TableItem item : m_tableViewer.getTable().getItems()) {
			if ( item.getChecked() )
				selected.add((IN2IndexInfo) item.getData());
		}
		if ( selected.size() <= 0 ) {
			MessageDialog.openWarning(m_composite.getShell(), dialog_caption, "Check the index first!");
		}
		return selected.toArray(new IN2IndexInfo[selected.size()]);
	}
	
	private void releaseIndexer() {
		String dialog_caption = "Release Index";
		IN2IndexInfo[] selectedIndexes = getSelectedIndexes(dialog_caption);
		if ( selectedIndexes.length <= 0 )
			return;
		
		int nSuccess = 0;
		StringBuffer sb = new StringBuffer();
		// A fresh commander is created per index and handed to AGlobalServers.setIndexer before
		// use. The loop stops at the first failure after an error dialog, and the summary still
		// follows: with three checked indexes where the second fails, the user sees the error and
		// then a summary reporting 1 and the first name.
		for (IN2IndexInfo oInfo : selectedIndexes) {
			IN2StdCommander oCommander = new IN2StdCommander();
			AGlobalServers.setIndexer(oCommander);

			// Flush works from IndexPath with true as the second argument, whereas clean and
			// optimize identify the index by IndexName.
			if ( oCommander.releaseIndexWriter(oInfo.IndexPath, true) == false ) {
				String message = "Can't not start to release index!: " + oInfo.IndexName;
				MessageDialog.openError(m_composite.getShell(), dialog_caption, message);
				break;
			}
			nSuccess++;
			
			// A newline is added only between names, so the list in the summary has no leading
			// blank line.
			if ( sb.length() > 0 )
				sb.append("\n");
			sb.append(oInfo.IndexName);
		}

		// Shown even when nSuccess is 0, which happens when the very first command fails.
		String message = String.format("Server has started to flush %d index(es)!\n\n%s", nSuccess, sb.toString());
		MessageDialog.openInformation(m_composite.getShell(), dialog_caption, message);
	}

	private void cleanIndex() {
		String dialog_caption = "Clean Index";
		IN2IndexInfo[] selectedIndexes = getSelectedIndexes(dialog_caption);
		if ( selectedIndexes.length <= 0 )
			return;
		
		int nSuccess = 0;
		StringBuffer sb = new StringBuffer();
		for (IN2IndexInfo oInfo : selectedIndexes) {
			IN2IndexManager oCommander = new IN2IndexManager();
			AGlobalServers.setIndexer(oCommander);

			// Clean is sent through IN2IndexManager.processOptimizeForDelete keyed by index name,
			// with the same stop-at-first-failure loop.
			if ( oCommander.processOptimizeForDelete(oInfo.IndexName) == false ) {
				String message = "Can't not start to release index!: " + oInfo.IndexName;
				MessageDialog.openError(m_composite.getShell(), dialog_caption, message);
				break;
			}
			nSuccess++;
			
			if ( sb.length() > 0 )
				sb.append("\n");
			sb.append(oInfo.IndexName);
		}

		String message = String.format("Server has started to clean %d index(es)!\n\n%s", nSuccess, sb.toString());
		MessageDialog.openInformation(m_composite.getShell(), dialog_caption, message);
	}

	private void optimizeIndex() {
		String dialog_caption = "Optimize Index";
		IN2IndexInfo[] selectedIndexes = getSelectedIndexes(dialog_caption);
		if ( selectedIndexes.length <= 0 )
			return;
		
		// Two prompts must both be accepted before anything is sent: this confirmation, then
		// IndexOptimizeDialog.
		String message = String.format("Do you want to optimize %d index(es)?\nThe optimize takes a long time!!!", selectedIndexes.length);
		if ( !MessageDialog.openConfirm(m_composite.getShell(), dialog_caption, message) )
			return;
		
		IndexOptimizeDialog dlg = new IndexOptimizeDialog(m_composite.getShell());
		if ( dlg.open() != IndexOptimizeDialog.OK )
			return;
		// The single segment count from the dialog is passed unchanged to every processOptimize
		// call in the loop.
		int segments = dlg.getData();
		
		int nSuccess = 0;
		StringBuffer sb = new StringBuffer();
		for (IN2IndexInfo oInfo : selectedIndexes) {
			IN2IndexManager oCommander = new IN2IndexManager();
			AGlobalServers.setIndexer(oCommander);

			if ( oCommander.processOptimize(oInfo.IndexName, segments) == false ) {
				message = "Can't not start to optimize index!: " + oInfo.IndexName;
				MessageDialog.openError(m_composite.getShell(), dialog_caption, message);
				break;
			}
			nSuccess++;
			
			if ( sb.length() > 0 )
				sb.append("\n");
			sb.append(oInfo.IndexName);
		}

		message = String.format("Server has started to optimize %d index(es)!\n\n%s", nSuccess, sb.toString());
		MessageDialog.openInformation(m_composite.getShell(), dialog_caption, message);
	}

	private void dropIndex() {
		String dialog_caption = "Drop Index";
		IN2IndexInfo[] selectedIndexes = getSelectedIndexes(dialog_caption);
		if ( selectedIndexes.length <= 0)
			return;
		
		// Drop also needs a confirmation followed by IndexDropDialog, whose id and password are
		// sent with every dropIndex call, keyed by IndexPath.
		String message = String.format("Do you want to drop %d index(es)?", selectedIndexes.length);
		if ( !MessageDialog.openConfirm(m_composite.getShell(), dialog_caption, message) )
			return;
		
		IndexDropDialog dropDialog = new IndexDropDialog(m_composite.getShell());
		if ( dropDialog.open() != IndexDropDialog.OK )
			return;
		
		int nSuccess = 0;
		StringBuffer sb = new StringBuffer();
		for (IN2IndexInfo oInfo : selectedIndexes) {
			IN2StdCommander oCommander = new IN2StdCommander();
			AGlobalServers.setIndexer(oCommander);

			if ( oCommander.dropIndex(oInfo.IndexPath, dropDialog.getId(), dropDialog.getPw()) == false ) {
				message = "Can't not start to drop index!: " + oInfo.IndexName;
				MessageDialog.openError(m_composite.getShell(), dialog_caption, message);
				break;
			}
			nSuccess++;
			
			if ( sb.length() > 0 )
				sb.append("\n");
			sb.append(oInfo.IndexName);
		}

		message = String.format("Server has started to dropped %d index(es)!\n\n%s", nSuccess, sb.toString());
		MessageDialog.openInformation(m_composite.getShell(), dialog_caption, message);

		// Reloads the list after the modal summary closes so dropped indexes disappear; this also
		// runs when the loop stopped early.
		refreshIndexList();
	}
	
	/**
	 * Maps an IN2IndexInfo row to text by column index; column 0 and any unknown index get an
	 * empty string, and no column shows an image.
	 */
	class IndexTableLabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// The cast holds because getElements only returns the server's IN2IndexInfo list.
			IN2IndexInfo oInfo = (IN2IndexInfo) element;
			
			
			if ( columnIndex == 1 ) {
				return oInfo.IndexName;
			} else if ( columnIndex == 2 ) {
				return Long.toString(oInfo.NumberOfDocuments);
			} else if ( columnIndex == 3 ) {
				// documents still counted in the index but marked as deleted
				return Long.toString(oInfo.NumberOfMaxDocument - oInfo.NumberOfDocuments);
			} else if ( columnIndex == 4 ) {
				return oInfo.LastModified;
			} else if ( columnIndex == 5 ) {
				// Dividing by 1024 twice truncates to whole mebibytes: 3,500,000 becomes 3417 and
				// then 3, and any size under 1,048,576 shows 0.
				return Long.toString(oInfo.SizeOfFiles / 1024 / 1024);
			}
			else if ( columnIndex == 6 ) {
				return Long.toString(oInfo.NumberOfFields);
			}
			
			
			return "";
		}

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
	}
	
	/**
	 * Ignores the viewer input and fetches the whole list from the server on each getElements
	 * call, so every refresh is a round trip.
	 */
	private class IndexTableContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object old_object, Object new_object) {
		}

		@Override
		public Object[] getElements(Object element) {
			IN2StdCommander oCommander = new IN2StdCommander();
			AGlobalServers.setIndexer(oCommander);
			
			// A null list is reported with this commander's last error message and replaced by an
			// empty array, so a failed refresh empties the table instead of throwing.
			ArrayList<IN2IndexInfo> listIndex = oCommander.getlistIndex("", -17L);
			if ( listIndex == null ) {			
				MessageDialog.openError(m_composite.getShell(), "Error", oCommander.getLastErrorMessage());
			}
			return (listIndex == null ? new Object[0] : listIndex.toArray());
		}

	}
}
