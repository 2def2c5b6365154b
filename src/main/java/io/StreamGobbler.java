package io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class StreamGobbler extends Thread {
	
	InputStream mInputStream 	= null;
	String mType			= null;
	boolean mVerbose		= false;
	ArrayList<StreamGobblerListener> mListeners = new ArrayList<StreamGobblerListener>();

	/**
	* Reads a process stream, printing each line prefixed by type when verbose
	* 
	* @param    is  stream to read
	* @param    type  prefix for printed lines
	* @param    verbose  whether lines are printed
	*/
	
	public StreamGobbler(InputStream is, String type, boolean verbose) {
		mInputStream = is;
		mType = type;
		mVerbose = verbose;
	}

	/**
	* Reads a process stream quietly; each line goes to the listeners
	*
	* @param    is  stream to read
	*/

	public StreamGobbler(InputStream is) {
		this(is, null, false);
	}

	public void addListener(StreamGobblerListener listener) {
		mListeners.add(listener);
	}
	
	@Override
	public void run() {
		
		BufferedReader buffer	= null;
		String line				= null;
		
		try { 
			buffer = new BufferedReader(new InputStreamReader(mInputStream));
			// Reads to end of stream even when not verbose, so the process output pipe keeps
			// draining. The thread ends when the process closes the stream.
			while((line = buffer.readLine()) != null) {
				if(mVerbose)
					System.out.println(mType + ">" + line);
				for (StreamGobblerListener listener : mListeners)
					listener.lineReceived(line);
			}
			buffer.close();
		}
		catch (IOException ioe){ ioe.printStackTrace(); }
	}
}
