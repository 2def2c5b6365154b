/*
 * Writes a two-dimensional array as tab-separated text, one array row per line, with one overload
 * for double values and one for objects. FileWriter replaces any existing file at that path.
 */
package io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TableFileWriter {

	public static void writeTable(String filename, double[][] tab) throws IOException{

		File f = new File(filename);

		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		for(int i=0;i<tab.length;i++){
			// Column 0 starts the line with no tab before it, so an empty row throws
			// ArrayIndexOutOfBoundsException.
			StringBuilder line = new StringBuilder(""+tab[i][0]);
			for(int j=1;j<tab[i].length;j++){
				line.append("\t"+tab[i][j]);
			}
			bw.write(line.toString());
			bw.newLine();
		}

		bw.close();

	}

	public static void writeTable(String filename, Object[][] tab) throws IOException{

		File f = new File(filename);

		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		for(int i=0;i<tab.length;i++){
			// Each cell's toString is called, so a null cell throws NullPointerException.
			StringBuilder line = new StringBuilder(tab[i][0].toString());
			for(int j=1;j<tab[i].length;j++){
				line.append("\t"+tab[i][j].toString());
			}
			bw.write(line.toString());
			bw.newLine();
		}

		bw.close();
		
	}




}
