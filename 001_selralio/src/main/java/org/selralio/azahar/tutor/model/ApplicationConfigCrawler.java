package org.selralio.azahar.tutor.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.tutor.model.layout.AppLayout;
import org.selralio.azahar.tutor.model.layout.ConditionLayout;
import org.selralio.azahar.tutor.model.layout.ParameterLayout;
import org.selralio.azahar.tutor.model.layout.StateDefinition;

/**
 * A class containing the logic to is an specific picto or sound or video or
 * image is already used by an Application.
 */
public class ApplicationConfigCrawler {

  // Constrant definitions for what each thing is.
  private static final String PICTO = "PICTO";
  private static final String PICTOLIST = "PICTOLIST";
  private static final String PICTOSET = "PICTOSET";
  private static final String AUDIOSOS = "AUDIOSOS";
  private static final String AUDIOALARMS = "AUDIOALARMS";
  private static final String AUDIOALARMSVOICE = "AUDIOALARMSVOICE";
  private static final String AUDIOTICTAC = "AUDIOTICTAC";
  private static final String AUDIOTICTACFINISH = "AUDIOTICTACFINISH";
  private static final String MUSIC = "MUSIC";
  private static final String VIDEO = "VIDEO";

  private final ConfigHandler configHandler; // The current application's config
  private final AppLayout applicationLayout; // The current application's layout
  private final AppModel appModel; // The current application's model

  public ApplicationConfigCrawler(final ConfigHandler configHandler,
      final AppModel appModel, final AppLayout applicationLayout) {

    // Creates the crawler tool passing as parameters an application instance
    this.configHandler = configHandler;
    this.applicationLayout = applicationLayout;
    this.appModel = appModel;

  }

  /**
   * Stops at the first condition type with a hit, so the result only tells used or unused;
   * getPictoUses gives a count.
   */
  public boolean isPictoUsed(Picto picto) {

    // Fast return is activated.
    int check = check(picto.getName(), PICTO, true);

    if (check == 0) {
      // List and set values are split on ';' and each token is compared whole: "a;b" holds "b" but
      // not "a;".
      check = check(picto.getName(), PICTOLIST, true, ";", true);
    }

    if (check == 0) {
      check = check(picto.getName(), PICTOSET, true, ";", true);
    }

    if (check > 0) {
      return true;
    }
    return false;
  }

  /**
   * Counts are summed over all picto condition types with no early stop; one parameter of one
   * stored state counts once however many tokens match.
   */
  public int getPictoUses(Picto picto) {

    // Gettin' number of uses
    int total = 0;

    total = check(picto.getName(), PICTO, false);

    total = total + check(picto.getName(), PICTOLIST, true, ";", false);

    total = total + check(picto.getName(), PICTOSET, true, ";", false);

    return total;

  }

  /**
   * Same early stop as isPictoUsed; every audio type compares whole values.
   */
  public boolean isAudioUsed(String audio) {

    // TODO: An optimization can be done. Reusing returned StateDefinitions.
    // checking...
    int check = check(audio, AUDIOSOS, true);

    if (check == 0) {
      check = check(audio, AUDIOALARMS, true);
    }

    if (check == 0) {
      check = check(audio, AUDIOALARMSVOICE, true);
    }

    if (check == 0) {
      check = check(audio, AUDIOTICTAC, true);
    }

    if (check == 0) {
      check = check(audio, AUDIOTICTACFINISH, true);
    }

    if (check == 0) {
      check = check(audio, MUSIC, true);
    }

    if (check > 0) {
      return true;
    }
    return false;
  }

  public int getAudioUses(String audio) {

    int total = 0;

    total = check(audio, AUDIOSOS, false);

    total = total + check(audio, AUDIOALARMS, false);

    total = total + check(audio, AUDIOALARMSVOICE, false);

    total = total + check(audio, AUDIOTICTAC, false);

    total = total + check(audio, AUDIOTICTACFINISH, false);

    total = total + check(audio, MUSIC, false);

    return total;

  }

  /**
   * Checks if the video is used by the application
   * 
   * @param videopath
   * @return if the video is being used by the application
   */
  public boolean isVideoUsed(String videopath) {

    int check = check(videopath, VIDEO, true);

    if (check > 0) {
      return true;
    }
    return false;

  }

  public int getVideoUses(String video) {

    return check(video, VIDEO, false);

  }

  /**
   * Gets the states that the condition (type of data) present in.
   * 
   * @param condition
   *          The condition type.
   * @return The filtered state definitions.
   */
  private StateDefinition[] getStateDefinitions(final String condition) {

    // First, filtering state definitions.
    List conditionedStateDefinitions = new LinkedList();
    // Only definitions with at least one parameter carrying this condition type are searched.
    StateDefinition[] definitions = applicationLayout.getStateDefinitions();
    for (int i = 0; i < definitions.length; i++) {
      if (usesCondition(definitions[i], condition)) {
        conditionedStateDefinitions.add(definitions[i]);
      }
    }
    // Converting to a state definition array.
    StateDefinition[] result = new StateDefinition[conditionedStateDefinitions
        .size()];
    conditionedStateDefinitions.toArray(result);
    return result;

  }

