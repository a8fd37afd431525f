package org.selralio.azahar.tutor.observer;

/**
 * Observer of the direct accesses of the main menu model.
 */
public interface MainMenuObserver
{
	/**
	 * Called when a direct access is added.
	 * @param appName application class name
	 * @param id state id
	 * @param picto picto of the access
	 */
	void onDirectAccessAdded(String appName, long id, String picto);

	/**
	 * Called when a direct access is removed.
	 * @param appName application class name
	 * @param id state id
	 */
	void onDirectAccessRemoved(String appName, long id);

	/**
	 * Called when the picto of a direct access changes.
	 * @param appName application class name
	 * @param id state id
	 * @param picto new picto of the access
	 */
	void onPictoChanged(String appName, long id, String picto);

	/**
	 * Called when the main menu configuration is reloaded.
	 */
	void onReloaded();
}
