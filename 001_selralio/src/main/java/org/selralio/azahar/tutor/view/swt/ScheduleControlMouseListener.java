package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.tutor.view.swt.utils.ButtonCanvas;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse Listener for the alarms schedule controls.
 */
class ScheduleControlMouseListener extends MouseAdapter
{
    /** The SWTAlarmsView that owns this listener. */
    final SWTAlarmsView owner;
    
    /**
     * Constructs a new listener associated to the given view.
     * 
     * @param owner the SWTAlarmsView that owns this listener.
     */
    ScheduleControlMouseListener(SWTAlarmsView owner)
    {
        this.owner = owner;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseUp(MouseEvent event)
    {
        // This listener is only attached to ButtonCanvas controls in createScheduleControls, so
        // the cast holds.
        owner.onScheduleControlSelected((ButtonCanvas)event.widget);
    }
}
