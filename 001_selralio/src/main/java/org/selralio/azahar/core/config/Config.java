package org.selralio.azahar.core.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.lang.LanguageBundle;

/**
 * <p>Esta clase se utiliza para realizar el almacenamiento
 * de variables destinadas a configurar el comportamiento
 * de un controlador de dispositivos.</p>
 * <p>Se compone de un conjunto de pares clave-valor
 * referentes a los parámetros de dicha instancia
 * de configuración y un listado de instancias de {@link Config}
 * que pueden ser accedidas a través de su nombre
 * mediante el método {@link #getSection(String)} o sucesivas
 * búsquedas iteradas por el método {@link #sectionIterator()}.</p>
 *
 *
 */
public final class Config {

    /**
     * Property values starting with this prefix are translation references resolved by
     * translate().
     */
    private static final String TRANSLATE_PREFIX = "%";

    /**
     * El nombre de la sección de configuración
     */
    private final String name;

    /**
     * Almacenamiento de los parametros clave-valor de la configuración.
     */
    private final Properties properties;

    /**
     * Listado de instancias {@link Config} contenidas dentro
     * de la configuración.
     */
    private final List sections;

    /**
     * <p>Construye una nueva sección de configuración especificando
     * el nombre con el cual debiera de almacenarse dicha sección
     * en el xml de configuración.</p>
     *
     * @param name el nombre de la sección
     */
    public Config(final String name) {

        // The cast selects the (String, Config) constructor over the (String, Properties) one.
        this(name, (Config) null);
    }

    /**
     * <p>Construye una nueva sección de configuración especificando
     * el nombre con el cual debiera de almacenarse dicha sección
     * en el xml de configuración.</p>
     *
     * @param name   el nombre de la sección
     * @param parent Config padre en el cual agregar esta sección o null si no hubiera padre
     */
    public Config(final String name, final Config parent) {

        // The section attaches itself to the parent only after it is fully built; it goes at the
        // end of the parent's list.
        this(name, new Properties(), new ArrayList());

        if (parent != null) {
            parent.addSection(this);
        }
    }

    /**
     * <p>Construye una nueva sección de configuración especificando
     * el nombre con el cual debiera de almacenarse dicha sección
     * en el xml de configuración y las propiedades ya definidas.</p>
     *
     * @param name       el nombre de la sección
     * @param properties el objeto {@link java.util.Properties} que almacenará
     *                   los parámetros de la configuración.
     */
    public Config(final String name, final Properties properties) {

        this(name, properties, new ArrayList());
    }

    /**
     * <p>Construye una nueva sección de configuración especificando
     * el nombre con el cual debiera de almacenarse dicha sección
     * en el xml de configuración y el listado de instancias {@link Config}
     * que componen la configuración.</p>
     *
     * @param name       el nombre de la sección
     * @param properties el objeto {@link java.util.Properties} que almacenará
     *                   los parámetros de la configuración.
     * @param sections   el listado de instancias {@link Config}
     *                   que componen la configuración.
     */
    public Config(final String name, final Properties properties, final List sections) {

        super();

        // Only the name is checked; properties and sections are kept as the very objects passed
        // in, so the caller shares them.
        checkNullParameter(name);

        this.name = name;
        this.properties = properties;
        this.sections = sections;
    }

    /**
     * <p>Obtiene el nombre de la sección de configuración.</p>
     *
     * @return el nombre de la sección de configuración.
     */
    public String getName() {

        return this.name;
    }

