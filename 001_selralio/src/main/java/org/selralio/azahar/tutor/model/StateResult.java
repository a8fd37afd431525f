/*
 * Collects state errors, keeping only the first StateModel reported for each type, and turns them
 * into localized sentences through the LanguageBundle. Errors are stored unformatted, and each
 * message is built only when the iterator from errorIterator hands it out.
 */
package org.selralio.azahar.tutor.model;

import java.util.Hashtable;
import java.util.Iterator;

import org.selralio.azahar.lang.LanguageBundle;

public class StateResult {

    /**
     * Keyed by StateModel.getType(). Hashtable gives no iteration order, so messages come out in
     * no fixed sequence.
     */
    private final Hashtable<Object, StateModel> errors = new Hashtable<>();

    private final LanguageBundle lang;

    public StateResult(String appName, LanguageBundle lang) {
        this.lang = lang;
    }

    /**
     * A later error whose type is already present is dropped, so the first report for each type
     * wins.
     */
    public synchronized void addError(StateModel stModel) {
        if (!errors.containsKey(stModel.getType())) {
            errors.put(stModel.getType(), stModel);
        }
    }

    public synchronized Iterator errorIterator() {
        return new ErrorIterator();
    }

    public synchronized boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * Builds one sentence from bundle keys. The opening depends on isUnique, then each next-state
     * name gets an 's' suffix and the names are joined; for names A, B, C the tail reads the texts
     * for As, Bs, the _or_ text, then Cs, and a final period.
     */
    private String formatError(final StateModel stModel) {
        StringBuffer sb = new StringBuffer(40);

        if (stModel.isUnique()) {
            String className = stModel.getAppModel().getClassname();
            sb.append(lang.getString(new StringBuffer("layout_").append(stModel.getType()).append("_").append(className).toString()));
            sb.append(lang.getString("_does_not_have_"));
        } else {
            sb.append(lang.getString("there_are_"));
            sb.append(lang.getString(new StringBuffer(String.valueOf(stModel.getType())).append('s').toString()));
            sb.append(lang.getString("_without_"));
        }

        // Expects at least one next state, since index 0 is read unconditionally.
        final String[] nextStates = getNextStatesType(stModel);
        sb.append(lang.getString(new StringBuffer(String.valueOf(nextStates[0])).append('s').toString()));

        // Covers only the middle names: the first is appended above and the last after _or_. With
        // a single name, both this loop and the _or_ branch are skipped.
        for (int i = 1; i < nextStates.length - 1; i++) {
            sb.append(',').append(' ');
            sb.append(lang.getString(new StringBuffer(String.valueOf(nextStates[i])).append('s').toString()));
        }

        if (nextStates.length > 1) {
            sb.append(lang.getString("_or_"));
            sb.append(lang.getString(new StringBuffer(String.valueOf(nextStates[nextStates.length - 1])).append('s').toString()));
        }

        sb.append('.');
        return sb.toString();
    }

    private static String[] getNextStatesType(final StateModel stModel) {
        final StateData[] nextStates = stModel.getNextStates();
        final String[] res = new String[nextStates.length];

        for (int i = 0; i < res.length; i++) {
            res[i] = nextStates[i].getName();
        }

        return res;
    }

    private class ErrorIterator implements Iterator {

        private final Iterator it = errors.values().iterator();

        public boolean hasNext() {
            return it.hasNext();
        }

        public Object next() {
            return formatError((StateModel) it.next());
        }

        /**
         * Errors can't be removed through this iterator.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
