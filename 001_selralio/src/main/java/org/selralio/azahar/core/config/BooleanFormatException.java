package org.selralio.azahar.core.config;

/**
 * <p>Excepción que se lanza cuando una propiedad booleana no pudo ser parseada.</p>
 *
 *
 */
public class BooleanFormatException extends IllegalArgumentException {

    /**
     * Fixed so serialized instances stay compatible across builds. Being an
     * IllegalArgumentException, callers catching that type also catch parse failures.
     */
    private static final long serialVersionUID = 4077766874213636482L;

    /**
     * <p>Construye una nueva instancia de la excepción sin
     * argumentos.</p>
     *
     */
    public BooleanFormatException() {
    }

    /**
     * <p>Construye una nueva instancia de {@link BooleanFormatException}
     * especificando el mensaje de la excepción.</p>
     *
     * @param message el mensaje de la excepción
     */
    public BooleanFormatException(final String message) {
        super(message);
    }
}
