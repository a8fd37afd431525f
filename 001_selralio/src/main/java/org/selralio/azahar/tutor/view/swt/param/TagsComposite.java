/*
 * Edits a parameter as an ordered list of picture tags, with one read-only combo per column. Every
 * combo offers the same sorted array, built from the picto base's tag list, its app tag list and
 * the localized "all" label, so an array index is also a combo item index. The header row holds a
 * caption, '+' and '-' buttons and the current column count. The buttons add or drop the last
 * combo and then call controller.updateModel(), keeping the count between two and the limit read
 * from the parameter's TAGS bound. setValue rebuilds all columns from a string of tags.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.util.ArrayList;
import java.util.Iterator;

import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Bound;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Implementation of ParamComposite.
 */
public class TagsComposite extends ParamComposite {
    private final int MIN_NUM_OF_COLUMNS = 2;
    /**
     * Column limit parsed from the TAGS bound in the constructor; it also presizes comboList.
     */
    private final int MAX_NUM_OF_COLUMNS;
    
    private Label numberOfColumnsLabel;
   
    private final ArrayList comboList;
    private final String[] tags;
    private final String[] tagsApp;
    /**
     * Sorted union of both tag lists and the "all" label. The sort is required because
     * binarySearch looks tags up here and uses the index it finds as the combo selection.
     */
    private String[] tagsAux; 
    
    private Button plusButton;
    private Button minusButton;
    
    public TagsComposite(final SWTTutorView tutorView,
	                 final Composite parent,
	                 final Parameter param,
	                 final LanguageBundle lang) {
	super(tutorView, parent, param, lang);
        MAX_NUM_OF_COLUMNS = getMaxColumnNumber(param);
        comboList = new ArrayList(MAX_NUM_OF_COLUMNS);
	PictoBase pictoBase = PictoBase.getInstance();
        tags = pictoBase.getTagList();
        tagsApp = pictoBase.getAppTagList();
        // The extra slot holds the "all" label, which is placed last and then sorted in with the
        // rest.
        int tam = tags.length + tagsApp.length + 1;
        tagsAux = new String[tam];
	System.arraycopy(tags, 0, tagsAux, 0, tags.length);
	System.arraycopy(tagsApp, 0, tagsAux, tags.length, tagsApp.length);
	tagsAux[tagsAux.length-1] = lang.getString("label_all");
        // Sorting has to happen before any combo is filled, so that combo item indices match
        // tagsAux indices.
        java.util.Arrays.sort(tagsAux);
	
        // The header composite comes first, followed by each combo on its own row below it, in
        // creation order; createWidgets must run before update because increaseNumberOfColumns
        // writes to the count label.
        composite.setLayout(new GridLayout(1,false));
        
	// add all widgets
        createWidgets();
        update(param, null);
    }

    private int getMaxColumnNumber(final Parameter param) {
        Bound bound = (Bound) param.getCondition("TAGS");
        // The cast expects the TAGS condition to be a Bound, and Integer.parseInt throws
        // NumberFormatException unless the referent is a plain integer.
        return Integer.parseInt(bound.getReferent());
    }
    
    private void addTagsToCombo(final Combo combo, final int begin, final int end) {
	for (int i = begin; i < end; ++i) {
	    combo.add(tagsAux[i]);
	}
    }
    
