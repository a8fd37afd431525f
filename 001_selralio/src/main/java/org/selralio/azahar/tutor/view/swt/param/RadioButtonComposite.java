/*
 * Shows one radio button for each comma-separated option in the referent of the BELONGTO
 * condition, and uses the selected option as the parameter value. Each button stores its option
 * string as data and is registered in a map under that string. setValue selects a button through
 * that map. A click records the button and calls controller.updateModel. More than three options
 * switch the layout to two columns.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Bound;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class RadioButtonComposite extends ParamComposite {
   protected Button selectedButton = null;
   /**
    * Maps each trimmed option string to its button. If an option repeats, the later button
    * replaces the earlier one.
    */
   protected HashMap valueToButtonMap;

   public RadioButtonComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
      super(tutorView, parent, param, lang);

      String[] options = getOptions();
      valueToButtonMap = new HashMap(options.length * 2);
      // Four or more options give two columns, for example 4 gives 2. Three or fewer give one.
      int numColumns = (options.length > 3) ? 2 : 1;
      composite.setLayout(createLayout(numColumns));
      createLabel(numColumns);
      createRadioButtons(options);
      update(param, null);
   }

   public String getValue() {
      if(selectedButton != null)
         return (String) selectedButton.getData();
      else
         return null;
   }

   public void setValue(String value) {
      // An unknown value or null deselects the current button and leaves selectedButton null. Only
      // a non-null unknown value prints the warning.
      Button newSelectedButton = (Button) valueToButtonMap.get(value);
      if(value != null && newSelectedButton == null) {
         System.out.println(new StringBuffer("Warning:RadioButtonComposite.setValue: value not found ").append(value)
                              .append(". Available: ").append(valueToButtonMap.keySet()).toString());
      }
      // Nothing changes when the value already maps to the selected button.
      if(newSelectedButton != selectedButton) {
         if(selectedButton != null)
            selectedButton.setSelection(false);
         if(newSelectedButton != null)
            newSelectedButton.setSelection(true);
         selectedButton = newSelectedButton;
      }
   }

   protected boolean checkParameter(Parameter p) {
      if(p.getCondition("BELONGTO") != null)
         return true;
      return false;
   }

   // ---------------------------------------------------------
   private Layout createLayout(int numColumns) {
      GridLayout gridLayout = new GridLayout(numColumns, false);
      return gridLayout;
   }
   
   private Button[] createRadioButtons(String[] options) {
      Button[] buttons = new Button[options.length];
      for(int i = 0; i < buttons.length; i++) {
      	buttons[i] = new Button(composite, SWT.RADIO);
         // The label key is "option_" plus the lowercased option, for example "Red" gives
         // "option_red".
         buttons[i].setText(lang.getString(new StringBuffer("option_").append(options[i].toLowerCase()).toString()));
         buttons[i].addSelectionListener(buttonPressedListener);
         buttons[i].setData(options[i]);
         valueToButtonMap.put(options[i], buttons[i]);
      }
      return buttons;
   }

   /**
    * Field initializers run before the constructor body, so this listener is already set when
    * createRadioButtons attaches it.
    */
   private SelectionListener buttonPressedListener = new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
         Button button = (Button) e.widget;
         // SWT also sends this event to the radio button losing its selection. The check keeps
         // that event from touching selectedButton or the model.
         if(button.getSelection()) {
            selectedButton = button;
            controller.updateModel();
         }
      }
   };

   private String[] getOptions() {
      String ref = ((Bound) param.getCondition("BELONGTO")).getReferent();
      // StringTokenizer skips empty tokens, so "A, B,,C" yields the three options "A", "B" and
      // "C".
      StringTokenizer st = new StringTokenizer(ref, ",");
      String[] res = new String[st.countTokens()];
      int i = 0;
      while(st.hasMoreTokens()) {
         res[i] = st.nextToken().trim();
         i++;
      }
      return res;
   }
}
