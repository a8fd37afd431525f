package org.selralio.azahar.apps.externapp;

import org.selralio.azahar.core.Application;

/**
 * Este primitivo permite el lanzamiento de alguna aplicación externa, o la
 * apertura de un documento. Esta aplicación recibe un parámetro "cmd", cuyo
 * valor indica un prefijo y luego los datos dependientes en el mismo. El
 * prefijo puede ser:
 * 
 * <ul>
 * <li>D: Indica que se deberá abrir el documento indicado. El valor puede
 * tener la forma documento <caracter cod=0> aplicación, en cuyo caso se
 * ejecuta la aplicación con el documento; si la aplicación contiene un %1, se
 * sustituirá dicho parámetro con el documento. Sin el caracter con código 0,
 * el documento se abre con la aplicación que corresponda.
 * 
 * <li>L: Indica que se deberá lanzar una aplicación o comando.
 * 
 * <li>U: Hace que sea quien corresponda la que resuelva la apertura de la URL
 * especificada.
 * </ul>
 * 
 * Ejemplo:
 * 
 * <pre>
 * 
 * &lt;param name=&quot;cmd&quot; value=&quot;L/opt/kde3/bin/kcalc&quot; /&gt;
 * 
 *  -&gt; /opt/kde3/bin/kcalc
 * 
 * </pre>
 * 
 */
public class AppExternApp extends Application {

	/**
	 * Indica que terminó la aplicación.
	 * 
	 * @see org.selralio.azahar.core.Application#finish()
	 */
	protected void finish() {}
}
