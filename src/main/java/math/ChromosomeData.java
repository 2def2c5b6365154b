/*
 * Holds one chromosome's name, its number and the paths of its position and tag files, all as
 * mutable fields except the number, which has no setter. toString returns only the name, so
 * wherever the object is printed it shows as that name.
 */
package math;

public class ChromosomeData {
	private String chromosomeName;
	private String positionFilePath;
	private String tagFilePath;
	private int chromosomeNumber;
	
	
	public ChromosomeData(String chromosomeName, String positionFilePath, String tagFilePath, int chromosomeNumber) {
		this.chromosomeName = chromosomeName;
		this.positionFilePath = positionFilePath;
		this.tagFilePath = tagFilePath;
		this.chromosomeNumber = chromosomeNumber;
	}
	
	public String getChromosomeName() {
		return chromosomeName;
	}
	public int getChromosomeNumber() {
		return chromosomeNumber;
	}
	public void setChromosomeName(String chromosomeName) {
		this.chromosomeName = chromosomeName;
	}
	public String getPositionFilePath() {
		return positionFilePath;
	}
	public void setPositionFilePath(String positionFilePath) {
		this.positionFilePath = positionFilePath;
	}
	public String getTagFilePath() {
		return tagFilePath;
	}
	public void setTagFilePath(String tagFilePath) {
		this.tagFilePath = tagFilePath;
	}
	
	@Override
	public String toString(){
		return chromosomeName;
	}
}
