/*
 * Callback that receives each text line read from a stream.
 */
package io;

public interface StreamGobblerListener {

	public void lineReceived(String line);
	
	
}
