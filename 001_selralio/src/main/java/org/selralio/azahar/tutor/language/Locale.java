package org.selralio.azahar.tutor.language;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.util.Strings;

/**
 * Datos de localización para un idioma concreto: nombres de los días.
 */
public class Locale {
	/// --------------------------------
	/// Variables miembro
	/// --------------------------------
	
	/**
	 * Recurso de internacionalización.
	 */
	private final LanguageBundle lang;
	
	/**
	 * Nombres de los días en formato corto.
	 */
	private String[] dayShortStrings = null;
	
	/**
	 * Nombres de los días.
	 */
	private String[] dayStrings = null;
	
	/// --------------------------------
	///  Constructores
	/// --------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param lang recurso de idioma del que se leen los nombres
	 */
	public Locale(LanguageBundle lang) {
		// The bundle is not checked; a null one fails only at the first getter call.
		this.lang = lang;
	}
	
	/// --------------------------------
	/// Métodos públicos
	/// --------------------------------	
	/**
	 * Obtiene los nombres cortos de los días.
	 */
	public String[] getDayShortStrings() {
		// The list is parsed on the first call only, and later calls return the same cached array.
		// A caller that modifies the array changes it for every later caller.
		if (dayShortStrings == null) {
			dayShortStrings = Strings.parseStringList(lang.getString(LanguageKeys.LOCALE_DAY_SHORT_STRING_LIST));
		}
		
		return dayShortStrings;
	}
	
	/**
	 * Obtiene los nombres de los días.
	 */
	public String[] getDayStrings() {
		if (dayStrings == null) {
			dayStrings = Strings.parseStringList(lang.getString(LanguageKeys.LOCALE_DAY_STRING_LIST));
		}
		
		return dayStrings;
	}
	

}
