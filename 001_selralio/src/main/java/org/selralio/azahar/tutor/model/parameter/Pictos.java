package org.selralio.azahar.tutor.model.parameter;

import java.util.StringTokenizer;

import org.selralio.azahar.core.picto.PictoBase;

/**
 * Acotación binaria con el conjunto de pictogramas definidos en AZAHAR.
 * Este tipo de condición permite comprobar la existencia de uno o más
 * pictogramas definidos en el sistema, y contenidos en el valor del
 * parámetro, de forma análoga a los contactos.
 *
 * @see PictoBase
 */
class Pictos extends Bound {

    /** Número máximo de pictogramas admitidos en el valor. */
    private final int ref;

    /**
     * Crea una nueva instancia de la acotación con el número máximo de pictogramas.
     *
     * @param referent El número máximo de pictogramas.
     * @throws NumberFormatException si el referente no es un entero.
     * @throws IllegalArgumentException si el referente es vacío o nulo.
     */
    public Pictos(String referent) {
        super(referent);
        // The referent must parse as an integer. For example, "abc" throws NumberFormatException.
        this.ref = java.lang.Integer.parseInt(referent);
    }

    /** {inheritDoc} */
    @Override
    public String getReferent() {
        // Returns the parsed value rather than the original text, so "007" is reported as "7".
        return String.valueOf(this.ref);
    }

    /** {inheritDoc} */
    @Override
    public boolean check(String value) {
        String[] pictos;

        // The value is split on ';' and empty tokens are dropped. "a;;b" gives two names, and ""
        // gives none, which passes. A null value throws IllegalArgumentException.
        pictos = Pictos.split(value, ";");

        // Si hay más pictogramas que el máximo, falsea.
        if (pictos.length > this.ref) {
            return false;
        }

        // Si alguno de los pictogramas no existe, falsea.
        for (int i = 0; i < pictos.length; i++) {
            // A single unknown name is enough to reject the whole value.
            if (!PictoBase.getInstance().isNameUsed(pictos[i])) {
                return false;
            }
        }

        // Ninguna violación, cumple la condición.
        return true;
    }

    /** {inheritDoc} */
    @Override
    public String getName() {
        return "PICTOS";
    }

    /**
     * Divide el valor del parámetro en los pictogramas que contiene,
     * utilizando el juego de delimitadores especificado.
     *
     * @param string La cadena a dividir.
     * @param delimiter El juego de delimitadores para la división.
     * @return El array de pictogramas asociados con el parámetro residente.
     * @throws IllegalArgumentException si el parámetro o el delimitador son nulos.
     */
    private static String[] split(String string, String delimiter) {
        StringTokenizer st;
        String[] res;
        int i;

        if (string == null || delimiter == null) {
            throw new IllegalArgumentException();
        }

        st = new StringTokenizer(string, delimiter);
        // countTokens sizes the array exactly to the tokens the loop then reads.
        res = new String[st.countTokens()];
        i = 0;
        while (st.hasMoreTokens()) {
            res[i] = st.nextToken();
            i++;
        }

        return res;
    }
}
