/*
 * Accepts a value only when the shared PictoBase reports a tag with that exact name.
 */
package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.core.picto.PictoBase;

class Tag extends Requisite
{
	public boolean check(String value)
	{
		return PictoBase.getInstance().existsTag(value);
	}
	
	public String getName()
	{
		return "TAG";
	}
}
