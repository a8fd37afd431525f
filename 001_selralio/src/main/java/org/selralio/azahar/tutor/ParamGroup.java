package org.selralio.azahar.tutor;

/**
 * Agrupaci&oacute;n de opciones relacionadas.
 */
public interface ParamGroup extends Param {
}
