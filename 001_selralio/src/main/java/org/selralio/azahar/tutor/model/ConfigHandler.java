package org.selralio.azahar.tutor.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.tutor.model.parameter.Parameter;

/**
  * Tool for alternative manipulation of the Config files with the Model
  * in Azahar Educational Platform.
  * <p>
  * Most important information can only be found in the corresponding Config 
  * file of the Model. Thus, the equivalent to a Model is not only an instance
  * of a Model, but also its record (Config file).
  * <p>
  * The Config file records the Parameter values and all other information
  * of interest. This includes the structure of the Model and, therefore, it is
  * possible to restore the Model from this little data.
  * <p>
  * Among other information, the Config file records the unique ID (identifier)
  * of each Expression to allow to process it. With this ID, we gain the
  * ability of creating and destroying StateModels at will. When the
  * StateModels are created, the value of their Parameters depost into the
  * Config file to be saved.
  * If the user wants to restore a State to the last saved
  * value, the Parameters of that Expression are refreshed with the
  * corresponding value, simply accessing to it with the Expression ID.
  * <p>
  * It is recommended to use the <code>ConfigHandler</code> class for any
  * manipulation of the Config file and not to use it directly, leaving it
  * available for this purpose, but only in a get-value operation.
  * @see org.selralio.azahar.tutor.model.layout.AppLayout
*/
public class ConfigHandler {

  /**
   * Section and key names of the config file; changing one stops files written before from being
   * read.
   */
  private static final String STATE = "state";
  private static final String ID = "id";
  private static final String CLASS = "class";
  private static final String REFERENCE = "reference";
  private static final String NAME = "name";
  private static final String RES = "res";
  private static final String USED = "used";

  /**
   * Never null: loadConfig substitutes an empty Config when nothing is loaded.
   */
  private Config config;
  /**
   * Set by the changes made through this class and by loadModel; cleared only by a successful save
   * or by reload.
   */
  private boolean modified;
  private final String name;           // The Application model name.

  /**
    * Creates a ConfigHandler given the Application name. If such an
    * Application does not exist, an empty Configuration Model is assumed.
    */
  public ConfigHandler (String name) {
      this.name = name;
      config = loadConfig (name);
  }// Constructor.

  /**
    * Returns <code>true</code> when the Config object has been modified.
    * Calling to this method becomes particularly useful to
    * know when a config object should be saved or not.
    * @return <code>true</code> whether the Config object has been modified.
    */
  public boolean isModified() {
      return modified;
  }// isModified.

  /**
    * Saves the configuration file and returns <code>true</code> if its content
    * is not being modified; otherwise it returns <code>false</code>.
    * @return <code>false</code> if the creation has been interrupted, or
    * <code>true</code> otherwise (successful creation).
    * @see XMLConfig#save
    */
  public boolean save() {
      // modified stays true when XMLConfig.save reports failure, so the caller can retry; an
      // unmodified config reports true even if the save fails.
      if (XMLConfig.save (config, name))
          modified = false;
      return !modified;
  }// save.

  /**
    * Reloads the content of the Config file, discarding any unsaved
    * modification.
    * @see XMLConfig#load
    */
  public void reload() {
    config = loadConfig (name);
    modified = false;
  }// reload.

  /**
    * Adds a State information to the Application Model. At this point,
    * a new State has been created and its information has been stored
    * in the Config file.
    * Such a State will be used at runtime.
    * @param model the State StateModel to be added.
    * @param name the State name.
    * @param id the State unique ID.
    * @throws IllegalArgumentException in case stModel or name
    * are null or ID equal or less than 0.
    */
  public void addState (StateModel model, String name, long id) {
    // IDs must be positive because 0 is the "not found" answer of getID, loadModel and
    // removeState.
    if ((model == null) || (name == null) || (id <= 0))
      throw new IllegalArgumentException();
    // The new section is created with the root config as parent and filled in by saveModel below.
    Config c = new Config (STATE, config);
    c.setLongValue (ID, id);
    c.setValue (CLASS, model.getClassname());
    c.setValue (NAME, name);
    saveModel (model, c);
  }// addState.

