package org.selralio.azahar.tutor.model.layout;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Genera instancias de {@link AbstractParametersReader}.
 * La clase que efectivamente leera los par&aacute;metros
 * debe elegirse mediante la propiedad
 * {@link ParametersReaderFactory#CLASS_KEY}.
 * Si la misma no se encuentra definida, se utilizar&aacute;
 * {@link ParametersReaderFactory#DEFAULT_CLASS}
 * como clase por defecto.
 */
public class ParametersReaderFactory {
    /**
     * Only loaded by name through reflection. It must provide a public constructor taking an
     * InputStream.
     */
    private static final String DEFAULT_CLASS = "org.selralio.azahar.tutor.model.layout.xml.XMLParametersReader";
    /**
     * Name of the system property holding the reader class. It is read on every call, so setting
     * it later affects only readers created afterwards.
     */
    public static final String CLASS_KEY = "org.selralio.azahar.tutor.model.layout.AbstractParametersReader";
    private static final Class[] SIGNATURE = {InputStream.class};

    private ParametersReaderFactory() {
    }

    /**
     * Crea un reader de par&aacute;metros con la
     * clase definida por defecto
     * {@link ParametersReaderFactory#DEFAULT_CLASS}
     * 
     * @param is fuente de donde leer&aacute; el reader.
     * @return un reader por defecto para los par&aacute;metros.
     * @throws LayoutException Si hay un error de IO o debido a la reflexi&oacute;n.
     */
    public static AbstractParametersReader createDefaultParametersReader(InputStream is) throws LayoutException {
        // Ignores CLASS_KEY and always uses the class loader of AbstractParametersReader.
        return createParametersReader(DEFAULT_CLASS, AbstractParametersReader.class.getClassLoader(), is);
    }

    /**
     * Crea un reader de par&aacute;metros con la clase
     * definida por la propiedad {@link ParametersReaderFactory#CLASS_KEY}.
     * Si la clase no se encuentra definida, se tomar&aacute; como default
     * {@link ParametersReaderFactory#DEFAULT_CLASS}.
     * 
     * @param is fuente de donde leer&aacute; el reader.
     * @return un reader por defecto para los par&aacute;metros.
     * @throws LayoutException Si hay un error de IO o debido a la reflexi&oacute;n.
     */
    public static AbstractParametersReader createParametersReader(InputStream is) throws LayoutException {
        return createParametersReader(AbstractParametersReader.class.getClassLoader(), is);
    }

    /**
     * Crea un reader de par&aacute;metros con la clase
     * definida por la propiedad {@link ParametersReaderFactory#CLASS_KEY}.
     * Si la clase no se encuentra definida, se tomar&aacute; como default
     * {@link ParametersReaderFactory#DEFAULT_CLASS}.
     * 
     * @param cl ClassLoader para cargar la clase del reader.
     * @param is fuente de donde leer&aacute; el reader.
     * @return un reader por defecto para los par&aacute;metros.
     * @throws LayoutException Si hay un error de IO o debido a la reflexi&oacute;n.
     */
    public static AbstractParametersReader createParametersReader(ClassLoader cl, InputStream is) throws LayoutException {
        // A missing property falls back to DEFAULT_CLASS.
        String classname = System.getProperty(CLASS_KEY, DEFAULT_CLASS);
        return createParametersReader(classname, cl, is);
    }

    /**
     * Nulls are refused before any class is loaded. Constructor failures, IOException included,
     * arrive as InvocationTargetException wrapped in LayoutException. A loaded class that is not
     * an AbstractParametersReader fails the cast with ClassCastException.
     */
    private static AbstractParametersReader createParametersReader(String classname, ClassLoader cl, InputStream is) throws LayoutException {
        if ((classname == null) || (cl == null) || (is == null)) throw new IllegalArgumentException();

        try {
            Class clazz = cl.loadClass(classname);
            Constructor c = clazz.getConstructor(SIGNATURE);

            return (AbstractParametersReader) c.newInstance(new Object[]{is});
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
