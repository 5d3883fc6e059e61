/*
 * Builds the main application window, which hosts six tabs and a menu with four dialog actions.
 * The constructor creates the actions and registers the tool bar, menu bar and status line, and
 * JFace later calls createContents to build the tabs. The Indexes tab supplies the index name that
 * the Documents and Search tabs load when they are selected. Both the Indexes and Search tabs can
 * jump to the Documents tab through a document-view callback.
 */
package com.syrovia.salsa;

import com.syrovia.WorkDefine.Runable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SalsaGUIApp extends ApplicationWindow
{
	private CTabFolder m_tabFolder;
	private TabIndexes m_tabIndexes;
	private TabDocument m_tabDocument;
	private TabSearch m_tabSearch;
	private TabAnalysis m_tabAnalysis;
	private TabTMSAnalyzer m_tabTMSAnalyzer;
	private TabTaskSchedule m_tabTaskScheduler;

	private Action m_actionConnect;
	private Action m_actionAddDocument;
	private Action m_actionXMLLog;
	private Action m_actionXMLSend;

	/**
	 * Passing null makes this a top-level window with no parent shell.
	 */
	public SalsaGUIApp()
	{
		super(null);
		// The actions must exist before addMenuBar, because createMenuManager adds these action
		// fields to the menus.
		createActions();
		addToolBar(SWT.FLAT | SWT.WRAP);
		addMenuBar();
		addStatusLine();
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// This replaces the shorter title set in configureShell, because JFace configures the
		// shell before it creates the contents.
		getShell().setText("SalsaGUI[Java] 5.0");

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		m_tabFolder = new CTabFolder(container, SWT.BORDER);
		m_tabFolder.setBounds(0, 0, 384, 189);
		m_tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));

		// The order in which the tab items are created fixes their selection indexes (Indexes 0,
		// Documents 1, Search 2, and so on), which the switch statements and setSelection(1) calls
		// below rely on.
		CTabItem tbtmIndexes = new CTabItem(m_tabFolder, SWT.NONE);
		tbtmIndexes.setText("Indexes");

		CTabItem tbtmDocument = new CTabItem(m_tabFolder, SWT.NONE);
		tbtmDocument.setText("Documents");

		CTabItem tbtmSearch = new CTabItem(m_tabFolder, SWT.NONE);
		tbtmSearch.setText("Search");

		CTabItem tbtmAnalysis = new CTabItem(m_tabFolder, SWT.NONE);
		tbtmAnalysis.setText("Analysis");

		CTabItem tbtmTMSAnalyzer = new CTabItem(m_tabFolder, SWT.NONE);
		tbtmTMSAnalyzer.setText("TMSAnalyzer");

		CTabItem tbtmTaskScheduler = new CTabItem(m_tabFolder, SWT.NONE);
		tbtmTaskScheduler.setText("IndexBroker");

		// Each tab builds its widgets under the tab folder through create, and getControl returns
		// the root composite that the matching tab item then shows.
		m_tabIndexes = new TabIndexes();
		m_tabIndexes.create(m_tabFolder, SWT.NULL);
		tbtmIndexes.setControl(m_tabIndexes.getControl());

		m_tabDocument = new TabDocument();
		m_tabDocument.create(m_tabFolder, SWT.NULL);
		tbtmDocument.setControl(m_tabDocument.getControl());

		m_tabSearch = new TabSearch();
		m_tabSearch.create(m_tabFolder, SWT.NULL);
		tbtmSearch.setControl(m_tabSearch.getControl());

		m_tabAnalysis = new TabAnalysis();
		m_tabAnalysis.create(m_tabFolder, SWT.NULL);
		tbtmAnalysis.setControl(m_tabAnalysis.getControl());

		m_tabTMSAnalyzer = new TabTMSAnalyzer();
		m_tabTMSAnalyzer.create(m_tabFolder, SWT.NULL);
		tbtmTMSAnalyzer.setControl(m_tabTMSAnalyzer.getControl());

		m_tabTaskScheduler = new TabTaskSchedule();
		m_tabTaskScheduler.create(m_tabFolder, SWT.NULL);
		tbtmTaskScheduler.setControl(m_tabTaskScheduler.getControl());

		m_tabFolder.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onTabFolderChanged();
			}
		});

		// The callback from the Indexes tab ignores nDocNo and always opens document 0 of the
		// chosen index, while the Search tab's callback below opens the requested document.
		m_tabIndexes.setDocumentViewAction(new ActionDocumentView(){
			@Override
			public void run(String sIndex, int nDocNo){
				m_tabFolder.setSelection(1);
				m_tabDocument.setIndex(sIndex, 0);
			}			
		});

		m_tabSearch.setDocumentViewAction(new ActionDocumentView(){
			@Override
			public void run(String sIndex, int nDocNo){
				m_tabFolder.setSelection(1);
				m_tabDocument.setIndex(sIndex, nDocNo);
			}			
		});

		return container;
	}

	/**
	 * Create the actions.
	 */
	private void createActions()
	{
		m_actionConnect = new Action("Connect")
		{
			public void run()
			{
				onMenuConnect();
			}
		};
		m_actionConnect.setToolTipText("Connect to Server");

		m_actionAddDocument = new Action("Add Document")
		{
			public void run()
			{
				onMenuAddDocument();
			}
		};
		m_actionXMLLog = new Action("XML Log")
		{
			public void run()
			{
				onMenuXMLLog();
			}
		};
		m_actionXMLSend = new Action("XML Send")
		{
			public void run()
			{
				onMenuXMLSend();
			}
		};
	}

	@Override
	protected MenuManager createMenuManager()
	{
		MenuManager menuManager = new MenuManager("menu");

		MenuManager menuConnect = new MenuManager("&Connect");
		menuManager.add(menuConnect);
		menuConnect.add(m_actionConnect);

		MenuManager menuTools = new MenuManager("&Tools");
		menuManager.add(menuTools);

		menuTools.add(m_actionAddDocument);
		menuTools.add(m_actionXMLLog);
		menuTools.add(m_actionXMLSend);

		return menuManager;
	}

	@Override
	protected ToolBarManager createToolBarManager(int style)
	{
		return new ToolBarManager(style);
	}

	@Override
	protected StatusLineManager createStatusLineManager()
	{
		return new StatusLineManager();
	}

	/**
	 * Launch the application.
	 *
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			SalsaGUIApp window = new SalsaGUIApp();
			// With blocking on, open returns only after the window has closed, so the display is
			// disposed after the user exits.
			window.setBlockOnOpen(true);

			window.open();
			Display.getCurrent().dispose();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block runs Runable.close whether the window opened normally or threw an
			// exception.
			Runable.close();
		}
	}

	/**
	 * Configure the shell.
	 *
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("SalsaGUI");
	}

	/**
	 * Set the initial size and location of the window.
	 */
	protected void initializeBounds()
	{
		// The window asks for 800x600 at the default location, and getConstrainedShellBounds fits
		// that rectangle onto the display.
		Point sz = new Point(800, 600);
		Point pt = getInitialLocation(sz);
		getShell().setBounds(getConstrainedShellBounds(new Rectangle(pt.x, pt.y, sz.x, sz.y)));
	}

	private void onTabFolderChanged()
	{
		// Nothing is loaded until an index has been chosen in the Indexes tab, since a null name
		// returns early.
		String strIndex = m_tabIndexes.getIndexName();
		if(strIndex == null)
			return;

		switch(m_tabFolder.getSelectionIndex())
		{
			case 1: // Document
				// Each switch to the Documents tab reloads the chosen index starting from document
				// 0.
				m_tabDocument.setIndex(strIndex, 0);
				break;
			case 2: // Search
				m_tabSearch.setIndex(strIndex);
				break;
			default:
				break;
		}
	}

	private void onMenuConnect()
	{
		DialogConnect dlg = new DialogConnect(getShell());
		if(dlg.open() != Window.OK)
			return;

		// Case 0 has no break, so on the Indexes tab a successful connect refreshes the index list
		// and then the document view as well, while the Documents tab refreshes only the
		// documents.
		switch(m_tabFolder.getSelectionIndex()){
			case 0: // Indexes
				m_tabIndexes.refreshIndexList();
			case 1: // Document
				m_tabDocument.refreshDocument();
				break;
			default: break;
		}
	}

	private void onMenuAddDocument()
	{
		// The dialog's return value ends the method either way, so this handler only shows the
		// dialog.
		DialogAddDocument dlg = new DialogAddDocument(this.getShell());
		if(dlg.open() != Window.OK)
			return;
	}

	private void onMenuXMLLog()
	{
		DialogXMLLog dlg = new DialogXMLLog(this.getShell());
		if(dlg.open() != Window.OK)
			return;
	}

	private void onMenuXMLSend()
	{
		DialogXMLSend dlg = new DialogXMLSend(this.getShell());
		if(dlg.open() != Window.OK)
			return;
	}
}
