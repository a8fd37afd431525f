/*
 * Shows a modal message dialog and blocks until the user presses a button, then returns that
 * button's option bit. SWTMessageBox forwards the message, title and open calls to a private
 * Dialog subclass, which holds all the state. Each call to the dialog's open builds a new shell
 * from the current title, message and option bits 1, 2, 4 and 8. Each set bit becomes one
 * localized button, and a local SWT event loop runs until a button listener closes the shell.
 * setMessage and setTitle must therefore be called before open.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Shell;

public class SWTMessageBox extends AbstractMessageBox {
    private final MessageBoxDialog msgBox;

    public SWTMessageBox(Shell shell, int options, LanguageBundle lang) {
        super(options);

        msgBox = new MessageBoxDialog(this, shell, options, lang);
    }

    public void setMessage(String message) {
        msgBox.setMessage(message);
    }

    /**
     * Reads the nested dialog's private field directly, so this is null until setMessage has been
     * called.
     */
    public String getMessage() {
        return msgBox.message;
    }

    public void setTitle(String title) {
        msgBox.setTitle(title);
    }

    public int open() {
        return msgBox.open();
    }

    private static class MessageBoxDialog extends Dialog {
        private int options;
        /**
         * Value returned by open. close sets it from the clicked button's bit. If the shell goes
         * away without a button press, it keeps its previous value, which is 0 at first.
         */
        private int res;
        private Shell shell;
        private Composite textComposite;
        private Composite buttonsComposite;
        private LanguageBundle lang;
        private String message;
        private String title;
        final SWTMessageBox box;

        public MessageBoxDialog(SWTMessageBox box, Shell shell) {
            super(shell);
            this.box = box;
        }

        public MessageBoxDialog(SWTMessageBox box, Shell parent, int options) {
            super(parent);
            this.box = box;
            this.options = options;
        }

        /**
         * This constructor also passes options to Dialog as its style. It rejects a null bundle,
         * which open needs to label the buttons.
         */
        public MessageBoxDialog(SWTMessageBox box, Shell parent, int options, LanguageBundle lang) {
            super(parent, options);
            this.box = box;
            this.options = options;
            if (lang == null) {
                throw new IllegalArgumentException("lang cannot be null");
            }
            this.lang = lang;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int open() {
            // col counts the set option bits so the button row gets one grid column per button;
            // options 1 | 2 gives col 2.
            int col = 0;
            Display display = getParent().getDisplay();

            shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
            if (title != null) {
                shell.setText(title);
            }

            if ((options & 1) != 0) {
                col++;
            }

            if ((options & 2) != 0) {
                col++;
            }

            if ((options & 4) != 0) {
                col++;
            }

            if ((options & 8) != 0) {
                col++;
            }

            shell.setLayout(new GridLayout());

            textComposite = new Composite(shell, SWT.NONE);
            textComposite.setLayout(new GridLayout());

            Label label = new Label(textComposite, SWT.WRAP | SWT.CENTER);

            // SWT's Label.setText rejects null, so a message must be set before open.
            label.setText(message);

            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            Point size = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            Rectangle displayBounds = display.getBounds();
            // With a 1000-pixel-wide display the threshold is 900: a 1200-pixel message gets
            // widthHint 900 and wraps, while a 600-pixel one keeps its natural width.
            final int threshold = displayBounds.width * 90 / 100;
            gd.widthHint = (size.x > threshold) ? threshold : SWT.DEFAULT;
            label.setLayoutData(gd);

            buttonsComposite = new Composite(shell, SWT.NONE);
            buttonsComposite.setLayout(new GridLayout(col, false));
            buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                    true, false));

            if ((options & 1) != 0) {
                addButton(lang.getString("label_button_accept"), 1);
            }

            if ((options & 2) != 0) {
                addButton(lang.getString("label_button_cancel"), 2);
            }

            if ((options & 4) != 0) {
                addButton(lang.getString("label_button_yes"), 4);
            }

            if ((options & 8) != 0) {
                addButton(lang.getString("label_button_no"), 8);
            }

            // At least one option bit is required, because with none the button row has no
            // children and [0] throws. The first button's column takes the spare width, and every
            // button is aligned to the end of its cell, which pushes the row to the right edge.
            gd = (GridData) buttonsComposite.getChildren()[0].getLayoutData();
            gd.grabExcessHorizontalSpace = true;

            // Layout and pack must happen before placeDialog, which centres the shell using the
            // packed size.
            shell.layout();

            shell.pack();

            placeDialog();

            shell.open();
            // This loop makes open block until the shell is disposed, either by close or by the
            // window system.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch())
                    display.sleep();
            }

            return res;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Centres the shell over the parent's client area, offset by the parent's location. For
         * example, a parent at (100, 50) with a 800x600 client area and a 300x200 dialog gives
         * (350, 250).
         */
        private void placeDialog() {
            Point parentLoc;
            Rectangle parentCA;
            Point dialogSize;

            parentLoc = getParent().getLocation();
            parentCA = getParent().getClientArea();
            dialogSize = shell.getSize();

            shell.setLocation(parentLoc.x
                    + (parentCA.width - dialogSize.x) / 2, parentLoc.y
                    + (parentCA.height - dialogSize.y) / 2);
        }

        private void addButton(String text, int value) {
            Button button = new Button(buttonsComposite, SWT.PUSH);
            GridData gridData = new GridData(SWT.END, SWT.CENTER, false,
                    false);
            button.setLayoutData(gridData);
            button.setText(text);
            button.addSelectionListener(new buttonListener(value));
        }

        /**
         * res is stored before closing, so the loop in open returns this value once the shell is
         * disposed.
         */
        private void close(int value) {
            res = value;
            shell.close();
        }

        /**
         * Each listener holds one button's bit. widgetDefaultSelected forwards to widgetSelected,
         * so a default selection closes with the same value as a click.
         */
        private class buttonListener implements SelectionListener {
            private int res;

            public buttonListener(int value) {
                res = value;
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                close(res);
            }
        }
    }
}
