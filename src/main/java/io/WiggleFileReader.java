package io;

import jalbefen.SpeciesSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import math.ProfilerData;

import settings.ExperimentSettings;

public class WiggleFileReader implements TagFileReader{

	private boolean forceStop = false;
	private ArrayList<TagFileReaderListener> listeners = new ArrayList<TagFileReaderListener>();


	public WiggleFileReader(){

	}

	// Each data line adds a signal of intensity x span in the middle of its span
	public void readTags(ExperimentSettings settings, ProfilerData data) throws IOException {

		File tagFile = new File(settings.getBowtieFile());

		BufferedReader reader = new BufferedReader(new FileReader(tagFile));
		int chrom = 0;
		int startPos = 0;
		int step = 1;
		int span = 1;

		long totalFileLen = tagFile.length();
		long fileLen = totalFileLen;

		String line;
		while((line=reader.readLine())!=null && line.startsWith("@")){	};

		// A file holding only '@' lines loads nothing.
		if (line==null) {
			reader.close();
			return;
		}

		while(true){			

			if(forceStop){
				reader.close();
				return; 
			}	

			fileLen -= line.length();	

			for(int l=0;l<listeners.size();l++){
				listeners.get(l).lineRead((int) (fileLen*100/totalFileLen));
			}

			// Header fields are split on single spaces. For example: fixedStep chrom=chr1
			// start=100 step=10 span=5.
			String[] lineTab = line.split(" ");

			if(lineTab[0].equals("fixedStep"))
				//If new chromosome, step or span, read new initial params
			{

				// substring(9) removes "chrom=chr", so "chrom=chr1" is looked up as "1".
				chrom = SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), lineTab[1].substring(9));
				startPos = Integer.parseInt( lineTab[2].split("=")[1]);


				// A missing or non-numeric step or span value falls back to 1.
				try
				{ step = Integer.parseInt( lineTab[3].split("=")[1]); }
				catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
				{ step = 1; }
				try
				{ span = Integer.parseInt( lineTab[4].split("=")[1]); }
				catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
				{ span = 1; }

				float intensity = 0;
				// For an unknown chromosome only the header is consumed. Its data lines then fail
				// both header tests and are skipped one by one below.
				if (chrom!=-1)
					// Read intensities for consecutive positions
					while((line=reader.readLine())!=null){
						fileLen -= line.length();	
						for(int l=0;l<listeners.size();l++){
							listeners.get(l).lineRead((int) (fileLen*100/totalFileLen));
						}

					// A non-numeric line ends the block and is handled as the next header
					try
					{
						int pos = startPos;
						intensity = (float) Double.parseDouble(line);
						// The value goes to the middle of its span, weighted by the span. Start
						// 100, span 5 and value 2 add 10 at position 102.
						data.addPosition(chrom, pos + span/2, intensity*span);	
						// Each following value lies one step further on.
						startPos+=step;
					}
					catch(NumberFormatException e)
					{ 	break;
					} 
				}
				else line = reader.readLine();

			} 

			else if(lineTab[0].equals("variableStep"))
			{
				// Same chromosome parsing as for fixedStep. Here span is the third field.
				chrom = SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), lineTab[1].substring(9));
				span = 1;
				try
				{ span = Integer.parseInt( lineTab[2].split("=")[1]); }
				catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
				{ span = 1; }
				if (chrom!=-1)
					// Read position and intensity pairs
					while((line=reader.readLine())!=null){
						fileLen -= line.length();	
						for(int l=0;l<listeners.size();l++){
							listeners.get(l).lineRead((int) (fileLen*100/totalFileLen));
						}

					// A non-numeric line ends the block and is handled as the next header
					try
					{
						lineTab = line.split("[\\s]");

						// Each data line is "position value". The span shift and weighting match
						// the fixedStep case.
						int pos = Integer.parseInt(lineTab[0]);
						float intensity = (float) Double.parseDouble(lineTab[1]);
						data.addPosition(chrom, pos + span/2, intensity*span);	
						startPos+=step;
					}
					catch(NumberFormatException e)
						{ 	break;
						}
				}
				else line = reader.readLine();

			}
			else line = reader.readLine();
			// line now holds the line that ended a block, or the next line. It is handled again as
			// a possible header at the top of the loop, and null means end of file.
			if(line==null) 
			{
				reader.close();
				return;
			}

		}

	}

	public void addListener(TagFileReaderListener listener) {
		listeners.add(listener);		
	}

	public void forceStopReading() {
		forceStop = true;
	}


}
