package org.selralio.azahar.tutor.view.swt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.language.Locale;
import org.selralio.azahar.tutor.swt.DefaultMetrics;
import org.selralio.azahar.tutor.view.AbstractElementView;
import org.selralio.azahar.tutor.view.swt.utils.ButtonCanvas;
import org.selralio.azahar.tutor.view.swt.utils.TimeAreaList;
import org.selralio.azahar.ui.swt.SWTUtil;
import org.selralio.azahar.util.Time;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Panel con los limitadores que se le pueden poner a los estudiantes.
 */
public class SWTLimitersPanel extends AbstractElementView {

    /** slots de tiempo. 25 = numbero fijo de filas para editar horario. */
    private static final int TIME_SLOTS = 25;

    private static final String USE_SCHEDULE_LIMITER = "schedule";
    private static final String USE_DAYTIME_LIMITER = "daytime";

    /**
     * El idioma en uso.
     */
    final LanguageBundle lang;

    /** locale para el idioma, pais y variante usados actualemnte. */
    private final Locale locale;

    /** panel principal donde todo se dibuja. */
    final Composite panel;

    /** limitaciones de tiempos activas. */
    private List[] dayIntervalList = null;

    /** tabla de programa de limitaciones. */
    private SWTScheduleComposite scheduleTable;

    /**
     * Crea el panel.
     * @param limitersParams la configuracion de los limitadores
     * a controlar.
     * @param parent el Composite donde se dibuja el componente.
     * @param lang el idioma en uso.
     * @param locale el locale para concoer el idioma, pais y
     * variante.
     */
    public SWTLimitersPanel(final Config limitersParams,
                            final Composite parent,
                            final LanguageBundle lang,
                            final Locale locale) {
        this.lang = lang;
        this.locale = locale;

        // All limiter groups are stacked in this single column.
        this.panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 2;
        this.panel.setLayout(layout);
        // The schedule group, and with it dayIntervalList and scheduleTable, exist only when this
        // flag is set.
        if (limitersParams.getBoolValue (USE_SCHEDULE_LIMITER, false)) {
            final Group schedGroup = createScheduleUseGroup(panel);
            schedGroup.setLayoutData(new GridData(GridData.FILL,
                                                  GridData.FILL,
                                                  true, false));
        }
        if (limitersParams.getBoolValue (USE_DAYTIME_LIMITER, false)) {
            final Group dayGroup = createDayUseTimeGroup(panel);
            dayGroup.setLayoutData(new GridData(GridData.FILL,
                                           GridData.FILL,
                                           true, false));
        }
    }

    /**
     * Devuelve el panel que contiene todos los datos de limitadores.
     */
    public Object getData() {
        return this.panel;
    }

    /**
     * Vereficas si el panel está activo.
     * @return {@code true} si el panel está activo.
     */
    public boolean isEnabled() {
        return this.panel.isEnabled();
    }

    /**
     * Cambia el valor de "enabled" de todos componentes del panel.
     *
     * @param enabled {@code true} activar, {@code false} de lo contrario
     */
    public void setEnabled(final boolean enabled) {
        SWTUtilities.setEnabled(panel, enabled);
    }

