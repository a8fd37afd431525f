/*
 * Accepts a value when exactly one of the two wrapped conditions accepts it, and rejects it when
 * both or neither do.
 */
package org.selralio.azahar.tutor.model.parameter;

class Xor extends Combo
{
	Xor(Condition cond1, Condition cond2)
	{
		super(cond1, cond2);
	}
	
	public boolean check(String value)
	{
		return cond1.check(value) ^ cond2.check(value);
	}
	
	public String getName()
	{
		return "XOR";
	}
}
