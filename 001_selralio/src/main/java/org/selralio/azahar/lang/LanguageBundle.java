/*
 * Declares lookup of translated strings by key, with one or several parameters, plus a listing of
 * keys that had no translation.
 */
package org.selralio.azahar.lang;

public interface LanguageBundle {

    public String getString(String key);
    
    public String getStringWithParameters(String key, String []parameters);
    
    public String getStringWithParam(String key, String parameter1);
    
    public Object[] getUntranslatedKeys();
}
