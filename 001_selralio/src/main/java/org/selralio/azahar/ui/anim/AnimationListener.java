/*
 * Callback interface through which an animation reports to its listeners that it has ended.
 */
package org.selralio.azahar.ui.anim;

public interface AnimationListener {

	void onAnimationEnd();
	
}
