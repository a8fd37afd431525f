package org.selralio.azahar.tutor.model.layout;

/**
 * Representa las multiplicidades de un estado
 * en la forma min..max
 * donde <i>min</i> es el m&iacute;nimo
 * y <i>max</i> es el m&aacute;ximo. <i>max</i> puede
 * tomar el valor *, lo cual indica que no
 * tiene l&iacute;mite.
 */
public final class Multiplicity {
    private static final String DELIMITER = "..";
    private static final String MAX_VALUE = "*";
    public static final Multiplicity OPTIONAL = new Multiplicity(0, 1);
    public static final Multiplicity ONE = new Multiplicity(1, 1);
    public static final Multiplicity AT_LEAST_ONE = new Multiplicity(1);
    public static final Multiplicity ANY = new Multiplicity();

    /**
     * Invariant: 0 <= min <= max and max >= 1, so 0..0 cannot be built. Integer.MAX_VALUE stands
     * for no upper bound.
     */
    private final int min;
    private final int max;

    /**
     * Crea una nueva multiplicidad definiendo ambos l&iacute;mites.
     * Es una condici&oacute;n necesaria que min >= 0, max > 0 y min <= max.
     * 
     * @param min m&iacute;nimo de esta multiplicidad.
     * @param max m&aacute;ximo de esta multiplicidad.
     */
    public Multiplicity(int min, int max) {
        if((min < 0) || (max <= 0) || (min > max))
            throw new IllegalArgumentException();
        
        this.min = min;
        this.max = max;
    }
    
    /**
     * Crea una nueva multiplicidad definiendo el m&iacute;nimo.
     * El m&aacute;ximo toma por defecto el valor {@link Integer#MAX_VALUE}
     * lo cual representa un l&iacute;mite inexistente.
     * 
     * @param min m&iacute;nimo de esta multiplicidad. 
     */
    public Multiplicity(int min) {
        this(min, Integer.MAX_VALUE);
    }
    
    /**
     * Crea una nueva multiplicidad sin l&iacute;mite con un
     * m&iacute;nimo de 0.
     */
    public Multiplicity() {
        this(0);
    }

    /**
     * Extrae la multiplicidad desde una cadena con el formato establecido.
     * 
     * @param value representaci&oacute;n de una multiplicidad.
     * @return multiplicidad correspondiente a la representaci&oacute;n.
     */
    public static Multiplicity parseMultiplicity(String value) {
        if(value == null) throw new MultiplicityFormatException();
        
        // Examples: "0..1" gives (0, 1) and "1..*" gives (1, Integer.MAX_VALUE). "3..1" parses but
        // the constructor throws a plain IllegalArgumentException. "1..2..3" fails when "2..3" is
        // read as the maximum. Spaces are not trimmed.
        int index = value.indexOf(DELIMITER);
        // Index -1 means there is no "..", and 0 means nothing comes before it ("..3"). The second
        // test rejects nothing after it ("2..").
        if((index <= 0) || (index == (value.length() - DELIMITER.length())))
            throw new MultiplicityFormatException();
        
        int min = parseMin(value, index);
        int max = parseMax(value, index + DELIMITER.length());
        
        return new Multiplicity(min, max);
    }

    /**
     * Obtiene el m&iacute;nimo de esta multiplicidad.
     * @return m&iacute;nimo de esta multiplicidad.
     */
    public int getMin() {
        return min;
    }
    
    /**
     * Obtiene el m&aacute;ximo de esta multiplicidad.
     * @return m&aacute;ximo de esta multiplicidad.
     */
    public int getMax() {
        return max;
    }
    
    /**
     * "1..2147483647" and "1..*" give equal objects, both printed as "1..*", so this output parses
     * back to an equal value.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(10);
        
        sb.append(min).append(DELIMITER);
        sb.append((max == Integer.MAX_VALUE) ? MAX_VALUE : String.valueOf(max));
        return sb.toString();
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + max;
        result = prime * result + min;
        return result;
    }

    /**
     * Value equality on min and max, so the shared constants compare equal to freshly built or
     * parsed instances.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final Multiplicity other = (Multiplicity) obj;
        if ((max != other.max) || (min != other.min)) return false;
        return true;
    }

    private static int parseMin(String value, int index) {
        try {
            return Integer.parseInt(value.substring(0, index));
        } catch (NumberFormatException e) {
            throw new MultiplicityFormatException(e);
        }
    }
    
    private static int parseMax(String value, int index) {
        try {
            String sMax = value.substring(index);
            if(sMax.equals(MAX_VALUE)) return Integer.MAX_VALUE;

            return Integer.parseInt(sMax);
        } catch (NumberFormatException e) {
            throw new MultiplicityFormatException(e);
        }
    }

}
