package org.selralio.azahar.tutor;

/**
 * Cada una de las opciones configurables.
 */
public interface Param {
}
