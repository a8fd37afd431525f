/*
 * Builds a grouped, vertically scrolling seven-day schedule with 25 time rows and lets callers
 * place time ranges on it. The constructor first reads the default Calendar's first day of week.
 * It then builds the group, the scroll panel, the time column and the day table, in that order,
 * filling dayAreas with one TimeAreaList per locale day name. addTimeArea turns a Calendar day
 * constant into a column relative to that first day and adds the range there, and clear empties
 * every column. ButtonCanvasMouseListener keeps at most one ButtonCanvas selected by tracking it
 * in selectedCanvas.
 */
package org.selralio.azahar.tutor.view.swt;

import java.util.Calendar;

import org.selralio.azahar.Platform;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.language.Locale;
import org.selralio.azahar.tutor.view.swt.utils.ButtonCanvas;
import org.selralio.azahar.tutor.view.swt.utils.TimeAreaList;
import org.selralio.azahar.util.Strings;
import org.selralio.azahar.util.Time;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SWTScheduleStateList {
    private final Composite panel;
    private final int timeSlots = 25;
    private ButtonCanvas selectedCanvas;
    private int timeSlotSpacing;
    private final int firstDayOfWeek;
    /**
     * Column 0 is the first day of the week. All seven entries must be filled by createSchedTable,
     * which needs seven locale day names, before addTimeArea or clear is used.
     */
    private final TimeAreaList[] dayAreas = new TimeAreaList[7];

    public SWTScheduleStateList(final Composite parent,
                                final LanguageBundle lang, final Locale locale) {
        // Read once from the default Calendar and fixed for this object's lifetime.
        firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

        panel = createScheduleGroup(parent, lang, locale);
    }

    public Composite getComposite() {
        return panel;
    }

    public ButtonCanvas addTimeArea(int day, Time start, Time end) {
        // With Monday first (Calendar.MONDAY is 2), Calendar.SUNDAY (1) gives (1 - 2 + 7) % 7 = 6,
        // the last column, and Monday gives 0. Adding 7 keeps the left operand non-negative.
        int dayIndex = (day - firstDayOfWeek + 7) % 7;
        return dayAreas[dayIndex].addTimeArea(new TimeAreaList.TimeAreaInfo(start, end, null));
    }

    public ButtonCanvas addTimeArea(final int day, final Time time, final int span) {
        // Centres the range on time by calling Time.add(2, ...) with -span/2 and +span/2. Integer
        // division drops the odd unit, so span 5 gives -2 to +2 and span 1 gives a zero-width
        // range.
        return addTimeArea(day, time.add(2, (-span / 2)), time
                .add(2, (span / 2)));
    }

    public void clear() {
        for (int i = 0; i < dayAreas.length; i++) {
            dayAreas[i].clear();
        }
    }

    private Group createScheduleGroup(final Composite parent,
                                      final LanguageBundle lang, final Locale locale) {
        Group group;
        Composite scheduleTable;
        GridLayout layout;
        GridData gd;

        group = new Group(parent, SWT.NONE);
        group.setText(lang.getString("label_group_schedule_use"));
        layout = new GridLayout(1, true);
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        group.setLayout(layout);

        scheduleTable = createScheduleTable(group, lang, locale);
        // createScheduleTable returns a ScrollPanel typed as Composite, so the cast below holds.
        // Its content is already set there before updateContentSize is called.
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        scheduleTable.setLayoutData(gd);

        ((ScrollPanel) scheduleTable).updateContentSize();

        return group;
    }

    private Composite createScheduleTable(final Composite parent,
                                          final LanguageBundle lang, final Locale locale) {
        ScrollPanel schedScroll;
        Composite composite;
        Composite timeColumn;
        Composite schedTable;
        GridLayout gridLayout;

        schedScroll = new ScrollPanel(parent, SWT.V_SCROLL);

        composite = new Composite(schedScroll, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);

        timeColumn = createTimeColumn(composite, lang);
        timeColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        schedTable = createSchedTable(composite, lang, locale);
        schedTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        if (Platform.getInstance().isWindowsCE()) {
            schedScroll.setAlwaysShowScrollBars(true);
        }

        schedScroll.setContent(composite);

        return schedScroll;
    }

    private Composite createTimeColumn(Composite parent, LanguageBundle lang) {
        Composite timeColumn;
        GridLayout layout;
        Label label;

        timeColumn = new Composite(parent, SWT.NONE);
        layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        timeColumn.setLayout(layout);
        // Captures the label gap before createSchedTable, which passes it to each day list.
        timeSlotSpacing = layout.verticalSpacing;

        label = new Label(timeColumn, SWT.NONE);
        label.setText(lang.getString("label_time"));

        label.setLayoutData(labelGridData());

        // Runs timeSlots (25) times, labelling slots 0 through 24 beneath the header.
        for (int i = 0; i < timeSlots; i++) {
            label = new Label(timeColumn, SWT.NONE);
            label.setText(Strings.formatTime(i, 0));
            label.setLayoutData(labelGridData());
        }

        return timeColumn;
    }

    private GridData labelGridData() {
        return new GridData(SWT.CENTER, SWT.CENTER, false, false);
    }

    private Composite createSchedTable(Composite parent, LanguageBundle lang,
                                       Locale locale) {
        Composite scheduleTable;
        GridLayout layout;
        Label label;
        String[] dayList;

        scheduleTable = new Composite(parent, SWT.NONE);
        // Seven equal columns: the header labels fill the first row and the day lists the second,
        // provided the locale returns seven day names.
        layout = new GridLayout(7, true);
        layout.horizontalSpacing = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        scheduleTable.setLayout(layout);

        dayList = locale.getDayShortStrings();

        for (int i = 0; i < dayList.length; i++) {
            label = new Label(scheduleTable, SWT.NONE);
            label.setText(dayList[i]);
            label.setLayoutData(labelGridData());
        }

        for (int i = 0; i < dayList.length; i++) {
            // The 25 here equals timeSlots, so each day list has one row per time label.
            dayAreas[i] = new TimeAreaList(scheduleTable, 25, timeSlotSpacing);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            dayAreas[i].setLayoutData(gd);
            // The column index is stored as widget data, the same index used in dayAreas.
            dayAreas[i].setData(new Integer(i));
        }

        return scheduleTable;
    }

    private static class ButtonCanvasMouseListener extends MouseAdapter {
        final SWTScheduleStateList list;

        private ButtonCanvasMouseListener(final SWTScheduleStateList list) {
            this.list = list;
        }

        /**
         * Deselects the previously tracked canvas, then selects and records the released one, so
         * at most one canvas is selected through this listener. On the first release
         * selectedCanvas is null and nothing is deselected.
         */
        public void mouseUp(MouseEvent e) {
            ButtonCanvas canvas = (ButtonCanvas) e.widget;

            if (list.selectedCanvas != null) {
                list.selectedCanvas.setSelection(false);
            }

            canvas.setSelection(true);
            list.selectedCanvas = canvas;
        }
    }
}
