package org.selralio.azahar.core;

import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.services.notifications.INotification;

/**
 * Interfaz que brinda acceso a recursos ofrecidos por el framework.
 */
public interface IApplicationContext {

    /**
     * Devuelve el servicio solicitado.
     *
     * @param serviceId el servicio a obtener
     * @return una referencia al servicio; <code>null</code> si el servicio no se encuentra disponible
     */
    public Object getService(String serviceId);

    /**
     * Indica que no se va a utilizar mas el servicio.
     *
     * @param service el servicio a liberar
     */
    public void ungetService(Object service);

    /**
     * The accessors below expose objects owned by the framework. Null handling is left to each
     * implementation.
     */
    public Manager getManager();

    public ScreenManager getScreenManager();

    public String getFirstStateId();

    public boolean isProcessingNotification();

    public INotification getNotification();

    public Object[] getArguments();

    public Icon getApplicationIcon();

    public ApplicationInfo getApplicationInfo();

    public LanguageBundle getLanguageBundle();
}
