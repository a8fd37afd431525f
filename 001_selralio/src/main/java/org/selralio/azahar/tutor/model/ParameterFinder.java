/*
 * Looks up a parameter by path: paths starting with "azahar." are searched in the GUI parameters
 * model and then in the general one, and all other paths go to the application model registry.
 */
package org.selralio.azahar.tutor.model;

import org.selralio.azahar.tutor.model.parameter.Parameter;

/**
 * Provee acceso a un parámetro a partir de su camino.
 */
public class ParameterFinder
{
	private static final String AZAHAR_PARAMETER_PREFIX = "azahar.";
	private AppModelRegistry appReg;
	private ParametersModel general;
	private ParametersModel gui;
	
	public ParameterFinder(AppModelRegistry appModelRegistry)
	{
		if (appModelRegistry == null)
			throw new IllegalArgumentException();
		this.appReg = appModelRegistry;
	}
	
	public Parameter find(String path)
	{
		if (path == null)
			throw new IllegalArgumentException();
		Parameter result = null;
		if (isAzaharParameter(path))
		{
			// Either model may be unset; if neither yields a match the result stays null.
			if (gui != null)
				result = gui.findParameter(getParameterName(path));
			if (general != null && result == null)
				result = general.findParameter(getParameterName(path));
		}
		else
        result = appReg.getParameter(path);
		return result;
	}

    private static boolean isAzaharParameter(String path)
	{
		return path.startsWith(AZAHAR_PARAMETER_PREFIX);
	}
	
	/**
	 * Drops everything up to the first dot, e.g. "azahar.font.size" becomes "font.size".
	 */
	private static String getParameterName(String path)
	{
		return path.substring(path.indexOf('.') + 1);
	}
	
	public void setGeneralParametersModel(ParametersModel model)
	{
		this.general = model;
	}
	
	public void setGuiParametersModel(ParametersModel model)
	{
		this.gui = model;
	}
}
