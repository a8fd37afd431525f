/*
 * Builds a vertically scrolling weekly grid. A left column holds a header label and one time label
 * per slot. To its right, a table has a header per given day name above a TimeAreaList for that
 * day. create puts both parts into one composite that becomes the scroll content. Callers reach a
 * day's list through getTimeAreaListCanvas, using the day's position in the name array.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.Platform;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.utils.TimeAreaList;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SWTScheduleComposite extends ScrollPanel {
    private final int timeSlots;
    private int timeSlotSpacing;
    private TimeAreaList[] dayCanvasList;

    public SWTScheduleComposite(Composite parent, LanguageBundle lang, String[] dayStringList, int timeSlots) {
        super(parent, SWT.V_SCROLL);

        this.timeSlots = timeSlots;
        // timeSlots must be assigned before create, which uses it for both the time labels and the
        // day lists.
        create(dayStringList, lang);
    }

    public TimeAreaList getTimeAreaListCanvas(int dayOfWeek) {
        // Valid indexes are 0 to 6. Any index at or beyond dayStringList.length returns null,
        // because only that many lists are created.
        return dayCanvasList[dayOfWeek];
    }

    private void create(String[] dayStringList, LanguageBundle lang) {
        Composite composite;
        Composite timeColumn;
        Composite schedTable;
        GridLayout gridLayout;

        composite = new Composite(this, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);

        // createTimeColumn must run before createSchedTable, because it records timeSlotSpacing,
        // which every day list receives.
        timeColumn = createTimeColumn(composite, lang);
        timeColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        schedTable = createSchedTable(composite, dayStringList);
        schedTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // On Windows CE the scroll bars are always shown.
        if (Platform.getInstance().isWindowsCE()) {
            setAlwaysShowScrollBars(true);
        }

        setContent(composite);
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
        // Records the layout's default vertical gap between time labels for the day lists built
        // later.
        timeSlotSpacing = layout.verticalSpacing;

        label = new Label(timeColumn, SWT.NONE);
        label.setText(lang.getString("label_time"));

        label.setLayoutData(labelGridData());

        // Slot i is labelled Strings.formatTime(i, 0), so timeSlots of 25 gives rows for slots 0
        // through 24 under the header.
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

    private Composite createSchedTable(Composite parent, String[] dayStringList) {
        Composite scheduleTable;
        GridLayout layout;
        Label label;

        scheduleTable = new Composite(parent, SWT.NONE);
        // One column per day: the headers fill the first row and the canvases the second.
        // dayStringList may hold at most 7 entries, the size of dayCanvasList.
        layout = new GridLayout(dayStringList.length, true);
        layout.horizontalSpacing = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        scheduleTable.setLayout(layout);

        for (int i = 0; i < dayStringList.length; i++) {
            label = new Label(scheduleTable, SWT.NONE);
            label.setText(dayStringList[i]);
            label.setLayoutData(labelGridData());
        }

        dayCanvasList = new TimeAreaList[7];

        for (int i = 0; i < dayStringList.length; i++) {
            TimeAreaList listCanvas = new TimeAreaList(scheduleTable, timeSlots, timeSlotSpacing);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            listCanvas.setLayoutData(gd);
            // The column index is stored as the widget's data, matching its position in
            // dayCanvasList.
            listCanvas.setData(new Integer(i));

            dayCanvasList[i] = listCanvas;
        }

        return scheduleTable;
    }
}
