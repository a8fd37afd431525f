/*
 * Unchecked exception that both Windows CE shell wrappers throw when their setup reports failure.
 */
package org.selralio.swtextras;

public class WinCEShellWrongInitializationException
        extends RuntimeException {

    private static final long serialVersionUID = -3795212815493886380L;

    public WinCEShellWrongInitializationException() {
    }

    public WinCEShellWrongInitializationException(String detailMessage) {
        super(detailMessage);
    }
}
