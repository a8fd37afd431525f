/*
 * Accumulates the failures reported by Parameter.check, each stored as a parameter plus the
 * failing condition, in the order they were added. format turns them into localized text, one
 * message per failure, separated by a divider. A null condition marks a parameter whose value was
 * missing.
 */
package org.selralio.azahar.tutor.model.parameter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * Esta clase describe todos los errores encontrados en un pasada de un conjunto
 * de parámetros. La representación en lenguaje natural nos da una idea más
 * precisa del error.
 */
public class ParameterResult {

    private static class ParameterError {

        private Parameter param;
        private Condition cond;

        ParameterError(Parameter param, Condition cond) {
            if (param == null) {
                throw new IllegalArgumentException();
            }
            this.param = param;
            this.cond = cond;
        }

        String format(LanguageBundle lang) {

            if (lang == null) {
                // The bundle is required, so ParameterResult.format with a null bundle throws as
                // soon as there is at least one error, but returns an empty string when there are
                // none.
                throw new IllegalArgumentException();
            }

            StringBuffer sb = new StringBuffer(25);
            sb.append(param.getLocalizedName(lang));
            sb.append(": ");

            // A failed condition yields the localized name, ": ", the "must be" text and the
            // condition's localized description; a null condition yields the null-value message
            // instead.
            if (cond != null) {
                sb.append(lang.getString("message_error_must_be"));
                sb.append(cond.toString(lang));
            } else {
                sb.append(lang.getString("message_error_null_value"));
            }

            return sb.toString();
        }
    }

    private List errors = new LinkedList();

    public String format(LanguageBundle lang) {

        // The capacity is only a size estimate of 25 characters per error; the buffer grows as
        // needed.
        StringBuffer sb = new StringBuffer(errorCount() * 25);

        for (Iterator it = errors.iterator(); it.hasNext();) {
            sb.append(((ParameterError) it.next()).format(lang));

            // The divider is added only when another error follows, so no divider appears after
            // the last message.
            if (it.hasNext()) {
                sb.append("\n__________\n\n");
            }
        }

        return sb.toString();
    }

    public int errorCount() {
        return errors.size();
    }

    /**
     * This method is package-private, so only classes in this package, such as Parameter.check,
     * can record errors.
     */
    void addError(Parameter param, Condition cond) {
        errors.add(new ParameterError(param, cond));
    }
}
