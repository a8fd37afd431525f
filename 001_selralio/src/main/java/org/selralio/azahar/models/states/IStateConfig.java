/*
 * Names of the XML-style elements, attributes and data keys read from state configs. The attribute
 * ATT_PICTO and the data key DATA_KEY_PICTO share the value "picto".
 */
package org.selralio.azahar.models.states;

public interface IStateConfig {

    String ELE_ICON = "icon";
    
    String ATT_CLASS = "class";

    String ATT_NAME = "name";
    
    String ATT_SOUND = "sound";

    String ELE_STATE = "state";
    
    String ATT_PICTO = "picto";
    
    String ATT_ID = "id";
    
    String ATT_COLOR = "color";
    
    String DATA_KEY_REFERENCE = "reference";

    String DATA_KEY_PICTO = "picto";
}
