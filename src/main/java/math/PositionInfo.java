/*
 * Mutable record of one coordinate with a float tag count, filtered and matched flags, and three
 * locus-related ints that stay at -1 until set. ProfilerData creates one object per distinct
 * coordinate and increments its count through addTag. restorePositions returns the flags and locus
 * fields to their defaults but leaves the count.
 */
package math;

public class PositionInfo implements Comparable<PositionInfo>{
	private int coordinate = -1;
	private int lociCoordinate = -1;
	private int loci2Coordinate = -1;
	private int lociDistance = -1;
	private float tagCount = 0;
	private boolean filtered = false;
	private boolean matched = false;
	
	public int getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(int coordinate) {
		this.coordinate = coordinate;
	}
	
	public int getLociCoordinate(){
		return lociCoordinate;
	}
	
	public void setLociCoordinate(int lociCoordinate){
		this.lociCoordinate = lociCoordinate;
	}
	
	public int getLoci2Coordinate(){
		return loci2Coordinate;
	}
	
	public void setLoci2Coordinate(int loci2Coordinate){
		this.loci2Coordinate = loci2Coordinate;
	}

	public int getLociDistance(){
		return lociDistance;
	}
	
	public void setLociDistance(int lociDistance){
		this.lociDistance = lociDistance;
	}
	
	public float getTagCount() {
		return tagCount;
	}
	/**
	 * Takes an int, so a fractional count cannot be set here; addTag(float) can still add one.
	 */
	public void setTagCount(int tagCount) {
		this.tagCount = tagCount;
	}
	
	/**
	 * One call per tag read at this coordinate, through ProfilerData.addPosition(int, int).
	 */
	public void addTag(){
		this.tagCount += 1;
	}
	
	public void addTag(float tag){
		this.tagCount += tag;
	}

	public boolean isFiltered() {
		return filtered;
	}
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}
	public boolean isMatched() {
		return matched;
	}
	public void setMatched(boolean matched) {
		this.matched = matched;
	}

	/**
	 * Orders by coordinate only, with comparisons rather than subtraction to avoid int overflow.
	 */
	public int compareTo(PositionInfo arg0) {
		if(coordinate<arg0.coordinate) return -1;
		if(coordinate>arg0.coordinate) return 1;
		return 0;
	}

	
	
}
