/*
 * Turns a layout XML stream into an AppLayout, using a non-validating NanoXML parser that the
 * constructor binds to the given stream. read parses the whole document once and names the layout
 * from the root's name attribute. It then fills the layout in a fixed order: top-level parameters,
 * state declarations, statedef definitions and, if present, service dependencies. The get* helpers
 * build each piece, and the add* methods inherited from AbstractLayoutReader hand it over. A
 * NanoXML XMLException reaches callers wrapped as a LayoutException.
 */
package org.selralio.azahar.tutor.model.layout.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLException;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.tutor.model.layout.AbstractLayoutReader;
import org.selralio.azahar.tutor.model.layout.AppLayout;
import org.selralio.azahar.tutor.model.layout.ConditionLayout;
import org.selralio.azahar.tutor.model.layout.LayoutException;
import org.selralio.azahar.tutor.model.layout.Multiplicity;
import org.selralio.azahar.tutor.model.layout.ParameterLayout;
import org.selralio.azahar.tutor.model.layout.ServiceDependency;
import org.selralio.azahar.tutor.model.layout.StateDeclaration;
import org.selralio.azahar.tutor.model.layout.StateDefinition;

public final class XMLLayoutReader extends AbstractLayoutReader {

	private static final String ELE_PARAMETERS = "parameters";
	private static final String ELE_PARAMETER = "parameter";
	private static final String ELE_CONDITIONS = "conditions";
	private static final String ELE_CONDITION = "condition";
	private static final String ELE_STATEDEF = "statedef";
	private static final String ELE_STATES = "states";
	private static final String ELE_DEFINITIONS = "definitions";
	private static final String ELE_DEPENDENCIES = "dependencies";
	private static final String ELE_SERVICES = "services";
	private static final String ELE_SERVICE = "service";

	private static final String ATT_NAME = "name";
	private static final String ATT_TYPE = "type";
	private static final String ATT_DEFAULT = "default";
	private static final String ATT_MULTIPLICITY = "multiplicity";
	private static final String ATT_CLASS = "class";
	private static final String ATT_UNIQUE = "unique";
	private static final String ATT_ACCESS = "access";

	private final IXMLParser parser = new StdXMLParser();

	public XMLLayoutReader(InputStream is) throws IOException {
		super(is);
		parser.setBuilder(new StdXMLBuilder());
		parser.setValidator(new NonValidator());
		parser.setReader(new StdXMLReader(is));
	}

	@Override
	public AppLayout read() throws LayoutException {
		try {
			IXMLElement root = (IXMLElement) parser.parse();
			AppLayout result = new AppLayout(root.getAttribute(ATT_NAME, null));
			// The parameters and definitions children are dereferenced without a null check, so
			// the root must contain both; states and dependencies may be left out.
			readParameters(result, root.getFirstChildNamed(ELE_PARAMETERS));
			readStates(result, root.getFirstChildNamed(ELE_STATES));
			readDefinitions(result, root.getFirstChildNamed(ELE_DEFINITIONS));
			IXMLElement dependencies = root.getFirstChildNamed(ELE_DEPENDENCIES); 
			if (dependencies != null ) readDependencies(result, dependencies);
			return result;
		} catch (XMLException e) {
			throw new LayoutException(e);
		}
	}

	private void readDependencies(AppLayout layout, IXMLElement root) {
		// A dependencies element without a services child contributes nothing to the layout.
		IXMLElement services = root.getFirstChildNamed(ELE_SERVICES);
		if (services != null) readServiceDependencies(layout, services);
	}

	private void readServiceDependencies(AppLayout layout, IXMLElement root) {
		Iterator it = root.getChildrenNamed(ELE_SERVICE).iterator();
		while (it.hasNext()) {
			IXMLElement service = (IXMLElement) it.next();
			String serviceClass = service.getAttribute(ATT_CLASS, null);
			Properties serviceParams = service.getAttributes();
			// Dropping class leaves the other attributes as the service's configuration; for
			// <service class="A" port="80"/> the Config gets class A and the single parameter
			// port=80.
			serviceParams.remove(ATT_CLASS);
			Config serviceConfig = new Config(serviceClass, serviceParams);
			ServiceDependency serviceDep = new ServiceDependency(serviceClass,
					serviceConfig);
			addRequiredService(layout, serviceDep);
		}
	}

	private void readParameters(AppLayout layout, IXMLElement root) {
		Iterator it = root.getChildrenNamed(ELE_PARAMETER).iterator();
		while (it.hasNext()) {
			ParameterLayout paramLayout = getParameter((IXMLElement) it.next());
			addParameter(layout, paramLayout);
		}
	}

