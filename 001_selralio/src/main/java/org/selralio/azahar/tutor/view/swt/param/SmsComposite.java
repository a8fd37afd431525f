/*
 * Edits an SMS parameter as a row of up to four elements, each a string whose last letter marks
 * its kind: "P" for a pictogram name looked up in PictoBase, "I" for a file name in the images
 * directory. Each element is held as the data of an Icon widget. The first numberOfElements icons
 * are filled and visible, and the rest are hidden and empty. The value is read and written as the
 * elements joined by ";;" separators. The Add, Edit and Remove buttons and the mouse adapter
 * (through the package-visible selected and numberOfElements fields) change the icons and then
 * call controller.updateModel.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.SmsElementDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SmsComposite extends ParamComposite {

    private static final PictoBase pictobase = PictoBase.getInstance();

    private static final int MAX_ELEMENTS = 4;

    final Icon[] smsElements;

    private Button bAdd;
    private Button bEdit;
    private Button bRemove;

    int numberOfElements;

    int selected = -1;

    public SmsComposite(Composite parent, int style, Parameter param, LanguageBundle lang) {
        super(parent, style, param, lang);
        // Four columns let the four icons fill the first grid row, so the three buttons created
        // afterwards wrap onto the second row.
        composite.setLayout(new GridLayout(MAX_ELEMENTS, false));
        smsElements = createSmsElements();
        createButtons();
        update(param, null);

    }

    /**
     * Returns null when there are no elements; otherwise each element is followed by ";;", e.g.
     * elements "sunP" and "dogI" give "sunP;;dogI;;".
     */
    public String getValue() {
        String res = null;
        if (numberOfElements > 0) {
            // The capacity of 15 characters per element is only an initial size guess; the buffer
            // still grows if needed.
            StringBuffer sb = new StringBuffer(15 * numberOfElements);
            for (int i = 0; i < numberOfElements; i++) {
                sb.append(smsElements[i].getData());
                sb.append(";;");
            }
            res = sb.toString();
            return res;
        } else
            return res;
    }

    /**
     * Clears every icon first, then fills at most MAX_ELEMENTS slots in token order, e.g. six
     * tokens show only the first four; a null value leaves the row empty.
     */
    public void setValue(String value) {
        String[] items = SmsComposite.split(value, ";;");
        removeAllPictos();
        // When the token list is empty, longer than four, or holds an element that is neither a
        // known picto nor an existing image, the model is updated before the icons are filled as
        // usual.
        if (!checkValue(items)) {
            controller.updateModel();
        }

        final int count = Math.min(items.length, MAX_ELEMENTS);
        for (int i = 0; i < count; i++) {
            SmsComposite.setIconElement(smsElements[i], items[i]);
        }
        numberOfElements = count;
        updateButtons();
    }

    /**
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#checkParameter(org.selralio.azahar.tutor.model.parameter.Parameter)
     */
    protected boolean checkParameter(Parameter parameter) {
        if (parameter.getCondition("SMS") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each icon starts hidden at the pictogram size and shares a mouse adapter bound to this
     * composite for selection handling.
     */
    private Icon[] createSmsElements() {
        Icon[] result = new Icon[MAX_ELEMENTS];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Icon(composite);
            result[i].setVisible(false);
            GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            /* horizontalAlignment, verticalAlignment,
             * grabExcessHorizontalSpace,
             * grabExcessVerticalSpace) */
            gd.widthHint = SWTUtilities.PICTO_SIZE;
            gd.heightHint = SWTUtilities.PICTO_SIZE;
            result[i].setLayoutData(gd);
            result[i].addMouseListener(new SmsElementMouseAdapter(this));
        }
        return result;
    }

    private void createButtons() {
        bAdd = new Button(composite, SWT.PUSH);
        bAdd.setText(lang.getString("label_button_add"));
        bAdd.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onClickButtonAdd();
            }
        });
        bEdit = new Button(composite, SWT.PUSH);
        bEdit.setText(lang.getString("label_button_edit"));
        bEdit.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onClickButtonEdit();
            }
        });
        bRemove = new Button(composite, SWT.PUSH);
        bRemove.setText(lang.getString("label_button_remove"));
        bRemove.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onClickButtonRemove();
            }
        });
    }

    /**
     * Appends the dialog's element in the first free slot and selects it; a full row or a
     * cancelled dialog (null) changes nothing.
     */
    private void onClickButtonAdd() {
        if (numberOfElements >= MAX_ELEMENTS) {
            return;
        }
        String newElement = openSmsElementDialog(null);
        if (newElement == null) {
            return;
        }
        setIconElement(smsElements[numberOfElements++], newElement);
        controller.updateModel();
        selected = numberOfElements - 1;
        smsElements[selected].setSelection(true);
        updateButtons();
    }

    /**
     * Replaces the selected element with the dialog's result; the selected index is saved before
     * the model update and restored after it so the same icon stays highlighted.
     */
    private void onClickButtonEdit() {
        if (selected < 0) {
            return;
        }
        if (smsElements[selected].getData() == null) {
            return;
        }
        String newElement = openSmsElementDialog((String) smsElements[selected].getData());
        if (newElement == null) {
            return;
        }
        final int tmp = selected;
        setIconElement(smsElements[selected], newElement);
        controller.updateModel();
        selected = tmp;
        smsElements[selected].setSelection(true);
        updateButtons();
    }

    /**
     * Always removes the last element, not the selected one, by clearing its slot and shrinking
     * the count.
     */
    private void onClickButtonRemove() {
        if (numberOfElements == 0) {
            return;
        }
        SmsComposite.setIconElement(smsElements[--numberOfElements], null);
        controller.updateModel();
    }

    /**
     * A trailing "P" means the rest of the string is a picto name whose image is loaded from the
     * icons directory, e.g. "houseP" looks up picto "house". Any other ending is stripped and the
     * rest is taken as a file in the images directory. A null element hides the icon and clears
     * its image and background.
     */
    private static void setIconElement(Icon icon, String element) {
        icon.setData(element);
        if (element != null) {
            String imgPath;
            if (element.endsWith("P")) {
                final Picto picto = pictobase.getPicto(element.substring(0, element.length() - 1));
                imgPath = Utils.DIR_ICONS + picto.image;
            } else {
                imgPath = Utils.DIR_IMAGES + element.substring(0, element.length() - 1);
            }
            icon.setImageData(SWTUtilities.loadImage(imgPath));
            icon.setVisible(true);
        } else {
            icon.setImageData(null);
            icon.setBackgroundColor(null);
            icon.setVisible(false);
        }
        icon.redraw();
    }

    /**
     * Edit is enabled whenever an icon is selected; Add only below four elements; Remove only
     * while any remain.
     */
    final void updateButtons() {
        bAdd.setEnabled(numberOfElements < MAX_ELEMENTS);
        bEdit.setEnabled(selected >= 0);
        bRemove.setEnabled(numberOfElements > 0);
    }

    private String openSmsElementDialog(String defaultElement) {
        SmsElementDialog dialog = new SmsElementDialog(composite.getShell());
        dialog.setLanguageBundle(lang);
        dialog.setDefault(defaultElement);
        return dialog.open();
    }

    /**
     * StringTokenizer treats the delimiter as a set of characters, so every ";" separates and
     * empty tokens are dropped, e.g. "aP;;bI;;" gives ["aP", "bI"]. Tokens are therefore never
     * empty, which the last-character checks in isPicto and isImage rely on.
     */
    private static String[] split(String string, String delimiter) {
        if (string == null) {
            return new String[0];
        }
        if (delimiter == null) {
            return new String[]{string};
        }
        StringTokenizer st = new StringTokenizer(string, delimiter);
        String[] res = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            res[i] = st.nextToken();
            i++;
        }
        return res;
    }

    /**
     * Also clears the highlight of the selected icon before resetting selected to -1, so that no
     * stale selection remains.
     */
    private void removeAllPictos() {
        for (int i = 0; i < numberOfElements; i++) {
            SmsComposite.setIconElement(smsElements[i], null);
        }
        numberOfElements = 0;
        if (selected >= 0) {
            smsElements[selected].setSelection(false);
        }
        selected = -1;
    }

    /**
     * Valid means one to four elements, each one passing isPicto or isImage.
     */
    private boolean checkValue(String[] value) {
        if (value.length == 0 || value.length > MAX_ELEMENTS) {
            return false;
        }
        for (int i = 0; i < value.length; i++) {
            if (!isPicto(value[i]) && !isImage(value[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean isPicto(String value) {
        // Es un picto si la última letra del name es una "P" y existe dicho picto con dicho name
        if (value.charAt(value.length() - 1) == 'P' &&
            pictobase.isNameUsed(value.substring(0, value.length() - 1))) {
            return true;
        }
        return false;
    }

    /**
     * Requires exactly one file in the images directory named as the value without its final "I";
     * a missing directory makes list return null and the check fail.
     */
    private boolean isImage(String value) {
        // Es una imagen si la última letra del name es una "I" y existe dicha imagen con dicho name en el directorio de las imagenes
        if (value.charAt(value.length() - 1) == 'I') {
            File dir = new File(Utils.DIR_IMAGES);
            String[] files = dir.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.equals(value.substring(0, value.length() - 1));
                }
            });
            if (files != null && files.length == 1) {
                return true;
            }
            return false;
        }
        return false;
    }
}
