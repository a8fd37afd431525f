/*
 * Builds and runs the SWT main window of the tutor and acts as the factory for the per-item views
 * shown inside it. The constructor creates the Display, the Shell, a shared bold font and the
 * screen configuration; build() must then run before any createItemView call, because it creates
 * the item panel that createItemView adds items to. open() runs the event loop until the shell is
 * disposed and then frees the icons and the display. The create*View methods place each new view
 * into the parent item view's content composite and register it there by name. The items table
 * maps application classes to item views for later lookup by getItemView and onItemSelected.
 */
package org.selralio.azahar.tutor.view.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.ui.IRunningTaskDialog;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.swt.RunningTaskDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ApplicationInfoEx;
import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.controller.StateController;
import org.selralio.azahar.tutor.itempanel.AbstractItemPanel;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.observer.ItemSelectionSubscriber;
import org.selralio.azahar.tutor.view.AbstractAlarmsView;
import org.selralio.azahar.tutor.view.AbstractContactDialog;
import org.selralio.azahar.tutor.view.AbstractContactsView;
import org.selralio.azahar.tutor.view.AbstractGalleryView;
import org.selralio.azahar.tutor.view.AbstractItemView;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.AbstractStateView;
import org.selralio.azahar.tutor.view.AbstractTutorView;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.DialogText;
import org.selralio.azahar.tutor.view.swt.param.ParamCompositeFactory;
import org.selralio.azahar.ui.swt.ShellWrapper;
import org.selralio.azahar.util.JARInspector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements <code>AbstractTutorView</code> using SWT interface.
 */
