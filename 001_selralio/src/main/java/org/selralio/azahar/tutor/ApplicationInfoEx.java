/*
 * Extends the basic application info with an icon URL, a layout and a model, all fixed at
 * construction and only read back through getters.
 */
package org.selralio.azahar.tutor;

import java.net.URL;

import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.AppModel;
import org.selralio.azahar.tutor.model.layout.AppLayout;

public class ApplicationInfoEx extends ApplicationInfo
{
    private final URL iconURL;
    private final AppLayout layout;
    private final AppModel model;

    
    /**
     * Copies the jar path, application class, local name, version and language bundle from an
     * existing info, so the base fields match it exactly; info must not be null.
     */
    public ApplicationInfoEx(ApplicationInfo info, URL iconURL, AppLayout layout, AppModel model)
    {
        super(info.getJarPath(), 
              info.getAppClass(),
              info.getLocalAppName(), 
              info.getAppVersion(),
              info.getLanguageBundle());
     
        this.iconURL = iconURL;
        this.layout = layout;
        this.model = model;
    }
    
    
    /**
     * Builds the same object from raw values, for callers that have no base info object to copy
     * from.
     */
    public ApplicationInfoEx(String jarFile, 
                             String appClass, 
                             String localAppName, 
                             String appVersion,
                             LanguageBundle lang,
                             URL iconURL, 
                             AppLayout layout,
                             AppModel model)
    {
        super(jarFile, appClass, localAppName, appVersion, lang);
        this.iconURL = iconURL;
        this.layout = layout;
        this.model = model;
    }

    
    public URL getIconImage()
    {
        return iconURL;
    }
    
    
    public AppLayout getLayout()
    {
        return layout;
    }
    
    
    public AppModel getModel()
    {
        return model;
    }
}
