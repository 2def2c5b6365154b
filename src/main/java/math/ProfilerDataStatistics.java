/*
 * For each chromosome, computes the max and mean tag count over the matched, unfiltered loci and
 * positions. It writes the results into the arrays ProfilerData's getters return, which are the
 * stored arrays themselves.
 */
package math;

public class ProfilerDataStatistics{
	public static void computeStatistics(ProfilerData data){
		for(int i=0; i<data.getChromosomes(); i++){
			LocusInfo[] loci = data.getMatchedLoci(i);
			PositionInfo[] positions = data.getMatchedPositions(i);
			
			// maxTags starts at 0, so all-negative tag counts leave the max at 0.
			float maxTags=0;
			double meanTags=0;
			
			for(int j=0; j<loci.length; j++){
				meanTags+=loci[j].getTagCount();
				if(loci[j].getTagCount()>maxTags)
					maxTags = loci[j].getTagCount();
			}
			// With no matched loci this is 0/0, so the mean becomes NaN while the max stays 0.
			meanTags /= loci.length;
			
			data.getMaxTagsPerLoci()[i]=maxTags;
			data.getMeanTagsPerLocus()[i]=meanTags;
			
			maxTags=0;
			meanTags=0;
			
			for(int j=0; j<positions.length; j++){
				meanTags+=positions[j].getTagCount();
				if(positions[j].getTagCount()>maxTags)
					maxTags=positions[j].getTagCount();
			}
			// The same rule applies to positions: with none matched, the mean is NaN.
			meanTags /= positions.length;
			data.getMaxTagsPerPosition()[i]=maxTags;
			data.getMeanTagsPerPosition()[i]=meanTags;
		}
	}
	
}
