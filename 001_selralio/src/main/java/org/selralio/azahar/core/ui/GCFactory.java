/*
 * Creates and disposes native SWT GCs on the display thread: creation blocks through syncExec and
 * passes the GC back in a shared field, while disposal is queued with asyncExec and returns at
 * once.
 */
package org.selralio.azahar.core.ui;

import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.widgets.Display;

// PACKAGE
class GCFactory {
    private final Display display;
    private org.eclipse.swt.graphics.GC result;
    GCFactory(Display display) {
        this.display = display;
    }
    /**
     * Synchronized because every call writes and reads the one result field, so concurrent callers
     * could otherwise get each other's GC.
     */
    synchronized org.eclipse.swt.graphics.GC createGC(final Drawable drawable) {
        display.syncExec(new Runnable() {
            public void run() {
                result = new org.eclipse.swt.graphics.GC(drawable);
            }
        });
        return this.result;
    }
    /**
     * Returns before the GC is disposed, so the caller cannot rely on it being disposed yet.
     */
    void disposeGC(final org.eclipse.swt.graphics.GC gc) {
        display.asyncExec(new Runnable() {
            public void run() {
                gc.dispose();
            }
        });
    }
}
