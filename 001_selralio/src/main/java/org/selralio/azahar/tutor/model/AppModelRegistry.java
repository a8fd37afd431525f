package org.selralio.azahar.tutor.model;

import java.util.Hashtable;

import org.selralio.azahar.tutor.model.parameter.Parameter;

/**
  * A registry for several AppModel instances.
  * <p>
  * Used principally by the Engine when it needs
  * access to a Parameter, but it has not a path
  * referring it, only a parameter path. In case
  * the Engine wants to make a full search (not
  * only inside the current AppModel), it
  * needs to know all AppModels.
  * @see org.selralio.azahar.tutor.model.AppModel
*/
public class AppModelRegistry {
  
  private static final int INITIAL_CAPACITY = 10;
  /**
   * Hashtable refuses null keys and values; addEntry checks them first so callers get
   * IllegalArgumentException instead.
   */
  private final Hashtable reg = new Hashtable (INITIAL_CAPACITY);
  
  /**
    * Adds an AppModel to the registry linking it with the
    * Application name.
    * @param appname The name of the application.
    * @param model the AppModel belonging to the Aplication.
    * @throws IllegalArgumentException in case applicationName
    * or model are null, or a AppModel is already in the
    * Registry with the given name. 
  */
  public void addEntry (String appname, AppModel model) {
    // An existing name is refused rather than overwritten; delete the entry first to replace a
    // model.
    if ((appname == null) || (model == null) || (reg.containsKey (appname)))
      throw new IllegalArgumentException();
    else reg.put (appname,model);
  }// addEntry.

  /**
    * Deletes an AppModel from the Registry, given its name. In
    * case the AppModel does not exists, does nothing.
    * @exception IllegalArgumentException in case the application name is null.
  */
  public void deleteEntry (String appname) {
    if (appname == null)
      throw new IllegalArgumentException();
    else reg.remove (appname);
  }// deleteEntry.

  /**
    * Returns the AppModel for the given name, or
    * <code>null</code> if there is not any
    * AppModel corresponding to the application name.
    * @return the AppModel linked to the given name.
    * @throws IllegalArgumentException in case the application name is
    * <code>null</code>.
  */
  public AppModel getAppModel (String appname) {
    if (appname == null)
      throw new IllegalArgumentException ();
    return (AppModel) reg.get (appname);
  }// getAppModel.

  /**
    * Returns the Parameter with the specified path.
    * A full path is required, i.e., it must contain the
    * application name.
    * @param path the parameter path.
    * @return the Parameter with the given path, or <code>null</code>
    * if there is no AppModel for the application name.
  */
  public Parameter getParameter (String path) {
    AppModel model;
                      // Obtaining the corresponding AppModel...
    model = (AppModel) reg.get (getAppName (path));
    // The full path, application name included, is handed on unchanged.
    return (model != null)? model.getParameter (path) : null;
  }// getParameter.

  // Extracts the application name from a given path.
  private static String getAppName (String path) {
    // A null path, or one without a dot, throws here instead of giving null.
    return path.substring (0, path.indexOf ('.'));
  }// getAppName.

}// AppModelRegistry.
