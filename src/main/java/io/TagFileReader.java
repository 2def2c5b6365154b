/*
 * Common contract of the tag-file readers: fill ProfilerData from a file, allow cancellation and
 * report progress.
 */
package io;

import java.io.IOException;

import math.ProfilerData;

import settings.ExperimentSettings;

public interface TagFileReader {
	
	public void readTags(ExperimentSettings settings, ProfilerData data) throws IOException;
	public void forceStopReading();
	public void addListener(TagFileReaderListener listener);

}
