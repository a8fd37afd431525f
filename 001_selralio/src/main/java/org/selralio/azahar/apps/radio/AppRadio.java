/*
 * Radio application whose finish step is empty, so it releases nothing.
 */
package org.selralio.azahar.apps.radio;

import org.selralio.azahar.core.Application;

public class AppRadio extends Application
{
	protected void finish()
	{
	}
}
