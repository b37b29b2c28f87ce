/*
 * For database tests, only fetches the persistent class and the connection from ctx; no field is
 * inspected before the ok line.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

public class TestFieldCodeMapping extends AbstractTestCase 
{
	public void runTest() throws VerifierException
	{

		if (ctx.isDBTest())
		{
			ctx.getPCClass();
			ctx.getConnection();
		}
		
		
		if (!wasError) ctx.printInfo("TestFieldCodeMapping ...ok");
	}
}
