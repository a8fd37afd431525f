/*
 * Builds Parameter objects from their layout descriptions, creating each condition through a
 * ConditionFactory. Conditions carrying a "parameter" argument refer to another parameter and go
 * to the DependencySolver instead of being added directly. createParameters then asks the solver
 * to retry those it could not resolve at once, so queued dependencies are processed only when a
 * set is built through createParameters.
 */
package org.selralio.azahar.tutor.model;

import org.selralio.azahar.tutor.model.layout.ConditionLayout;
import org.selralio.azahar.tutor.model.layout.ParameterLayout;
import org.selralio.azahar.tutor.model.layout.ParametersLayout;
import org.selralio.azahar.tutor.model.parameter.Condition;
import org.selralio.azahar.tutor.model.parameter.ConditionFactory;
import org.selralio.azahar.tutor.model.parameter.Parameter;

@SuppressWarnings("unchecked")
public class ParameterFactory
{
	private static final String ARG_PARAMETER = "parameter";
	
	private static ParameterFactory instance;
    private ConditionFactory conditionFactory;
	
	private ParameterFactory()
	{
        this.conditionFactory = new ConditionFactory();
	}
	
	public static ParameterFactory getInstance()
	{
		if (instance == null)
			instance = new ParameterFactory();
		return instance;
	}

    /**
     * Crea un parámetro de acuerdo a la definición en la capa de modelo.
     *
     * @param layout definición del parámetro
     * @return parámetro
     */
    public Parameter createParameter(ParameterLayout layout)
    {
        if (layout == null)
            throw new IllegalArgumentException();
        Parameter result = new Parameter(layout.getName(), layout.getDefaultValue());
        ConditionLayout [] conditions = layout.getConditions();
        for (int i = 0; i < conditions.length; ++i)
        {
			// For a dependency only the first subcondition is built here; the solver combines it
			// with the condition type and the referenced parameter.
			if (isDependency(conditions[i]))
			{
				Condition condition = this.conditionFactory.createCondition(conditions[i].getSubcondition1());
				DependencySolver.getInstance().solve(result, conditions[i].getType(), conditions[i].getArgument(ARG_PARAMETER), condition);
			}
			else
				result.addCondition(this.conditionFactory.createCondition(conditions[i]));
        }
        return result;
    }

	/**
	 * Crea un conjunto de parámetros de acuerdo a la definición en la capa de
	 * modelo.
	 */
    public Parameter [] createParameters(ParametersLayout layout)
    {
        if (layout == null)
            throw new IllegalArgumentException();
        // The array size comes from getParametersSize while the entries come from getParameters,
        // so the latter must hold at least that many.
        Parameter [] result = new Parameter[layout.getParametersSize()];
        ParameterLayout [] params = layout.getParameters();
        for (int i = 0; i < result.length; ++i)
            result[i] = createParameter(params[i]);
        DependencySolver.getInstance().solve();
        return result;
    }
    
    private static boolean isDependency(ConditionLayout layout)
	{
		if (layout.getArgument(ARG_PARAMETER) != null)
			return true;
		return false;
	}
}
