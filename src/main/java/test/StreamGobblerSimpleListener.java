/*
 * Listener that echoes each received line to standard output, prefixed "rec> ".
 */
package test;

import io.StreamGobblerListener;

class StreamGobblerSimpleListener implements StreamGobblerListener {
        
        public void lineReceived(String line){
                System.out.println( "rec> "+line);
        }

}
