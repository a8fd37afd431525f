package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.AbstractButtonPanel;
import org.selralio.azahar.tutor.view.AbstractElementView;
import org.selralio.azahar.tutor.view.AbstractItemView;
import org.selralio.azahar.tutor.view.AbstractTutorView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Shares the common GUI used by both reference and exercise views.
 * The common GUI is composed by
 * <ul>
 * <li>A tabbed pane to navigate between elements
 * <li>An bellow-bar with
 * <ul>
 * <li>A view specific button panel, depending on implementations
 * <li>A <code>Menu</code> button to navigate back to menu.
 * <li>A <code>Exit</code> button to close the tutor.
 * </ul>
 * </ul>
 *
 */
public class SWTItemView
		extends AbstractItemView {

    /** Key to retrieve from the tab the Azahar element identifier. */
	private static final String KEY_ID    = "id";
	/** Key to retrieve from the tab the view reference. */
	private static final String KEY_VIEW  = "view";

	/** The main panel. */
	private Composite panel;
	/** The tab panel containing state tabs. */
	private TabFolder tabPanel;
	/** The selected {@link TabItem} in the panel. */
	private TabItem currentTab;

	/** The button panel. */
	private SWTButtonPanel buttonPanel;
	/** Returns to the menu view. */
	private Button buttonBackMenu;

	/** The localized messages reference. */
	private LanguageBundle lang;
	
	/**
	 * Default constructor.
	 * 
	 * @param tutorView The tutor view, whose {@link Shell} is used as parent
	 * @param languageBundle The internationalization reference
	 */
	public SWTItemView(AbstractTutorView tutorView, LanguageBundle languageBundle) {
		// The tutor view must be an SWTTutorView, or the cast on the next line throws
		// ClassCastException.
		super(tutorView, languageBundle);
		
		Composite parent = ((SWTTutorView) tutorView).getShell();
        this.panel = new Composite(parent, SWT.NONE);
        // Zero margins and spacing let the tab folder, separator and lower bar sit edge to edge
        // inside the shell.
        final GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        this.panel.setLayout(gridLayout);
        
        this.tabPanel = createTabPanel(this.panel);
        // Only the tab folder grabs spare vertical space; the lower bar keeps its preferred
        // height.
        this.tabPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        Label separator = new Label(this.panel, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        Composite lowerPanel = createLowerPanel(this.panel);
        lowerPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        this.lang = languageBundle;
	}
	
	/* (non-Javadoc)
	 * @see org.selralio.azahar.tutor.view.AbstractItemView#getContentComposite()
	 */
	@Override
	public Composite getContentComposite() {
		return this.tabPanel;
	}
	
	/**
     * @see org.selralio.azahar.tutor.view.AbstractItemView#show()
     */
	public void show() {
		// Raises this panel above its sibling controls in the shell so it is drawn on top of them.
		this.panel.moveAbove(null);
		// GTK gave the first tab's control the folder's client area before the folder had one.
		if (currentTab != null)
			currentTab.getControl().setBounds(tabPanel.getClientArea());
	}

	/**
     * @see org.selralio.azahar.tutor.view.AbstractItemView#addElement(String, AbstractElementView)
     */
	@Override
	public void addElement(String name, AbstractElementView view) {
		TabItem tab = new TabItem(this.tabPanel, SWT.NONE);
		// With a bundle the label comes from the key "state_" plus the name, e.g. "state_foo";
		// without one the raw name is shown.
		if (languageBundle != null) {
			tab.setText(languageBundle.getString(new StringBuffer("state_").append(name).toString()));
		} else {
			tab.setText(name);
		}
		// The element's data must be a Composite whose parent is the tab folder, or SWT rejects it
		// as the tab's control.
		tab.setControl((Composite) view.getData());
		tab.getControl().setBackground(tab.getParent().getBackground());
		tab.setData(view.getData());
		tab.setData(KEY_VIEW, view);
		// getElement and onTabSelection look tabs up by this key.
		tab.setData(KEY_ID, name);
		// A programmatic setSelection fires no selection event, so the first tab is selected and
		// recorded as current here.
		if (tabPanel.getItemCount() == 1) {
			tabPanel.setSelection(0);
			currentTab = tab;
		}
	}

	/**
     * @see org.selralio.azahar.tutor.view.AbstractItemView#getButtonPanel()
     */
	@Override
	protected AbstractButtonPanel getButtonPanel() {
		return this.buttonPanel;
	}

	/**
	 * Creates a new tabbed pane to show the visible state elements.
	 * 
	 * @param parent The parent {@link org.eclipse.swt.widgets.Composite} reference
	 * @return The tabbed pane
	 */
	private TabFolder createTabPanel(Composite parent) {
		TabFolder res = new TabFolder(parent, SWT.TOP);
		res.addSelectionListener(new SelectionAdapter() {
			/**
			 * Catches tab selection event to set the active state element.
			 *  
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				SWTItemView.this.onTabSelection((TabItem) e.item);
			}
		});
		return res;
	}

	/**
	 * Creates the bellow-bar with
         * <ul>
         * <li>A view specific button panel
         * <li>An option to go back to menu after a confirmation,
         * with a localized button title.
         * <li>An option to close the tutor, with localized button title.
         * </ul>
	 * 
	 * @param parent The SWT parent {@link Composite} to add this panel.
	 * @return The lower-bar panel
	 */
	private Composite createLowerPanel(Composite parent) {
		Composite lowPanel = new Composite(parent, SWT.NONE);
		// Three columns: the button panel, which alone grabs horizontal space, then the menu and
		// exit buttons.
		GridLayout gl = new GridLayout(3, false);
		gl.marginHeight = 2;
		lowPanel.setLayout(gl);

		buttonPanel = new SWTButtonPanel(lowPanel);
		buttonPanel.panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		buttonBackMenu = new Button(lowPanel, SWT.PUSH);
		// The bundle must be non-null here, or construction fails.
		buttonBackMenu.setText(languageBundle.getString("label_button_goto_menu"));
		buttonBackMenu.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		buttonBackMenu.addSelectionListener(new ButtonSelectionAdapter() {
			/**
			 * Catches back-to-menu buttons selection to warn the user about loosing information.
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell shell = ((Button) e.widget).getShell();
				// lang is read when the button is clicked, so being assigned at the end of the
				// constructor is early enough.
				SWTMessageBox mb = new SWTMessageBox(shell, 12, lang);
				mb.setTitle(languageBundle.getString("message_warning"));
				mb.setMessage(languageBundle.getString("message_loose_info"));
				// Any other result leaves the view as it is.
				if (mb.open() == 4) {
					notifyExit();
				}
			}
		});
		
		Button exitButton = new Button(lowPanel, SWT.PUSH);
		exitButton.setText(languageBundle.getString("label_button_exit"));
		exitButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		exitButton.addSelectionListener(new ButtonSelectionAdapter() {
			/**
			 * Catches exit button selection to close the tutor.
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				tutorView.close();
			}
		});

		return lowPanel;
	}

	/**
    * Callback method for the selection of a tab.
    *  
    * @param item The {@link TabItem} selected
    */
   final void onTabSelection(TabItem item) {
           // oldElement stays null when no tab has been recorded as current.
           String oldElement = null;
           if (currentTab != null) {
                   oldElement = (String) currentTab.getData(KEY_ID);
           }
           // The new tab is recorded before listeners are notified.
           currentTab = item;
           notifyElementSelected((String) item.getData(KEY_ID), oldElement);
   }
   
	/**
     * @see org.selralio.azahar.tutor.view.AbstractItemView#getElement(String)
     */
	@Override
	public AbstractElementView getElement(String name) {
		// The first tab whose id matches wins; a null name throws NullPointerException, and no
		// match returns null.
		for (int i = 0; i < tabPanel.getItemCount(); ++i) {
			TabItem item = tabPanel.getItem(i);
			String tabName = (String) item.getData(KEY_ID);
			if (name.equals(tabName)) {
				return (AbstractElementView) item.getData(KEY_VIEW);
			}
		}
		return null;
	}
}
