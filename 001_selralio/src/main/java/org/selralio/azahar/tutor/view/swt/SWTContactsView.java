/*
 * Shows the model's contacts as a wrapping grid of tiles, each with a name, a picture and a phone
 * number, under a row of New, Edit and Delete buttons that only notify listeners. Each tile
 * observes its contact through the model, so later changes to the name, number or picture update
 * it, and disposing the tile unregisters the observer. Clicking a tile toggles it as the single
 * selection, shared through the selected field, and the contacts panel paints a red frame around
 * it. Adding, removing or resizing recomputes the panel size against the scroller's width, then
 * resets the scroll bar steps.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.observer.ContactObserver;
import org.selralio.azahar.tutor.view.AbstractContactsView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class SWTContactsView extends AbstractContactsView {

    /**
     * Preferred tile width in pixels, given to each tile's RowData.
     */
    private static final int CONTACT_WIDTH = 90;
    /**
     * Line width of the selection frame, and also the gap between a tile's bounds and the frame.
     */
    private static final int FRAME_WIDTH = 2;
    private static final int MARGIN_WITDH = 5;
    private static final int MARGIN_HEIGHT = 5;

    private final Composite panel;
    /**
     * The composite inside the scroller. Its children are the tiles only, each carrying its
     * Contact2 as data.
     */
    final Composite contactsPanel;

    /**
     * Currently selected tile, or null. It is read by the paint listener, removeContact and
     * getSelectedContact.
     */
    ContactView selected;

    static class ContactView extends Composite {

        private final Label lName;
        private final Icon cPicto;
        private final Label lPhoneNumber;
        /**
         * Re-fires mouse events from the labels and the picture as if they hit the tile itself, so
         * a mouse listener on the tile sees clicks anywhere inside it.
         */
        private final Listener listener = new Listener() {
            public void handleEvent(Event event) {
                notifyListeners(event.type, event);
            }
        };

        /**
         * Children are created in grid order: name, picture, number.
         */
        ContactView(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(1, false));

            this.lName = createNameLabel(this);
            this.cPicto = createPictoComposite(this);
            this.lPhoneNumber = createNumberLabel(this);
        }

        public void setName(String name) {
            if (name == null) {
                throw new IllegalArgumentException();
            }
            this.lName.setText(name);
        }

        public void setPhoneNumber(String phoneNumber) {
            if (phoneNumber == null) {
                throw new IllegalArgumentException();
            }
            this.lPhoneNumber.setText(phoneNumber);
        }

        public void setPicto(Picto picto) {
            if (picto == null) {
                throw new IllegalArgumentException();
            }
            this.cPicto.setBackgroundColor(picto.getColor());
            this.cPicto.setImageData(SWTUtilities.loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS))
                    .append(picto.getImage()).toString()));
            this.cPicto.redraw();
        }

        /**
         * All three parts must be non-null, since each setter throws IllegalArgumentException on
         * null.
         */
        public void setContact(Contact2 contact) {
            setName(contact.getName());
            setPhoneNumber(contact.getNumber());
            setPicto(contact.getPicto());
        }

        private Label createNameLabel(Composite parent) {
            Label nameLabel = createLabel(parent);
            // Grabbing spare height while bottom-aligned keeps the name right above the picture
            // when a tile is stretched taller.
            GridData gd = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
            nameLabel.setLayoutData(gd);
            return nameLabel;
        }

        private Label createNumberLabel(Composite parent) {
            Label numberLabel = createLabel(parent);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            numberLabel.setLayoutData(gd);
            return numberLabel;
        }

        private Label createLabel(Composite parent) {
            Label label = new Label(parent, SWT.CENTER | SWT.WRAP);
            label.addListener(SWT.MouseDown, this.listener);
            label.addListener(SWT.MouseUp, this.listener);
            label.addListener(SWT.MouseDoubleClick, this.listener);
            return label;
        }

        private Icon createPictoComposite(Composite parent) {
            Icon result = new Icon(parent);
            GridData gd = new GridData(SWT.CENTER,
                    SWT.CENTER, false, false);

            // Fixed picture size, so the picture cell is the same in every tile whatever the
            // image.
            gd.widthHint = SWTUtilities.PICTO_SIZE;
            gd.heightHint = SWTUtilities.PICTO_SIZE;
            result.setLayoutData(gd);
            result.addListener(SWT.MouseDown, this.listener);
            result.addListener(SWT.MouseUp, this.listener);
            result.addListener(SWT.MouseDoubleClick, this.listener);
            return result;
        }

    }

    public SWTContactsView(Composite parent, ContactsModel model, LanguageBundle lang) {
        super(model, lang);
        this.panel = createPanel(parent);
        createButtonPanel(this.panel);
        this.contactsPanel = createContactsPanel(this.panel);
    }

    /**
     * Synchronized on the view, the same lock taken by removeContact and the resize handler, since
     * all three resize the same panel.
     */
    public synchronized void addContact(final Contact2 contact) {
        if (contact == null) {
            throw new IllegalArgumentException();
        }

        final ContactView cv = new ContactView(contactsPanel);

        // Width is fixed at 90 pixels. A height of -1 leaves the height to the tile's computed
        // size.
        cv.setLayoutData(new RowData(CONTACT_WIDTH, -1));
        cv.setContact(contact);
        // The contact is stored as data so that removeContact and getSelectedContact can map a
        // tile back to its contact by identity.
        cv.setData(contact);

        cv.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                // Clicking the selected tile clears the selection, and clicking another tile moves
                // it. Redrawing the panel moves the red frame.
                selected = selected == cv ? null : cv;
                contactsPanel.redraw();
            }
        });

        final ContactObserver observer = new ContactObserver() {
            public void onPictoChanged(Picto picto) {
                cv.setPicto(picto);
            }

            public void onPhoneNumberChanged(String phoneNumber) {
                cv.setPhoneNumber(phoneNumber);
            }

            public void onNameChanged(String name) {
                cv.setName(name);
            }
        };

        // Each tile registers one observer. The dispose listener below removes it whether the tile
        // goes through removeContact or with the whole view.
        this.model.addContactObserver(contact, observer);
        cv.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                model.removeContactObserver(contact, observer);
            }
        });

        // The panel is resized first, then the scroll bar steps are rebuilt from the bar's current
        // thumb and maximum.
        updateContactPanel();
        updateScroll();
    }

    public synchronized void removeContact(Contact2 contact) {
        ContactView contactView = null;
        // A selected tile is removed directly and the selection cleared, so no frame is drawn
        // around a disposed tile. Otherwise the tile is found by contact identity, and a contact
        // with no tile is ignored.
        if (this.selected == null || contact != this.selected.getData()) {
            //buscar ContactView a eliminar
            Control[] children = this.contactsPanel.getChildren();
            for (int i = 0; i < children.length; i++) {
                if (contact == children[i].getData()) {
                    contactView = (ContactView) children[i];
                    break;
                }
            }
        } else {
            //el ContactView a eliminar es el seleccionado
            contactView = this.selected;
            this.selected = null;
        }

        if (contactView != null) {
            contactView.dispose();
            updateContactPanel();
            updateScroll();
        }
    }

    public Contact2 getSelectedContact() {
        // A disabled view reports no selection even while a tile is still marked.
        return this.selected != null && isEnabled() ? (Contact2) this.selected.getData() : null;
    }

    public void setEnabled(boolean enabled) {
        SWTUtilities.setEnabled(this.contactsPanel, enabled);
    }

    public boolean isEnabled() {
        return this.contactsPanel.isEnabled();
    }

    /**
     * Returns the outer panel so that callers can place it and lay it out.
     */
    public Object getData() {
        return this.panel;
    }

    private Composite createContactsPanel(Composite parent) {
        // Only a vertical bar: the width is expanded to the viewport and tiles wrap, so only the
        // height can overflow.
        ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.BORDER);
        scrolled.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        Composite result = new Composite(scrolled, SWT.NONE);
        RowLayout rl = new RowLayout(SWT.HORIZONTAL);
        rl.marginTop = 0;
        rl.marginBottom = 0;
        rl.marginRight = 0;
        rl.marginLeft = 0;
        // Only marginHeight and marginWidth remain, 5 pixels each, so tiles sit 5 pixels in from
        // every edge and 4 pixels apart.
        rl.marginHeight = MARGIN_HEIGHT;
        rl.marginWidth = MARGIN_WITDH;
        rl.spacing = 4;
        rl.center = true;
        // fill makes the tiles in a row share its height, pack off makes every tile as big as the
        // largest, and wrap moves tiles that do not fit to the next row.
        rl.fill = true;
        rl.pack = false;
        rl.wrap = true;
        rl.justify = false;
        result.setLayout(rl);

        scrolled.setContent(result);

        scrolled.setExpandHorizontal(true);
        scrolled.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                // Takes the same lock as addContact and removeContact. The panel is sized twice in
                // a row before the scroll steps are reset.
                synchronized (SWTContactsView.this) {
                    updateContactPanel();
                    updateContactPanel();
                    updateScroll();
                }
            }
        });

        result.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                drawFrame(e);
            }
        });

        return result;
    }

    final void updateContactPanel() {
        // The width comes from the scroller's client area and the height from the layout at that
        // width. The panel is therefore as wide as the viewport and as tall as its wrapped rows.
        Rectangle ca = this.contactsPanel.getParent().getClientArea();
        Point size = this.contactsPanel.computeSize(ca.width, SWT.DEFAULT);
        this.contactsPanel.setSize(size);
        this.contactsPanel.layout();
    }

    final void updateScroll() {
        ScrollBar scroll = this.contactsPanel.getParent().getVerticalBar();

        int thumb = scroll.getThumb();
        int maximum = scroll.getMaximum();
        // A line step is a tenth of the visible thumb and a page step is the rest: a thumb of 200
        // gives an increment of 20 and a page increment of 180. Selection, maximum and a minimum
        // of 0 are set again together.
        int increment = thumb / 10;
        int pageIncrement = thumb - increment;

        scroll.setValues(scroll.getSelection(), 0, maximum, thumb, increment, pageIncrement);
    }

    private void drawFrame(PaintEvent e) {
        if (this.selected != null) {
            e.gc.setLineWidth(FRAME_WIDTH);
            e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_RED));
            Rectangle r = this.selected.getBounds();
            // The frame lies FRAME_WIDTH outside the tile on every side: bounds (10, 5, 90, 120)
            // draw at (8, 3, 94, 124), within the 4-pixel spacing and the 5-pixel margins.
            e.gc.drawRectangle(r.x - FRAME_WIDTH, r.y - FRAME_WIDTH, r.width + 2 * FRAME_WIDTH,
                    r.height + 2 * FRAME_WIDTH);
        }
    }

    private static Composite createPanel(Composite parent) {
        Composite res = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        res.setLayout(gl);
        return res;
    }

    private Composite createButtonPanel(Composite parent) {
        Composite res = new Composite(parent, SWT.NONE);
        res.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Three equal-width columns, one per button.
        res.setLayout(new GridLayout(3, true));

        // These buttons only notify listeners. Creating, editing and deleting are done by whoever
        // listens.
        Button bNew = SWTUtilities.createPushButton(res, this.lang.getString("label_button_new"));
        bNew.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                notifyNew();
            }
        });

        Button bEdit = SWTUtilities.createPushButton(res, this.lang.getString("label_button_edit"));
        bEdit.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                notifyModify();
            }
        });

        Button bDelete = SWTUtilities.createPushButton(res, this.lang.getString("label_button_delete"));
        bDelete.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                notifyDelete();
            }
        });

        return res;
    }

}
