/*
 * Edits a colour parameter through a bordered swatch canvas. Releasing the mouse on it opens SWT's
 * ColorDialog preset to the current colour, and a confirmed choice is stored and pushed to the
 * model. The value is the Color's string form, or null when no colour is set. setValue parses a
 * string with Color.parseColor; on a format error it clears the swatch and writes that back to the
 * model. Only parameters with a COLOR condition pass checkParameter.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.ColorFormatException;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.utils.ColorCanvas;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public class ColorComposite extends ParamComposite {

    private final ColorCanvas colorBox;

    public ColorComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
        super(tutorView, parent, param, lang);
        composite.setLayout(createLayout());
        createLabel(1);
        colorBox = createColorBox();
        update(param, null);
    }

    public String getValue() {
        return colorBox.getColor() != null ? colorBox.getColor().toString() : null;
    }

    public void setValue(String value) {
        try {
            colorBox.setColor(Color.parseColor(value));
        } catch (ColorFormatException e) {
            // An unparsable value becomes "no colour", and updateModel writes that state back so
            // the model matches the swatch.
            colorBox.setColor(null);
            controller.updateModel();
        }
        // Redrawn after either branch so the canvas repaints the new colour or its empty state.
        colorBox.redraw();
    }

    @Override
    protected boolean checkParameter(Parameter p) {
        if (p.getCondition("COLOR") != null)
            return true;
        else
            return false;
    }

    private Layout createLayout() {
        GridLayout gridLayout = new GridLayout(2, false);

        return gridLayout;
    }

    private ColorCanvas createColorBox() {
        // NO_BACKGROUND leaves the whole canvas area to ColorCanvas's own painting, with no
        // background cleared first.
        ColorCanvas c = new ColorCanvas(composite, SWT.BORDER | SWT.NO_BACKGROUND);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.widthHint = SWTUtilities.COLOR_BOX_SIZE;
        gridData.heightHint = SWTUtilities.COLOR_BOX_SIZE;
        c.setLayoutData(gridData);
        c.addMouseListener(new MouseAdapter() {
            // The dialog opens on mouse up, not mouse down.
            public void mouseUp(MouseEvent e) {
                onCompositeMouseDown();
            }
        });

        return c;
    }

    final void onCompositeMouseDown() {
        Shell shell = composite.getShell();
        ColorDialog dialog = new ColorDialog(shell, SWT.PRIMARY_MODAL);
        // seleccionar el color actual del boton
        Color bgColor = colorBox.getColor();

        if (bgColor != null) {
            dialog.setRGB(new RGB(bgColor.r, bgColor.g, bgColor.b));
        } else {
            // With no current colour the dialog starts from its default.
            dialog.setRGB(null);
        }
        RGB rgb = dialog.open();
        // A cancelled dialog returns null and leaves both swatch and model unchanged.
        if (rgb != null) {
            colorBox.setColor(new Color(rgb.red, rgb.green, rgb.blue));
            controller.updateModel();
        }
    }
}
