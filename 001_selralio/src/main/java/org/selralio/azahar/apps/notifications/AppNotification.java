package org.selralio.azahar.apps.notifications;

import org.selralio.azahar.core.Application;

/**
 * Application que se usa para generar Estados que muestren todas las notificaciones activas de un determinado
 * tipo. Es una aplicación básica, sin polimorfismo, y asume como parámetro del Estado de entrada el nombre de
 * la clase que implementa el servicio de notificaciones en cuestión.
 */
public class AppNotification extends Application {

    /**
     * Config key that carries the notification service class name from the menu icon to
     * StViewNotification.
     */
    static final String ATT_SERVICE_CLASS = "serviceClass";

    /**
     * No hay recursos que liberar al terminar la aplicación.
     */
    @Override
    protected void finish() {
    }

}
