/*
 * Keeps a program to one running instance by using a TCP port on localhost. A starting process
 * first calls findRunningInstance, which connects to the port and writes each command-line
 * argument as one line. If that connection succeeds, an earlier instance received the arguments.
 * If it fails, the process calls startListener, which binds the port and starts a thread. For each
 * connection, that thread reads lines until end of stream and passes them to the ListenerTask.
 * Setting the deactivate system property makes both methods return false.
 */
package com.norsanor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RunOnce
{

	private static final boolean DEBUG = false;
	public static final String DEACTIVATE_PROPERTY = "com.norsanor.util.RunOnce.deactivate";
	public static final String PORT_NUMBER_PROPERTY = "com.norsanor.util.RunOnce.portNumber";
	public static final int DEFAULT_PORT_NUMBER = 3333;
	private boolean deactivated;
	private int portNumber;

	public RunOnce()
	{
		// Boolean.valueOf(null) is false, so a missing property leaves the class active. Only
		// "true", in any case, deactivates it.
		deactivated = Boolean.valueOf(System.getProperty(DEACTIVATE_PROPERTY)).booleanValue();
	}

	public RunOnce(int portNumber)
	{
		this();
		this.portNumber = portNumber;
	}

	public boolean isDeactivated()
	{
		return deactivated;
	}

	public int getPortNumber()
	{
		if(portNumber <= 0)
		{
			try
			{
				// A positive constructor value is used as is. Otherwise the property is read and
				// the result cached, and a missing, unparseable or non-positive value falls back
				// to 3333; for example, "0" gives 3333.
				portNumber = Integer.parseInt(System.getProperty(PORT_NUMBER_PROPERTY));
			}
			catch(Exception ex)
			{
				portNumber = -1;
			}
			if(portNumber <= 0)
				portNumber = DEFAULT_PORT_NUMBER;
		}
		return portNumber;
	}

	public boolean findRunningInstance(String commandLineArgs[])
	{
		if(isDeactivated())
			return false;
		OutputStream os = null;
		PrintWriter pw = null;
		boolean invocationSuccessful;
		try
		{
			// With no listener on the port, the connection is refused and the catch turns this
			// into false.
			Socket client = new Socket("localhost", getPortNumber());
			os = client.getOutputStream();
			pw = new PrintWriter(os);
			for(int i = 0; i < commandLineArgs.length; i++)
			{
				pw.println(commandLineArgs[i]);
			}

			pw.flush();
			os.flush();
			invocationSuccessful = true;
		}
		catch(Exception ex)
		{
			invocationSuccessful = false;
		}
		finally
		{
			try
			{
				if(pw != null)
					pw.close();
				if(os != null)
					os.close();
			}
			catch(Exception exception) { }
		}
		return invocationSuccessful;
	}

	public boolean startListener(ListenerTask task)
	{
		if(isDeactivated())
			return false;
		try
		{
			ListenerThread st = new ListenerThread(task, getPortNumber());
			st.start();
		}
		catch(IOException ex)
		{
			return false;
		}
		return true;
	}


	private static class ListenerThread extends Thread
	{

		private ListenerTask task;
		private transient ServerSocket srv;

		public ListenerThread(ListenerTask task, int portNumber)
			throws IOException
		{
			this.task = task;
			// Binding fails with IOException if the port is already taken, and startListener then
			// returns false.
			srv = new ServerSocket(portNumber, 0, InetAddress.getByName("localhost"));
		}

		public void run()
		{
			do
			{
				InputStream is = null;
				InputStreamReader isr = null;
				BufferedReader br = null;
				try
				{
					Socket client = srv.accept();
					is = client.getInputStream();
					isr = new InputStreamReader(is);
					br = new BufferedReader(isr);
					String param = null;
					List paramList = new ArrayList();
					// one argument per line, as written by findRunningInstance
					while((param = br.readLine()) != null)
						paramList.add(param);
					// execute runs on the listener thread, so no further connection is accepted
					// until it returns. Its exceptions are swallowed and the loop continues.
					task.execute((String[])paramList.toArray(new String[paramList.size()]));
				}
				catch(Exception ex) { }
				finally
				{
					try
					{
						if(isr != null)
							isr.close();
						if(br != null)
							br.close();
						if(is != null)
							is.close();
					}
					catch(Exception ignored) { }
				}
			} while(true);
		}
	}


	public static interface ListenerTask
	{

		public abstract void execute(String args[]);
	}

}
