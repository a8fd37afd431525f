/*
 * Edits a parameter whose value is a list of picto names joined by ';', shown as a fixed row of
 * icon boxes. The number of boxes comes from the referent of the parameter's "PICTOS" bound. The
 * first numberOfPictos boxes hold pictos and the rest are hidden. setValue parses and checks a
 * string against PictoBase and fills the boxes, and getValue joins their names back. The add, edit
 * and remove buttons open a PictoDialog2 or shift pictos between boxes, then call
 * controller.updateModel. selectedIcon is shared with PictosIconMouseListener, and updateButtons
 * runs after each change to the count or the selection.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.util.StringTokenizer;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Bound;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.PictoDialog2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * realizamos un composite que contiene los pictos seleccionados y les cede una funcionalidad
 */
public class PictosComposite extends ParamComposite {

    /**
     * Parsed once from the bound and never changed, so the box array and the grid columns keep
     * this size.
     */
    private final int maxNumberOfPictos;
	Icon selectedIcon;
	Button buttonEdit;
	Button buttonAdd;
	Button buttonRemove;
    private final Icon[] pictoBoxes;
    /**
     * Boxes 0 to numberOfPictos-1 hold pictos with no gaps; every box from this index on has null
     * data and is hidden.
     */
    private int numberOfPictos;
    private final String appTag;

    public PictosComposite(Composite parent, int style, Parameter param, LanguageBundle lang, String appTag) {
        super(parent, style, param, lang);
        this.appTag = appTag;
        maxNumberOfPictos = getMax(param);
        numberOfPictos = 0;
        pictoBoxes = new Icon[maxNumberOfPictos];
        selectedIcon = null;
        composite.setLayout(new GridLayout(1, false));
        Composite pictosGroup = createPictosGroup(composite, pictoBoxes);
        pictosGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite buttonsGroup = createButtonsGroup(composite);
        buttonsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        // Called last, so the boxes and buttons already exist when the parameter is applied.
        update(param, null);
    }

    public String getValue() {
    	String res = "";
    	if(numberOfPictos>0) {
	        // Sized for about 15 characters per name; the buffer grows if the names are longer.
	        StringBuffer sb = new StringBuffer(15*numberOfPictos);
	        for(int i=0; i<numberOfPictos; i++) {
	            Picto picto = (Picto)pictoBoxes[i].getData();
	            if(picto!=null) {
	                sb.append(picto.name).append(';');
	            }
	        }
	        // Drops the trailing separator, e.g. names "sun" and "dog" give "sun;dog;" and then
	        // "sun;dog".
	        res = sb.substring(0, sb.length()-1);
            Log.logDebug("pictos: "+res);
    	}
    	return res;
    }

    /**
     * The boxes are cleared first, because loading refills them from index 0 and the old selection
     * would point at a reused box. A failed check writes the cleared state back to the model and
     * loads no items.
     */
    public void setValue(String value) {
        // Empty tokens are skipped, so "a;;b" gives {"a","b"} and a null value gives an empty
        // array.
        String[] items = split(value, ";");
        removeAllPictos();
        if (!checkValue(items)){
            controller.updateModel();
            updateButtons();
            return;
        }
        // checkValue limits items to maxNumberOfPictos, so every index here is a valid box, and
        // item i fills box i.
        for (int i = 0; i < items.length; i++) {
            Picto picto = PictoBase.getInstance().getPicto(items[i]);
            setIconPicto(pictoBoxes[i], picto);
        }
        numberOfPictos = items.length;
		updateButtons();
    }

	private void removeAllPictos() {
        for (int i = 0; i < numberOfPictos; i++) {
            setIconPicto(pictoBoxes[i],null);
        }
        numberOfPictos=0;
		if (selectedIcon != null) {
			selectedIcon.setSelection(false);
		}
		selectedIcon = null;
	}

    /**
     * Only a parameter with a "PICTOS" condition is accepted; getMax relies on this condition.
     */
    protected boolean checkParameter(Parameter p) {
        if(p.getCondition("PICTOS")!=null) {
            return true;
        }
        return false;
    }

	/**
	 * Expects the condition to be a Bound whose referent is a decimal integer; otherwise the cast
	 * or parseInt throws during construction.
	 */
	private int getMax(Parameter param) {
        Bound bound = (Bound)param.getCondition("PICTOS");
        return Integer.parseInt(bound.getReferent());
	}

