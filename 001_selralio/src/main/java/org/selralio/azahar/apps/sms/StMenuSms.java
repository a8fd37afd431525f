/*
 * Builds the SMS menu and leaves out the entry that opens StViewSms when SmsDB holds no stored
 * messages. For that case it returns null instead of an icon. Every other entry is built by
 * StAppMenu as usual.
 */
package org.selralio.azahar.apps.sms;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.models.states.StAppMenu;
import org.selralio.azahar.services.sms.SmsDB;
import org.selralio.azahar.services.sms.SmsStored;

public class StMenuSms extends StAppMenu {
  private static final String STVIEW_CLASS = StViewSms.class.getName();

  public StMenuSms(Application app, Config config) {
    super(app, config);
  }

  public Icon createIcon(final Panel parent, final Config config, ScreenConfiguration scrConfig) {
    final String stateClass = config.getValue("class");
    // Compares the configured state class against the fully qualified name of StViewSms, ignoring
    // case.
    if (STVIEW_CLASS.equalsIgnoreCase(stateClass)) {
      SmsStored[] smss = SmsDB.getInstance().get();
      if (smss.length == 0) {
        return null;
      }
    }
    return super.createIcon(parent, config, scrConfig);
  }
  
}
