/*
 * Reads a whole text file into a list of rows, each split on tab characters.
 */
package io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TableFileReader {


	public static ArrayList<String[]> readTable(String filename) throws IOException{

		File f = new File(filename);
		BufferedReader br = new BufferedReader(new FileReader(f));
		ArrayList<String[]> tab = new ArrayList<String[]>();
		String line;
		while((line=br.readLine())!=null){
			// String.split drops trailing empty fields, so rows can be shorter than the widest
			// row.
			tab.add(line.split("\t"));
		}
		br.close();

		return tab;

	}



}
