/*
 * Marker interface shared by every listener type that can be hooked on a Listenable.
 */
package org.selralio.azahar.ui.events;

import java.util.EventListener;

public interface Listener extends EventListener {

}
