/*
 * Unchecked exception with an optional message and nothing beyond what RuntimeException does.
 */
package com.norsanor.ibo.conf.impl;

public class HeuristicSequenceException extends RuntimeException
{
	public HeuristicSequenceException()
	{
	}
	
	public HeuristicSequenceException( String s)
	{
		super( s);
	}
	
 	private static final long  serialVersionUID = -3283252568024695907L;
}