    private Composite createPictosGroup(Composite parent, Icon[] icons) {
        Composite  iconGroup = new Composite(parent, SWT.NONE);
        // One equal-width column per box puts all boxes on a single row.
        iconGroup.setLayout(new GridLayout(icons.length, true));
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new Icon(iconGroup);
            icons[i].setVisible(false);
            icons[i].setLayoutData(new GridData(SWTUtilities.PICTO_SIZE, SWTUtilities.PICTO_SIZE));
            // iconMouseListener is already set here, because field initializers run before the
            // constructor body that calls this method.
            icons[i].addMouseListener(iconMouseListener);
        }
        return iconGroup;
    }

	private MouseListener iconMouseListener = new PictosIconMouseListener(this);

    /**
     * Compares by identity and returns -1 for a widget that is not one of the boxes.
     */
    private int indexOf(Icon pictoBox) {
        for (int i = 0; i < pictoBoxes.length; i++) {
            if (pictoBoxes[i]==pictoBox) {
                return i;
            }
        }
        return -1;
    }

	private Composite createButtonsGroup(Composite parent) {
		Composite buttonGroup = new Composite(parent, SWT.NONE);
		buttonGroup.setLayout(new FillLayout(SWT.HORIZONTAL));

		buttonAdd = new Button(buttonGroup, SWT.PUSH);
		buttonAdd.setText(lang.getString("label_button_add"));
		buttonAdd.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onClickButtonAdd();
			}
		});

		buttonEdit = new Button(buttonGroup, SWT.PUSH);
		buttonEdit.setText(lang.getString("label_button_edit"));
		buttonEdit.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onClickButtonEdit();
			}
		});

		buttonRemove = new Button(buttonGroup, SWT.PUSH);
		buttonRemove.setText(lang.getString("label_button_remove"));
		buttonRemove.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onClickButtonRemove();
			}
		});

		return buttonGroup;
	}

	final void updateButtons() {
		// Remove needs more than one picto, so the buttons never empty the list; e.g. with one
		// picto selected, Remove stays disabled while Edit stays enabled.
		buttonAdd.setEnabled(numberOfPictos< maxNumberOfPictos);
		buttonEdit.setEnabled(selectedIcon != null);
		buttonRemove.setEnabled(numberOfPictos>1 && selectedIcon != null);
	}

	protected void onClickButtonAdd() {
        if(numberOfPictos< maxNumberOfPictos) {
            Picto newPicto = openPictoDialog(null);
            if (newPicto != null) {
                // The new picto takes the first free box, which keeps the boxes contiguous, and
                // that box becomes the selection.
                int insertionIndex = numberOfPictos;
                setIconPicto(pictoBoxes[insertionIndex], newPicto );
                numberOfPictos++;
                controller.updateModel();
                selectedIcon = pictoBoxes[insertionIndex];
                selectedIcon.setSelection(true);
                updateButtons();
            }
        }
	}

	protected void onClickButtonEdit() {
        if(selectedIcon!=null && selectedIcon.getData()!=null) {
            Picto newPicto = openPictoDialog((Picto)selectedIcon.getData());
            if (newPicto != null) {
                Icon selected = selectedIcon;
                // The picto is replaced in place, so its position and selection stay the same.
                setIconPicto(selectedIcon, newPicto);
                controller.updateModel();
                selectedIcon = selected;
                selectedIcon.setSelection(true);
                updateButtons();
            }

        }
	}

	protected void onClickButtonRemove() {
        if(selectedIcon!=null){
            int index = indexOf(selectedIcon);
            if(index!=-1) {
                // Shifts the later pictos one box left. E.g. with 3 pictos and index 0 removed,
                // box 0 gets box 1's picto, box 1 gets box 2's, then box 2 is cleared and the
                // count drops to 2.
                for (int i=index; i<numberOfPictos-1; i++) {
                    setIconPicto(pictoBoxes[i], (Picto)pictoBoxes[i+1].getData());
                }
                setIconPicto(pictoBoxes[--numberOfPictos], null);
                selectedIcon.setSelection(false);
                controller.updateModel();
                // The selection stays at the same position, now holding the next picto, or is
                // cleared when the last picto was removed.
                selectedIcon = index < numberOfPictos ? pictoBoxes[index] : null;
                if (selectedIcon != null) {
                    selectedIcon.setSelection(true);
                }
                updateButtons();
            }
        }
	}

    private Picto openPictoDialog(Picto defaultPicto) {
        PictoDialog2 dialog = new PictoDialog2(composite.getShell(), lang, defaultPicto, this.appTag);
        Picto res = null;
        Picto newPicto = (Picto)dialog.open();
        // Returns null when the dialog gives nothing or the same picto as the default, so the
        // callers leave the boxes and the model untouched.
        if (newPicto != null && !newPicto.equals(defaultPicto)) {
            res = newPicto;
        }
        return res;
    }

    private void setIconPicto(Icon icon, Picto picto ) {
        icon.setData(picto);
        if(picto!=null) {
            // The image is loaded from the picto's image name under Utils.DIR_ICONS.
            icon.setImageData(SWTUtilities.loadImage(Utils.DIR_ICONS+picto.image));
            icon.setBackgroundColor(picto.color);
            icon.setVisible(true);
        } else {
            icon.setImageData(null);
            icon.setBackgroundColor(null);
            // A cleared box is hidden as well as emptied, which keeps free boxes out of view.
            icon.setVisible(false);
        }
        icon.redraw();
    }

    // splits on any of the delimiter characters, skipping empty tokens
    private static String[] split(String string, String delimiter) {
        if (string == null) {
            return new String[0];
        } else if (delimiter == null) {
            return new String[] {string};
        } else {
            StringTokenizer st = new StringTokenizer(string, delimiter);
            String[] res = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
                res[i] = st.nextToken();
            }
            return res;
        }
    }

    private boolean checkValue(String[] value) {
        // Rejects the whole value if it is empty, longer than the number of boxes, or holds any
        // name PictoBase does not know.
        if (value.length == 0 || value.length > this.maxNumberOfPictos) {
            return false;
        }
        for (int i = 0; i < value.length; i++) {
            if(!PictoBase.getInstance().isNameUsed(value[i])) {
                return false;
            }
        }
        return true;
    }
    
}
