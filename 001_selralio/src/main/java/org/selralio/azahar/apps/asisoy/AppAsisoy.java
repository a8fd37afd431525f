/*
 * Shared keys and helpers for the states in this package: the string constants name config entries
 * and presentation values, and getPictos turns a message into pictos.
 */
package org.selralio.azahar.apps.asisoy;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.util.Strings;

public class AppAsisoy extends Application {
    static final String MESSAGE = "message";
    static final String PRESENTATION = "presentation";
    static final String MENU = "Menu";
    static final String SEQUENCE = "Sequence";

    protected void finish() {
    }
    //  -------------------------------------------------------
    //  Common functions
    //  -------------------------------------------------------
    protected static Picto[] getPictos(String message) {
        // Each piece of the split message is looked up in the shared PictoBase and kept in message
        // order, so the array holds one picto per piece.
        String[] names = Strings.split(message, ";");
        Picto[] res = new Picto[names.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = PictoBase.getInstance().getPicto(names[i]);
        }
        return res;
    }

}
