package org.selralio.azahar.tutor.view.swt;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.language.Locale;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.swt.DefaultMetrics;
import org.selralio.azahar.tutor.view.AbstractAlarmsView;
import org.selralio.azahar.tutor.view.swt.utils.ButtonCanvas;
import org.selralio.azahar.util.Strings;
import org.selralio.azahar.util.Time;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Class that implements the Alarms view by means of SWT widgets.
 * 
 * @see AbstractAlarmsView
 */
public class SWTAlarmsView extends AbstractAlarmsView implements DisposeListener
{
    /** The composite that is the main container for all the view widgets. */
    private Composite panel;
    /** The widget for the timetable with the logic of the alarm events. */
    private SWTScheduleStateList scheduleTable;
    /** Scroll panel to show the alarm list. */
    private ScrollPanel scrollPanel;
    /** Composite which holds the alarm list. This one is contained in the scrollPanel. */
    private Composite alarmsListComposite;
    /** The language bundle with all the widget texts. */
    private LanguageBundle lang;
    /** Cached font for the texts that should be displayed bold. */
    private Font boldFont;
    /** Cached font for the texts that should be displayed red. */
    private Font redFont;
    /** Cached font for the texts that should be displayed green. */
    private Font greenFont;
    /** Cached color for the RED color. */
    private Color redColor;
    /** Cached color for the GREEN color. */
    private Color greenColor;
    /** Currently selected alarm list item. */
    private AlarmComposite selectedAlarmComposite;
    /** Currently selected alarm schedule control. */
    private ButtonCanvas selectedScheduleControl;
    /** List of alarm widgets. */
    private Map alarmList = new HashMap();
    /** Set of alarm schedule info data objects. */
    private final Map scheduleInfo = new HashMap();
    /** Mouse listener for the schedule state table schedule controls. */
    private final MouseListener scheduleControlListener = new ScheduleControlMouseListener(this);
    /** Locale. */
    private final Locale locale;
    
    /**
     * Creates a new SWTAlarmsView that displays an alarm list
     * and a schedule table. The lang and locale objects will be used
     * to display the list alarms and schedule table in the proper format.
     * 
     * @param parent parent composite for the main panel of this view.
     * @param lang the language information to retrieve the texts displayed in the view.
     * @param locale the Locale object used to retrieve the human readable locale information.
     */
    public SWTAlarmsView(Composite parent, LanguageBundle lang, Locale locale)
    {
        this.lang = lang;
        this.locale = locale;
        // The language bundle is assigned before createPanel runs, because the alarm list group
        // title is read from it while the panel is built.
        createPanel(parent, locale);
    }
    
    /**
     * Returns the root composite of this view, so callers can place or lay it out as a single
     * widget.
     */
    public Object getData()
    {
        return panel;
    }

    public boolean isEnabled()
    {
        return true;
    }

    /**
     * This view stays enabled, matching isEnabled, which always returns true.
     */
    public void setEnabled(boolean enabled)
    {
        // cannot be disabled
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent e)
    {
        // Runs when the panel is disposed. Each resource is released only if it exists and is not
        // yet disposed. The field is then set to null, so a second call does nothing.
        if ((boldFont != null) && !boldFont.isDisposed()) {
            boldFont.dispose(); boldFont = null;
        }
        if ((redFont != null) && !redFont.isDisposed()) {
            redFont.dispose(); redFont = null;
        }
        if ((greenFont != null) && !greenFont.isDisposed()) {
            greenFont.dispose(); greenFont = null;
        }
        if ((redColor != null) && !redColor.isDisposed()) {
            redColor.dispose(); redColor = null;
        }
        if ((greenColor != null) && !greenColor.isDisposed()) {
            greenColor.dispose(); greenColor = null;
        }
    }
    
    /**
     * A name that is already in the list is ignored and keeps its existing widget. The new widget
     * shows no data until updateAlarm is called for the same name.
     */
    public void addAlarm(String name)
    {
        // create the alarm composite widget
        if (!alarmList.containsKey(name)) {
            AlarmComposite alarm = new AlarmComposite(alarmsListComposite);
            alarm.getComposite().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            alarmList.put(name, alarm);
        }
    }

