package org.selralio.azahar.tutor.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.selralio.azahar.tutor.model.layout.AppLayout;
import org.selralio.azahar.tutor.model.layout.StateDefinition;
import org.selralio.azahar.tutor.model.parameter.Parameter;

/**
  * The Application Model used by the Engine.
  * <p>
  * The main purpose of this class is to build an specific Application Model
  * from an Application Layout.
  * <p>
  * Basically, the Application Model offers two public services to the
  * Engine. The first one is the search
  * of Parameters. Each Application Model is a part of the hole Application
  * Model. For that reason, there two basic ways to search a parameter inside
  * an Application Model: Giving an absolute or relative path to it. The second
  * service of Application Model is to offer access to the StateModels.
  * @see org.selralio.azahar.tutor.model.StateModel
  * @see org.selralio.azahar.tutor.model.layout.AppLayout
*/
public class AppModel {

  /**
   * Starting size only; the list grows to hold one StateModel per state definition.
   */
  private static final int INITIAL_CAPACITY = 5;
                                               // The factory of States.
  private static StateModelFactory factory = StateModelFactory.getInstance();
                                               // The States StateModels.
  private final List states = new ArrayList(INITIAL_CAPACITY);

  private final String name;                   // The Application name.
  private final String classname;              // The Application class name.

  /**
    * Creates an Application Model from the Layout that describes it.
    * @param name the name of the Application.
    * @param classname the class name of the Application
    * @param layout the structural Layout of the Application.
    * @throws IllegalArgumentException if name, classname or layout are null.
    */
  public AppModel (String name, String classname, AppLayout layout) {
    if ((name == null) || (classname == null) || 
        (layout == null))
      throw new IllegalArgumentException();
    this.name = name;
    this.classname = classname;
    // All StateModels must exist before registration, because registerStateData links each state
    // to StateData held by the others.
    createStateModels (layout);
    registerStateData();
  }// Constructor.

  /**
    * Returns the Application name.
    * @return the Application name.
    */
  public String getName() {
    return name;
  }// getName.

  /**
    * Returns the Application class name.
    * @return the Application class name.
    */
  public String getClassname() {
    return classname;
  }// getClassname.

  /**
    * Returns the Parameter specified with the given path. The path may be
    * relative or absolute (preferred) to the corresponding object the path
    * refers to. If the object is not found returns <code>null</code>.
    * <p>
    * Relative paths are possible, but risky. A relative path indicates the
    * last StateModel involved. That means the Parameter is searched starting
    * from this active StateModel. This risk lies in the fact that if the
    * Parameter does not belong to the active StateModel the search will not
    * consider descendants of it, even if they are assigned.
    * @param path the path to the Parameter.
    * @return the given Parameter.
    * @throws IllegalArgumentException if path is null.
    * @see org.selralio.azahar.tutor.model.StateModel#findParameter
    * @see AppModelRegistry#getParameter
    */
  public Parameter getParameter (String path) {
    if (path == null)
      throw new IllegalArgumentException();

    StateModel stModel;
    // A path without a dot is taken as a bare parameter name and searched only in the last
    // StateModel in layout order.
    if (path.indexOf('.') < 0)
      return getLastStateModel().findParameter (path);
    else {
      // The last dot splits state path from parameter name: "A.B.size" gives state path "A.B" and
      // parameter "size".
      String statePath = getStatePath (path);
      String paramName = getParameterName (path);
      stModel = getStateModel (statePath);
      return (stModel != null)? stModel.findParameter (paramName) : null;
    }
  }// getParameter.

  /**
    * Returns all the <code>StateModels</code> belonging to this
    * <code>AppModel</code>.
    * @return all StateModels belonging to this AppModel.
    */
  public StateModel[] getStates() {
    // Returns a new array, so changing its slots does not alter the model's own list.
    StateModel[] res = new StateModel[ states.size() ];
    Iterator it = states.iterator();
    for (int i = 0; it.hasNext(); i++)
      res [i] = (StateModel) it.next();
    return res;
  }// getStates.

  /**
    * Iterates over all the StateModels belonging to this AppModel.
    * @return an iterator for the StateModel objects.
    */
  public Iterator stateModelIterator() {
    // The iterator walks this model's own list of StateModels.
    return states.iterator();
  }// stateModelIterator.