  /**
    * Searches a possible new State in the Config file which 
    * matches an existent StateModel. In case of match of the new
    * State, then the Parameters and Expressions defined
    * for the new State are copied into the StateModel.
    * @param model the StateModel to check whether exists or not.
    * @param name the State name to be checked.
    * @return the State identifier. Whether such a State does not
    * exists, it returns 0.
  */
  public long loadModel (StateModel model, String name) {
    if ((model == null) || (name == null))
      throw new IllegalArgumentException();
    // A state is found by class and name; with no match getID gives 0 and the lookup below finds
    // nothing.
    long id = getID (model.getClassname(), name);
    Config c = findState (id);
    if (c != null) {
      loadParameters (model, c);
      loadNextStates (model, c);
      // Loading also marks the handler modified, so isModified is true after a successful load.
      modified = true;
      return id;
    }// if.
    else return 0;
  }// loadModel.

  /**
    * Saves a StateModel object into the State declaration with the
    * given ID. At any time, the State can be removed.
    * @param model the StateModel to be stored.
    * @param id the State ID.
  */
  public void saveModel (StateModel model, long id) {
    if (model == null)
      throw new IllegalArgumentException();
    // An unknown ID leaves the file untouched and raises nothing.
    saveModel (model, findState (id));
  }// saveModel.

  /**
    * Inverse method to <code>addState</code>. Removes the
    * State with the given ID from the Application Model.
    * @return <code>true</code> when the State has been deleted; otherwise
    * it returns <code>false</code>.
  */
  public boolean removeState (long id) {
    Config c = findState (id);
    if (c != null)
      if (id == removeState (c))
        return true;
      else return false;
    else return false;
  }// removeState.

  /**
    * Removes a given State from the Application Model, providing its class
    * name and its name.
    * @param stClass the State class name to be searched.
    * @param name the State name to be searched.
    * @return the State ID, if the State has been successfully removed; 0,
    * if the State does not exist.
    * @throws IllegalArgumentException if stClass or name are null.
  */
  public long removeState (String stClass, String name) {
    if (stClass != null && name != null) {
      Config c;
      // Only the first section matching both class and name is removed.
      for (Iterator it = config.getSections (STATE).iterator(); it.hasNext();) {
        c = (Config) it.next();
        if (stClass.equals (c.getValue (CLASS)) && name.equals (c.getValue (NAME)))
          return removeState (c);
      }// for.
      return 0;
    }// if.
    else throw new IllegalArgumentException();
  }// removeState(String,String).

  /**
    * Finds the name of a State, given its identifier.
    * If the State does not exist, returns <code>null</code>.
    * @param id the unique ID of a State.
    * @return the name of the State with the given ID.
  */
  public String getStateName (long id) {
    Config stateConfig = findState (id);
    if (stateConfig != null)
      return stateConfig.getValue (NAME);
    else return null;
  }// getStateName.

  /**
    * Searches for a State ID giving its class name and name.
    * If such a State does not exist, returns 0.
    * @param stClass the class name of the State.
    * @param name the name of the State.
    * @return the State ID or 0, if such a State does not exist.
    * @throws IllegalArgumentException if stClass or name are null.
  */
  public long getID (String stClass, String name) {
    if (stClass == null || name == null)
      throw new IllegalArgumentException();
    Config c;
    // The first match wins if a class and name pair occurs twice.
    for (Iterator it = config.getSections (STATE).iterator(); it.hasNext();) {
      c = (Config) it.next();
      if (stClass.equals (c.getValue (CLASS)) && name.equals (c.getValue (NAME)))
        return c.getLongValue (ID);
    }// for.
    return 0;
  }// getID.

  /**
    * Returns a string containing the used entries of
    * a resource reference. If there is no entry for the
    * resource, it returns <code>null</code>.
    * @param resName the resource name to be searched.
    * @return the entries of the given <code>resName</code>.
    * @throws IllegalArgumentException if resName is null.
  */
  public String getResourceEntries (String resName) {
    if (resName == null)
      throw new IllegalArgumentException();
    // Resource usage lives under a "res" section with one subsection per resource name.
    Config resConfig = config.getSection (RES);
    if (resConfig != null) {
      Config c = resConfig.getSection (resName);
      return (c != null)? c.getValue (USED) : null;
    }// if.
    else return null;
  }// getResourceEntries.

