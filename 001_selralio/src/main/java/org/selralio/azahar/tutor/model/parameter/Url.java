package org.selralio.azahar.tutor.model.parameter;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The value of an <code>Url</code> parameter is a URL string,
 * such as the address of a radio stream.
 */
class Url extends Requisite {

    /**
     * Creates a new instance of an <code>Url</code> parameter requisite.
     */
    Url() {
        super();
    }

    /**
     * Returns whether the given string can be parsed as a URL.
     *
     * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
     */
    public boolean check(String string) {
        if (string == null) {
            return false;
        }
        try {
            new URL(string);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * @see org.selralio.azahar.tutor.model.parameter.Condition#getName()
     */
    public String getName() {
        return "URL";
    }
}