  /**
    * Returns the StateModel of the specified type, even if it is not assigned.
    * If there are more than one of this type, it returns the first one.
    * If the StateModel is not found, it returns <code>null</code>.
    * @return the StateModel of the specified type or <code>null</code>.
    */
  public StateModel getState (String type) {
    StateModel stModel;
    Iterator it = states.iterator();
    while (it.hasNext()) {
      stModel = (StateModel) it.next();
      // Equality is tested on the state's type, so a null argument never matches and the method
      // returns null.
      if (stModel.getType().equals (type))
        return stModel;
    }// while.
    return null;
  }// getState.

  /**
    * Clears all the created StateModels.
    */
  public void clearCreated() {
    StateModel stModel;
    String created[];
    for (Iterator it = states.iterator(); it.hasNext();) {
      stModel = (StateModel) it.next();
      created = stModel.getCreated();
      for (int i = 0; i < created.length; i++)
        stModel.deleteState (created[i]);
    }// for.
  }// clearCreated.

  // Creates the StateModels belonging to this Application Model.
  private void createStateModels (AppLayout appLayout) {
    // One StateModel per definition, kept in definition order; path lookup and getLastStateModel
    // rely on that order.
    StateDefinition[] defs = appLayout.getStateDefinitions();
    for (int i = 0; i < defs.length; i++)
      states.add (factory.createStateModel (this, defs[i], appLayout));
  }// createStateModels.

  // Returns the last StateModel.
  private StateModel getLastStateModel() {
    return getStateModel (states.size() - 1);
  }// getLastStateModel.

  // Returns an specific StateModel (by its index).
  private StateModel getStateModel (int i) {
    return (StateModel) states.get (i);
  }// getStateModel (int).

  // Returns an specific StateModel given its absolute path, or null.
  private StateModel getStateModel (String path) {
    // A state path names states by position from the first one: with states of types A, B, C,
    // "A.B" returns B, while "B" or "A.C" returns null.
    String[] parsedPath = parse (path);
    // A path with more units than there are states can never match.
    if (parsedPath.length > states.size())
      return null;
    for (int i = 0; i < parsedPath.length; i++)
      if (!parsedPath[i].equals (getStateModel (i).getType()))
        return null;
    return getStateModel (parsedPath.length - 1); 
  }// getStateModel (String).
  
  // Parses a path in order to extract the path units.
  private static String[] parse (String string) {
    // StringTokenizer drops empty tokens, so "A..B" parses as two units.
    StringTokenizer st = new StringTokenizer (string, ".");
    String result[] = new String [st.countTokens()];
    for (int i = 0; i < result.length; i++) 
      result[i] = st.nextToken();
    return result;
  }// parse.

  // Extracts the parameter name from a given path.
  private static String getParameterName (String path) {
    // With no dot lastIndexOf gives -1 and the whole string is taken as the name.
    return path.substring (path.lastIndexOf ('.') + 1);
  }// getParameterName.

  // Extracts the state path from a given path.
  private static String getStatePath (String path) {
    // Callers pass only paths that hold a dot; without one this throws.
    return path.substring (0, path.lastIndexOf ('.'));
  }// getStatePath.

  // Registers a given state in all the other states's state list
  // condition or global data.
  private void registerStateData() {
    for (Iterator it = states.iterator(); it.hasNext();)
      registerStateData ((StateModel) it.next());
  }// registerStateData.

  // Registers a given state in the state list conditions or global
  // data that it refers to.
  private void registerStateData (StateModel stModel) {
    StateModel otherModel;
    StateData stData;
    for (Iterator it = states.iterator(); it.hasNext();) {
      otherModel = (StateModel) it.next();
      // A state is never registered as observer of its own next-state data.
      if (otherModel.equals (stModel))
        continue;
      for (Iterator it2 = otherModel.iterateNextStates(); it2.hasNext();) {
        stData = (StateData) it2.next();
        // Every StateData in another state whose name equals this state's type is registered as an
        // observer of this state.
        if (stData.getName().equals (stModel.getType()))
          stModel.addStateListObserver (stData);
      }// inner for.
    }// outer for.
  }// registerStateData.

}// AppModel.
