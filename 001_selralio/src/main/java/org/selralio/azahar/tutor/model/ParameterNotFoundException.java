package org.selralio.azahar.tutor.model;

/**
 * Lanzada cuando se intenta acceder a un parámetro inválido mediante uno
 * de los conjuntos de parámetros definidos en {@link ParametersModel}.
 */
public class ParameterNotFoundException extends RuntimeException
{
    /**
     * Fixed so the serialized form stays compatible when the class changes.
     */
    private static final long serialVersionUID = -8439484405071524279L;

    public ParameterNotFoundException()
    {
    }

    public ParameterNotFoundException(String detailMessage)
    {
        super(detailMessage);
    }
}
