/*
 * Reads a whitespace-separated tag file and adds one position per line at the midpoint of its
 * start and end columns, for chromosomes the species settings recognise. Progress reporting and
 * cancellation work as in the other readers.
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

public class TagalignFileReader implements TagFileReader{

	private boolean forceStop = false;
	private ArrayList<TagFileReaderListener> listeners = new ArrayList<TagFileReaderListener>();

	public TagalignFileReader()
	{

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

			fileLen -= line.length();		

			for(int l=0;l<listeners.size();l++){
				listeners.get(l).lineRead((int) (fileLen*100/totalFileLen));
			}

			// Splits on each single whitespace character, so two spaces in a row produce an empty
			// column.
			String[] lineTab = line.split("\\s");
			if(lineTab.length>=3){

				// Column 0 holds the chromosome name; its first three characters are dropped, so
				// "chr2" becomes "2".
				String chromStr = lineTab[0].substring(3);
				chromId = SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), chromStr);

				if (chromId<0) continue;

				// Integer midpoint of start and end: 100 and 151 give 251/2 = 125.
				pos = (Integer.parseInt(lineTab[1])+Integer.parseInt(lineTab[2]))/2;				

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