    /**
     * The alarm must have been added with addAlarm first. Otherwise the lookup returns null and
     * the setters below throw a NullPointerException.
     */
    public void updateAlarm(String name, StateModel stateModel)
    {
        // update alarm composite
        AlarmComposite alarm = (AlarmComposite)alarmList.get(name);
        alarm.setName(stateModel.getName());
        alarm.setTime(Time.parseTime(stateModel.getValue("time")));
        alarm.setIsActive(Boolean.valueOf(stateModel.getValue("enabled")).booleanValue());
        alarm.setUsePrealarm(Boolean.valueOf(stateModel.getValue("useprealarm")).booleanValue());
        
        // get and parse the day list
        String[] dayIndexList = Strings.parseStringList(stateModel.getValue("daylist"));
        // Each entry of the day list is an index into locale.getDayStrings(); for example, index 2
        // selects the third day string. A non-numeric entry throws NumberFormatException, and an
        // index outside that array throws ArrayIndexOutOfBoundsException.
        String[] daySelectedList = new String[dayIndexList.length];
        String[] dayStringList = locale.getDayStrings();
        for (int i = 0; i < daySelectedList.length; i++) {
            int index = Integer.parseInt(dayIndexList[i]);
            daySelectedList[i] = dayStringList[index];
        }
        alarm.setDays(daySelectedList);
        
        // get and parse the pictos
        String[] pictoList = Strings.parseStringList(stateModel.getValue("pictoslist"));
        // One pictogram is looked up per identifier, and the message keeps the order of the stored
        // list.
        Picto[] message = new Picto[pictoList.length];
        PictoBase pictoBase = PictoBase.getInstance();
        for (int i = 0; i < pictoList.length; i++) {
            message[i] = pictoBase.getPicto(pictoList[i]);
        }
        alarm.setMessage(message);
        alarm.setPicto(pictoBase.getPicto(stateModel.getValue("alarmpicto")));
        alarm.setUseMessage(Boolean.valueOf(stateModel.getValue("usemessage")).booleanValue());
        // Layout is recomputed once, after every label, pictogram and the message group visibility
        // have been set.
        alarm.update();
        
        // create or update the schedule alarms
        scheduleInfo.put(name, new AlarmScheduleInfo(stateModel));
    }

    /**
     * The name must be present, or the removed value is null and the dispose call throws.
     * Disposing the widget also removes it from the alarm list composite.
     */
    public void removeAlarm(String name)
    {
        AlarmComposite alarm = (AlarmComposite)alarmList.remove(name);
        if (selectedAlarmComposite == alarm) {
            selectedAlarmComposite = null;
        }
        alarm.getComposite().dispose();
        scheduleInfo.remove(name);
    }

    public void updateSchedule()
    {
        // The table is cleared first so that rebuilding does not duplicate controls. Every control
        // is recreated from scheduleInfo. Controls appear in HashMap iteration order, which is
        // unspecified.
        scheduleTable.clear();
        selectedScheduleControl = null;
        for (Iterator it = scheduleInfo.keySet().iterator(); it.hasNext();) {
            String alarmName = (String)it.next();
            AlarmScheduleInfo info = (AlarmScheduleInfo)scheduleInfo.get(alarmName);
            createScheduleControls(alarmName, info);
        }
    }

