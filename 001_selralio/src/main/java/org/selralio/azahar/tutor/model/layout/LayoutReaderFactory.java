/*
 * Creates layout readers in one of two ways: directly as the XML reader, or by loading a named
 * class reflectively and calling its public constructor that takes an InputStream.
 */
package org.selralio.azahar.tutor.model.layout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.selralio.azahar.tutor.model.layout.xml.XMLLayoutReader;

/**
 * Genera instancias de {@link AbstractLayoutReader}.
 */
public class LayoutReaderFactory {
    private static final Class[] SIGNATURE = {InputStream.class};

    private LayoutReaderFactory() {
    }

    /**
     * An IOException from the XML reader's constructor is rethrown as LayoutException.
     */
    public static AbstractLayoutReader createDefaultReader(InputStream is) throws LayoutException {
        try {
            return new XMLLayoutReader(is);
        } catch (IOException e) {
            throw new LayoutException(e);
        }
    }

    public static AbstractLayoutReader createReader(String classname, ClassLoader cl, InputStream is) throws LayoutException {
        // Any null argument is rejected with a message that lists all three values.
        if ((classname == null) || (cl == null) || (is == null))
            throw new IllegalArgumentException(new StringBuffer("classname=").append(classname).append(" ,cl=").append(cl).append(" ,is=").append(is).toString());

        try {
            Class clazz = cl.loadClass(classname);
            Constructor c = clazz.getConstructor(SIGNATURE);

            // Exceptions thrown by the reader's own constructor arrive wrapped in
            // InvocationTargetException. A class that is not an AbstractLayoutReader fails this
            // cast with an unchecked ClassCastException rather than a LayoutException.
            return (AbstractLayoutReader) c.newInstance(new Object[]{is});
        } catch (NoSuchMethodException e) {
            throw new LayoutException(e);
        } catch (ClassNotFoundException e) {
            throw new LayoutException(e);
        } catch (InstantiationException e) {
            throw new LayoutException(e);
        } catch (IllegalAccessException e) {
            throw new LayoutException(e);
        } catch (InvocationTargetException e) {
            throw new LayoutException(e);
        }
    }
}
