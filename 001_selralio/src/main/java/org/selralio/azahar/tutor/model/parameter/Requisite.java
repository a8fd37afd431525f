package org.selralio.azahar.tutor.model.parameter;

/**
 * Condiciones de este tipo son requisitos necesarios para que el model tenga
 * sentido. Si una expresión no cumple con una condicion de tipo Requisite,
 * entonces todo el model carece de sentido.
 */
public abstract class Requisite extends Condition {

    /**
     * Package-private constructor, so only classes in this package can subclass it.
     */
    Requisite() {
    }
}
