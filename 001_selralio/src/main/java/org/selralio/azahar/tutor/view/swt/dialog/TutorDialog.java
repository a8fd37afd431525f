package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.swt.DefaultMetrics;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides the basic functionalities for any other Tutor dialog.
 * 
 * The following methods can be overriden:
 * * TutorDialog#onDialogCreate(): This method is invoked when the dialog is about
 *   to be created, returning true if we want to create it, and false to cancel
 *   its creation.
 * * TutorDialog#onDialogClosed(): This method is invoked when the dialog has
 *   been closed.
 * * TutorDialog#onDialogResized(): This method is invoked when the dialogs borders are
 *   resized.
 * * TutorDialog#onDialogScrolled(): This method is invoked when scrollbar value is changed.
 * 
 * The following methods must be implemented:
 * * TutorDialog#createOptions(): Here, the program must create the options presented to the user.
 * * TutorDialog#createButtons(): Here, the program must create the buttons presented to the user.
 * 
 */
abstract class TutorDialog
			extends Dialog
{

    /**
     * Default constructor. Same as calling {@link TutorDialog#TutorDialog(Shell, int, LanguageBundle)}
     * with default style bits (SWT.APPLICATION_MODAL | SWT.TITLE).
     * 
     * @param parent the parent shell
     * @param lang the language bundle for this dialog
     * @throw IllegalArgumentException if <code>lang</code> is null
     */
    protected TutorDialog( Shell parent, LanguageBundle lang )
    {
        // Delegates so both constructors share the lang check. The default style blocks input to
        // the whole application and gives the dialog a title bar.
        this( parent, SWT.APPLICATION_MODAL | SWT.TITLE, lang );
    }

    /**
     * Default constructor.
     * 
     * @param parent the parent shell
     * @param style the style bits for this dialog
     * @param lang the language bundle for this dialog
     * @throw IllegalArgumentException if <code>lang</code> is null
     */
    public TutorDialog( Shell parent, int style, LanguageBundle lang )
    {
        super( parent, style );
        // The display is taken from parent, so parent must be non-null. The event loop in open()
        // runs on this display.
        this.display = parent.getDisplay();

        // Rejecting null here keeps lang usable by localizeString and showError.
        if ( lang == null )
            throw new IllegalArgumentException( "lang cannot be null" ); //$NON-NLS-1$

        this.lang = lang;
    }

    /**
     * The parent view that opened us
     */
    private SWTTutorView tutorView;

    /**
     * Returns the parent view that opened us
     * 
     * @returns the parent view that opened us
     */
    protected final SWTTutorView tutorView()
    {
        return tutorView;
    }

    /**
     * Sets the view that opened us
     * 
     * @param tutorView the view that initiated us
     */
    void setTutorView( SWTTutorView tutorView )
    {
        this.tutorView = tutorView;
    }

    /**
     * The current display
     */
    private Display display;

    /**
     * The shell of this dialog
     */
    private Shell shell;

    /**
     * The main scroller of the dialog
     */
    private ScrolledComposite scrolled;

    /**
     * The option panel (default: a Composite, child of the scroller)
     */
    private Composite optionPanel;

    /**
     * The separator of the option panel and the button panel (default: a labels)
     */
    private Label separator;

    /**
     * The button panel (default: a Composite)
     */
    private Composite buttonPanel;

    /**
     * The number of buttons within the bottom panel
     */
    private int numberOfButtons = 0;

    /**
     * The alignment of the button panel (default: SWT.FILL)
     */
    private int buttonsPanelAlign = SWT.FILL;

    /**
     * The option panel is scrollable
     */
    private boolean scrollable = true;

    /**
     * The {@link LanguageBundle} of this dialog
     */
    protected final LanguageBundle lang;

    /**
     * Stores the result of the dialog
     */
    protected Object result;

    /**
     * Returns the preferred size of the option panel
     * 
     * @return the preferred size of the option panel
     */
    protected Point getPreferredOptionPanelSize()
    {
        // Subclasses may override this to return SWT.DEFAULT in either coordinate. pack() then
        // uses 80% of the parent's client area for that dimension.
        return getOptionPanel().computeSize( SWT.DEFAULT, SWT.DEFAULT );
    }

    /**
     * Whenever a dialog is about to be created, we have
     * the chance to cancel its creation.
     * 
     * By default, we'll offer the dialog to the user.
     * If a derived dialog needs to refuse being shown, it
     * should be done using this method.
     * 
     * @return true if we want to create the dialog, or false to cancel it
     */
    protected boolean onDialogCreate()
    {
        // Returning false makes open() return null without building any widget.
        return true;
    }

    /**
     * Creates the option panel
     * 
     * @parent parent the parent
     */
    protected abstract void createOptions( Composite parent );

    /**
     * Method intended to create the buttons of the dialog
     */
    protected abstract void createButtons();

    /**
     * This method is invoked when the dialog has been closed. It's intended
     * to be overriden and provide specific actions needed when this happens
     */
    protected void onDialogClosed()
    {}

    /**
     * This method is invoked whenever the borders of the dialog are
     * resized. By default, no action is taken, but dialogs should override
     * this method if they need to intercept this events.
     * 
     * @param width the new dialog width
     * @param height the new dialog height
     */
    protected void onDialogResized( int width, int height )
    {}

    /**
     * This method is invoked whenever the scrollbar value changes.
     * By default, no action is taken, but dialogs should override
     * this method if they need to intercept this event.
     */
    protected void onDialogScrolled()
    {}

    /**
     * Gets the shell created with {@link #createShell()} for this e dialog
     * 
     * @return the created shell
     */
    protected final Shell getShell()
    {
        return shell;
    }
    
    /**
     * Gets the option panel created with {@link #createOptionPanel(Composite)}
     * for this dialog
     * 
     * @return the created panel
     */
    protected final Composite getOptionPanel()
    {
        return optionPanel;
    }

    /**
     * Closes the dialog
     * 
     * @param result the result of the dialog
     */
    protected final void closeDialog( Object result )
    {
        // The result is stored before closing so it is in place when open() leaves its event loop
        // and returns it.
        this.result = result;
        // Closing normally disposes the shell, which ends the loop in open().
        shell.close();
    }

    /**
     * Sets the alignment of the button panel creatd with {@link #createButtonPanel(Composite)}
     * 
     * @param align any of SWT.BEGINNING, SWT.CENTER, SWT.LEFT, SWT.FILL or SWT.END
     */
    protected void setButtonPanelAlign( int align )
    {
        // This is read only when createButtonPanel runs, so it must be set before open() builds
        // the panel, e.g. from the constructor or onDialogCreate.
        this.buttonsPanelAlign = align;
    }

    /**
     * Marks the option panel as scrollable or not. The default is "scrollable", i.e. a scroller
     * bar will be placed automatically on the option panel. Note that the panel created with
     * {@link #createOptionPanel(Composite)} is always resized automatically to fill the contents of
     * the dialog.
     * 
     * @see #createOptionPanel(Composite)
     * 
     * @param value a boolean value indicating if the panel is scrollable or not
     */
    protected void setScrollable( boolean value )
    {
        // This is read in createOptionPanel, so it only takes effect if changed before open().
        this.scrollable = value;
    }

    /**
     * Creates a grid layout with the specified number of columns, adequate for the TutorDialog's
     * look and feel. It uses the metrics provided by {@link DefaultMetrics}, so if they change,
     * grid layouts will use valid defaults
     * 
     * @param numColumns the number of columns in the grid
     * @param makeColumnsEqualWidth whether the grid columns should have the same width
     * @return the created GridLayout
     * 
     * @see org.selralio.azahar.tutor.swt.DefaultMetrics
     */
    protected GridLayout createGridLayout( int numColumns, boolean makeColumnsEqualWidth )
    {
        // Horizontal spacing keeps the GridLayout default. Only margins and vertical spacing
        // follow DefaultMetrics.
        GridLayout layout = new GridLayout( numColumns, makeColumnsEqualWidth );
        layout.marginWidth = DefaultMetrics.MARGIN_WIDTH;
        layout.marginHeight = DefaultMetrics.MARGIN_HEIGHT;
        layout.verticalSpacing = DefaultMetrics.SPACING_VERTICAL;
        return layout;
    }

    /**
     * Creates the shell of this dialog
     * 
     * @return the created shell
     */
    protected Shell createShell()
    {
        // The parent and style are the ones passed to the constructor.
        Shell shell = new Shell( getParent(), getStyle() );

        if ( getText() != null )
        {
            shell.setText( getText() );
        }

        // the main shell layout (one column with no margins)
        GridLayout gridLayout = new GridLayout( 1, true );
        // Zero margins and spacing make the option area, separator and button panel meet edge to
        // edge. The inner layouts add their own margins.
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        shell.setLayout( gridLayout );

        return shell;
    }

    /**
     * Creates the default option panel for this dialog. It can either be
     * a vertical/horizontally scrollable composite, or no scrollable, depending
     * on how {@link #setScrollable(boolean)} was called.
     * 
     * @param parent the parent 
     * @return the created option panel
     */
    protected Composite createOptionPanel( Composite parent )
    {
        Composite panel;

        if ( scrollable )
        {

            // the option panel scroller
            scrolled = new ScrolledComposite( parent, SWT.V_SCROLL | SWT.H_SCROLL );
            // Fill and grab in both directions so the scroller takes all the height the separator
            // and button panel leave.
            scrolled.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

            // whenever the scroller is resized, notify the new client area size
            scrolled.addControlListener( new ControlAdapter()
            {
                @Override
                public void controlResized( ControlEvent e )
                {
                    // Forwards the scroller's client-area size to onDialogResized. No other path
                    // calls that hook.
                    onScrolledResized( e );
                }
            } );

            // Only the vertical bar reports to onDialogScrolled. Horizontal scrolling does not.
            scrolled.getVerticalBar().addSelectionListener( new SelectionAdapter()
            {
                // this would be called if the vertical scrollbar is moved
                @Override
                public void widgetSelected( SelectionEvent e )
                {
                    onDialogScrolled();
                }
            } );

            panel = new Composite( scrolled, SWT.NONE );
            // The listener sits on the content panel, so scroll increments are recomputed whenever
            // the content changes size.
            panel.addControlListener( new ControlAdapter()
            {

                @Override
                public void controlResized( ControlEvent e )
                {
                    onOptionPanelResized();
                }

            } );

            // when using ScrolledComposite, NEVER use setLayoutData on the child
            scrolled.setContent( panel );
        }
        else
        {
            // Without a scroller, onOptionPanelResized, onDialogResized and onDialogScrolled are
            // never called.
            panel = new Composite( parent, SWT.NONE );
            panel.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        }

        return panel;
    }

    /**
     * Creates the default button panel for this dialog
     * 
     * @param parent the parent
     * @return the created button panel
     */
    protected Composite createButtonPanel( Composite parent )
    {
        Composite panel = new Composite( parent, SWT.NONE );
        // Horizontal alignment comes from setButtonPanelAlign. The panel grabs width but not
        // height, so it stays at its preferred height.
        GridData gridData = new GridData( buttonsPanelAlign, SWT.CENTER, true, false );

        panel.setLayoutData( gridData );
        // One column is only a placeholder. open() replaces this layout with one column per button
        // after createButtons.
        panel.setLayout( createGridLayout( 1, true ) );
        return panel;
    }

    /**
     * Computes and sets the size of the shell so that it fits into the monitor
     */
    protected void pack()
    {
        // This runs after createOptions and createButtons, so the sizes include every child.
        Point oSize = getPreferredOptionPanelSize();
        Point sepSize = separator.computeSize( SWT.DEFAULT, SWT.DEFAULT );
        Point bSize = buttonPanel.computeSize( SWT.DEFAULT, SWT.DEFAULT );

        Rectangle parentCA = getParent().getClientArea();

        // Integer percentages of the parent, e.g. a 1000x700 client area gives defaults of
        // 800x560.
        int wDef = ( parentCA.width * 80 ) / 100; // a default... in % our parent
        int hDef = ( parentCA.height * 80 ) / 100; // a default... in % our parent
        // The width must fit both the widest option content and the row of buttons.
        int wMin = Math.max( bSize.x, oSize.x );

        // use the specified size if provided
        int w = ( oSize.x != SWT.DEFAULT ) ? wMin : Math.max( wMin, wDef );
        // Each dimension falls back to 80% of the parent only when the preferred value is
        // SWT.DEFAULT. The width fallback never goes below wMin.
        int h = ( oSize.y != SWT.DEFAULT ) ? oSize.y : hDef;

        // size the option panel conveniently
        optionPanel.setSize( w, h );

        // scrolled is non-null only when the option panel was built scrollable.
        if ( scrolled != null )
        {
            // the preferred size of the scroll
            Rectangle scrollRect = scrolled.computeTrim( 0, 0, w, h );
            // Expanding plus a minimum size lets the content stretch with the scroller and scroll
            // once the scroller is smaller than oSize.
            scrolled.setExpandHorizontal( true );
            scrolled.setExpandVertical( true );
            scrolled.setMinSize( oSize.x, oSize.y );

            // compute the minimum wh
            w = scrollRect.width;
            // w and h now include the scroller's trim, such as scrollbars and borders, around the
            // content size.
            h = scrollRect.height;
        }

        // now see how big the shell should be, so it fits into the monitor/display
        // properly. This piece of code assumes the scrollable panel is enclosed within
        // a GridData( SWT.FILL, SWT.FILL, true, true ), so it will resize dynamically
        int width = w;
        // The heights stack as option area + separator + buttons. The width is only the option
        // area because the button row is already folded into wMin.
        int height = h + sepSize.y + bSize.y;

        // computeTrim adds the title bar and borders to give the outer shell size.
        Rectangle sSize = shell.computeTrim( 0, 0, width, height );
        Rectangle monitorArea = shell.getMonitor().getClientArea();

        // Only the scrollable layout can be shrunk below its content. The option area then takes
        // what is left through its fill GridData.
        if ( scrolled != null )
        {
            // our height is too big?
            if ( sSize.height > monitorArea.height )
            {
                // ok, then we enable the vertical scrollbar. Note we have
                // to compute the height so we know if it was needed :-)
                scrolled.getVerticalBar().setEnabled( true );
                scrolled.getVerticalBar().setVisible( true );
                height = monitorArea.height;
            }

            // our width is too big?
            if ( sSize.width > monitorArea.width )
            {
                // ok, then we enable the horizontal scrollbar. Note
                // this is less probable than the vertical one..
                scrolled.getHorizontalBar().setEnabled( true );
                scrolled.getHorizontalBar().setVisible( true );
                width = monitorArea.width;
            }
        }

        // recompute
        sSize = shell.computeTrim( 0, 0, width, height );

        // This final clamp also covers the non-scrollable case and any trim added by the second
        // computeTrim.
        if ( sSize.width > monitorArea.width )
            sSize.width = monitorArea.width;

        if ( sSize.height > monitorArea.height )
            sSize.height = monitorArea.height;

        shell.setSize( sSize.width, sSize.height );
    }

    /**
     * Default open method for this dialog.
     */
    public Object open()
    {
        // we have to take the new result for THIS open
        result = null;

        // if the status dialog couldn't be created, no need to
        // create anything
        if ( !onDialogCreate() )
            return result;

        // first of all, the shell
        shell = createShell();

        // the top scroller & other controls
        optionPanel = createOptionPanel( shell );
        // The separator fills horizontally only, so it keeps its natural height.
        separator = new Label( shell, SWT.HORIZONTAL | SWT.SEPARATOR );
        separator.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
        // The button panel must exist before createButtons, because addButton returns null while
        // buttonPanel is null.
        buttonPanel = createButtonPanel( shell );

        // ask for controls
        createOptions( optionPanel );
        // Each addButton call increments numberOfButtons, which sets the column count just below.
        numberOfButtons = 0;
        createButtons();

        // use grid layout on the buttons so they share the same default width properly
        buttonPanel.setLayout( createGridLayout( numberOfButtons, true ) );
        // pack() runs after the final button layout so bSize reflects all buttons in one row.
        pack();
        shell.open();

        // Modal loop: open() blocks here until the shell is disposed, e.g. through closeDialog.
        while ( !shell.isDisposed() )
        {
            if ( !display.readAndDispatch() )
                display.sleep();
        }

        // This runs after disposal, so the shell and panels are already disposed when the hook is
        // called.
        onDialogClosed();
        // Holds what closeDialog stored during this open, or null if the shell was closed another
        // way.
        return result;
    }

    /**
     * Publicly accesible method to get the current local display
     */
    public Display getDisplay()
    {
        return display;
    }

    /**
     * Adds a button to the bottom panel. You must call this method
     * from within {@link #createButtons()}.
     * 
     * @param text the button text
     * @param listener the listener
     * @return a button
     */
    protected final Button addButton( String text, SelectionListener listener )
    {
        // Returns null outside open(), i.e. before the panel exists or after it has been disposed.
        if ( buttonPanel == null || buttonPanel.isDisposed() )
            return null;

        Button button = new Button( buttonPanel, SWT.PUSH );

        // Every button is centered in its own cell. Equal-width columns give the buttons the same
        // width.
        GridData gridData = new GridData( SWT.CENTER, SWT.CENTER, true, false );
        button.setLayoutData( gridData );
        button.setText( text );
        button.addSelectionListener( listener );
        // This count becomes the number of columns in the button panel layout.
        numberOfButtons++;
        return button;
    }

    /**
     * Retrieves a localized string from the language bundle of this dialog.
     * 
     * @param string the string to localize
     * @returns the same string but localized
     */
    protected final String localizeString( String string )
    {
        return lang.getString( string );
    }

    /**
     * Simple method to show an error to the user
     * 
     * @param error the error to show
     */
    protected final void showError( String error )
    {
        // The message box is parented to the dialog shell, so this is meant for use while the
        // dialog is open.
        SWTMessageBox mb = new SWTMessageBox( getShell(), SWT.ICON_ERROR, lang );
        mb.setTitle( localizeString( "title_error" ) ); //$NON-NLS-1$
        mb.setMessage( error );
        mb.open();
    }

    /**
     * Method providing the basic functionality to calculate
     * the increment and page increment of the vertical ScrollBar
     * of the option panel's parent, usually a ScrolledComposite.
     * This method is invoked by the controlResized listener of
     * this dialog's default option panel.
     * 
     * Beware that if you override {@link #createOptionPanel(Composite)} to
     * create your own one, you must remember to invoke this
     * method from a control adapter to make your ScrolledComposite
     * to work properly :-)
     * 
     * @see {@link #createOptionPanel(Composite)}
     * @see {@link #onScrolledResized(ControlEvent)}
     */
    final void onOptionPanelResized()
    {
        // The option panel's parent is the scroller when scrollable. Otherwise it is the shell
        // itself.
        Composite scrolled = optionPanel.getParent();
        int height = scrolled.getClientArea().height;
        final ScrollBar scroll = scrolled.getVerticalBar();

        // refresh the scrollbar
        scroll.setIncrement( ( height * 10 ) / 100 );
        // The arrow step is 10% and the page step 90% of the visible height, e.g. 400 px visible
        // gives 40 and 360.
        scroll.setPageIncrement( ( height * 90 ) / 100 );
    }

    /**
     * This method is invoked for any scrolled with a
     * control listener attached via {@link #createOptionPanel(Composite)}.
     * See that method javadoc for more information.
     * 
     * @param e the control listener event
     */
    final void onScrolledResized( ControlEvent e )
    {
        // This is only attached to the scroller, so the widget is always that Composite.
        Composite c = (Composite) e.widget;
        Rectangle ca = c.getClientArea();

        onDialogResized( ca.width, ca.height );
    }
}