    /**
     * Crea el grupo de limitación de días y horas.
     */
    private Group createScheduleUseGroup(final Composite parent){
        // Each day begins as a single node allowing access from 00:00. The lists must exist before
        // the canvases are drawn below.
        final String []dayStringList = locale.getDayShortStrings();
        dayIntervalList = new ArrayList[dayStringList.length];
        for (int i = 0; i < dayIntervalList.length; i++) {
            dayIntervalList[i] = new ArrayList();
            dayIntervalList[i].add(new TimeNode(true, new Time(0, 0)));
        }

        final Group group = new Group(parent, SWT.NONE);
        group.setText(this.lang.getString("label_group_schedule_use"));

        final GridLayout layout = new GridLayout(2, true);
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        group.setLayout(layout);


        // Built from the same day strings as dayIntervalList, so canvas index i and list index i
        // are the same day.
        scheduleTable = new SWTScheduleComposite (group,
                                                  lang,
                                                  locale.getDayShortStrings(),
                                                  TIME_SLOTS);
        final GridData gd = new GridData(GridData.FILL,
                                         GridData.FILL,
                                         true, true, 2, 1);
        gd.heightHint = SWTUtilities.TEXT_WIDTH;
        scheduleTable.setLayoutData(gd);
        ((ScrollPanel)scheduleTable).updateContentSize();
        // Draws the initial all-allowed state for every day.
        for (int i = 0; i < dayIntervalList.length; i++) {
            updateCanvasList (i, dayIntervalList[i]);
        }
        final Button buttonAllow = new Button(group, SWT.PUSH);
        buttonAllow.setText(lang.getString("label_button_allow"));
        buttonAllow.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                                               true, false));
        buttonAllow.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        final LimitersDialog dialog
                            = new LimitersDialog(SWTLimitersPanel.this,
                            panel.getShell(),
                            lang.getString("label_button_allow"));
                        dialog.setText(lang.getString("title_limiters_allow"));
                        dialog.setShowWeekDays(true);
                        dialog.setStartTime(new Time(8, 0));
                        dialog.setEndTime(new Time(10,0));
                        final int ans = dialog.open();
                        // 0 is the OK button's id. Cancel gives 1, and closing the window without
                        // a button leaves -1.
                        if (ans == 0
                            && dialog.getStartTime().compareTo(dialog.getEndTime()) < 0) {
                            // Indices follow the dialog's check boxes, which use the same day
                            // strings as dayIntervalList.
                            final int []selectedDays = dialog.getSelectedDays();
                            for (int i = 0; i < selectedDays.length; i++) {
                                addAllowArea(selectedDays[i],
                                             dialog.getStartTime(), dialog.getEndTime());
                            }
                        }
                    }
                });
        final Button buttonLimit = new Button(group, SWT.PUSH);
        buttonLimit.setText(lang.getString("label_button_deny"));
        buttonLimit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        buttonLimit.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        final LimitersDialog dialog
                            = new LimitersDialog(SWTLimitersPanel.this,
                            panel.getShell(),
                            lang.getString("label_button_deny"));
                        dialog.setText(lang.getString("title_limiters_deny"));
                        dialog.setShowWeekDays(true);
                        dialog.setStartTime(new Time(8, 0));
                        dialog.setEndTime(new Time(10, 0));
                        final int ans = dialog.open();
                        if (ans == 0
                            && dialog.getStartTime().compareTo(dialog.getEndTime()) < 0) {
                            final int []selectedDays = dialog.getSelectedDays();
                            for (int i = 0; i < selectedDays.length; i++) {
                                addDenyArea(selectedDays[i],
                                     dialog.getStartTime(), dialog.getEndTime());
                            }
                        }
                    }
                });

        return group;
    }

    /**
     * Crea el grupo para controlar el tiempo usado en el día.
     */
    private Group createDayUseTimeGroup(final Composite parent){
        final Group group = new Group(parent, SWT.NONE);
        group.setText(lang.getString("label_group_allowed_time"));
        final GridLayout gd = new GridLayout(3, false);
        gd.verticalSpacing = 2;
        group.setLayout(gd);

        final Button radioIlimited = new Button(group, SWT.RADIO);
        radioIlimited.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                                                 false, false, 3, 1));
        radioIlimited.setText(lang.getString("label_without_time_limit"));
        // Starts with no daily time limit selected.
        radioIlimited.setSelection(true);
        final Button radioLimited = new Button(group, SWT.RADIO);
        radioLimited.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                                                false, false, 1, 1));
        radioLimited.setText(lang.getString("label_limit_to"));
        final Spinner spinnerMaxHours = new Spinner(group, SWT.NONE);
        spinnerMaxHours.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                                                   false, false, 1, 1));
        // The spinner counts minutes, starting at 60.
        spinnerMaxHours.setSelection(60);
        final Label labelMinutes = new Label(group, SWT.NONE);
        labelMinutes.setText(lang.getString("label_minutes"));
        labelMinutes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                                                 true, false, 1, 1));


        return group;
    }

    /**
     * Allows access to a restriction a x day of the week.
     * @param dayOfWeek in what day of the week the restriction has affect.
     * @param startTime the start time.
     * @param endTime the end time.
     */
    final void addAllowArea (final int dayOfWeek,
        final Time startTime, final Time endTime){
        // dayOfWeek must index the locale's short day list, 0 to length - 1.
        if (dayOfWeek < 0 || dayOfWeek >= dayIntervalList.length){
            throw new IllegalArgumentException ("dayOfWeek=" + dayOfWeek
                                             + ", max=" + dayIntervalList.length);
        }
        // The rebuilt list replaces the old one and the canvas is redrawn from it.
        dayIntervalList[dayOfWeek]
            = addLimitTime(dayIntervalList[dayOfWeek], startTime, endTime, true);
        updateCanvasList(dayOfWeek, dayIntervalList[dayOfWeek]);
    }

    /**
     * Restricts access to a restriction a x day of the week.
     * @param dayOfWeek in what day of the week the restriction has affect.
     * @param startTime the start time.
     * @param endTime the end time.
     */
    final void addDenyArea (final int dayOfWeek,
                                final Time startTime, final Time endTime){
        if (dayOfWeek < 0 || dayOfWeek >= dayIntervalList.length){
            throw new IllegalArgumentException ("dayOfWeek=" + dayOfWeek
                                             + ", max=" + dayIntervalList.length);
        }
          // Same rebuild as addAllowArea, with the range marked as denied.
          dayIntervalList[dayOfWeek]
            = addLimitTime(dayIntervalList[dayOfWeek], startTime, endTime, false);
        updateCanvasList(dayOfWeek, dayIntervalList[dayOfWeek]);
    }

    /**
     * Updates a canvas by the information in dayIntervalList list.
     * @param dayOfWeek which canvas to update by the order in scheduleTable.
     *
     */
    private void updateCanvasList (final int dayOfWeek, final List dayIntervalList){
        final TimeAreaList canvasList
            = scheduleTable.getTimeAreaListCanvas (dayOfWeek);
        TimeNode node = null;
        // One listener instance is shared by every area canvas of this day.
        final TimeAreaListener canvasListener = new TimeAreaListener();
        canvasList.clear();
        // The body runs once and ends at the break. The iterator walks the whole list in its inner
        // loop, and the for statement only guards against an empty list, which leaves the canvas
        // cleared.
        for (final Iterator itr = dayIntervalList.iterator();
             itr.hasNext(); ) {
            node = (TimeNode)itr.next();
            Time startTime = node.getStartTime();
            RGB color;
            if (node.isAllowed) {
                color = DefaultMetrics.COLOR_GREEN;
            } else {
                color = DefaultMetrics.COLOR_RED;
            }
            // Each area runs from one node's start to the next node's start, drawn in the earlier
            // node's colour.
            while (itr.hasNext()) {
                node = (TimeNode)itr.next();
                final Time endTime = node.getStartTime();
                final TimeAreaList.TimeAreaInfo areaInfo
                    = new TimeAreaList.TimeAreaInfo(startTime, endTime, color);
                final ButtonCanvas canvas
                    = canvasList.addTimeArea(areaInfo, null);
                canvas.addMouseListener(canvasListener);
                startTime = endTime;
                if (node.isAllowed) {
                    color = DefaultMetrics.COLOR_GREEN;
                } else {
                    color = DefaultMetrics.COLOR_RED;
                }
            }
            // last one to the end of the day.
            final Time endTime = new Time (24, 0);
            // The last node's state lasts until the end of the day. No area is added when it
            // already starts at 24:00.
            if (startTime.compareTo(endTime) < 0) {
                final TimeAreaList.TimeAreaInfo areaInfo
                    = new TimeAreaList.TimeAreaInfo(startTime, endTime, color);
                final ButtonCanvas canvas
                    = canvasList.addTimeArea(areaInfo, null);
                canvas.addMouseListener(canvasListener);
            }
            break;
        }
    }

    /** Used for time edition. */
    private class TimeAreaListener implements MouseListener {
        /** ignored */
        public void mouseDoubleClick(final MouseEvent e){}
        /** ignored */
        public void mouseDown(final MouseEvent e){}
        /** Opens the dialog to edit the clicked time area. */
        public void mouseUp(final MouseEvent evt){
            final ButtonCanvas canvas = (ButtonCanvas)evt.widget;
            final TimeAreaList.TimeAreaInfo areaInfo = (TimeAreaList.TimeAreaInfo)canvas.getData("TimeAreaInfo");
            // Keeps the area highlighted while the dialog is open. open() blocks until the dialog
            // is closed.
            canvas.setSelection(true);
            final LimitersDialog dialog
                = new LimitersDialog(SWTLimitersPanel.this, canvas.getShell(),
                lang.getString("label_button_accept"));
            dialog.setText(lang.getString("title_change_time_area"));
            dialog.setStartTime (areaInfo.startTime);
            dialog.setEndTime (areaInfo.endTime);
            dialog.setShowWeekDays(false);
            // The result and the edited times are not read here.
            dialog.open();
            canvas.setSelection(false);
        }
    }

    /**
     * Redistribute the areas on the time table.
     * @param dayList the current info.
     * @param startTime the start time to redistribute.
     * @param endTime the end time to redistribute.
     * @param isAllowed true for allowed time, false for denied access time.
     */
    private List addLimitTime (final List dayList,
        final Time startTime, final Time endTime, final boolean isAllowed) {
        final List newDayList = new ArrayList();
        String dbg = "addLimitTime: isAllowed=" + isAllowed
            + ", start=" + startTime.toString()
            + ", end=" + endTime.toString()
            + ", src=" + dayList;
        // Logs the input list before the rebuild.
        Log.logDebug (dbg);
        System.out.println(dbg);
        final ListIterator itr = dayList.listIterator();
        TimeNode node = null;
        TimeNode prev = null;
        int cmp = -1;
        // first get to the point in the day interval where
        // the area begins.
        while (itr.hasNext() && cmp < 0) {
           prev = node;
            node = (TimeNode)itr.next();
            cmp = node.compareTime(startTime);
            if (cmp < 0) {
                newDayList.add(node);
            }
        }
        // A node exactly at startTime is dropped and replaced by a node with the new state. The
        // old state then never applies from startTime onward.
        if (cmp == 0) {
            newDayList.add(new TimeNode (isAllowed, startTime));
        } else if (cmp < 0) {
            if (node == null || node.getIsAllowed() != isAllowed) {
                newDayList.add(new TimeNode (isAllowed, startTime));
            }
        } else if (cmp > 0) {
            if (prev.getIsAllowed() != isAllowed) {
                newDayList.add(new TimeNode (isAllowed, startTime));
            }
            // Steps back so the end search sees this node again instead of skipping it.
            itr.previous();
        }
        // we have start time, let's find the end time
        prev = node;
        cmp = -1;
        while (itr.hasNext() && cmp < 0) {
            prev = node;
            node = (TimeNode)itr.next();
            cmp = node.compareTime(endTime);
        }
        // A node exactly at endTime is kept only if its state differs from the new one. Otherwise
        // it would repeat the state already in effect and is merged away.
        if (cmp == 0) {
            if (node.getIsAllowed() != isAllowed) {
                newDayList.add(node);
            }
        } else if (cmp < 0) {
            if (node.getIsAllowed() != isAllowed) {
                newDayList.add(new TimeNode (! isAllowed, endTime));
            }
        } else if (cmp > 0) {
            if (((TimeNode)dayList.get(itr.previousIndex() - 1)).getIsAllowed() != isAllowed) {
                newDayList.add(new TimeNode (! isAllowed, endTime));
            }
            newDayList.add(node);
        }
        // add the reminder values
        while (itr.hasNext()) {
            node = (TimeNode)itr.next();
            newDayList.add(node);
        }
        // Logs the resulting list after the rebuild.
        dbg = "addLimitTime: isAllowed=" + isAllowed
            + ", start=" + startTime.toString()
            + ", end=" + endTime.toString()
            + ", res=" + newDayList;
        Log.logDebug(dbg);
        System.out.println(dbg);
        return newDayList;
    }

    /**
     * A point in the day from which access is allowed or denied,
     * until the start time of the next node.
     */
    private final class TimeNode {
        private final Time startTime;
        private boolean isAllowed;

        /** Creates the object with its attributes. */
        public TimeNode (final boolean isAllowed, final Time startTime){
            this.isAllowed = isAllowed;
            this.startTime = startTime;
        }

        /** retrieves iflagged as allowed. */
        public boolean getIsAllowed(){
            return isAllowed;
        }

        /** Retrieves the time when a curve starts. */
        public Time getStartTime(){
            return startTime;
        }

        /**
         * Compares this object with the specified object for order.  Returns
         * a negative integer, zero, or a positive integer as this object is
         * less than, equal to, or greater than the specified object.
         *
         * @param   time the {@code Time} to be compared.
         * @return the value {@code 0} is this {@code Time} node
         * is equal to the specified {@code Time} node;
         * a value less than {@code 0} if this {@code TimeNode} node
         * is numerically less than the specified {@code Time};
         * and a value greater than {@code 0} if
         * this {@code Time} node is numerically
         * greater than the specified {@code Time}.
         */
        public int compareTime(final Time time){
            return startTime.compareTo(time);
        }

        public String toString(){
            // The prefix is "A" for allowed and "D" for denied, followed by the start time, as
            // seen in the debug output.
            return new StringBuffer(getIsAllowed() ? "A" : "D")
            .append(startTime.toString()).toString();
        }
    }

    /**
     * Dialogo para administrar las zonas de tiempos de acceso.
     */
    static final class LimitersDialog extends Dialog {
        private static final String SEPARATOR = ":";
        private final ButtonListener buttonListener;
        private Shell shell;
        private Button [] checkWeekDays;
        private boolean showWeekDays;
        private int [] selectedDays;
        private final String okButtonText;
        private int result;
        private final Time [] resultTime;

        final SWTLimitersPanel panel;
        /**
         * Constructor for the dialog.
         * @param panel the panel that owns the dialog.
         * @param parent admnistered by Dialog.
         * @param okButtonText need to be translated.
         */
        public LimitersDialog(final SWTLimitersPanel panel,
                              final Shell parent,
                              final String okButtonText) {
            super(parent, SWT.APPLICATION_MODAL
                  | SWT.DIALOG_TRIM);
            this.panel = panel;
            // Stays -1 if the shell is closed by its trim rather than by a button.
            this.result = -1;
            // Index 0 holds the start time and index 1 the end time. The timer listeners write the
            // edited values into these slots, which the getters then return.
            this.resultTime = new Time[] { new Time(0,0), new Time(0,0) };
            this.okButtonText = okButtonText;
            buttonListener = new ButtonListener();
         }

        /**
         * Opens the dialog waiting for a SWT response
         * @return the result.
         */
        public int open(){
            // Runs a nested SWT event loop, so open() returns only after the shell is disposed.
            final Display display = getParent().getDisplay();
            shell = new Shell(getParent(), getStyle());
            shell.setText(getText());

            createGUI();

            shell.pack();
            SWTUtil.centerShell(shell);
            shell.open();
            // wait for the user process input.
            while (! shell.isDisposed()) {
                while (! display.readAndDispatch()) {
                    display.sleep();
                }
            }
            return this.result;
        }

        public void setShowWeekDays(final boolean value){
            showWeekDays = value;
        }

        public int[] getSelectedDays(){
            // Null until a button is pressed, and also when the week-day boxes were not shown.
            return this.selectedDays;
        }

        public void setStartTime(final Time time){
            this.resultTime[0] = time;
        }
        public void setEndTime(final Time time){
            this.resultTime[1] = time;
        }
        public Time getStartTime(){
            return this.resultTime[0];
        }
        public Time getEndTime(){
            return this.resultTime[1];
        }


        /**
         * Creates the dialog's GUI.
         */
        private void createGUI (){
            shell.setLayout(new GridLayout(2, true));
            // Must be set before open(), because the controls are built there.
            if (showWeekDays) {
                final Group daysGroup = createWeekDays(shell);
                final GridData gd = new GridData(SWT.FILL, SWT.CENTER,
                                                 false, false, 2, 1);
                daysGroup.setLayoutData(gd);
            }
            final Composite group = new Composite(shell, SWT.NONE);
            group.setLayout(new GridLayout(2, false));
            group.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                                             true, false, 2, 1));
            createHourMinRow(group, panel.lang.getString("label_start_time")
                                + LimitersDialog.SEPARATOR, this.resultTime, 0);
            createHourMinRow(group, panel.lang.getString("label_end_time")
                                + LimitersDialog.SEPARATOR, this.resultTime, 1);

            createButtons();
        }

        private Group createWeekDays(final Composite parent){
            final String []dayStringList = panel.locale.getDayShortStrings();
            final Group group = new Group(parent, SWT.NONE);
            group.setText(panel.lang.getString("label_group_selected_days"));
            group.setLayout(new GridLayout (dayStringList.length, false));
            // Index i of the check boxes matches index i of the locale's short day strings.
            checkWeekDays = new Button[dayStringList.length];
            for (int i = 0; i < dayStringList.length; i++) {
                checkWeekDays[i] = new Button(group, SWT.CHECK);
                checkWeekDays[i].setText(dayStringList[i]);
            }
            return group;
        }

        private void createHourMinRow (final Composite parent, final String labelText,
                                       final Time [] resultArray, final int index) {
            final Label label = new Label(parent, SWT.NONE);
            label.setText(labelText);
            final TimerControl control = new TimerControl(parent, SWT.NONE, 3);
            control.setValue(resultArray[index]);
            // Each listener writes into its own slot of the shared array, so no value is read back
            // on OK.
            control.addModifyListener (new TimerListener(resultArray, index));
        }

        private final class TimerListener implements ModifyListener {
            private final Time [] timeArray;
            private final int arrayIndex;

            /** Stores the array and index to attach the current object. */
            public TimerListener (final Time [] timeArray,
                                  final int arrayIndex){
                this.timeArray = timeArray;
                this.arrayIndex = arrayIndex;
            }

            /** Captures the timer modification */
            public void modifyText(final ModifyEvent e) {
                final TimerControl control = (TimerControl)e.widget;
                timeArray[arrayIndex] = control.getValue();
            }
        }

        // creates the buttons at the bottom of the dialog.
        private void createButtons(){
            final Button okButton = new Button(shell, SWT.PUSH);
            okButton.setText(this.okButtonText);
            // The button's data is the value open() returns: 0 for accept.
            okButton.setData(new Integer(0));
            okButton.addSelectionListener(buttonListener);
            okButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                                                true, false));
            final Button cancelButton = new Button(shell, SWT.PUSH);
            cancelButton.setText(panel.lang.getString("label_button_cancel"));
            // Cancel returns 1.
            cancelButton.setData(new Integer(1));
            cancelButton.addSelectionListener(buttonListener);
            cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                                                    true, false));
        }

        /**
         * Listen the OK/Cancel answer of the button and report it.
         */
        private final class ButtonListener implements SelectionListener {
            public void widgetSelected (final SelectionEvent evt){
                final Integer buttonId = (Integer)evt.widget.getData();
                LimitersDialog.this.result = buttonId.intValue();
                // Checked boxes are collected in ascending day order. When no week days are shown,
                // selectedDays is left unchanged.
                if (checkWeekDays != null) {
                    final ArrayList checkList = new ArrayList(checkWeekDays.length);
                    for (int i = 0; i < checkWeekDays.length; i++) {
                        if (checkWeekDays[i].getSelection()) {
                            checkList.add(new Integer(i));
                        }
                    }
                    selectedDays = new int[checkList.size()];
                    for (int i = 0; i < selectedDays.length; i++) {
                        final Integer integer = (Integer)checkList.get(i);
                        selectedDays[i] = integer.intValue();
                    }
                }
                // Closing the shell ends the event loop in open().
                shell.close();
            }

            /** the same than selected event. */
            public void widgetDefaultSelected (final SelectionEvent evt){
                // Default selection is treated exactly like a click.
                widgetSelected(evt);
            }
        } // end ButtonListener
    }

}
