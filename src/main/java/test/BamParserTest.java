/*
 * Empty entry point: main accepts arguments and returns immediately, doing nothing.
 */
package test;


public class BamParserTest {

        public static void main(String[] args){
        }
        
}