	private ParameterLayout[] getParameters(IXMLElement element) {
		// The parameters element is optional in a definition, as the states element is.
		if (element == null) return new ParameterLayout[0];
		Vector params = element.getChildrenNamed(ELE_PARAMETER);
		ParameterLayout[] result = new ParameterLayout[params.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getParameter((IXMLElement) params.get(i));
		}
		return result;
	}

	private ParameterLayout getParameter(IXMLElement element) {
		ParameterLayout result = new ParameterLayout(element.getAttribute(
				ATT_NAME, null), element.getAttribute(ATT_DEFAULT, null));
		ConditionLayout[] conditions = getConditions(element
				.getFirstChildNamed(ELE_CONDITIONS));
		for (int i = 0; i < conditions.length; i++) {
			addCondition(result, conditions[i]);
		}
		return result;
	}

	private ConditionLayout[] getConditions(IXMLElement element) {
		if (element == null) return new ConditionLayout[0];
		Vector conditions = element.getChildrenNamed(ELE_CONDITION);
		ConditionLayout[] result = new ConditionLayout[conditions.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getCondition((IXMLElement) conditions.get(i));
		}
		return result;
	}

	private ConditionLayout getCondition(IXMLElement element) {
		ConditionLayout result = new ConditionLayout(element.getAttribute(
				ATT_TYPE, null));
		// Every attribute except type becomes a named argument, so <condition type="range" min="1"
		// max="9"/> gives a range condition with the arguments min=1 and max=9.
		for (Enumeration attnames = element.enumerateAttributeNames(); attnames
				.hasMoreElements();) {
			String attname = (String) attnames.nextElement();
			if (!ATT_TYPE.equals(attname)) {
				addArgument(result, attname,
						element.getAttribute(attname, null));
			}
		}
		// Condition elements nested directly inside this condition are read as its subconditions,
		// recursing through getConditions to any depth of nesting.
		ConditionLayout[] subconditions = getConditions(element);
		for (int i = 0; i < subconditions.length; i++) {
			addSubcondition(result, subconditions[i]);
		}
		return result;
	}

	/**
	 * Returns null rather than an empty array when the states element is absent; getDefinition
	 * checks for that before adding.
	 */
	private StateDeclaration[] getStates(IXMLElement element) {
		if (element == null) return null;
		// Every child counts as a state whatever its tag, because getState uses the tag name
		// itself as the state name.
		Vector states = element.getChildren();
		StateDeclaration[] result = new StateDeclaration[states.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getState((IXMLElement) states.get(i));
		}
		return result;
	}

	private void readStates(AppLayout layout, IXMLElement element) {
		// A layout without a top-level states element simply gets no states.
		if (element == null) return;
		Iterator itr = element.getChildren().iterator();
		while (itr.hasNext()) {
			StateDeclaration state = getState((IXMLElement) itr.next());
			addState(layout, state);
		}
	}

	private StateDeclaration getState(IXMLElement element) {
		// With no multiplicity attribute the state accepts Multiplicity.ANY; otherwise
		// Multiplicity.parseMultiplicity parses the text.
		String multiplicityAtt = element.getAttribute(ATT_MULTIPLICITY, null);
		Multiplicity multiplicity = (multiplicityAtt != null) 
			? Multiplicity.parseMultiplicity(multiplicityAtt)
			: Multiplicity.ANY;
		return new StateDeclaration(element.getName(), multiplicity);
	}

	private void readDefinitions(AppLayout layout, IXMLElement element) {
		// Only children tagged statedef are read; other children of definitions are skipped.
		Iterator itr = element.getChildrenNamed(ELE_STATEDEF).iterator();
		while (itr.hasNext()) {
			StateDefinition stateDef = getDefinition((IXMLElement) itr.next());
			addStateDefinition(layout, stateDef);
		}
	}

	private StateDefinition getDefinition(IXMLElement element) {
		// Boolean.valueOf is true only for the text true in any letter case. So unique defaults to
		// false through the empty default, access defaults to true, and a value such as yes reads
		// as false. For a missing class, or a name containing a dot, the StateDefinition
		// constructor throws IllegalArgumentException, not LayoutException.
		StateDefinition result = new StateDefinition(element
				.getAttribute(ATT_NAME, null), element.getAttribute(ATT_CLASS,
				null), Boolean.valueOf(element.getAttribute(ATT_UNIQUE, "")),
				Boolean.valueOf(element.getAttribute(ATT_ACCESS, "true")));
		ParameterLayout[] params = getParameters(element
				.getFirstChildNamed(ELE_PARAMETERS));
		for (int i = 0; i < params.length; i++) {
			addParameter(result, params[i]);
		}
		StateDeclaration[] states = getStates(element
				.getFirstChildNamed(ELE_STATES));
		if (states != null) {
			for (int i = 0; i < states.length; i++) {
				addState(result, states[i]);
			}
		}
		return result;
	}
}