    /**
     * Creates the view main panel.
     * 
     * @param parent The parent composite.
     * 
     * @see org.selralio.azahar.tutor.swt.DefaultMetrics
     */
    private void createPanel(Composite parent, Locale locale)
    {
        panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = DefaultMetrics.MARGIN_WIDTH;
        layout.marginHeight = DefaultMetrics.MARGIN_HEIGHT;
        layout.verticalSpacing = DefaultMetrics.SPACING_VERTICAL;
        panel.setLayout(layout);
        // The dispose listener ties the fonts and colors created below to the panel's lifetime.
        panel.addDisposeListener(this);
        // color and font
        boldFont = createBoldFont(panel);
        redColor = new Color(panel.getDisplay(), DefaultMetrics.COLOR_RED);
        greenColor = new Color(panel.getDisplay(), DefaultMetrics.COLOR_GREEN);
        scheduleTable = new SWTScheduleStateList(panel, lang, locale);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = SWTUtilities.TEXT_WIDTH;
        scheduleTable.getComposite().setLayoutData(gd);
        // The alarm list takes all remaining space, while the schedule table only grabs horizontal
        // space.
        createAlarmListGroup(panel).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    
    /**
     * Creates the font.
     * 
     * @param panel The parent composite.
     * 
     * @return the font.
     */
    private Font createBoldFont(Composite panel)
    {
        // create bold font for the control messages
        Label auxLabel = new Label(panel, SWT.NONE);
        // A temporary label provides the platform's default label font. Only the copied FontData
        // entries are changed, so the label's own font is left alone.
        Font font = auxLabel.getFont();
        FontData[] fontData = font.getFontData();
        for (int i = 0; i < fontData.length; i++) {
            fontData[i].setStyle(SWT.BOLD);
        }
        // This Font is owned by the view and is released in widgetDisposed.
        Font result = new Font(panel.getDisplay(), fontData);
        auxLabel.dispose();
        return result;
    }
    
    /**
     * Creates the alarm list group.
     * 
     * @param parent Parent composite.
     * 
     * @return the constructed composite.
     */
    private Composite createAlarmListGroup (Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new FillLayout());
        group.setText(lang.getString("label_group_alarms_list"));
        scrollPanel = new ScrollPanel(group);
        // Every AlarmComposite is created inside this composite, and the scroll panel scrolls it
        // as a whole.
        alarmsListComposite= new Composite(scrollPanel, SWT.NONE);
        scrollPanel.setContent(alarmsListComposite);
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = DefaultMetrics.MARGIN_WIDTH;
        layout.marginHeight = DefaultMetrics.MARGIN_HEIGHT;
        alarmsListComposite.setLayout(layout);
        return group;
    }
    
    /**
     * Creates the schedule controls that represent the given alarm
     * in the schedule table, one for each active day.
     */
    private void createScheduleControls(String alarmName, AlarmScheduleInfo info)
    {
        // One control is added per active day, so a single alarm can own several schedule
        // controls.
        int[] days = info.getActiveDays();
        for (int i = 0; i < days.length; i++) {
            ButtonCanvas button =
                scheduleTable.addTimeArea(days[i], info.getTime(), 30);
            // The alarm name stored on the control lets the click handler find the matching alarm
            // list item.
            button.setData(alarmName);
            // Enabled alarms are drawn green and disabled ones red, the same colors the list uses
            // for the active label.
            button.setColor(
                (info.isEnabled())?
                    DefaultMetrics.COLOR_GREEN:
                    DefaultMetrics.COLOR_RED);
            button.addMouseListener(scheduleControlListener);
        }
    }
    
    /**
     * Records a mouse click over an alarm control.
     * The alarm associated to the alarm will be selected,
     * scrolling the alarm list to certe the alarm list item
     * associated to the current alarm.
     * 
     * @param control control selected.
     */
    final void onScheduleControlSelected(ButtonCanvas control)
    {
        String alarmName = (String)control.getData();
        AlarmComposite alarmComposite =
            (AlarmComposite)alarmList.get(alarmName);
        // Selection toggles against the control's current state, so clicking an already selected
        // control deselects both it and its list item.
        boolean selected = !control.isSelected();
        control.setSelection(selected);
        alarmComposite.setSelection(selected);
        if (selected) {
            // Only one list item and one schedule control stay selected; the previous ones are
            // cleared unless they are the same objects.
            if ((selectedAlarmComposite != null) && (selectedAlarmComposite != alarmComposite)) {
                selectedAlarmComposite.setSelection(false);
            }
            selectedAlarmComposite = alarmComposite;
            if ((selectedScheduleControl != null) && (selectedScheduleControl != control)) {
                selectedScheduleControl.setSelection(false);
            }
            selectedScheduleControl = control;
            moveScroll(alarmComposite);
        } else {
            // After a deselection, neither the list nor the schedule holds a selection.
            selectedAlarmComposite = null;
            selectedScheduleControl = null;
        }
    }
    