    private Combo createCombo() {
        Combo combo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
        GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        gridData.widthHint = SWTUtilities.COMBO_WIDTH;
        combo.setLayoutData(gridData);
        addTagsToCombo(combo, 0, tagsAux.length);
        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
        		onComboSelected((Combo) e.widget);
        	    }
        	});
        return combo;
    }
    
    private void destroyCombo(Combo combo) {
        combo.dispose();
    }
    
    private int numberOfColumns() {
        return comboList.size();
    }
    
    // returns true if the combo has been added
    final boolean increaseNumberOfColumns(final String tagToSelect) {
        // With a limit of 4, a call at 3 columns still adds a fourth combo, while at 4 columns it
        // returns false and creates nothing.
        if (numberOfColumns()+1 <= MAX_NUM_OF_COLUMNS) {
            Combo combo = createCombo();
            comboList.add(combo);
	    // Index 0, the first tag in sorted order, is used unless tagToSelect is given. A tag
	    // missing from tagsAux makes binarySearch negative, and the new combo is then left with no
	    // selection.
	    int indexSelection = 0; // predetermined index
            if (tagToSelect != null) {
		indexSelection = java.util.Arrays.binarySearch(tagsAux,
					                       tagToSelect);
            }
            if (indexSelection >= 0) {
		combo.select(indexSelection);
            }
            numberOfColumnsLabel.setText(Integer.toString(numberOfColumns()));
            return true;
        } else {
            return false;
        }
    }
    
    // returns true, if the combo has been removed
    final boolean decreaseNumberOfColumns() {
        // Keeps at least MIN_NUM_OF_COLUMNS: from 3 columns one combo is removed, while at 2 the
        // call returns false.
        if (numberOfColumns()-1 >= MIN_NUM_OF_COLUMNS) {
	    // The last combo is the one removed, so the choices in earlier columns stay.
	    Combo combo = (Combo) comboList.remove(comboList.size()-1);
            if (combo != null) {
                combo.dispose();
            }
            numberOfColumnsLabel.setText(Integer.toString(numberOfColumns()));
            return true;
        } else {
            return false;
        }
    }
    
    private void createColumsCounterHeader(final Composite parent) {
        // create label
        new Label(parent, SWT.CENTER).setText(lang.getString("label_number_of_columns"));
        // create '+' button
        plusButton = new Button(parent, SWT.PUSH);
        plusButton.setText("+");
        Point buttonSize = plusButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Each button is made square, using the larger of its natural width and height; a natural
        // size of 20x24 becomes 24x24.
        plusButton.setLayoutData(new GridData(Math.max(buttonSize.x, buttonSize.y), buttonSize.y));
        numberOfColumnsLabel = new Label(parent, SWT.CENTER);
        numberOfColumnsLabel.setText(Integer.toString(numberOfColumns()));
        minusButton = new Button(parent, SWT.PUSH);
        minusButton.setText("-");
        buttonSize = minusButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        minusButton.setLayoutData(new GridData(Math.max(buttonSize.x, buttonSize.y), buttonSize.y));
        
        plusButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
        	if (increaseNumberOfColumns(null)) {
        	    controller.updateModel();
                }
            }
        });
        minusButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
        	if (decreaseNumberOfColumns()) {
        	    controller.updateModel();
                }
            }
        });
    }
    
    private void createWidgets() {
        Composite columnsComposite = new Composite(composite, SWT.NONE);
        columnsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The four cells hold the caption, '+', the count label and '-' on a single row.
        GridLayout columnsCompositeLayout = new GridLayout(4, false);
        columnsComposite.setLayout(columnsCompositeLayout);
        createColumsCounterHeader(columnsComposite);
    }
    
    protected boolean checkParameter(final Parameter p) {
        if (p.getCondition("TAGS") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * returns a list of strings.
     * Each value is followed by a ';' character
     */
    public String getValue() {
        // Each selected item is followed by ';', so combos showing "a" and "b" give "a;b;". With
        // no combos the result is null, not an empty string.
        if (comboList.size() > 0) {
            StringBuffer sb = new StringBuffer(15*comboList.size());
            for (Iterator itr = comboList.iterator(); itr.hasNext();) {
                Combo combo = (Combo) itr.next();
                int index = combo.getSelectionIndex();
                sb.append(combo.getItem(index)).append(';');
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    private void removeAllColumns() {
        for (Iterator itr = comboList.iterator(); itr.hasNext();) {
            destroyCombo((Combo) itr.next());
        }
        // Each combo is disposed before the list is cleared, so no widget stays in the composite.
        comboList.clear();
    }
    
    private boolean isATag(final String tag) {
	int index = java.util.Arrays.binarySearch(tagsAux, tag);
	if (index >= 0) {
	    return true;
	}
	return false;
    }
    
    /**
     * Accepts a list of strings
     */
    public void setValue(final String value) {
        removeAllColumns();
        if (value != null) {
            String[] tags = org.selralio.azahar.util.Strings.parseStringList(value);
            for (int i = 0; i < tags.length; ++i) {
               // Only strings found in tagsAux become columns, and once the limit is reached
               // further tags are ignored. The minimum is enforced only by the '-' button, so this
               // can leave fewer than two columns, for example none when value is null.
               if (isATag(tags[i])) {
            	   increaseNumberOfColumns(tags[i]);
               }
            }
        }
	updateButtons();
        composite.layout();
        // Packing the container two levels up lets it resize to fit the new number of combo rows.
        composite.getParent().getParent().pack();
        composite.getParent().layout();
    }
    
    final void onComboSelected(Combo combo) {
	// Every selection change is pushed to the model at once.
	controller.updateModel();
    }
    
    private void updateButtons() {
        // The null and disposed checks let this run safely whether or not the buttons still exist.
        if ( plusButton != null && !plusButton.isDisposed() ) {
            plusButton.setEnabled(numberOfColumns() < MAX_NUM_OF_COLUMNS);
        }
        if ( minusButton != null && !minusButton.isDisposed() ) {
            minusButton.setEnabled(numberOfColumns() > MIN_NUM_OF_COLUMNS);
        }
    }
    
}
