package org.selralio.azahar.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLWriter;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * <p>Da soporte para convertir un objeto {@link Config}
 * hacia configurador XML y a su vez leer archivos XML
 * obteniendo una implementación de {@link Config}.</p>
 *
 *
 */
public final class XMLConfig {

    /**
     * File SUFFIX extension name
     */
    private static final String FILE_EXTENSION = ".xml";

    /**
     * <p>Carga un archivo XML de configuración buscando el archivo
     * en el directorio de configuración assoc.</p>
     *
     * @param name el nombre de la sección a cargar.
     * @return una estructura de datos basada en {@link Config}
     * e inicializada con el contenido de la sección.
     */
    public static Config load(final String name) {

        if (name == null) {
            throw new IllegalArgumentException();
        }

        // Resolves to Utils.DIR_CONFIG + name + ".xml", e.g. "devices" gives "devices.xml" in that
        // directory.
        return load(getConfigFile(name));
    }

    public static String getFilename(final String name) {

        return name + FILE_EXTENSION;
    }

    public static boolean existsConfigFile(final String name) {

        // False for a missing file and for a directory of that name.
        return  getConfigFile(name).isFile();
    }

    public static File getConfigFile(final String name) {

        // Plain concatenation inserts no separator, so Utils.DIR_CONFIG must end with one.
        return new File(Utils.DIR_CONFIG + getFilename(name));
    }

    /**
     * <p>Carga un archivo XML de configuración.</p>
     *
     * @param file el archivo de configuración
     * @return una estructura de datos basada en {@link Config}
     * e inicializada con el contenido de la sección del archivo.
     * {@code null} en caso de fallar al cargar la configuración
     * desde el archivo.
     * @throws IllegalArgumentException Si {@code file} es nulo,
     *                                  no es un archivo o no se puede leer.
     */
    public static Config load(final File file) {

        // The exception message is the absolute path, or null when file is null.
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new IllegalArgumentException(file == null ? null : file.getAbsolutePath());
        }

        Config res = null;

        try {
            FileInputStream fis = new FileInputStream(file);

            try {
                // Null when the XML cannot be read or parsed.
                res = load(fis);
            } finally {
                // A failing close still returns the parsed config, because res is already assigned.
                fis.close();
            }

        } catch (IOException e) {
            //Ignorar
        }