  /**
   * Gets the parameters of a state that use the specified type of data.
   * 
   * @param stateDefinition
   *          the state that is checked
   * @param typeCondition
   *          the condition type
   * @return the parameters that use that type of condition
   */
  private ParameterLayout[] getParameters(
      final StateDefinition stateDefinition, final String typeCondition) {

    List conditionedParameters = new LinkedList();
    ParameterLayout[] parameters = stateDefinition.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      if (usesCondition(parameters[i], typeCondition)) {
        conditionedParameters.add(parameters[i]);
      }
    }
    ParameterLayout[] result = new ParameterLayout[conditionedParameters
        .size()];
    conditionedParameters.toArray(result);
    return result;

  }

  /**
   * Checks if a state is using the specified condition
   * 
   * @param stateDefinition
   *          the state that is checked
   * @param typeCondition
   *          the condition type
   * @return if the state uses it
   */
  private boolean usesCondition(final StateDefinition stateDefinition,
      final String typeCondition) {

    boolean result = false;
    ParameterLayout[] parameters = stateDefinition.getParameters();
    for (int i = 0; !result && i < parameters.length; i++) {
      result = usesCondition(parameters[i], typeCondition);
    }
    return result;

  }

  /**
   * Checks if a parameter is using the specified condition
   * 
   * @param parameter
   *          the parameter that is checked
   * @param typeCondition
   *          the condition type
   * @return if the parameter uses it
   */
  private boolean usesCondition(final ParameterLayout parameter,
      final String typeCondition) {

    boolean result = false;
    ConditionLayout[] conditions = parameter.getConditions();
    for (int i = 0; !result && i < conditions.length; i++) {
      result = isCondition(conditions[i], typeCondition);
    }
    return result;

  }

  private boolean isCondition(final ConditionLayout condition,
      final String typeCondition) {
    // Condition types match ignoring case, so "picto" in a layout counts as PICTO.
    return condition.getType().equalsIgnoreCase(typeCondition);
  }

  private int check(final String element, final String conditionType, final boolean fastReturn) {

    // The element is compared as a whole value, with no separator.
    return check(element, conditionType, false, null, fastReturn);

  }

  private int check(final String element, final String conditionType, final boolean isContained,
      final String separator, final boolean fastReturn) {
    int total = 0;

    StateDefinition[] definitions = getStateDefinitions(conditionType);

    // With fastReturn the search stops as soon as one use has been found.
    for (int i = 0; (!fastReturn || total == 0)
        && i < definitions.length; i++) {
      // With fastReturn each call gives at least 1 once anything is found, so the sum acts as a
      // hit flag, not a count.
      total = total
          + checkParameterValue(element, definitions[i], conditionType,
              isContained, separator, fastReturn);
    }

    return total;

  }

  private int checkParameterValue(final String element,
      final StateDefinition stateDefinition, final String conditionType,
      final boolean isContained, final String separator, final boolean fastReturn) {
    // TODO: Optimization: using parameters names to get elements.
    int total = 0;
    // Parameters of that stateDefinition which have that condition type.
    String stateClass = stateDefinition.getClassName();

    // The StateModel is looked up by using the definition name as a state type.
    StateModel stateModel = appModel.getState(stateDefinition.getName());
    ParameterLayout[] parameters = getParameters(stateDefinition,
        conditionType);
    // Every stored state of the definition's class is examined, one config section each.
    List stateList = configHandler.getStates(stateClass);
    // Getting Config values from states...
    for (Iterator it = stateList.iterator(); it.hasNext();) {
      Config stState = configHandler
          .getStateConfig(stateClass, (String) it.next());

      // Once a hit is found with fastReturn, the remaining stored states are still visited but no
      // parameter is checked.
      for (int i = 0; (!fastReturn || total == 0) && i < parameters.length; i++) {
        String paramName = parameters[i].getName();
        String configValue = stState.getValue(paramName);
        String modelValue = getModelValue(paramName, stState.getValue("name"),
            stateModel);
        // Checking it.
        if (checkValue(element, configValue, isContained, separator)
            || checkValue(element, modelValue, isContained, separator)) {
          // A parameter matching in the config, the model, or both counts once.
          total++;
        }
      }
    }

    return total;
  }

  /**
   * Check if the given parameter value contains a given element.
   */
  private boolean checkValue(final String element, final String value,
      final boolean isContained, final String separator) {
    boolean result = false;
    if (value != null) {
      if (isContained) {
        // Needs a non-null separator; only the isContained calls pass one.
        StringTokenizer st = new StringTokenizer(value, separator);
        while (!result && st.hasMoreTokens()) {
          result = st.nextToken().equals(element);
        }
      } else {
        // Whole-value mode calls equals on element, so element must not be null.
        result = element.equals(value);
      }
    }
    return result;
  }

  private String getModelValue(final String paramName,
      final String stateName, final StateModel stateModel) {

    // Gives a value only for the stored state whose "name" equals the StateModel's name; for every
    // other stored state only the config value counts.
    return (stateModel.getName().equals(stateName)) ? stateModel
        .getValue(paramName) : null;

  }

}
