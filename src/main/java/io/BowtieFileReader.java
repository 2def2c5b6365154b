/*
 * Reads a tab-separated alignment file line by line, turning the chromosome name in column 2 into
 * an id and adding the position from column 3 to ProfilerData. After each line it reports progress
 * to its listeners, and it stops early once forceStopReading is called.
 */
package io;

import jalbefen.SpeciesSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import math.ProfilerData;

import settings.ExperimentSettings;

public class BowtieFileReader implements TagFileReader{

	private boolean forceStop = false;
	private ArrayList<TagFileReaderListener> listeners = new ArrayList<TagFileReaderListener>();


	public BowtieFileReader(){

	}


	public void readTags(ExperimentSettings settings, ProfilerData data) throws IOException{

		File tagFile = new File(settings.getBowtieFile());

		BufferedReader reader = new BufferedReader(new FileReader(tagFile));
		int chromId = 0;
		int pos = 0;

		long totalFileLen = tagFile.length();
		long fileLen = totalFileLen;

		String line;
		while((line=reader.readLine())!=null){			

			if(forceStop){
				reader.close();
				return; 
			}		

			// Counts down by characters read, so listeners get the percent of the file still
			// unread: for a 1000-byte file, 300 characters read reports 70.
			fileLen -= line.length();		

			for(int l=0;l<listeners.size();l++){
				listeners.get(l).lineRead((int) (fileLen*100/totalFileLen));
			}

			String[] lineTab = line.split("\\t");
			if(lineTab.length>=4){
				// Drops the first three characters of the name, so "chr1" becomes "1" before the
				// lookup.
				String chromStr = lineTab[2].substring(3);
				chromId = SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), chromStr);

				// A negative id from the species settings means the chromosome is unknown, and the
				// line is skipped.
				if (chromId<0) continue;

				pos = Integer.parseInt(lineTab[3]);				

				data.addPosition(chromId, pos);				
			}

		}


		reader.close();

	}

	public void addListener(TagFileReaderListener listener) {
		listeners.add(listener);		
	}

	public void forceStopReading() {
		forceStop = true;
	}


}
