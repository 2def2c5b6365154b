/*
 * Stores, for each chromosome index, a map from coordinate to PositionInfo and a map from
 * coordinate to LocusInfo, plus per-chromosome mean and max tag arrays that ProfilerDataStatistics
 * fills. Callers add positions and loci, mark them filtered or matched, then read the unfiltered
 * or matched views. Those views are new arrays in HashMap order, which is not sorted by
 * coordinate. clearCalculatedData zeroes the statistics and resets flags so another analysis can
 * reuse the maps, while removeLoci and removePositions empty them. Chromosome arguments are used
 * directly as array indexes from 0 to chromosomes - 1.
 */
package math;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ProfilerData {
	private int chromosomes;
	/**
	 * positions[c] maps a coordinate to the single PositionInfo whose count accumulates every tag
	 * added at that coordinate.
	 */
	private HashMap<Integer, PositionInfo>[] positions;
	private HashMap<Integer, LocusInfo>[] loci;
	
	//Calculated stuff
	private double[] meanTagsPerPosition;
	private float[] maxTagsPerPosition;
	private double[] meanTagsPerLoci;
	private float[] maxTagsPerLoci;
	
	@SuppressWarnings("unchecked")
	/**
	 * This constructor uses the given loci maps instead of creating new ones
	 * @param chromosomes
	 * @param loci
	 */
	public ProfilerData(int chromosomes, HashMap<Integer, LocusInfo>[] loci) {
		// The given array is kept, not copied, so restoreLoci and removeLoci act on the caller's
		// maps. It needs at least chromosomes entries, because the loops index it up to
		// chromosomes - 1.
		this.chromosomes = chromosomes;
		this.positions = new HashMap[this.chromosomes];
		
		this.loci = loci;
		
		this.meanTagsPerPosition = new double[this.chromosomes];
		this.maxTagsPerPosition = new float[this.chromosomes];
		this.meanTagsPerLoci = new double[this.chromosomes];
		this.maxTagsPerLoci = new float[this.chromosomes];
		

		for(int i=0; i<this.chromosomes; i++){
			// 100000 and, in the other constructor, 5000 are only initial capacity hints; the maps
			// still grow as needed.
			positions[i] = new HashMap<Integer, PositionInfo>(100000);
		}
	}
	
	@SuppressWarnings("unchecked")
	public ProfilerData(int chromosomes) {
		this.chromosomes = chromosomes;
		this.positions = new HashMap[this.chromosomes];
		this.loci = new HashMap[this.chromosomes];
		
		this.meanTagsPerPosition = new double[this.chromosomes];
		this.maxTagsPerPosition = new float[this.chromosomes];
		this.meanTagsPerLoci = new double[this.chromosomes];
		this.maxTagsPerLoci = new float[this.chromosomes];
		
		for(int i=0; i<this.chromosomes; i++){
			positions[i] = new HashMap<Integer, PositionInfo>(100000);
			loci[i] = new HashMap<Integer, LocusInfo>(5000);
		}
		
	}
	
	public void clearCalculatedData(){
		for(int i=0; i<chromosomes; i++){
			maxTagsPerPosition[i] = 0;
			maxTagsPerLoci[i] = 0;
			meanTagsPerPosition[i] = 0;
			meanTagsPerLoci[i] = 0;
		}
		
		this.restoreLoci();
		this.restorePositions();
	}
	
	public void setLoci(HashMap<Integer, LocusInfo>[] loci) {
		this.loci  = loci;
	}
	
	public HashMap<Integer, LocusInfo>[] getLoci() {
		return this.loci;
	}
	
	public int getChromosomes() {
		return chromosomes;
	}

	/**
	 * Changes only the bound used by the per-chromosome loops. None of the arrays is resized to
	 * match.
	 */
	public void setChromosomes(int chromosomes) {
		this.chromosomes = chromosomes;
	}

	public double[] getMeanTagsPerPosition() {
		return meanTagsPerPosition;
	}

	public void setMeanTagsPerPosition(double[] meanTagsPerPosition) {
		this.meanTagsPerPosition = meanTagsPerPosition;
	}

	public float[] getMaxTagsPerPosition() {
		return maxTagsPerPosition;
	}

	public void setMaxTagsPerPosition(float[] maxTagsPerPosition) {
		this.maxTagsPerPosition = maxTagsPerPosition;
	}

	public double[] getMeanTagsPerLocus() {
		return meanTagsPerLoci;
	}

	public void setMeanTagsPerLocus(double[] meanTagsPerPositionRange) {
		this.meanTagsPerLoci = meanTagsPerPositionRange;
	}

	public float[] getMaxTagsPerLoci() {
		return maxTagsPerLoci;
	}

	public void setMaxTagsPerLoci(float[] maxTagsPerPositionRange) {
		this.maxTagsPerLoci = maxTagsPerPositionRange;
	}
	
	/**
	 * Creates the entry with count 0 on first use, then adds one. Three calls at coordinate 500
	 * give one entry with count 3.
	 */
	public void addPosition(int chromosome, int coordinates){
		PositionInfo info = positions[chromosome].get(coordinates);
		if(info == null){
			info = new PositionInfo();
			info.setCoordinate(coordinates);
			positions[chromosome].put(coordinates, info);
		}
		info.addTag();
	}
	
	public void addPosition(int chromosome, int coordinates, float tags){
		PositionInfo info = positions[chromosome].get(coordinates);
		if(info == null){
			info = new PositionInfo();
			info.setCoordinate(coordinates);
			positions[chromosome].put(coordinates, info);
		}
		info.addTag(tags);
	}
	
	/**
	 * Throws NullPointerException if no position was added at this coordinate.
	 */
	public void filterPosition(int chromosome, int coordinate){
			positions[chromosome].get(coordinate).setFiltered(true);
	}
	
	/**
	 * The first locus stored at a coordinate wins; later ones at the same coordinate are ignored.
	 */
	public void addLocus(int chromosome, LocusInfo locus){
		if(!loci[chromosome].containsKey(locus.getCoordinate()))
			loci[chromosome].put(locus.getCoordinate(), locus);
	}
	
	/**
	 * Keeps the longer locus at a coordinate. With a stored length of 200, a new length of 300
	 * replaces it, but a new 200 does not, so ties keep the earlier one.
	 */
	public void addLongestLocus(int chromosome, LocusInfo locus){
		if(!loci[chromosome].containsKey(locus.getCoordinate()))
			loci[chromosome].put(locus.getCoordinate(), locus);
		else{
			LocusInfo info = loci[chromosome].get(locus.getCoordinate());
			if(info.getLength()<locus.getLength()){
				loci[chromosome].put(locus.getCoordinate(), locus);
			}
		}
	}
	
	public void filterLocus(int chromosome, int coordinate){
		// Throws NullPointerException if no locus exists at this coordinate.
		loci[chromosome].get(coordinate).setFiltered(true);
	}
	
	public int getLociCount(int chromosome){
		return loci[chromosome].size();
	}
	
	public int getPositionsCount(int chromosome){
		return positions[chromosome].size();
	}
	
	/**
	 * Includes filtered loci, unlike getLoci(int).
	 */
	public LocusInfo[] getAllLoci(int chromosome){
		return loci[chromosome].values().toArray(new LocusInfo[loci[chromosome].values().size()]);
	}
	
	public LocusInfo[] getLoci(int chromosome){
		// Sized for every locus, filtered or not, so it never has to grow.
		ArrayList<LocusInfo> notFiltered = new ArrayList<LocusInfo>(getLociCount(chromosome));
		Iterator<LocusInfo> it = loci[chromosome].values().iterator();
		LocusInfo locus = null;
		while(it.hasNext()){
			locus = it.next();
			if(!locus.isFiltered()){
				notFiltered.add(locus);
			}
		}
		return notFiltered.toArray(new LocusInfo[0]);
	}
	
	public LocusInfo[] getMatchedLoci(int chromosome){
		ArrayList<LocusInfo> notFiltered = new ArrayList<LocusInfo>(getLociCount(chromosome));
		Iterator<LocusInfo> it = loci[chromosome].values().iterator();
		LocusInfo locus = null;
		while(it.hasNext()){
			locus = it.next();
			// Requires both not filtered and matched, so a matched but filtered locus is left out.
			if(!locus.isFiltered() && locus.isMatched()){
				notFiltered.add(locus);
			}
		}
		return notFiltered.toArray(new LocusInfo[0]);
	}
	
	public LocusInfo getLocus(int chromosome, int coordinate){
		return loci[chromosome].get(coordinate);
	}
	
	/**
	 * Includes filtered positions, unlike getPositions.
	 */
	public PositionInfo[] getAllPositions(int chromosome){
		return positions[chromosome].values().toArray(new PositionInfo[positions[chromosome].values().size()]);
	}
	
	public PositionInfo[] getPositions(int chromosome){
		ArrayList<PositionInfo> notFiltered = new ArrayList<PositionInfo>(getPositionsCount(chromosome));
		Iterator<PositionInfo> it = positions[chromosome].values().iterator();
		PositionInfo position = null;
		while(it.hasNext()){
			position = it.next();
			if(!position.isFiltered()){
				notFiltered.add(position);
			}
		}
		return notFiltered.toArray(new PositionInfo[0]);
	}
	
	public PositionInfo[] getMatchedPositions(int chromosome){
		ArrayList<PositionInfo> notFiltered = new ArrayList<PositionInfo>(getPositionsCount(chromosome));
		Iterator<PositionInfo> it = positions[chromosome].values().iterator();
		PositionInfo position = null;
		while(it.hasNext()){
			position = it.next();
			if(!position.isFiltered() && position.isMatched()){
				notFiltered.add(position);
			}
		}
		return notFiltered.toArray(new PositionInfo[0]);
	}
	
	/**
	 * Also sets every locus tag count to 0, which restorePositions does not do for positions.
	 */
	public void restoreLoci(){
		for(int i=0; i<chromosomes; i++){
			Iterator<LocusInfo> it = loci[i].values().iterator();
			LocusInfo locus = null;
			while(it.hasNext()){
				locus = it.next();
				locus.setFiltered(false);
				locus.setMatched(false);
				locus.setTagCount(0);
			}
		}
	}
	
	/**
	 * Empties the maps in place. If they were passed to the constructor or to setLoci, the
	 * caller's maps are emptied too.
	 */
	public void removeLoci(){
		for(int i=0; i<chromosomes; i++){
			loci[i].clear();
		}
	}
	
	public void restorePositions(){
		for(int i=0; i<chromosomes; i++){
			Iterator<PositionInfo> it = positions[i].values().iterator();
			PositionInfo position = null;
			while(it.hasNext()){
				position = it.next();
				position.setFiltered(false);
				position.setMatched(false);
				// -1 is the same default PositionInfo starts with, so restored positions look
				// unassigned.
				position.setLociCoordinate(-1);
				position.setLoci2Coordinate(-1);
				position.setLociDistance(-1);
			}
		}
	}
	
	public void removePositions(){
		for(int i=0; i<chromosomes; i++){
			positions[i].clear();
		}
	}
	
}
