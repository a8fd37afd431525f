package org.selralio.azahar.services.log.impl;

import org.selralio.azahar.services.log.Log;

/**
 * Contrato base de los registros de trabajo
 * 
 */
public interface LogImpl extends Log {

	/**
	 * Liberacion del objeto
	 */
	public void close ();
}