        return res;
    }

    /**
     * <p>Carga una sección de configuración XML desde un flujo de entrada.</p>
     *
     * @param is el flujo de entrada
     * @return una estructura de datos basada en {@link Config}
     * e inicializada con el contenido de la sección. {@code null} en caso
     * de fallar al cargar la configuración desde el flujo de entrada.
     * @throws IllegalArgumentException si {@code is} es nulo.
     */
    public static Config load(final InputStream is) {

        if (is == null) {
            throw new IllegalArgumentException();
        }

        Config res = null;

        // Cargamos el archivo XML mediante un parser
        IXMLParser parser = new StdXMLParser();

        parser.setBuilder(new StdXMLBuilder());
        // No DTD or schema validation; any well-formed document loads.
        parser.setValidator(new NonValidator()); //No se valida contra DTD ni nada

        try {

            parser.setReader(new StdXMLReader(is));

            //Leemos el arbol sin validar
            IXMLElement root = (IXMLElement) parser.parse();

            // The root element's tag name becomes the config name.
            res = loadSection(root);

        } catch (IOException e) {
            // ignoramos las excepciones ya que se trata de cargar la config o se recurre al default
        } catch (XMLException xml) {
            // ignoramos las excepciones ya que se trata de cargar la config o se recurre al default
        }

        // Any IO or XML error gives null rather than an exception.
        return res;
    }

    /**
     * <p>Guarda la configuración especificada en un archivo.</p>
     *
     * @param config   los datos de la configuración
     * @param fileName el nombre del archivo a guardar
     * @return {@code true} si se pudo escribir sin problemas el
     * contenido de la configuración. {@code false} en caso de no
     * poder llevar a cabo el proceso de escritura.
     * @throws IllegalArgumentException si {@code config} fuese nulo.
     */
    public static boolean save(final Config config, final String fileName) {

        if (config == null) {
            throw new IllegalArgumentException();
        }

        // fileName is a base name resolved like load(String), with ".xml" added.
        return save(config, XMLConfig.getConfigFile(fileName));
    }
    /**
     * <p>Guarda la configuración especificada en un directorio
     * y con el nombre que identifique la instancia {@link Config}
     * dentro del proceso de guardado.</p>
     *
     * @param config los datos de la configuración
     * @param file   el archivo en el que se va a almacenar la configuración
     * @return {@code true} si se pudo escribir sin problemas el
     * contenido de la configuración. {@code false} en caso de no
     * poder llevar a cabo el proceso de escritura.
     * @throws IllegalArgumentException si {@code config} o {@code file} fuesen nulos.
     */
    public static boolean save(final Config config, final File file) {

        if (config == null || file == null) {
            throw new IllegalArgumentException();
        }

        try {
            // Opening the stream truncates any existing file before writing starts.
            FileOutputStream fos = new FileOutputStream(file);

            boolean res = save(config, fos);

            fos.close();

            return res;

        } catch (IOException e) {
            Log.logThrowable(e);

            return false;
        }
    }

    /**
     * <p>Guarda la configuración especificada en un flujo de salida.</p>
     *
     * @param config los datos de la configuración
     * @param os     el fljo de salida
     * @return {@code true} si se pudo escribir sin problemas el
     * contenido de la configuración. {@code false} en caso de no
     * poder llevar a cabo el proceso de escritura.
     * @throws IllegalArgumentException si cualquiera de los argumentos fuese nulo.
     */
    public static boolean save(final Config config, final OutputStream os) {

        if (config == null || os == null) {
            throw new IllegalArgumentException();
        }

        XMLWriter writer = new XMLWriter(os);
        IXMLElement root = saveSection(config);

        try {

            // The whole tree is written pretty-printed, starting at indent 0.
            writer.write(root, true, 0, true);

            return true;

        } catch (IOException e) {
            Log.logThrowable(e);

            return false;
        }
    }

    //
    // PRIVATE METHODS
    //

    /**
     * Carga el nivel especificado como raíz en la carga desde XML.
     * La forma de cargar es hacer una identificación del nodo
     * como sección de configuración, copiar sus atributos y realizar
     * una llamada recursiva para cada uno de sus hijos, a manera
     * de crear secciones de configuración anidadas entre si.
     */
    private static Config loadSection(final IXMLElement root) {

        //Creamos la secci&oacute;n con el nombre del nodo
        Config res = new Config(root.getName());

        //Cargamos todos los atributos
        res.setValues(root.getAttributes());

        //Obtenemos todos los hijos y los cargamos en la sction
        Vector children = root.getChildren();

        // Attributes become properties and child elements become nested sections in document
        // order; element text is not read.
        for (int i = 0; i < children.size(); i++) {

            XMLElement xml = (XMLElement) children.get(i);

            res.addSection(loadSection(xml));
        }

        return res;
    }

    /**
     * <p>Realiza el almacenamiento del objeto {@link Config} especificado como argumento
     * en un nuevo {@link IXMLElement} que será usado como raiz a la hora de la escritura
     * hacia XML.</p>
     */
    private static IXMLElement saveSection(final Config config) {

        // Mirror of loadSection: properties become attributes and sections become child elements,
        // so section order survives a round trip.
        IXMLElement res = new XMLElement(config.getName());

        //Agregamos todos los atributos
        Map.Entry entry;
        Iterator it = config.getProperties().entrySet().iterator();

        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            // Attribute order follows the map's iteration, not the order the properties were set.
            res.setAttribute((String) entry.getKey(), (String) entry.getValue());
        }

        //Agregamos todas las secciones
        it = config.getAllSections().iterator();

        while (it.hasNext()) {
            res.addChild(saveSection((Config) it.next()));
        }

        return res;
    }

}
