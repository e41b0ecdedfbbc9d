/*
 * Throws a RuntimeException carrying the given message whenever the condition is false.
 */
package com.ixdavan.mmid.MobileSDK;

class GNAssert 
{
	public static void Assert(boolean expression, String message)
	{
		if(!expression)
		{
			throw new RuntimeException(message);
		}
	}
}
