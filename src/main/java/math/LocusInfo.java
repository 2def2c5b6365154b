/*
 * Mutable record of a locus: its start coordinate, length, name, id, description, strand and a
 * float tag count. It also carries filtered and matched flags that ProfilerData sets and clears.
 * Ordering compares the coordinate only, so two loci at one coordinate compare equal even when
 * other fields differ. equals and hashCode are not overridden.
 */
package math;

public class LocusInfo implements Comparable<LocusInfo>{
	private int coordinate;
	/**
	 * -1 until set. ProfilerData.addLongestLocus keeps the greater length, so an unset length
	 * loses to any length of 0 or more.
	 */
	private int length = -1;
	private String name;
	private String id;
	private String description;
	private float tagCount;
	private boolean filtered;
	private boolean matched = false;
	
	/**
	 * Defaults to 0; toString prints it as a number.
	 */
	private byte strand = 0;

	public int getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(int coordinate) {
		this.coordinate = coordinate;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getTagCount() {
		return tagCount;
	}

	public void setTagCount(float tagCount) {
		this.tagCount = tagCount;
	}
	
	/**
	 * Adds to the running count. ProfilerData.restoreLoci sets it back to 0.
	 */
	public void addTagCount(float tagCount){
		this.tagCount += tagCount; 
	}
	
	public void subtractTagCount(float tagCount){
		this.tagCount -= tagCount;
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
	
	public byte getStrand() {
		return strand;
	}

	public void setStrand(byte strand) {
		this.strand = strand;
	}

	/**
	 * Compares with < and > instead of subtracting, so coordinates far apart cannot overflow int
	 * and flip the sign.
	 */
	public int compareTo(LocusInfo o) {
		if(this.coordinate < o.coordinate) return -1;
		if(this.coordinate > o.coordinate) return 1;
		return 0;
	}
	
	@Override
	public String toString() {
		// Tab-separated line. Unset name, id or description print as "null", and an unset length
		// prints as -1.
		return this.coordinate+"\t"+this.length+"\t"+this.name+"\t"+this.id+"\t"+this.description+"\t"+this.strand;
	}

}