  /**
    * Updates the used entries of a resource, creating the entry
    * if it does not exist yet.
    * @param resName the resource name.
    * @param entries the string containing the used entries.
    * @throws IllegalArgumentException if resName or entries are null.
  */
  public void updateResource (String resName, String entries) {
    if (resName == null || entries == null)
      throw new IllegalArgumentException();
    Config resConfig = config.getSection (RES);
    // The res section and the resource subsection are created on first use; an existing used value
    // is replaced.
    if (resConfig == null)
      resConfig = new Config (RES, config);
    Config c = resConfig.getSection (resName);
    if (c == null)
      c = new Config (resName, resConfig);
    c.setValue (USED, entries);
    modified = true;
  }// updateResource.

  /**
    * Returns the list of the names of the states having the
    * specified State class name.
    * @param stClass the class name of the States to retrieve.
    * @return a List containing the names of the States
    * having the given class name.
  */
  public List getStates (String stClass) {
    if (stClass == null)
      throw new IllegalArgumentException();
    List res = new ArrayList();
    Config c;
    for (Iterator it = config.getSections (STATE).iterator(); it.hasNext();) {
      c = (Config) it.next();
      // Names come back in file order, once per matching section.
      if (c.getValue (CLASS).equals (stClass))
        res.add (c.getValue (NAME));
    }// for.
    return res;
  }// getStates.

  /**
    * Iterates over the states defined in the Model.
    * @return the iterator for the State information.
  */
  public Iterator statesIterator() {
    return new StateIterator();
  }// statesIterator.

  /**
    * Returns an array containing the IDs of the States that reference
    * the given State.
    * @param id the State ID.
    * @return an array containing the IDs of the referencers.
    * @throws IllegalArgumentException if the State cannot be found.
  */
  public long[] getReferencers (long id) {
    if (findState (id) == null)
      throw new IllegalArgumentException ("Cannot find the state.");
    List referencers = new ArrayList();
    Config c;
    for (Iterator it = config.getSections (STATE).iterator(); it.hasNext();) {
      c = (Config) it.next();
      for (Iterator it2 = c.getSections (REFERENCE).iterator(); it2.hasNext();)
        if (((Config) it2.next()).getLongValue (ID) == id) {
          referencers.add (c);
          // The break keeps a state listed once even when it holds several references to the same
          // ID.
          break;  // Inner for.
        }// inner for.
    }// outer for.
    long[] res = new long [referencers.size()];
    for (int i = 0; i < res.length; i++)
      res [i] = ((Config) referencers.get(i)).getLongValue (ID);
    return res;
  }// getReferencers.

  /*package*/
  Config getStateConfig (String classname, String stateName) {
    // No matching state gives ID 0, so the result is null unless some section has ID 0, which
    // addState never writes.
    long id = getID (classname, stateName);
    return findState (id);
  }// getStateConfig.

// Auxiliary methods.

  // Loads the Config file.
  private static Config loadConfig (String name) {
      Config res = XMLConfig.load (name);
      // When XMLConfig.load gives null, a new empty Config named after the application is used.
      return (res != null)? res : new Config (name);
  }// loadConfig.

  // Searches a State, given its ID.
  private Config findState (long id) {
    Config c;
    for (Iterator it = config.getSections (STATE).iterator(); it.hasNext();) {
      c = (Config) it.next();
      if (c.getLongValue (ID) == id)
        return c;
    }// for.
    return null;
  }// findState.

  // Loads parameter values.
  private static void loadParameters (StateModel model, Config c) {
    Parameter p;
    for (Iterator it = model.iterateParameters(); it.hasNext();) {
      p = (Parameter) it.next();
      // Every parameter is overwritten from the section, including those the section holds no key
      // for.
      p.setValue (c.getValue (p.getName()));
    }// for.
  }// loadParameters.

