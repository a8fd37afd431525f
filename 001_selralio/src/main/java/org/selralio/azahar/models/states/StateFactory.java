/*
 * Creates State instances by reflection from a config section. It loads the class named in the
 * config's "class" attribute, resolves state references in that config, and calls the public
 * constructor whose parameter types match State's first public constructor. Any failure in loading
 * or construction is logged and turned into a null result.
 */
package org.selralio.azahar.models.states;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;

public final class StateFactory {

    /**
     * Parameter types of the first public constructor reported for State. A State subclass must
     * declare a public constructor with the same types, called here with (application, config).
     */
    private static final Class[] ARGUMENT_TYPES = getArgumentTypes();
    
    private final ReferenceSolver refSolver;
    
    public StateFactory(ReferenceSolver refSolver) {
        if (refSolver == null) {
            throw new IllegalArgumentException();
        }
        this.refSolver = refSolver;
    }

    public State newState(Application application, Config config) {
        try {
            // Loads through the application's class loader, so state classes must be visible to
            // it.
            ClassLoader cl = application.getClass().getClassLoader();
            final Class clazz = cl.loadClass(config.getValue(IStateConfig.ATT_CLASS));
            return newState(clazz, application, config);
        } catch (ClassNotFoundException e) {
            Log.logThrowable(e);
            // Callers get null instead of an exception and must check for it.
            return null;
        }
    }
    
    public State newState(Class clazz, Application application, Config config) {
        try {
            // Runs before construction, so the new state sees its reference sections already
            // replaced by the referenced state sections.
            refSolver.solveReferences(config);
            Object[] args = {application, config};
            Constructor constructor = clazz.getConstructor(ARGUMENT_TYPES);
            return (State)constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            Log.logThrowable(e);
            return null;
        } catch (InstantiationException e) {
            Log.logThrowable(e);
            return null;
        } catch (IllegalAccessException e) {
            Log.logThrowable(e);
            return null;
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the state's constructor arrive wrapped here and are logged like
            // the others.
            Log.logThrowable(e);
            return null;
        }
    }
    
    /**
     * Cache of the State class, filled on first use by getArgumentTypes.
     */
    static Class stateClass;
    private static Class[] getArgumentTypes() {
    	Class clazz = stateClass;
    	if (clazz == null) {
    	    try {
				clazz = Class.forName("org.selralio.azahar.core.State");
			} catch (ClassNotFoundException e) {
				// A missing State class is raised as an Error during class initialisation instead
				// of being logged.
				throw new NoClassDefFoundError(e.getMessage());
			}
			stateClass = clazz;
    	}
        Constructor [] constructors = clazz.getConstructors();
        return constructors[0].getParameterTypes();
    }
}
