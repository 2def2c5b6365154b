/*
 * Reads a SAM text file. It first skips the '@' header lines, then takes each alignment line that
 * has a mapped reference and position and adds that position to ProfilerData under its chromosome
 * id. After each body line it reports progress, and it returns early once forceStopReading is
 * called.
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

public class SamFileReader implements TagFileReader{

	private boolean forceStop = false;
	private ArrayList<TagFileReaderListener> listeners = new ArrayList<TagFileReaderListener>();


	public SamFileReader(){

	}

	public void readTags(ExperimentSettings settings, ProfilerData data) throws IOException{

		File tagFile = new File(settings.getBowtieFile());

		BufferedReader reader = new BufferedReader(new FileReader(tagFile));
		int chromId = 0;
		int pos = 0;

		long totalFileLen = tagFile.length();
		long fileLen = totalFileLen;

		String line;
		
		//skip header lines
		while((line=reader.readLine())!=null && line.startsWith("@"));
	
		// The header loop leaves line on the first non-'@' line, or null if the file is all
		// headers.
		if (line==null) {
			reader.close();
			return;
		}
			
		// The header loop has already read the first body line, so this loop handles that line
		// first and fetches the next one at the bottom.
		while(true){			

			if(forceStop){
				reader.close();
				return; 
			}	
			
			fileLen -= line.length();	

			for(int l=0;l<listeners.size();l++){
				listeners.get(l).lineRead((int) (fileLen*100/totalFileLen));
			}

			String[] lineTab = line.split("\\t");
			
		
			
			// In SAM, '*' as the reference name marks an unmapped read; such lines add nothing,
			// and neither do lines with fewer than four columns.
			if(lineTab.length>=4 && !lineTab[2].equals("*") && !lineTab[3].equals("*")){
				
				// As in the other readers, the first three characters of the reference name are
				// dropped before the chromosome lookup.
				String chromStr = lineTab[2].substring(3);
				chromId = SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), chromStr);

				if (chromId>=0){

					pos = Integer.parseInt(lineTab[3]);		
					data.addPosition(chromId, pos);			
				}

			}

			if((line=reader.readLine())==null) break;
			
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
