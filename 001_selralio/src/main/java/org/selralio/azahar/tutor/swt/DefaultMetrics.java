/*
 * Shared layout and colour constants for the SWT tutor widgets.
 */
package org.selralio.azahar.tutor.swt;

import org.selralio.azahar.Platform;
import org.eclipse.swt.graphics.RGB;

public class DefaultMetrics {
	
	public static final int SHELL_MAX_WIDTH = 500;
	
	public static final RGB COLOR_RED = new RGB(220, 85, 85);
	public static final RGB COLOR_GREEN = new RGB(63, 177, 66);
	public static final RGB COLOR_ORANGE = new RGB(255, 102, 0);
	
	public static final int ARC_SIZE = 5;
	
	public static final int MARGIN_WIDTH;
	public static final int MARGIN_HEIGHT;
	public static final int SPACING_VERTICAL;
	
	static {
		// Margins and vertical spacing share one value: 5 normally, 0 when Platform reports
		// Windows CE. It is fixed once, when the class loads.
		int margin 		 = 5;
		
		if(Platform.getInstance().isWindowsCE()){
			margin = 0;
		}
		
		MARGIN_WIDTH     = margin;
		MARGIN_HEIGHT    = margin;
		SPACING_VERTICAL = margin;
	}

}
