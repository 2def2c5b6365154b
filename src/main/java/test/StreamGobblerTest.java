/*
 * Runs an external bowtie command, passes its error stream to a StreamGobbler that echoes lines
 * through StreamGobblerSimpleListener, then waits for the process and prints its exit status.
 */
package test;

import gui.Logger;

import io.StreamGobbler;

public class StreamGobblerTest {
        
        public static void main(String[] args){
                
                try {
                    Runtime rt = Runtime.getRuntime();
                    Process proc = rt
                                    .exec("C:\\Users\\sampleuser\\workspace\\bowtie\\bowtie -n1 -m5 C:\\Users\\sampleuser\\workspace\\bowtie\\indexes\\e_coli C:\\Users\\sampleuser\\workspace\\bowtie\\reads\\e_coli_1000.fq out");

                    // Only the error stream is given to the gobbler; standard output is never read
                    // here.
                    StreamGobbler sg = new StreamGobbler(proc.getErrorStream());
                    sg.addListener( new StreamGobblerSimpleListener() );
                    sg.start();

                    // any error?
                    int exitVal = proc.waitFor();
                    System.out.println("Exit status: " + exitVal);

                } catch (Exception e) {
                        // Catches both exec failures and an interrupted waitFor, logging them
                        // instead of printing.
                        Logger.writeExceptionLog(e);
                }
        }
}
