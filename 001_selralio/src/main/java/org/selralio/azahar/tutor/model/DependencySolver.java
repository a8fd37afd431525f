/*
 * Turns a condition that one parameter places on another parameter, named by path, into a
 * condition attached to the dependent parameter. The solve method with arguments makes the path
 * absolute against the tutor state and looks it up through the ParameterFinder. It then either
 * attaches the condition at once or queues a Request, and the no-argument solve later drains that
 * queue. setParameterFinder and setTutorState must be called before any solve, since both fields
 * are used without null checks.
 */
package org.selralio.azahar.tutor.model;

import org.selralio.azahar.core.utilities.LinkedStack;
import org.selralio.azahar.core.utilities.Stack;
import org.selralio.azahar.tutor.model.parameter.Condition;
import org.selralio.azahar.tutor.model.parameter.ConditionFactory;
import org.selralio.azahar.tutor.model.parameter.Parameter;

@SuppressWarnings("unchecked")
public class DependencySolver
{
    /**
     * Holds one deferred dependency; every field is required, so a null argument fails here rather
     * than when the queue is drained.
     */
    private static class Request
    {
        private static final int BUFFER_SIZE = 50;

        private final Parameter parameter;
        private final String type;
        private final String path;
        private final Condition condition;
        
        Request(Parameter param, String type, String path, Condition cond)
        {
            if (param == null || type == null || path == null || cond == null)
                throw new IllegalArgumentException();
            
            this.parameter = param;
            this.type = type;
            this.path = path;
            this.condition = cond;
        }        

        public String toString()
        {
            StringBuffer sb = new StringBuffer(BUFFER_SIZE);
            sb.append(parameter.getName()).append(' ').append(type);
            sb.append(' ').append(path);
            sb.append(' ').append(condition);
            return sb.toString();
        }

        public Parameter getParameter()
        {
            return parameter;
        }

        public String getType()
        {
            return type;
        }

        public String getPath()
        {
            return path;
        }

        public Condition getCondition()
        {
            return condition;
        }
    }
    
    private static DependencySolver instance;
    private TutorState tutorState;
    private ParameterFinder finder;
    private final Stack stack = new LinkedStack();
    
    private DependencySolver()
    {}
    
    public static DependencySolver getInstance()
    {
        if (instance == null)
            instance = new DependencySolver();
        return instance;
    }

    public void setParameterFinder(ParameterFinder finder)
    {
        this.finder = finder;
    }
    
	public void setTutorState(TutorState tutorState)
    {
		this.tutorState = tutorState;
	}

    /**
     * Paths rejected by checkPath are ignored and no condition is added; accepted paths are made
     * absolute first, so a queued Request already holds the full path used on retry.
     */
    public synchronized void solve(Parameter param, String type, String path, Condition c)
    {
        if (checkPath(path))
        {
            path = getFullPath(path);
			Parameter p = finder.find(path);
		
            if (p != null)
                addCondition(param, type, p, c);
            else
				stack.push(new Request(param, type, path, c));
        }
    }
    
    /**
     * Each queued request is popped and looked up again; one still not found is discarded, so the
     * stack is empty on return.
     */
    public synchronized void solve()
    {
        while (!stack.isEmpty())
        {
            Request r = (Request) stack.pop();
            Parameter p = finder.find(r.getPath());
            if (p != null)
                addCondition(r.getParameter(), r.getType(), p, r.getCondition());
        }
    }
    
    private boolean checkPath(String path)
    {
        if (path.indexOf('.') < 0)
            return true;
		if (path.startsWith("azahar."))
			return true;
        String state = tutorState.getStatePath();
		// The part before the last dot must prefix the state path, e.g. with state "app.conf1" the
		// path "app.conf1.speed" is accepted while "other.speed" is rejected.
		if (state.startsWith(path.substring(0, path.lastIndexOf('.'))))
			return true;
        return false;
    }
    
    /**
     * A bare name is qualified with the state path, e.g. "speed" under state "app.conf1" becomes
     * "app.conf1.speed"; dotted paths pass through unchanged.
     */
    private String getFullPath(String path)
    {
        if (path.indexOf('.') < 0)
			return new StringBuffer(String.valueOf(tutorState.getStatePath())).append('.').append(path).toString();
        return path;
    }
    
    /**
     * The condition of the given type is built from the found parameter and the inner condition,
     * passed in that order.
     */
    private void addCondition(Parameter param, String type, Parameter p, Condition c)
    {
        ConditionFactory factory = new ConditionFactory();
        param.addCondition(factory.createCondition(type, new Object[] {p, c}));
    }
}