public class SWTTutorView extends AbstractTutorView
    implements DisposeListener, ItemSelectionSubscriber
{
    //--- Static data -----------------------------------------------

    /**
     * Relative path to the Tutor's icon.
     */
    private static final String TUTOR_ICON = "res/tutor.ico";

    //--- Attributes ------------------------------------------------

    private Display display;
    /**
     * Disposing this shell ends the dispatch loop in open(), and its dispose listener (this
     * object) releases the bold font.
     */
    private Shell shell;

    /**
     * Null until build() runs; createItemView dereferences it, so it must not be called earlier.
     */
    private AbstractItemPanel itemPanel;
    /**
     * Maps each application class (from getAppClass()) to its item view; creating a second view
     * for the same class replaces the earlier entry.
     */
    private Hashtable items = new Hashtable();

    /**
     * The Shell's large icon. Very important to dispose it.
     */
    private Image largeIcon;

    /**
     * The shell's small icon. Very important to dispose it.
     */
    private Image smallIcon;

    /**
     * Read once from the screen configuration in the constructor; getCacheSizes hands out this
     * same array.
     */
    private Point[] cacheSizes;

    /**
     * Screen configuration (manager)
     */
    private ScreenConfiguration scrConfig;

    /**
     * Font used to make label texts in bold style
     */
    private Font boldLabelFont;

    //---------------------------------------------------------------

    public SWTTutorView(Tutor tutor)
    {
        super(tutor);

        // Initialize the display
        display = new Display();
        // And now the shell
        shell = createShell(display);
        // Registering this view as the dispose listener ties the release of the bold font to shell
        // disposal; see widgetDisposed.
        shell.addDisposeListener(this);

        // Create the bold font for labels, disposed in widgetDisposed()
        createBoldLabelFont();

        // A little hack
        PictoView.lang = tutor.getLang();

        // Initialize the screen configuration
        Rectangle rect = display.getBounds();
        // The whole display bounds, not the shell size, are passed as the screen size to the
        // configuration loader.
        Point screenSize = new Point(rect.width, rect.height);
        scrConfig = new ScreenConfiguration();
        scrConfig.loadConfig("ScreenManager", screenSize, Platform.getInstance());
        cacheSizes = scrConfig.getCacheSizes();
    }

    //--- Extends: TutorView ----------------------------------------

    public void build()
    {
        // The runnable is given to syncExec so that the item panel and the icon images are created
        // on the display thread, and build() returns only after they exist.
        Runnable buildRunnable = new Runnable() {
            public void run()
            {
                // Create the item panel and subscribe
                itemPanel = new SWTItemPanel2(getTutor());
                // Direct accesses are loaded before this view subscribes, so item selections reach
                // onItemSelected only from here on.
                itemPanel.updateDirectAccesses();
                itemPanel.subscribeItemSelected(SWTTutorView.this);

                // Load the Tutor icon
                InputStream is = getClass().getClassLoader().getResourceAsStream(TUTOR_ICON);
                // When the icon resource is absent, no images are created and the shell keeps its
                // default icon; open() checks both fields for null.
                if (is != null) {
                    ImageData imageData = new ImageData(is);

                    largeIcon = new Image(display, imageData);
                    // The small icon is a 24x24 scaled copy and the large one is kept at native
                    // size; both stay in fields because open() must dispose them.
                    smallIcon = new Image(display, imageData.scaledTo(24, 24));
                    shell.setImages(new Image[] {smallIcon, largeIcon});

                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.logThrowable(e);
                    }
                }
            }
        };
        display.syncExec(buildRunnable);
    }

    //---------------------------------------------------------------

    public void open()
    {
        // The outer loop restarts dispatching after any exception escaping an event handler,
        // logging it, so one failing event does not stop the application; only shell disposal ends
        // both loops.
        while (!shell.isDisposed()) {
            try {
                while (!shell.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            } catch (Exception e) {
                Log.logThrowable(e);
            }
        }

        // Dispose everyone
        if (largeIcon != null && !largeIcon.isDisposed())
            largeIcon.dispose();
        // Icons are freed here, after the loop; the bold font was already freed by widgetDisposed
        // when the shell was disposed, before the display goes below.
        if (smallIcon != null && !smallIcon.isDisposed())
            smallIcon.dispose();

        //boldLabelFont, see widgetDisposed().

        display.dispose();
    }

    //---------------------------------------------------------------

    public void close()
    {
        // Ask for confirmation before closing
        AbstractMessageBox mb = createMessageBox(
                getLang().getString("message_warning"),
                getLang().getString("message_loose_info"),
                12,
                getLang());

        // The shell is closed only when the confirmation box returns 4; any other answer leaves
        // the window open and the loop in open() running.
        if (mb.open() == 4) {
            if (shell != null && !shell.isDisposed())
                shell.close();
        }
    }

    //---------------------------------------------------------------

    public Font getBoldLabelFont()
    {
        return boldLabelFont;
    }

    //---------------------------------------------------------------

    public AbstractItemPanel getItemPanel()
    {
        return itemPanel;
    }

    //---------------------------------------------------------------

    public AbstractItemView getItemView(String item)
    {
        if (item == null) {
            throw new IllegalArgumentException("item cannot be null.");
        }

        // An unknown item yields null; a null item is rejected above, before the Hashtable lookup.
        return (AbstractItemView) items.get(item);
    }

    //---------------------------------------------------------------

    public void setTitle(String title)
    {
        shell.setText(title);
    }

    //---------------------------------------------------------------

    public AbstractItemView createItemView(ApplicationInfoEx appInfo)
    {
        // The view is registered under the application class before the item is added to the
        // panel, so lookups by that class work once the item appears.
        AbstractItemView res = new SWTItemView(this, appInfo.getLanguageBundle());
        items.put(appInfo.getAppClass(), res);

        // Now add the created item to the item panel and relayout
        itemPanel.addItem(appInfo);

        // Fit the last shell child to the client area
        Rectangle ca = shell.getClientArea();
        // Children come in creation order, so the last one is the most recently created shell
        // child; it is sized to the client area here because resizing is otherwise handled only by
        // onShellResized.
        Control[] children = shell.getChildren();
        Composite panel = (Composite) children[children.length - 1];
        panel.setSize(ca.width, ca.height);

        return res;
    }

    //---------------------------------------------------------------

    public AbstractStateView createStateView(AbstractItemView parent,
                                             StateModel stModel, StateController stController)
    {
        // Create the view. The SWTStateView uses parent's content area (Composite) for adding its components
        Composite parentComposite = ((SWTItemView) parent).getContentComposite();
        AbstractStateView result;
        // States whose class name matches the alarm state class get an AlarmStateView, which
        // receives no state controller; every other state gets an SWTStateView wired to
        // stController.
        if ("org.selralio.azahar.apps.alarmas.StAlarmas".equals(stModel.getClassname())) {
            result = new AlarmStateView(parentComposite, stModel, parent.getLanguageBundle(), this);
        } else {
            result = new SWTStateView(parentComposite, stModel, parent.getLanguageBundle(), this, stController);
        }
        // The view is registered under the state type, so two states of the same type in one item
        // share that key.
        parent.addElement(stModel.getType(), result);

        return result;
    }

    //---------------------------------------------------------------

    public AbstractContactsView createContactsView(AbstractItemView parent, ContactsModel model)
    {
        // Create the view. The SWTContactsView uses parent's content area (Composite) for adding its components
        AbstractContactsView res = new SWTContactsView(
                ((SWTItemView) parent).getContentComposite(),
                model,
                getLang());
        // Contacts are registered under the fixed key "title_contacts" and built with the tutor's
        // language bundle rather than the parent's.
        parent.addElement("title_contacts", res);

        return res;
    }

    //---------------------------------------------------------------

    public AbstractMessageBox createMessageBox(String title, String msg, int options,
                                               LanguageBundle lang)
    {
        // A null title leaves the message box's default title in place.
        AbstractMessageBox mb = new SWTMessageBox(shell, options, lang);
        mb.setMessage(msg);
        if (title != null)
            mb.setTitle(title);

        return mb;
    }

    //---------------------------------------------------------------

    public Shell getShell()
    {
        return shell;
    }

    //---------------------------------------------------------------

    public ScreenConfiguration getScreenConfiguration()
    {
        return scrConfig;
    }

    //---------------------------------------------------------------

    public String createDialogName(LanguageBundle appLang)
    {
        // The text dialog uses the application's language bundle, and its open() result is
        // returned as the entered name.
        DialogText dialog = dialogFactory(appLang).createTextDialog(shell);

        return (String) dialog.open();
    }

    //---------------------------------------------------------------

    public AbstractGalleryView createGalleryView(String name, AbstractItemView parent, String nameApp)
    {
        // Create the gallery panel. The SWTGalleryPanel uses parent's content area
        // (Composite) for adding its components
        Composite composite = ((SWTItemView) parent).getContentComposite();
        // The gallery is registered under the given name; onItemSelected later looks it up as
        // "gallery", so only galleries registered with that name get reloaded.
        SWTGalleryPanel2 galleryPanel = new SWTGalleryPanel2(this, composite, parent.getLanguageBundle(), nameApp);
        parent.addElement(name, galleryPanel);

        return galleryPanel;
    }

    //---------------------------------------------------------------

    public void onItemSelected(String item)
    {
        // Item selection events from the item panel land here, and only the gallery of the
        // selected item is refreshed by showing its picto grid.
        AbstractItemView view = getItemView(item);
        // Only the "gallery" has to be invoked to reload the pictos
        SWTGalleryPanel2 galleryView = (SWTGalleryPanel2) view.getElement("gallery");
        galleryView.showPictoGrid();
    }

    //---------------------------------------------------------------

    public AbstractAlarmsView createAlarmsView(String name, AbstractItemView parent,
                                                   ApplicationInfoEx appInfo)
    {
        Composite composite = ((SWTItemView) parent).getContentComposite();
        AbstractAlarmsView res = new SWTAlarmsView(
                composite,
                appInfo.getLanguageBundle(), getTutor().getLocale());
        parent.addElement(name, res);

        return res;
    }

    //---------------------------------------------------------------

    public AbstractContactDialog createContactDialog(ContactsModel model)
    {
        AbstractContactDialog res = new SWTContactDialog(this, shell, model);
        res.setLanguageBundle(getLang());
        res.setTitle(getLang().getString("title_contact"));

        return res;
    }

    //---------------------------------------------------------------

    public org.selralio.azahar.core.ui.Image loadImage(JARInspector insp, String resource)
    {
        org.selralio.azahar.core.ui.Image res = null;

        // Returns null when the JAR has no such resource, without attempting to load anything.
        URL imageURL = insp.getResource(resource);
        if (imageURL != null)
            res = org.selralio.azahar.core.ui.Image.loadImage(imageURL);

        return res;
    }

    public org.selralio.azahar.core.ui.Image loadImage(String imagePath)
    {
        return SWTUtilities.loadImage(imagePath);
    }

    //---------------------------------------------------------------

    public IRunningTaskDialog createTaskDialog(IRunningTaskDialog.ITask task, int style)
    {
        // Task dialogs are parented to the main shell so they appear over it.
        return new RunningTaskDialog(shell, task, style);
    }

    public Point[] getCacheSizes()
    {
        return cacheSizes;
    }

    public DialogFactory dialogFactory(LanguageBundle languageBundle)
    {
        // A new factory is built on every call, bound to the tutor, this view and the given
        // language.
        return new DialogFactory(getTutor(), this, languageBundle);
    }

    public DialogFactory dialogFactory()
    {
        return dialogFactory(getLang());
    }

    public ParamCompositeFactory paramCompositeFactory(LanguageBundle lang)
    {
        // Like dialogFactory, this creates a fresh factory per call; SWTStateView obtains one for
        // each state it builds.
        return new ParamCompositeFactory(getTutor(), this, lang);
    }

    public ParamCompositeFactory paramCompositeFactory()
    {
        return paramCompositeFactory(getLang());
    }

    //--- Own methods -----------------------------------------------

    /**
     * Creates the main Shell of the application.
     */
    private Shell createShell(Display display)
    {
        Shell shell;
        Platform platform = Platform.getInstance();

        // On Windows CE the shell uses the default style and is made full screen through the
        // wrapper; other platforms get a title-only shell sized and centred below.
        if (platform.isWindowsCE()) {
            shell = new Shell(display);
            ShellWrapper wrapper = ShellWrapper.createWrapper(shell);
            wrapper.setFullScreen(true);
        } else {
            // Only a title bar in others
            shell = new Shell(display, SWT.TITLE);

            // Compute the shell size and location in that monitor
            Rectangle screenCA = shell.getMonitor().getClientArea();
            Rectangle shellBounds = new Rectangle(0,0,0,0);
            // Example with a 1280x1024 client area at (0,0): width is min(1280, 500) = 500, height
            // is 1024 * 80 / 100 = 819.2 truncated to 819, so x = (1280 - 500) / 2 = 390 and y =
            // (1024 - 819) / 2 = 102.
            shellBounds.width  = Math.min(screenCA.width, 500);
            shellBounds.height = (int)(((double)screenCA.height) * 80.0 / 100);
            // Centered on screen
            shellBounds.x = screenCA.x + (screenCA.width  - shellBounds.width) / 2;
            shellBounds.y = screenCA.y + (screenCA.height - shellBounds.height) / 2;

            shell.setBounds(shellBounds);
        }

        // The initial title comes from the tutor's language bundle; setTitle can replace it later.
        shell.setText(getLang().getString("title_tutor"));

        // Add a listener for rescaling the shell's children composites.
        shell.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e)
            {
                // Every resize of the shell restretches all its children through onShellResized.
                onShellResized();
            }
        });

        return shell;
    }

    //---------------------------------------------------------------

    /**
     * Manages the resizing of the application Shell.
     */
    final void onShellResized()
    {
        // Update the bounds of all the shell's children
        Rectangle ca = shell.getClientArea();
        // Each child is stacked at (0,0) and stretched to the full client area, and layout() makes
        // each composite rearrange its contents to the new size.
        Control[] children = shell.getChildren();

        for (int i = 0; i < children.length; i++) {
            children[i].setBounds(0, 0, ca.width, ca.height);
            if (children[i] instanceof Composite)
                ((Composite) children[i]).layout();
        }
    }

    //---------------------------------------------------------------

    private void createBoldLabelFont()
    {
        // A temporary label is the way to read the platform's default control font; it is disposed
        // right after its first FontData has been copied.
        Label auxLabel = new Label(shell, SWT.NONE);
        FontData fontData = auxLabel.getFont().getFontData()[0];
        fontData.setStyle(SWT.BOLD);
        // The new Font is owned by this view and is released in widgetDisposed, not by SWT.
        boldLabelFont = new Font(display, fontData);

        // The auxiliary label is only needed to get the default font
        auxLabel.dispose();
    }

    //---------------------------------------------------------------

    public void widgetDisposed(DisposeEvent e)
    {
        // Setting the field to null after disposal keeps a repeated dispose event from disposing
        // twice, and getBoldLabelFont returns null afterwards.
        if (boldLabelFont != null) {
            if (!boldLabelFont.isDisposed()) {
                boldLabelFont.dispose();
                boldLabelFont = null;
            }
        }
    }

    //---------------------------------------------------------------
}