    /**
     * Moves the scroll pane that contains the alarm list so that
     * the y coordinate of the given alarm composite appears at the
     * top of the scrollpanel.
     */
    private void moveScroll(AlarmComposite alarmComposite)
    {
        // The item's location is relative to the alarm list composite, which is the scroll
        // content, so this y value puts the item at the top of the visible area.
        scrollPanel.setOrigin(0, alarmComposite.getComposite().getLocation().y);
    }
    
    /**
     * Alarm widget that represents a single alarm.
     */
    private class AlarmComposite implements Listener
    {
        private static final String LABEL_VALUE_SEP = ":";
        private static final String DAYS_DELIMITER = ", ";
      
        /** The main composite for the object. */
        private ButtonCanvas canvas;
        /** The label for the alarm name. */
        private Label labelName;
        /** The label for the alarm name value. */
        private Label labelNameValue;
        /** The label for the alarm time. */
        private Label labelTime;
        /** The label for the alarm active status. */
        private Label labelActive;
        /** The label for the usePrealarm flag. */
        private Label labelUsePrealarm;
        /** The label for the day list of this alarm. */
        private Label labelDays;
        /** The pictogram list. */
        private Composite pictoListComposite;
        /** The main alarm pictogram. */
        private PictoView alarmPictoView;
        
        /**
         * Constructs a new AlarmComposite.
         * 
         * @param parent parent composite.
         */
        public AlarmComposite(Composite parent)
        {
            create(parent);
        }
        
        /**
         * @return the main composite.
         */
        public Composite getComposite()
        {
            return canvas;
        }
                    
        /**
         * Updates the button `down' state of this composite.
         * 
         * @param selected state to set.
         */
        public void setSelection(boolean selected)
        {
            // This only changes the canvas state. The view's selectedAlarmComposite field is
            // maintained by the callers.
            canvas.setSelection(selected);
        }
        
        /**
         * Sets the alarm name.
         * 
         * @param name string with the alarm name.
         */
        public void setName(String name)
        {
            labelNameValue.setText(name);
        }
        
        /**
         * Sets the alarm time.
         * 
         * @param time alarm time.
         */
        public void setTime(Time time)
        {
            labelTime.setText(lang.getString("label_time")+LABEL_VALUE_SEP+" "+
                Strings.formatTime(time.getHour(), time.getMinute()));
        }
        
        /**
         * Sets the alarm active state.
         * 
         * @param isActive state to set.
         */
        public void setIsActive(boolean isActive)
        {
            if (isActive) {
                labelActive.setText(lang.getString("label_alarm_active"));
                labelActive.setForeground(greenColor);
            } else {
                labelActive.setText(lang.getString("label_alarm_not_active"));
                labelActive.setForeground(redColor);
            }
        }
        
        /**
         * Sets the alarm usePrealarm flag.
         * 
         * @param usePrealarm state to set.
         */
        public void setUsePrealarm(boolean usePrealarm)
        {
            String prealarmText = lang.getString("label_use_prealarm")+LABEL_VALUE_SEP+" ";
            if (usePrealarm) {
                prealarmText += lang.getString("label_radio_yes");
            } else {
                prealarmText += lang.getString("label_radio_no");
            }
            labelUsePrealarm.setText(prealarmText);
        }
        
        /**
         * Sets the alarm day list to show a list of the days of the week
         * with which the alarm is active.
         * 
         * @param dayList array of strings with the selected days.
         */
        public void setDays(String[] dayList)
        {
            labelDays.setText(lang.getString("label_days")+LABEL_VALUE_SEP+" "+
                              Strings.toStringList(dayList, DAYS_DELIMITER));
        }

        
        /**
         * Sets if the alarm message display will be used or not.
         * 
         * @param useMessage state to set.
         */
        public void setUseMessage(boolean useMessage)
        {
            showMessageGroup(useMessage);
        }
        
        /**
         * Sets the displayed pictogram to represent the alarm.
         * 
         * @param picto pictogram to set.
         */
        public void setPicto(Picto picto)
        {
            alarmPictoView.setPicto(picto);
        }
        
        /**
         * Sets the list of pictograms that conform
         * the alarm message.
         * 
         * @param message array of pictograms that form the displayed message.
         */
        public void setMessage(Picto[] message)
        {
            // Remove the old pictograms
            Control[] oldPictoList = pictoListComposite.getChildren();
            for (int i = 0; i < oldPictoList.length; i++) {
                oldPictoList[i].dispose();
            }
            // Add the pictograms
            for (int i = 0; i < message.length; i++) {
                PictoView view = new PictoView(pictoListComposite, message[i]);
                canvas.registerChild(view);
            }
            
        }
        
