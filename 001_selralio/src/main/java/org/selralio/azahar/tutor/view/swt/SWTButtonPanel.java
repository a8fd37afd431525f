/*
 * Keeps a single row of push buttons at the right edge of a borderless grid. An invisible spacer
 * in the first column takes up the spare width, and each added button gets its own column. The
 * grid's column count also serves as the button counter, so it is always one above the number of
 * buttons because of the spacer. Every add or delete must adjust that count.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.tutor.view.AbstractButtonPanel;
import org.selralio.azahar.tutor.view.IButtonListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class SWTButtonPanel extends AbstractButtonPanel {

    final Composite panel;

    public SWTButtonPanel(Composite parent) {
        this.panel = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        this.panel.setLayout(gl);

        // The spacer must be the first child, because both delete methods skip index 0 on that
        // basis.
        createInvisibleComposite(this.panel);
    }

    public void addButton(String text, final IButtonListener listener) {
        Button button = new Button(this.panel, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                listener.onButtonPressed();
            }
        });
        button.setLayoutData(createGridData());
        // One more column per button keeps all buttons on one row. With the first button the count
        // goes from 1 to 2.
        setColumns(getNumButtons() + 1);
        this.panel.layout();
        // A count of 2 means the button just added was the first, and only then is the parent laid
        // out again as well.
        if (getNumButtons() == 2) {
            this.panel.getParent().layout();
        }
    }

    public void deleteButtons() {
        Control[] children = this.panel.getChildren();
        for (int i = 1; i < children.length; i++) {
            children[i].dispose();
        }

        setColumns(1);
    }

    public void deleteButton(String text) {
        Control[] children = this.panel.getChildren();
        // the first child is the invisible spacer composite, not a button
        for (int i = 1; i < children.length; i++) {
            // Every button whose label matches is disposed, and each one removes a column. The
            // cast holds only while the spacer is the sole child that is not a button.
            if (((Button) children[i]).getText().equals(text)) {
                children[i].dispose();
                setColumns(getNumButtons() - 1);
            }
        }
    }

    private static Composite createInvisibleComposite(Composite parent) {
        Composite res = new Composite(parent, SWT.NONE);
        res.setVisible(false);
        // The spacer grabs spare width while the buttons do not, and this is what pushes the
        // buttons to the right.
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        gd.widthHint = 1;
        gd.heightHint = 10;
        res.setLayoutData(gd);
        return res;
    }

    private int getNumButtons() {
        return ((GridLayout) this.panel.getLayout()).numColumns;
    }

    private void setColumns(int columns) {
        ((GridLayout) this.panel.getLayout()).numColumns = columns;
    }

    private GridData createGridData() {
        return new GridData(SWT.RIGHT,
                SWT.CENTER, false, false);
    }

}
