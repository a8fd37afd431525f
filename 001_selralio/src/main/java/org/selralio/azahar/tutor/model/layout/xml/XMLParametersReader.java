/*
 * Reads a standalone parameters document into a ParametersLayout. Each parameter child of the root
 * becomes a ParameterLayout with its name, default and conditions, added through the helpers
 * inherited from AbstractParametersReader. The constructor binds the NanoXML parser to the stream,
 * and read parses the document once, wrapping any XMLException in a LayoutException.
 */
package org.selralio.azahar.tutor.model.layout.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLException;

import org.selralio.azahar.tutor.model.layout.AbstractParametersReader;
import org.selralio.azahar.tutor.model.layout.ConditionLayout;
import org.selralio.azahar.tutor.model.layout.LayoutException;
import org.selralio.azahar.tutor.model.layout.ParameterLayout;
import org.selralio.azahar.tutor.model.layout.ParametersLayout;

public class XMLParametersReader extends AbstractParametersReader {

	private static final String ELE_PARAMETER = "parameter";
	private static final String ELE_CONDITIONS = "conditions";
	private static final String ELE_CONDITION = "condition";

	private static final String ATT_NAME = "name";
	private static final String ATT_DEFAULT = "default";

	private final IXMLParser parser = new StdXMLParser();

	public XMLParametersReader(InputStream is) throws IOException {
		super(is);
		parser.setBuilder(new StdXMLBuilder());
		parser.setValidator(new NonValidator());
		parser.setReader(new StdXMLReader(is));
	}

	public ParametersLayout read() throws LayoutException {
		try {
			ParametersLayout result = new ParametersLayout();
			// The root element's own name is not checked; only its parameter children are read and
			// any others are ignored.
			ParameterLayout[] params = getParameters((IXMLElement) parser
					.parse());
			for (int i = 0; i < params.length; i++) {
				addParameter(result, params[i]);
			}
			return result;
		} catch (XMLException e) {
			throw new LayoutException(e);
		}
	}

	private ParameterLayout[] getParameters(IXMLElement element) {
		// The params vector keeps document order, so the layout receives parameters in the order
		// they appear.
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
		// A parameter without a conditions element gets an empty array, so getParameter adds no
		// conditions.
		if (element == null) {
			return new ConditionLayout[0];
		}
		Vector conditions = element.getChildrenNamed(ELE_CONDITION);
		ConditionLayout[] result = new ConditionLayout[conditions.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getCondition((IXMLElement) conditions.get(i));
		}
		return result;
	}

	private ConditionLayout getCondition(IXMLElement element) {
		// Here the condition type comes from the name attribute, and the loop below passes every
		// attribute, name included, as an argument; for <condition name="max" value="5"/> the
		// arguments are name=max and value=5.
		ConditionLayout result = new ConditionLayout(element.getAttribute(
				ATT_NAME, null));
		for (Enumeration attnames = element.enumerateAttributeNames(); attnames
				.hasMoreElements();) {
			String attname = (String) attnames.nextElement();
			addArgument(result, attname,
					element.getAttribute(attname, null));
		}
		// Condition elements nested directly inside this one become its subconditions, read
		// recursively to any depth.
		ConditionLayout[] subconditions = getConditions(element);
		for (int i = 0; i < subconditions.length; i++) {
			addSubcondition(result, subconditions[i]);
		}
		return result;
	}
}
