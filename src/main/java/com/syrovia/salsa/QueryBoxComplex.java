/*
 * Provides an editable tree of QueryTreeModel nodes, with operator, field, analyzer and query
 * columns, from which one IN2Query is built. The viewer reads rows from m_queryRoot through the
 * content provider and shows them through the label provider. The cell modifier writes edits back
 * into the nodes. Buttons and the context menu change the model first and then patch the viewer
 * with matching add, insert or remove calls, so the two stay in step. setIndex fills the
 * field-name choices, and getQuery asks the root node for the finished query.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.common.query.IN2Query;

import java.util.ArrayList;
import java.util.EventObject;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.layout.grouplayout.GroupLayout;
import org.eclipse.wb.swt.layout.grouplayout.LayoutStyle;

class QueryBoxComplex extends Composite {
	/**
	 * Column property keys, also used as header texts. Their order in setColumnProperties must
	 * match the column indices of the label provider and of the cell editor array.
	 */
	private static final String COLUMN_OPERATOR	= "operator";
	private static final String COLUMN_FIELD	= "field";
	private static final String COLUMN_ANALYZER	= "analyzer";
	private static final String COLUMN_QUERY	= "query";

	/**
	 * Exposes the model tree to the viewer. The input's children become the top-level rows, so the
	 * root node itself is never shown. Any object that is not a QueryTreeModel counts as having no
	 * children.
	 */
	class QueryTreeContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			if(inputElement != null && (inputElement instanceof QueryTreeModel)) {
				return ((QueryTreeModel)inputElement).getChildren();
			}
			return new Object[0];
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if(parentElement != null && (parentElement instanceof QueryTreeModel)) {
				return ((QueryTreeModel)parentElement).getChildren();
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			if(element != null && (element instanceof QueryTreeModel)) {
				return ((QueryTreeModel)element).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if(element != null && (element instanceof QueryTreeModel)) {
				return ((QueryTreeModel)element).hasChildren();
			}
			return false;
		}
		@Override
		public void dispose() {
		}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Maps column indices to node fields in the same order as the column properties: 0 operator, 1
	 * field, 2 analyzer, 3 query. Unknown indices and foreign objects show an empty string.
	 */
	class QueryTreeLabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int column_index) {
			if(!(element instanceof QueryTreeModel)) return "";
			QueryTreeModel data = (QueryTreeModel)element;
			if(column_index==1) return data.field;
			else if(column_index==2) return data.analyzer;
			else if(column_index==3) return data.query;
			else if(column_index==0) return data.operator;
			else return "";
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
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	class CellModifier implements ICellModifier {
		public CellModifier() {
		}
	
		@Override
		public boolean canModify(Object element, String property) {
			if(!(element instanceof QueryTreeModel)) return false;
			if(COLUMN_OPERATOR.equals(property))
				return true;
			
			// Groups can only have their operator edited; field, analyzer and query cells are
			// editable only on non-group nodes.
			if(((QueryTreeModel)element).bIsGroup()) return false;
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			if(!(element instanceof QueryTreeModel)) return 0;
			QueryTreeModel item = (QueryTreeModel)element;
			
			if (COLUMN_OPERATOR.equals(property)) {
				// The operator combo is read-only and works by item index, so the index is handed
				// over rather than the operator text.
				return item.getOperatorIndex();
			} else if (COLUMN_FIELD.equals(property)) {
				return item.field;
			} else if(COLUMN_QUERY.equals(property)) {
				return item.query;
			} else if(COLUMN_ANALYZER.equals(property)) {
				return item.analyzer;
			}
			return 0;
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// JFace passes the TreeItem here, not the element given to getValue, so the node is
			// taken from the item's data.
			if(!(element instanceof TreeItem)) return;
			QueryTreeModel item = (QueryTreeModel)((TreeItem)element).getData();
			
			if(COLUMN_OPERATOR.equals(property)) {
				item.setOperator((Integer)value);
			} else if (COLUMN_FIELD.equals(property)) {
				item.field = value.toString();
			} else if(COLUMN_QUERY.equals(property)) {
				item.query = value.toString();
			} else if(COLUMN_ANALYZER.equals(property)) {
				// The analyzer combo can report either a typed string or a picked item index, and
				// both forms are stored.
				if(value instanceof String)	item.analyzer = value.toString();
				else item.setAnalyzer((Integer)value);
			}
			// Refreshes only this node's labels, so the edited value shows at once.
			m_queryViewer.update(item, null);
		}
	}
	
	private TreeViewer m_queryViewer;
	/**
	 * Starts empty, so calling setIndex with an empty name does nothing.
	 */
	private String m_index = "";
	/**
	 * Invisible root group whose children are the top-level rows; onDeleteQueryAll replaces it as
	 * a whole.
	 */
	private QueryTreeModel m_queryRoot = new QueryTreeModel(QueryTreeModel.TYPE.GROUP);
	/**
	 * Field-name editor for column 1, assigned inside the setCellEditors call and refilled by
	 * setIndex.
	 */
	private ComboBoxCellEditorEx m_cbFieldNames = null;

	public QueryBoxComplex(Composite parent, int style) {
		super(parent, style);
		Label label = new Label(this, SWT.NONE);
		label.setText("Query");
		label.setAlignment(SWT.RIGHT);
		
		m_queryViewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Tree queryTree = m_queryViewer.getTree();
		queryTree.setHeaderVisible(true);
		
		Button btnAddGroup = new Button(this, SWT.NONE);
		btnAddGroup.setText("{ }");
		
		Button btnAddSubGroup = new Button(this, SWT.NONE);
		btnAddSubGroup.setText(">{ }");
		
		Button btnAddQuery = new Button(this, SWT.NONE);
		btnAddQuery.setText("Q");
		
		Button btnAddSubQuery = new Button(this, SWT.NONE);
		btnAddSubQuery.setText(">Q");
		
		Button btnDelete = new Button(this, SWT.NONE);
		btnDelete.setText("Delete");
		
		Button btnUp = new Button(this, SWT.NONE);
		btnUp.setText("up");
		
		Button btnDown = new Button(this, SWT.NONE);
		btnDown.setText("down");
		
		TreeViewerColumn treeViewerColumn = new TreeViewerColumn(m_queryViewer, SWT.NONE);
		TreeColumn trclmnOperator = treeViewerColumn.getColumn();
		trclmnOperator.setAlignment(SWT.RIGHT);
		trclmnOperator.setWidth(100);
		trclmnOperator.setText(COLUMN_OPERATOR);
		
		TreeViewerColumn treeViewerColumn_1 = new TreeViewerColumn(m_queryViewer, SWT.NONE);
		TreeColumn trclmnField = treeViewerColumn_1.getColumn();
		trclmnField.setWidth(150);
		trclmnField.setText(COLUMN_FIELD);
		
		TreeViewerColumn treeViewerColumn_2 = new TreeViewerColumn(m_queryViewer, SWT.NONE);
		TreeColumn trclmnAnalyzer = treeViewerColumn_2.getColumn();
		trclmnAnalyzer.setWidth(100);
		trclmnAnalyzer.setText(COLUMN_ANALYZER);
		
		TreeViewerColumn treeViewerColumn_3 = new TreeViewerColumn(m_queryViewer, SWT.NONE);
		TreeColumn trclmnQuery = treeViewerColumn_3.getColumn();
		trclmnQuery.setWidth(240);
		trclmnQuery.setText(COLUMN_QUERY);
		
		// Places the label at the left, the tree stretching in the middle and the fixed-width
		// button column at the right. The tree also takes the spare height.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.LEADING)
				.add(groupLayout.createSequentialGroup()
					.add(label, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
					.add(11)
					.add(queryTree, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(groupLayout.createParallelGroup(GroupLayout.LEADING)
						.add(groupLayout.createSequentialGroup()
							.add(btnAddQuery, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
							.add(4)
							.add(btnAddSubQuery, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
						.add(groupLayout.createSequentialGroup()
							.add(btnAddGroup, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
							.add(4)
							.add(btnAddSubGroup, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
						.add(btnDelete, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
						.add(groupLayout.createSequentialGroup()
							.add(btnUp, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
							.add(4)
							.add(btnDown))))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.LEADING)
				.add(groupLayout.createSequentialGroup()
					.add(5)
					.add(label))
				.add(groupLayout.createSequentialGroup()
					.add(groupLayout.createParallelGroup(GroupLayout.LEADING)
						.add(btnAddQuery)
						.add(btnAddSubQuery))
					.add(1)
					.add(groupLayout.createParallelGroup(GroupLayout.LEADING)
						.add(btnAddGroup)
						.add(btnAddSubGroup))
					.add(1)
					.add(btnDelete)
					.add(1)
					.add(groupLayout.createParallelGroup(GroupLayout.LEADING)
						.add(btnUp)
						.add(btnDown)))
				.add(queryTree, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
		);
		
		setLayout(groupLayout);

		// Keys are listed in column order, so the cell modifier receives the key of whichever
		// column is being edited.
		m_queryViewer.setColumnProperties(new String[] { COLUMN_OPERATOR, COLUMN_FIELD, COLUMN_ANALYZER, COLUMN_QUERY });
		// Editors by column: a read-only operator combo, a field-name combo filled later by
		// setIndex, an analyzer combo, and free text for the query.
		m_queryViewer.setCellEditors(new CellEditor[] { new ComboBoxCellEditor(queryTree, QueryTreeModel.OPERATORS, SWT.READ_ONLY),
								m_cbFieldNames = new ComboBoxCellEditorEx(queryTree, new String[0]),
								new ComboBoxCellEditorEx(queryTree, QueryTreeModel.ANALYZERS),
								new TextCellEditor(queryTree) });
		m_queryViewer.setCellModifier(new CellModifier());
		addTreeViewerEditByDoubleClick(m_queryViewer);
		addDisableTreeCollapse();

		m_queryViewer.setContentProvider(new QueryTreeContentProvider());
		m_queryViewer.setLabelProvider(new QueryTreeLabelProvider());
		addMenu(m_queryViewer);
		
		btnAddGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onAddQuery(QueryTreeModel.TYPE.GROUP);
			}
		});
		
		btnAddQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onAddQuery(QueryTreeModel.TYPE.QUERY);
			}
		});
		
		btnAddSubGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onAddSubQuery(QueryTreeModel.TYPE.GROUP);
			}
		});
		
		btnAddSubQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onAddSubQuery(QueryTreeModel.TYPE.QUERY);
			}
		});
		
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onDeleteQuery();
			}
		});
		
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onUpQuery();
			}
		});
		
		btnDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onDownQuery();
			}
		});
		
		m_queryViewer.getTree().addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {
			}
			@Override
			public void controlResized(ControlEvent e) {
			}
		});
		
		// Set last, once both providers exist, because the viewer reads the input through its
		// content provider.
		m_queryViewer.setInput(m_queryRoot);
	}

	/**
	 * Left empty so that SWT's subclass check does not reject this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	private void addMenu(TreeViewer v) {
		MenuManager mgr = new MenuManager();

		final Action clearAll = new Action("Clear All") {
			public void run() {
				onDeleteQueryAll();
			}
		};
		// The menu is emptied each time it opens, so the listener must add Clear All again on
		// every showing.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(clearAll);
			}
		});
		v.getControl().setMenu(mgr.createContextMenu(v.getControl()));
	}
	
	// Re-expands any node right after it is collapsed, so the tree always stays open
	private void addDisableTreeCollapse() {
        m_queryViewer.getTree().addListener(SWT.Collapse, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                // Drawing is suspended so the brief collapsed state does not flicker before the
                // node is reopened.
                m_queryViewer.getTree().setRedraw(false);
                // Expansion is deferred until the collapse event has finished, and redraw is
                // switched back on only there.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        QueryTreeModel model = (QueryTreeModel)e.item.getData();
                        m_queryViewer.setExpandedState(model, true);
                        m_queryViewer.getTree().setRedraw(true);
                    }
                });
            }
        });
	}
	
	/**
	 * Cells enter edit mode on a double click with any button except the right one, on a
	 * programmatic request, on tab traversal or on Enter. Single clicks only select.
	 */
	private void addTreeViewerEditByDoubleClick(TreeViewer treeViewer) {
		ColumnViewerEditorActivationStrategy activationSupport = new ColumnViewerEditorActivationStrategy(
				treeViewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if(event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
					EventObject source = event.sourceEvent;
					if(source instanceof MouseEvent && ((MouseEvent)source).button == 3)
						return false;
					return true;
				}
				if(event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
					return true;
				if(event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL)
					return true;
				if(event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
					return true;
				return false;
			}
		};
		// Tab moves between the cells of a row and on to neighbouring rows, and keyboard
		// activation lets Enter start an edit. No focus-cell manager is passed.
		int feature = ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
				| ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION;
		
		TreeViewerEditor.create(treeViewer, null, activationSupport, feature);
	}

	/**
	 * Adds a sibling of the given type. With no selection, the node goes to the end of the top
	 * level. Otherwise it takes the selected node's index in the same parent: for a selection at
	 * index 2, the new node gets 2 and the selected one moves to 3.
	 */
	private void onAddQuery(QueryTreeModel.TYPE type) {
		IStructuredSelection selection = (IStructuredSelection) m_queryViewer.getSelection();
		if(selection == null || selection.isEmpty()) {
			QueryTreeModel child = new QueryTreeModel(type);
			m_queryRoot.append(child);
			m_queryViewer.add(m_queryRoot, child);
			m_queryViewer.refresh(m_queryRoot, true);
			return;
		}
		
		QueryTreeModel sibling = (QueryTreeModel) selection.getFirstElement();
		QueryTreeModel parent = sibling.getParent();
		int index = parent.getChildIndex(sibling);
		QueryTreeModel child = new QueryTreeModel(type);
		parent.add(index, child);
		m_queryViewer.insert(parent, child, index);
		m_queryViewer.refresh(parent, false);
		// Keeps the parent open so the new node is visible.
		m_queryViewer.setExpandedState(parent, true);
	}

	/**
	 * Adds a child under the selected node; does nothing when nothing is selected.
	 */
	private void onAddSubQuery(QueryTreeModel.TYPE type) {
		IStructuredSelection selection = (IStructuredSelection) m_queryViewer.getSelection();
		if(selection == null || selection.isEmpty()) return;
		
		QueryTreeModel selectItem = (QueryTreeModel) selection.getFirstElement();
		QueryTreeModel child = new QueryTreeModel(type);
		// A node that is not yet a group goes through changeGroupAndAddSub first; a group takes
		// the child directly.
		if(!selectItem.bIsGroup()) {
			selectItem.changeGroupAndAddSub(child);
		}
		selectItem.append(child);
		m_queryViewer.add(selectItem, child);
		m_queryViewer.setExpandedState(selectItem, true);
		m_queryViewer.refresh(selectItem, true);
	}

	/**
	 * Only the first selected node is removed, first from the model through the root and then from
	 * the viewer.
	 */
	private void onDeleteQuery() {
		IStructuredSelection selection = (IStructuredSelection) m_queryViewer.getSelection();
		if(selection == null || selection.isEmpty())
			return;
		
		QueryTreeModel child = (QueryTreeModel)selection.getFirstElement();
		m_queryRoot.remove(child);
		m_queryViewer.remove(child);
	}

	/**
	 * Swaps in a fresh empty root and resets the input, so the viewer rebuilds from scratch and
	 * later getQuery calls read the new root.
	 */
	private void onDeleteQueryAll() {
		m_queryRoot = new QueryTreeModel(QueryTreeModel.TYPE.GROUP);
		m_queryViewer.setInput(m_queryRoot);
	}

	/**
	 * Moves the first selected node one step up, stepping into or out of groups. With siblings [A,
	 * B, C] and C selected: if B is a leaf, C is inserted at index 1, giving [A, C, B]; if B is a
	 * group, C becomes B's last child. A first child leaves its group and goes just before that
	 * group in the grandparent. A first child at top level stays put.
	 */
	private void onUpQuery() {
		IStructuredSelection selection = (IStructuredSelection) m_queryViewer.getSelection();
		if(selection == null || selection.isEmpty())
			return;
		
		QueryTreeModel model = (QueryTreeModel)selection.getFirstElement();
		QueryTreeModel parent = null;
		boolean bAppend = false;
		QueryTreeModel modelParent = model.getParent();
		int index = modelParent.getChildIndex(model);
		if(index == 0) {
			if(modelParent.getParent() == null) return;
			
			parent = modelParent.getParent();
			index = parent.getChildIndex(modelParent);
		}
		else {
			index--;
			parent = modelParent;
			if(parent.getChild(index).bIsGroup()) {
				bAppend = true;
				parent = modelParent.getChild(index);
			}
		}

		// The node is removed before it is reinserted. The target index was taken before removal
		// and stays valid, because the node sat after that index or in another parent.
		m_queryRoot.remove(model);
		m_queryViewer.remove(model);
		if(!bAppend) {
			parent.add(index, model);
			m_queryViewer.insert(parent, model, index);
		} else {
			parent.append(model);
			m_queryViewer.add(parent, model);
		}

		// Reopens the moved node and its new parent, then selects the node again through its full
		// path.
		m_queryViewer.setExpandedState(model, true);
		m_queryViewer.setExpandedState(parent, true);
		this.setSelection(model);
	}

	/**
	 * Moves the first selected node one step down, mirroring onUpQuery. A last child leaves its
	 * group and goes right after it in the grandparent; if the group was the grandparent's last
	 * child, the node is appended. A last child at top level stays put. If the next sibling is a
	 * group, the node becomes that group's first child.
	 */
	private void onDownQuery() {
		IStructuredSelection selection = (IStructuredSelection) m_queryViewer.getSelection();
		if(selection == null || selection.isEmpty())
		{
			return;
		}
		
		QueryTreeModel model = (QueryTreeModel)selection.getFirstElement();
		QueryTreeModel parent = null;
		boolean bAppend = false;
		QueryTreeModel modelParent = model.getParent();
		int index = modelParent.getChildIndex(model);
		if(index == modelParent.getChildren().length-1) {
			if(modelParent.getParent() == null) return;
			
			parent = modelParent.getParent();
			index = parent.getChildIndex(modelParent);
			if(index == parent.getChildren().length-1) { bAppend = true; }
			else index++;
		}
		else {
			// Example with [A, B, C] and A selected: index becomes 1. After A is removed the list
			// is [B, C], so inserting at 1 gives [B, A, C]. The shift caused by the removal makes
			// index + 1 land after B.
			index++;
			parent = modelParent;
			if(parent.getChild(index).bIsGroup()) { parent = parent.getChild(index); index = 0; }
		}

		m_queryRoot.remove(model);
		m_queryViewer.remove(model);
		if(!bAppend) {
			parent.add(index, model);
			m_queryViewer.insert(parent, model, index);
		} else {
			parent.append(model);
			m_queryViewer.add(parent, model);
		}
		m_queryViewer.setExpandedState(model, true);
		m_queryViewer.setExpandedState(parent, true);
		this.setSelection(model);
		
	}

	/**
	 * Builds the path from the node up to, but not including, the invisible root, so root > G > Q
	 * gives the path [G, Q]. Passing true scrolls the selection into view.
	 */
	private void setSelection(QueryTreeModel model) {
		ArrayList<QueryTreeModel> pathList = new ArrayList<QueryTreeModel>();
		while(model.getParent() != null) {
			pathList.add(0, model);
			model = model.getParent();
		}
		m_queryViewer.setSelection(new TreeSelection(new TreePath(pathList.toArray())), true);
	}

	/**
	 * Loads the field-name choices for the named index. A repeated name is ignored. If the field
	 * combo does not exist, nothing changes, m_index included.
	 */
	void setIndex(String index)
	{
		if(m_index.equals(index)) return;
		if(m_cbFieldNames == null) return;
		m_index = index;
		String [] fieldNames = AGlobalServers.getFieldIndexed(m_index);
		m_cbFieldNames.setItems(fieldNames);
	}

	/**
	 * Falls back to a match-all query when the root returns null.
	 */
	IN2Query getQuery() {
		IN2Query query = m_queryRoot.getQuery();
		if(query != null) return query;
		return IN2Query.MatchingAllDocQuery();
	}
}