        /**
         * Performs any operation needed to refresh the widgets
         * of this composite and the containing scrollpanel
         * to recalculate the displayed positions and sizes
         * of the items in this composite.
         */
        public void update()
        {
            // The content size is updated before the full layout, so the scroll panel reflects
            // changed label text and pictogram count.
            scrollPanel.updateContentSize();
            alarmsListComposite.layout(true, true);
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
         */
        public void handleEvent(Event event)
        {
            switch(event.type) {
            case SWT.MouseUp:
                // Clicking a different item moves the single selection to it. Clicking the
                // selected item again clears the selection.
                if (this != selectedAlarmComposite) {
                    if (selectedAlarmComposite != null) {
                        selectedAlarmComposite.setSelection(false);
                    }
                    this.setSelection(true);
                    selectedAlarmComposite = this;
                } else {
                    this.setSelection(false);
                    selectedAlarmComposite = null;
                }
                break;
            default:
                break;
            }
        }
        
        /**
         * Construction of the composite.
         * 
         * @see org.selralio.azahar.tutor.swt.DefaultMetrics
         */
        private Composite create(Composite parent)
        {
            // The canvas uses the parent's background color, so unselected items blend with the
            // list.
            canvas = new ButtonCanvas(parent, parent.getBackground().getRGB(), false);
            canvas.setLayout(new GridLayout(1, false));
            // Mouse releases on the canvas are routed to handleEvent.
            canvas.addListener(SWT.MouseUp, this);
            canvas.setBorderColor(DefaultMetrics.COLOR_ORANGE);
            
            // alarm name
            Composite alarmNameComposite = new Composite(canvas, SWT.NONE);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            alarmNameComposite.setLayoutData(gd);
            RowLayout rowLayout = new RowLayout();
            rowLayout.marginTop = 0;
            rowLayout.marginBottom = 0;
            rowLayout.marginRight = 0;
            rowLayout.marginLeft = 0;
            alarmNameComposite.setLayout(rowLayout);
            labelName = new Label(alarmNameComposite, SWT.NONE);
            labelName.setText(lang.getString("label_name")+LABEL_VALUE_SEP); 
            labelNameValue = new Label(alarmNameComposite, SWT.NONE);
            labelNameValue.setFont(boldFont);
            canvas.registerChild(alarmNameComposite);
            
            // alarm info: some labels located in a row
            Composite infoComposite = new Composite(canvas, SWT.NONE);
            gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            infoComposite.setLayoutData(gd);
            rowLayout = new RowLayout();
            rowLayout.marginWidth = DefaultMetrics.MARGIN_WIDTH;
            rowLayout.marginHeight = DefaultMetrics.MARGIN_HEIGHT;
            rowLayout.marginRight = 0;
            rowLayout.marginLeft = 0;
            rowLayout.justify = true;
            infoComposite.setLayout(rowLayout);
            labelTime = new Label(infoComposite, SWT.NONE);
            labelActive = new Label(infoComposite, SWT.NONE);
            labelActive.setFont(boldFont);
            labelUsePrealarm = new Label(infoComposite, SWT.NONE);
            canvas.registerChild(infoComposite);
                    
            // day list (could be long and should wrap)
            labelDays = new Label(canvas, SWT.WRAP);
            gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            labelDays.setLayoutData(gd);
            canvas.registerChild(labelDays);
            
            // pictograms
            Composite pictosComposite = new Composite(canvas, SWT.NONE);
            gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
            pictosComposite.setLayoutData(gd);
            GridLayout gridLayout = new GridLayout(2, false);
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            pictosComposite.setLayout(gridLayout);
            gd = new GridData(SWT.FILL, SWT.FILL, false, true);
            createPictoGroup(pictosComposite).setLayoutData(gd);
            gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            createPictoList(pictosComposite).setLayoutData(gd);
            canvas.registerChild(pictosComposite);
            
            return canvas;
        }
        
        /**
         * Creates the pictogram (represents the alarm).
         * 
         * @param parent parent composite.
         * 
         * @return the constructed composite
         */
        private Composite createPictoGroup(Composite parent)
        {
            Group group = new Group(parent, SWT.NONE);
            group.setText(lang.getString("title_alarm_image"));
            group.setLayout(new FillLayout());
            alarmPictoView = new PictoView(group);
            return group;
        }  
        
        /**
         * Creates the list of pictograms.
         * 
         * @param parent parent composite.
         * 
         * @return the constructed composite
         * 
         * @see org.selralio.azahar.tutor.swt.DefaultMetrics
         */
        private Composite createPictoList (Composite parent)
        {
            Group group = new Group(parent, SWT.NONE);
            group.setText(lang.getString("title_message"));
            group.setLayout(new FillLayout());
            // The local scroll panel hides the view's scrollPanel field. It scrolls only
            // horizontally, and wrap is false, so the pictograms stay in one row.
            ScrollPanel scrollPanel = new ScrollPanel(group, SWT.H_SCROLL);
            pictoListComposite = new Composite(scrollPanel, SWT.NONE);
            RowLayout layout = new RowLayout();
            layout.marginWidth = DefaultMetrics.MARGIN_WIDTH;
            layout.marginHeight = DefaultMetrics.MARGIN_HEIGHT;
            layout.marginRight = 0;
            layout.marginLeft = 0;
            layout.marginBottom = 0;
            layout.marginTop = 0;
            layout.spacing = 0;
            layout.wrap = false;
            pictoListComposite.setLayout(layout);
            scrollPanel.setContent(pictoListComposite);
            return group;
        }
        
        /**
         * Shows/hides the picto group.
         */
        private void showMessageGroup(boolean show)
        {
            // This climbs from the pictogram row through its scroll panel to the message Group,
            // whose GridData was set in create.
            Composite group = pictoListComposite.getParent().getParent();
            GridData gridData = (GridData)group.getLayoutData();
            // exclude frees the group's space in the grid, while setVisible hides it. Both need a
            // later layout, which update performs.
            gridData.exclude = !show;
            group.setVisible(show);
        }
    }
    
