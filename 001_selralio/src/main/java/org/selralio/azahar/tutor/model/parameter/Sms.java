/*
 * Checks a parameter value as a list of picto and image references separated by semicolons. Each
 * token ending in 'P' must name a used picto in the shared PictoBase, and each token ending in 'I'
 * must match a file in the images directory. check runs every token through isPicto and then
 * isImage, and fails on the first token that neither accepts.
 */
package org.selralio.azahar.tutor.model.parameter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.utilities.Utils;

class Sms extends Requisite
{
	private static final PictoBase pictobase = PictoBase.getInstance();

	public boolean check(String value)
	{
		// StringTokenizer treats each ';' as its own delimiter and skips empty tokens, so
		// "houseP;;catI" and "houseP;catI" split the same way, and a null or all-semicolon value
		// passes.
		String[] items = split(value, ";;");
		for (int i = 0; i < items.length; ++i)
			if (!isPicto(items[i]) && !isImage(items[i]))
				return false;
		return true;
	}

	public String getName()
	{
		return "SMS";
	}

	private boolean isPicto(String value)
	{
		// Strips the trailing marker before the lookup, so "houseP" is checked as the picto name
		// "house".
		if (value.charAt(value.length() - 1) == 'P'
				&& pictobase.isNameUsed(value.substring(0, value.length() - 1)))
			return true;
		return false;
	}

	private boolean isImage(String value)
	{
		if (value.charAt(value.length() - 1) == 'I')
		{
			File dir = new File(Utils.DIR_IMAGES);
			String[] files = dir.list(new FilenameFilter()
			{
				public boolean accept(File dir, String filename)
				{
					return filename.equals(value.substring(0, value.length() - 1));
				}
			});
			if (files.length == 1)
				return true;
			return false;
		}
		return false;
	}

	private static String[] split(String string, String delimiter)
	{
		if (string == null)
			return new String[0];
		if (delimiter == null)
			return new String[] { string };
		StringTokenizer st = new StringTokenizer(string, delimiter);
		String[] res = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); ++i)
			res[i] = st.nextToken();
		return res;
	}

}
