package org.selralio.azahar.core.config;

/**
 * <p>Excepción que se lanza cuando una propiedad de la configuración
 * no fue encontrada.</p>
 *
 * @see Config
 *
 */
public class PropertyNotFoundException extends RuntimeException {

    /**
     * Fixed so serialized instances stay compatible across builds. Being unchecked, getters that
     * throw it need not declare it.
     */
    private static final long serialVersionUID = 6101617790854717270L;

    /**
     * <p>Construye una nueva instancia de la excepción sin
     * argumentos.</p>
     */
    public PropertyNotFoundException() {}

    /**
     * <p>Construye una nueva instancia de {@link PropertyNotFoundException}
     * especificando el identificador de la propiedad que no fue encontrada.</p>
     *
     * @param message el mensaje de la excepción
     */
    public PropertyNotFoundException(final String message) {
        super(message);
    }
}
