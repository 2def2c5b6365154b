/*
 * Queries JalbefenConnector for the transcript_biotype column of hsapiens_gene_ensembl and prints
 * each distinct value once; an IOException only prints its stack trace.
 */
package test;

import jalbefen.JalbefenConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class JalbefenTest {

    public static void main( String [] args ){
        try {
            ArrayList<String []> types = JalbefenConnector.getData( new String [] { "transcript_biotype" }, "hsapiens_gene_ensembl",null );
            HashSet<String> uniq = new HashSet<String>();
            // Rows a, b, a leave two entries, since the set holds one copy of each first-column
            // string.
            for( int i=0;i<types.size();i++ ){
                if( !uniq.contains(types.get(i)[0]))
                    uniq.add(types.get(i)[0]);
            }
            // HashSet order follows hashing, not row or alphabetical order.
            Iterator<String> i = uniq.iterator();
            while( i.hasNext() ){
                System.out.println( i.next() ); 
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
