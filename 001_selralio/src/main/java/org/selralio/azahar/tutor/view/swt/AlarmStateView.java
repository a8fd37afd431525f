package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.StateModel;
import org.eclipse.swt.widgets.Composite;

/**
 * State view of the alarms: each alarm is a named state of the alarm state model. It is built
 * without a StateController, which StateController.setView sets afterwards.
 */
class AlarmStateView extends SWTStateView
{
    AlarmStateView(Composite parent, StateModel stModel, LanguageBundle lang, SWTTutorView tutorView)
    {
        super(parent, stModel, lang, tutorView, null);
    }
}