    /**
     * <p>Obtiene el numero de valores en esta configuración.</p>
     *
     * @return un valor {@code int} que indica el numero de valores.
     */
    public int getNumOfValues() {

        if (this.properties != null) {
            return this.properties.size();
        }

        return 0;
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada, si es que existe.</p>
     *
     * @param key la clave de la propiedad.
     * @return el valor de la propiedad o {@code null} si no existe dicha propiedad.
     */
    public synchronized String getValue(final String key) {

        return this.getValue(key, null);
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada, si es que existe.
     * En caso contrario retorna el valor predefinido.</p>
     *
     * @param key   la clave de la propiedad.
     * @param value el valor predefinido.
     * @return el valor de la propiedad o el valor predefinido si no
     * existe dicha propiedad.
     */
    public synchronized String getValue(final String key, final String value) {

        checkNullParameter(key);
        // The default is returned only when the key is absent, never for an empty stored value.
        return this.properties.getProperty(key, value);
    }

    /**
     * <p>Define el valor de la propiedad identificada por la clave especificada.</p>
     *
     * @param key   la clave de la propiedad.
     * @param value el valor de la propiedad
     * @throws IllegalArgumentException si la clave o el valor son nulos.
     */
    public synchronized void setValue(final String key, final String value) {

        // Both are checked so the failure is an IllegalArgumentException naming key and value,
        // since Properties rejects nulls itself.
        if (key != null && value != null) {
            this.properties.setProperty(key, value);

        } else {
            throw new IllegalArgumentException("key=" + key + ", " + "value=" + value);
        }

    }

    /**
     * <p>Agrega todas las propiedades que se encuentren contenidas
     * dentro del objeto {@link java.util.Properties} hacia las propiedades
     * de la configuración.</p>
     *
     * @param properties el objeto que almacena las propiedades.
     */
    public synchronized void setValues(final Properties properties) {
        //Null check
        checkNullParameter(properties);
        // Existing keys are overwritten by the incoming values.
        this.properties.putAll(properties);
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada
     * y parsea dicho valor hacia un entero.</p>
     *
     * @param key la clave del valor de la propiedad
     * @return el valor de tipo entero almacenado en la propiedad.
     * @throws PropertyNotFoundException si la propiedad no fue encontrada.
     */
    public synchronized int getIntValue(final String key) {

        checkNullParameter(key);

        String value = this.properties.getProperty(key);

        if (value != null) {
            // Malformed or out-of-range text, e.g. "3000000000", throws NumberFormatException.
            return Integer.parseInt(value);

        } else {
            //No se encontro la propiedad.
            throw new PropertyNotFoundException();
        }
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada
     * y parsea dicho valor hacia un entero. Si no se encuentra la propiedad, se
     * retorna el valor predefinido.</p>
     *
     * @param key          la clave del valor de la propiedad
     * @param defaultValue el valor predefinido que se debe tomar en caso de que el valor de la
     *                     propiedad no se encuentre definido.
     * @return el valor de tipo entero almacenado en la propiedad o en
     * caso de no ser posible se toma el valor predefinido.
     */
    public synchronized int getIntValue(final String key, final int defaultValue) {

        checkNullParameter(key);

        String value = this.properties.getProperty(key);

        if (value != null) {
            // The default covers only a missing key; a present but malformed value still throws
            // NumberFormatException.
            return Integer.parseInt(value);

        } else {
            return defaultValue;
        }
    }

    /**
     * Almacena el valor especificado realizando primero un parseo
     * hacia un {@link java.lang.String}.
     *
     * @param key   la clave del valor de la propiedad
     * @param value el valor a almacenar.
     */
    public synchronized void setIntValue(final String key, final int value) {
        checkNullParameter(key);
        this.properties.setProperty(key, Integer.toString(value));
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada
     * y parsea dicho valor hacia un entero largo.</p>
     *
     * @param key la clave del valor de la propiedad
     * @return el valor de tipo entero largo almacenado en la propiedad.
     * @throws PropertyNotFoundException si la propiedad no fue encontrada.
     */
    public synchronized long getLongValue(final String key) {

        checkNullParameter(key);

        String value = this.properties.getProperty(key);

        if (value != null) {
            // Malformed text throws NumberFormatException.
            return Long.parseLong(value);

        } else {
            //No se encontro la propiedad.
            throw new PropertyNotFoundException();
        }
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada
     * y parsea dicho valor hacia un entero largo. Si no se encuentra la propiedad, se
     * retorna el valor predefinido.</p>
     *
     * @param key          la clave del valor de la propiedad
     * @param defaultValue el valor predefinido que se debe tomar en caso de que el valor de la
     *                     propiedad no se encuentre definido.
     * @return el valor de tipo entero largo almacenado en la propiedad o en
     * caso de no ser posible se toma el valor predefinido.
     */
    public synchronized long getLongValue(final String key, final long defaultValue) {

        checkNullParameter(key);

        String value = this.properties.getProperty(key);

        if (value != null) {
            // The default covers only a missing key; malformed text still throws.
            return Long.parseLong(value);

        } else {
            return defaultValue;
        }
    }

    /**
     * Almacena el valor especificado realizando primero un parseo
     * hacia un {@link java.lang.String}.
     *
     * @param key   la clave del valor de la propiedad
     * @param value el valor a almacenar.
     */
    public synchronized void setLongValue(final String key, final long value) {
        checkNullParameter(key);
        this.properties.setProperty(key, Long.toString(value));
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada
     * y parsea dicho valor hacia un booleano.</p>
     *
     * @param key la clave del valor de la propiedad
     * @return el valor de tipo booleano almacenado en la propiedad.
     * @throws PropertyNotFoundException si no se encontro la propiedad.
     * @throws BooleanFormatException    si no se pudo parsear apropiadamente el valor.
     */
    public synchronized boolean getBoolValue(final String key) {

        checkNullParameter(key);

        String value = this.properties.getProperty(key);

        if (value != null) {
            // Accepts true/false, 1/0, yes/no, on/off in any case.
            return BooleanParser.parseBoolean(value);
        } else {
            //No se encontro la propiedad
            throw new PropertyNotFoundException(key);
        }
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada
     * y parsea dicho valor hacia un booleano. Si no se encuentra la propiedad, se
     * retorna el valor predefinido.</p>
     *
     * @param key          la clave del valor de la propiedad
     * @param defaultValue el valor predefinido que se debe tomar en caso de que el valor de la
     *                     propiedad no se encuentre definido.
     * @return el valor de tipo booleano almacenado en la propiedad o en
     * caso de no ser posible se toma el valor predefinido.
     */
    public synchronized boolean getBoolValue(final String key,
                                             final boolean defaultValue) {

        checkNullParameter(key);

        String value = this.properties.getProperty(key);

        if (value != null) {
            // The default covers only a missing key; unparseable text throws
            // BooleanFormatException.
            return BooleanParser.parseBoolean(value);

        } else {
            return defaultValue;
        }

    }

    /**
     * Almacena el valor especificado realizando primero un parseo
     * hacia un {@link java.lang.String}.
     *
     * @param key   la clave del valor de la propiedad
     * @param value el valor a almacenar.
     */
    public synchronized void setBoolValue(final String key, final boolean value) {
        checkNullParameter(key);
        // Stored as "true"/"false", which BooleanParser reads back.
        this.properties.setProperty(key, Boolean.toString(value));
    }

    /**
     * <p>Obtiene el valor de la propiedad identificada por la clave especificada
     * y parsea dicho valor hacia un {@link Color}.</p>
     *
     * @param key la clave del valor de la propiedad
     * @return el valor de tipo Color almacenado en la propiedad.
     * @throws PropertyNotFoundException si no se encontro la propiedad.
     * @throws IllegalArgumentException  si la cadena de caracteres es nula.
     */
    public synchronized Color getColorValue(final String key) {
        checkNullParameter(key);
        String value = this.properties.getProperty(key);

        if (value != null) {
            return Color.parseColor(value);

        } else {
            //No se encontro la propiedad
            throw new PropertyNotFoundException(key);
        }

    }

    /**
     * <p>Obtiene la sección requerida mediante su nombre.</p>
     *
     * @param name el nombre identificador de la instancia
     * @return la instancia {@link Config} solicitada. Si no se encuentra,
     * se retorna valor nulo ({@code null}).
     * @throws IllegalArgumentException si la cadena de caracteres es nula.
     */
    public synchronized Config getSection(final String name) {

        checkNullParameter(name);

        Config config;
        Iterator itr = this.sections.iterator();

        while (itr.hasNext()) {
            config = (Config) itr.next();

            // Case-insensitive, and the first match in list order wins when names repeat.
            if (config.name.equalsIgnoreCase(name)) {
                return config;
            }

        }

        return null;
    }

    /**
     * <p>Mueve la sección requerida por su índice una posición hacia atrás.</p>
     *
     * @param index el índice de la sección en el listado de secciones
     */
    public synchronized void moveSectionBefore(final int index) {
        // Index 0 is already first, so nothing moves; e.g. index 2 swaps with 1.
        if (index > 0) {
            Config sectionBefore = (Config) this.sections.get(index - 1);
            Config section = (Config) this.sections.get(index);
            this.sections.set(index - 1, section);
            this.sections.set(index, sectionBefore);
        }
    }

    /**
     * <p>Mueve la sección requerida por su índice una posición hacia adelante.</p>
     *
     * @param index el índice de la sección en el listado de secciones
     */
    public synchronized void moveSectionAfter(final int index) {
        // The last index cannot move forward, so nothing happens.
        if (index < this.sections.size() - 1) {
            Config section = (Config) this.sections.get(index);
            Config sectionAfter = (Config) this.sections.get(index + 1);
            this.sections.set(index, sectionAfter);
            this.sections.set(index + 1, section);
        }
    }

    /**
     * <p>Obtiene todas las secciones que tenga como nombre el argumento
     * que se especifica.</p>
     * <p>Este método se usa cuando existen varias secciones de configuraci&oacute;n
     * con el mismo nombre.</p>
     *
     * @param name el nombre identificador de la instancia
     * @return el listado de instancias {@link Config} correspondientes
     * al nombre solicitado.
     * @throws IllegalArgumentException si la cadena de caracteres es nula.
     */
    public synchronized List getSections(final String name) {

        checkNullParameter(name);

        // A new list: changing it leaves sections untouched, though the Config elements are
        // shared.
        List list = new ArrayList(this.sections.size());

        Iterator iterator = this.sections.iterator();

        while (iterator.hasNext()) {

            Config config = (Config) iterator.next();

            if (config.getName().equalsIgnoreCase(name)) {
                list.add(config);
            }
        }

        return list;
    }

    /**
     * <p>Obtiene un iterador sobre la lista de secciones de la
     * configuración.</p>
     *
     * @return un iterador de solo lectura para realizar
     * las iteraciones correspondientes.
     */
    public Iterator sectionIterator() {

        // Read-only view; remove() on this iterator throws UnsupportedOperationException.
        return Collections.unmodifiableList(this.sections).iterator();
    }

    /**
     * <p>Agrega una instancia {@link Config} hacia la lista de secciones
     * de la configuración.</p>
     *
     * @param config la configuración que se desea almacenar como sección.
     * @throws IllegalArgumentException si la configuración enviada como argumento fuera nula.
     */
    public synchronized void addSection(final Config config) {

        checkNullParameter(config);

        // No name check, so several sections may share a name; see getSections.
        this.sections.add(config);
    }

    /**
     * <p>Obtiene todas las secciones de configuración contenidas
     * en el {@link Config}.</p>
     *
     * @return todos los objetos {@link Config} contenidos
     * en el listado de secciones.
     */
    public synchronized List getAllSections() {

        List list = this.sections;

        // A live read-only view that reflects later additions and removals.
        return Collections.unmodifiableList(list);
    }

    /**
     * <p>Busca una sección mediante su nombre de identificación
     * y la remueve de la lista de secciones de la configuración.</p>
     * <p>En caso de que existan varias secciones con el mismo nombre
     * identificador, el metodo se limita a realizar solo la eliminación
     * de una de ellas.</p>
     *
     * @param name el nombre de la sección a remover
     * @return {@code true} cuando se pudo luego de remover la sección.
     * {@code false} en caso de no poder realizar dicha operación.
     * @throws IllegalArgumentException si la cadena de caracteres es nula.
     */
    public synchronized boolean removeSection(final String name) {

        checkNullParameter(name);

        Config config;

        for (int i = 0; i < this.sections.size(); i++) {

            config = (Config) this.sections.get(i);

            // Exact, case-sensitive match, unlike getSection and getSections.
            if (config.getName().equals(name)) {

                this.sections.remove(i);

                return true;

            }

        }

        return false;
    }

    /**
     * <p>Elimina todas las secciones que tengan el nombre de identificación
     * especificado como parámetro.</p>
     *
     * @param name el nombre de la sección a remover
     * @throws IllegalArgumentException si la cadena de caracteres es nula.
     */
    public synchronized void removeSections(final String name) {

        checkNullParameter(name);

        Config config;

        for (int i = 0; i < this.sections.size(); i++) {

            config = (Config) this.sections.get(i);

            // Exact, case-sensitive match.
            if (config.getName().equals(name)) {

                this.sections.remove(i);
                // el siguiente elemento ocupa ahora la posicion i
                i--;
            }

        }

    }

    /**
     * <p>Remueve desde la lista de secciones la sección de configuración
     * especificada como argumento.</p>
     *
     * @param config la instancia a remover de la lista de secciones.
     * @return {@code true} si se pudo remover la configuración.
     * {@code false} en caso de no poder realizar dicha operación.
     * @throws IllegalArgumentException si la configuración enviada como argumento fuera nula.
     */
    public synchronized boolean removeSection(final Config config) {

        checkNullParameter(config);

        // Config defines no equals, so only the same instance matches.
        return this.sections.remove(config);
    }

    /**
     * <p>Limpia la lista de secciones de la configuración.</p>
     */
    public void removeAllSections() {
        this.sections.clear();
    }

    /**
     * <p>Consume el contenido de la configuración otorgada como argumento, agregando
     * las propiedades definidas en esta hacia las propiedades de esta
     * misma configuración. </p>
     * <p>Si alguna clave del argumento coincide con alguna
     * clave ya declarada, el método se limitará a sobreescribir el valor
     * de la clave en esta configuración por el nuevo valor
     * definido en la clave de la otra configuración.</p>
     *
     * @param config la configuración con la cual se requiere consumir
     *               los atributos.
     * @return esta misma configuración junto a las propiedades actualizadas.
     * @throws IllegalArgumentException si la configuración enviada como argumento fuera nula.
     */
    public Config addProperties(final Config config) {

        checkNullParameter(config);

        // Keys present in both end up with the argument's values.
        this.setValues(config.properties);

        return this;
    }

    /**
     * <p>Consume el contenido de la configuración otorgada como argumento, agregando
     * las secciones definidas en esta hacia las secciones de esta
     * misma configuración. </p>
     * <p>A diferencia del metodo {@link #addProperties(Config)}, en el caso de las secciones
     * No se realiza la comprobación de aquellas que ya existiesen en esta configuración.
     * En caso de existir dos secciones con el mismo nombre de identificación estas pueden
     * recuperarse con el método {@link #getSections(String)}.</p>
     *
     * @param config la configuración con la cual se requiere consumir
     *               las secciones.
     * @return esta misma configuración junto a las secciones agregadas.
     * @throws IllegalArgumentException si la configuración enviada como argumento fuera nula.
     */
    public Config addSections(final Config config) {

        checkNullParameter(config);

        Iterator it = config.sectionIterator();

        while (it.hasNext()) {
            // Sections are added by reference, so both configs share them; copy() gives
            // independent ones.
            this.addSection((Config) it.next());
        }

        return this;
    }

    /**
     * <p>Consume el contenido de la configuración otorgada como argumento, agregando
     * las propiedades definidas y secciones definidas en esta hacia las propiedades
     * y secciones de esta misma configuración. </p>
     *
	 * @param config la configuración con la cual se requiere consumir
     *               las secciones y propiedades.
     * @return esta misma configuración junto a las propiedades y secciones agregadas.
     * @throws IllegalArgumentException si la configuración enviada como argumento fuera nula.
     */
    public Config addConfig(final Config config) {
        // Properties are merged first, then sections appended.
        return this.addProperties(config).addSections(config);
    }

    /**
     * <p>Obtiene como {@code java.lang.String} con forma de árbol
     * la representación de esta instancia de configuración.</p>
     *
     * @return la configuración en forma de árbol, indentada con tabulaciones.
     */
    public String toString() {
        // Output example: "root\n\tkey=value\n\tchild\n\t\tk=v\n".
        StringBuffer sb = new StringBuffer(1000);
        appendConfig(sb, this, 0); // Comienza desde 0
        return sb.toString();
    }

    /**
     * <p>Remueve la propiedad identificada por la clave especificada.</p>
     *
     * @param key la clave de la propiedad.
     */
    public void removeProperty(final String key) {
        // Removing an absent key does nothing.
        this.properties.remove(key);
    }

    /**
     * <p>Obtiene el listado de propiedades de la configuración.</p>
     *
     * @return el listado de propiedades de la configuración.
     */
    Map getProperties() {
        // Read-only view backed by the live properties.
        return Collections.unmodifiableMap(this.properties);
    }

    //
    // PRIVATE METHODS
    //

    private static StringBuffer appendConfig(StringBuffer sb, Config config, int indent) {
        // Nombre
        appendTabs(sb, indent).append(config.name).append('\n');

        // Propiedades
        appendProperties(sb, config.properties, indent + 1);

        // Secciones
        Iterator iterator = config.sections.iterator();
        Config section;

        while (iterator.hasNext()) {

            section = (Config) iterator.next();

            // Each nesting level adds one tab.
            appendConfig(sb, section, indent + 1);
        }

        return sb;
    }

    private static StringBuffer appendProperties(StringBuffer sb, Properties properties, int indent) {
        // Recorre las propiedades y las concatena
        Enumeration keys = properties.keys();
        String key, value;

        while (keys.hasMoreElements()) {
            // Properties enumerates in no defined order, so property lines may appear in any
            // order.
            key = (String) keys.nextElement();
            value = properties.getProperty(key);

            appendTabs(sb, indent).append(key).append('=').append(value).append('\n');
        }

        return sb;
    }

    private static StringBuffer appendTabs(StringBuffer sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }

        return sb;
    }

    private static void checkNullParameter(Object param) {
        if (param == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Deep copy: properties are cloned and every section is copied recursively, so no section
     * object is shared with the result.
     */
    public Config copy() {
        Properties propertiesCopy = (Properties) this.properties.clone();
        List sectionsCopy = new ArrayList(sections.size());
        Iterator itr = this.sections.iterator();

        while (itr.hasNext()) {
            Config section = (Config) itr.next();
            sectionsCopy.add(section.copy());
        }

        return new Config(this.getName(), propertiesCopy, sectionsCopy);
    }

    public void translate(LanguageBundle lang) {
        translate(this, lang);
    }

    private static void translate(Config config, LanguageBundle lang) {
        // setValue below only replaces values of keys already present, which does not change the
        // map's structure, so this iteration can continue.
        Iterator itr = config.getProperties().entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            String value = (String) entry.getValue();

            if (value != null && value.startsWith(TRANSLATE_PREFIX)) {
                // Format is "%key" or "%key=default", e.g. "%title=Home" gives key "title" and
                // default "Home"; the split is at the first '=', so the default may itself contain
                // '='.
                int defValueIdx = value.indexOf('=');
                String langKey;
                String defValue;

                if (defValueIdx != -1) {
                    // hay un valor por defecto para usar si la key no se encuentra
                    langKey = value.substring(TRANSLATE_PREFIX.length(), defValueIdx);
                    defValue = value.substring(defValueIdx + 1);

                } else {
                    langKey = value.substring(TRANSLATE_PREFIX.length());
                    defValue = ""; // por defecto no dejamos new ya que no sabemos por defecto que es
                }

                String newValue = lang.getString(langKey);

                // Compares references: only a return of this same langKey instance counts as a
                // miss, while an equal but distinct string counts as a hit.
                if (newValue != langKey) {
                    // encontro la key
                    config.setValue((String) entry.getKey(), newValue);

                } else {
                    // no encontro la key
                    config.setValue((String) entry.getKey(), defValue);
                }

            }

        }

        // Recurses into nested sections, so recursion depth equals nesting depth.
        itr = config.sectionIterator();

        while (itr.hasNext()) {
            translate((Config) itr.next(), lang);
        }

    }
}
