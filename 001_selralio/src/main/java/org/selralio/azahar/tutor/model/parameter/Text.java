package org.selralio.azahar.tutor.model.parameter;

/**
 * Utilizada para identificar parámetros de tipo texto, recibe una cadena (el
 * contenido del texto), y siempre devolvera verdadero (todo es un texto).
 */
public class Text extends Requisite {

    public boolean check(String value) {
        // Always passes, so it only marks the parameter as text.
        return true;
    }

    public String getName() {
        return "TEXT";
    }
}