  // Loads Expression data.
  private void loadNextStates (StateModel model, Config config) {
    StateData data;
    // Here config is the state's own section, shadowing the root field.
    for (Iterator it = model.iterateNextStates(); it.hasNext();) {
      data = (StateData) it.next();
      // Reset first so loading replaces the assigned names instead of appending to them.
      data.reset();
      loadNextStates (data, config);
    }// for.
  }// loadNextStates.

  // Loads data for a specific Next State Expression.
  private void loadNextStates (StateData data, Config config) {
    Config c;
    long id;
    for (Iterator it = config.getSections (REFERENCE).iterator(); it.hasNext();) {
      id = ((Config) it.next()).getLongValue (ID);
      // findState searches the root config, even though the parameter config names the state
      // section.
      c = findState (id); 
      // All references of the state are offered to every StateData; each keeps only targets of its
      // own class.
      if (c != null && c.getValue (CLASS).equals (data.getClassname()))
        data.add (c.getValue (NAME));
    }// for.
  }// loadNextStates.

  // Removes a given State declaration from the config file.
  private long removeState (Config c) {
    long id = c.getLongValue (ID);
    // References to this ID are stripped from every state first, so no remaining reference points
    // to a missing section; loadNextStates looks up every referenced ID.
    for (Iterator it = config.getSections (STATE).iterator(); it.hasNext();)
      removeReference ((Config) it.next(), id);
    config.removeSection (c);
    modified = true;
    return id;
  }// removeState.

  // Removes references to a otherwise deleted State.
  private void removeReference (Config config, long id) {
    // Here config is one state section, not the root.
    for (Iterator it = config.getSections (REFERENCE).iterator(); it.hasNext();) {
      Config c = (Config) it.next();
      if (id == c.getLongValue (ID))
        config.removeSection (c);
    }// for.
  }// removeReference.

  // Save a StateModel configuration.
  private void saveModel (StateModel model, Config c) {
    // A null section, from an unknown ID, makes saving a no-op.
    if (c != null) {
      saveParameters (model, c);
      saveNextStates (model, c);
      modified = true;
    }// if.
  }// saveModel.

  // Saving parameters.
  private static void saveParameters (StateModel model, Config config) {
    Parameter p;
    for (Iterator it = model.iterateParameters(); it.hasNext();) {
      p = (Parameter) it.next();
      // One key per parameter name, holding its current value.
      config.setValue (p.getName(), p.getValue());
    }// for.
  }// saveParameters.

  // Saving next states defined by an Expression.
  private void saveNextStates (StateModel model, Config config) {
    // In this method config is the state section; all its subsections are dropped before
    // references are rewritten, so assignments removed from the model disappear from the file.
    String names[];
    long id;
    StateData d;
                       // Clearing references.
    config.removeAllSections();
                       // Writing Expressions.
    for (Iterator it = model.iterateNextStates(); it.hasNext();) {
      d = (StateData) it.next();
      names = d.getAssigned();
      for (int i = 0; i < names.length; i++) {
        // Each assigned name becomes the ID of the stored state with the StateData's class and
        // that name.
        id = getID (d.getClassname(), names[i]);
        createReference (id, config);
      }// inner for.
    }// outer for.
  }// saveNextStates.

  // Create a reference for a given state.
  private static void createReference (long id, Config parent) {
    Config c = new Config (REFERENCE, parent);
    c.setLongValue (ID, id);
  }// createReference.

// STATE ITERATOR

  private class StateIterator implements Iterator {
    /**
     * The section list is fetched once, when the iterator is created.
     */
    private final Iterator it = config.getSections (STATE).iterator();
    public boolean hasNext() {
      return it.hasNext();
    }// hasNext.
    public Object next() {
      Config next = (Config) it.next();
      // The last flag is true when the state holds at least one reference.
      return new StateInfo (next.getLongValue (ID),
                            next.getValue (NAME),
                            next.getValue (CLASS),
                            (next.getSections (REFERENCE).size() > 0));
    }// next.
    /**
     * Removal is refused so states leave the file only through removeState, which also clears
     * references to them.
     */
    public void remove() {
      throw new UnsupportedOperationException();
    }// remove.
  }// StateIterator.

}// ConfigHandler.
