package io;

import jalbefen.SpeciesSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import math.ProfilerData;

import settings.ExperimentSettings;

public class BedFileReader implements TagFileReader{

	private boolean forceStop = false;
	private ArrayList<TagFileReaderListener> listeners = new ArrayList<TagFileReaderListener>();


	public BedFileReader(){

	}

	/**
	 * Reader of BED Files.
	 * Lines with fewer than five tab-separated columns are skipped. Columns used: [chrom, startPos, stopPos, -, score].
	 * The fifth column holds the score (intensity of the peak); the tag is placed in the middle of the peak.
	 * @param settings
	 * @param data
	 * @throws IOException
	 */
	
	public void readTags(ExperimentSettings settings, ProfilerData data) throws IOException {

		File tagFile = new File(settings.getBowtieFile());

		BufferedReader reader = new BufferedReader(new FileReader(tagFile));
		int chrom = -1;
		int startPos = -1;
		int endPos = -1;
		float score = 1;

		long totalFileLen = tagFile.length();
		long fileLen = totalFileLen;

		String line;
		while((line=reader.readLine())!=null){	

			if(forceStop){
				reader.close();
				return; 
			}

			String[] lineTab = line.split("\t");
			// Only line characters are subtracted, not line terminators, so fileLen stays above
			// zero at the end of the file.
			fileLen -= line.length();		

			for(int l=0;l<listeners.size();l++){
				// Reports the percentage of characters not yet read. For a 1000-char file with 250
				// read this gives 75. An empty file yields no lines, so a zero length is never
				// divided by.
				listeners.get(l).lineRead((int) (fileLen*100/totalFileLen));
			}

			if(lineTab.length>=5){

				// Drops the first three characters of the chromosome name, so "chr2" is looked up
				// as "2". Names shorter than three characters throw.
				chrom = SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), lineTab[0].substring(3));
				startPos = Integer.parseInt(lineTab[1]);
				endPos = Integer.parseInt(lineTab[2]);
				// Take intensity (column 5) or if it's none, take length of peak
				try {
					score = (float) Double.parseDouble(lineTab[4]);
				} catch (Exception e) {
					// A non-numeric score falls back to the peak width. Start 100 and end 350 give
					// 250.
					score = Math.abs(startPos - endPos);
				}
				// A zero score also falls back to the width.
				if (score == 0) score = Math.abs(startPos - endPos); 

				// Unknown chromosomes (id -1) are skipped. The tag sits at the integer midpoint,
				// so 100 and 351 give 225.
				if(chrom>-1)data.addPosition(chrom, (startPos+endPos)/2, score);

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
