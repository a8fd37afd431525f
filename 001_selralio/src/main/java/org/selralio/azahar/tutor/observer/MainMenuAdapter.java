/*
 * Lets a MainMenuObserver subclass override only the notifications it needs; every method here
 * ignores its call.
 */
package org.selralio.azahar.tutor.observer;

/**
 * Empty implementation of MainMenuObserver.
 */
public abstract class MainMenuAdapter implements MainMenuObserver
{
	public void onDirectAccessAdded(String appName, long id, String picto)
	{
	}

	public void onDirectAccessRemoved(String appName, long id)
	{
	}

	public void onPictoChanged(String appName, long id, String picto)
	{
	}

	public void onReloaded()
	{
	}
}
