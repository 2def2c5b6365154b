package io;

import htsjdk.samtools.SAMException;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import jalbefen.SpeciesSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import math.ProfilerData;

import settings.ExperimentSettings;

/**
 * Reads tags from a BAM file, the binary form of SAM, decoded by htsjdk. Each mapped record adds
 * one tag at its 1-based position, as SamFileReader does for the same records.
 */
public class BamFileReader implements TagFileReader{

	private boolean forceStop = false;
	private ArrayList<TagFileReaderListener> listeners = new ArrayList<TagFileReaderListener>();

	public BamFileReader(){

	}

	public void readTags(ExperimentSettings settings, ProfilerData data) throws IOException{

		File tagFile = new File(settings.getBowtieFile());
		long totalFileLen = Math.max(1, tagFile.length());
		FileInputStream in = new FileInputStream(tagFile);
		SamReader reader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(SamInputResource.of(in));

		try {
			if (reader.type() != SamReader.Type.BAM_TYPE)
				throw new IOException(tagFile.getName() + " is not a BAM file");

			for (SAMRecord record : reader) {
				if(forceStop){
					return;
				}

				for(int l=0;l<listeners.size();l++){
					listeners.get(l).lineRead((int) ((totalFileLen - in.getChannel().position())*100/totalFileLen));
				}

				// Records with no reference are unmapped, like '*' in SAM.
				if (record.getReferenceIndex() < 0)
					continue;

				int chromId = SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), record.getReferenceName().substring(3));
				if (chromId >= 0)
					data.addPosition(chromId, record.getAlignmentStart());
			}
		}
		catch (SAMException e) {
			throw new IOException(e.getMessage(), e);
		}
		finally {
			reader.close();
		}
	}

	public void addListener(TagFileReaderListener listener) {
		listeners.add(listener);
	}

	public void forceStopReading() {
		forceStop = true;
	}
}