    /**
     * Class used to store the scheduling information for the alarm events.
     */
    private static class AlarmScheduleInfo
    {
        /**
         * This is read once, at class load, from the default locale's calendar.
         */
        private static final int FIRST_DAY_OF_WEEK =
                Calendar.getInstance().getFirstDayOfWeek();
        private final Time time;
        private final boolean enabled;
        private final List days = new LinkedList();
        
        /**
         * Constructs an alarm schedule info object from the information
         * stored in a given model state.
         * 
         * @param model the StateModel object with the alarm data.
         */
        public AlarmScheduleInfo(StateModel model)
        {
            this.enabled = Boolean.valueOf(model.getValue("enabled")).booleanValue();
            this.time = Time.parseTime(model.getValue("time"));
            String[] activeDays = Strings.split(model.getValue("daylist"), ";");
            for (int i = 0; i < activeDays.length; i++) {
                // Converts a stored index, where 0 means the locale's first day of the week, into
                // a Calendar day constant from 1 to 7. For example, with a first day of MONDAY
                // (2), index 0 gives (0+1)%7+1 = 2 (Monday) and index 6 gives (6+1)%7+1 = 1
                // (Sunday). An index above 6 wraps around.
                int day =
                    ((
                        (Integer.parseInt(activeDays[i]) +
                            (
                                FIRST_DAY_OF_WEEK-1
                            )
                        )
                        %
                        7
                    )
                    + 1);
                this.days.add(new Integer(day));
            }
        }
        
        /**
         * @return the alarm time.
         */
        public Time getTime()
        {
            return time;
        }
        
        /**
         * @return if the alarm is enabled.
         */
        public boolean isEnabled()
        {
            return enabled;
        }
        
        /**
         * 
         * @return the list of active days.
         */
        public int[] getActiveDays()
        {
            // Returns a new array in the same order the days were parsed.
            int[] result = new int[days.size()];
            Iterator it = days.iterator();
            for (int i = 0;
                i < result.length;
                i++)
            {
                result[i] = ((Integer)it.next()).intValue();
            }
            return result;
        }
    }
}
