/*
 * Receives the percent of the tag file that is still unread.
 */
package io;

public interface TagFileReaderListener {
	
	public void lineRead(int progressPercent);
	
}
