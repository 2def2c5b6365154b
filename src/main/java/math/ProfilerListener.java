/*
 * Declares fifteen callbacks through which a listener hears about stages named tag reading, loci
 * filtering, tag matching, further filtering and histogram generation. Eight of them pass a
 * ProfilerData together with an int or float array.
 */
package math;

public interface ProfilerListener {
	
	/**
	 * 
	 * Method executed when a list of tags from the database has finised being received, and a histogram is to be built.
	 * 
	 */
	
	public void dataFromDataBaseReceived(ProfilerData profilerData);
	
	/**
	 * Reading start and update carry only a long time value, not the ProfilerData.
	 */
	public void tagsReadingStart(long time);
	
	public void tagsReadingUpdate(long time);
	
	public void tagsReadingFinished(ProfilerData profilerData);
	
	public void prefilteringLociFinished(ProfilerData profilerData, int[] lociHits);
	
	public void filteringNearLociFinished(ProfilerData profilerData, int[] lociHits);
	
	public void filteringShortLociFinished(ProfilerData profilerData, int[] lociHits);
	
	public void tagsMatchingFinished(ProfilerData profilerData);
	
	public void filteringAssignmentsFinished(ProfilerData profilerData, float filteringPrecision[]);
	
	public void filteringLowTagsLociFinished(ProfilerData profilerData, float filteredLoci[][]);
	
	public void filteringLowTagsPositionsFinished(ProfilerData profilerData, float filteredPositions[][]);
	
	public void filteringMultiTagsLociFinished(ProfilerData profilerData,float[][] filteredLoci);
	
	public void filteringMultiTagsPositionsFinished(ProfilerData profilerData, float[][] filteredPositions);
	
	/**
	 * Unlike the other result callbacks, this one receives no ProfilerData, only a double array.
	 */
	public void histogramGenerated(double nonOverlappingHistogramWithDoubles[]);
	
	/**
	 * This callback carries no data at all.
	 */
	public void forceStop();

}
