package jalbefen;

import java.util.HashMap;

/**
 * Fixed table of the species the program knows and their chromosomes. Chromosome names carry no
 * "chr" prefix; ids are 0-based indices into the species' chromosome list.
 */
public class SpeciesSettings {
	private static final String[] SPECIES_IDS = {"hsapiens_gene_ensembl"};
	private static final String[] SPECIES_NAMES = {"Homo sapiens"};
	private static final String[][] CHROMOSOMES = {
		{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "X", "Y"}
	};
	private static final HashMap<String, HashMap<String, Integer>> CHROMOSOME_IDS = new HashMap<String, HashMap<String, Integer>>();

	static {
		for (int i = 0; i < SPECIES_IDS.length; i++) {
			HashMap<String, Integer> ids = new HashMap<String, Integer>();
			for (int j = 0; j < CHROMOSOMES[i].length; j++)
				ids.put(CHROMOSOMES[i][j], j);
			CHROMOSOME_IDS.put(SPECIES_IDS[i], ids);
		}
	}

	/**
	 * Returns species id -> display name.
	 */
	public static HashMap<String, String> getSpeciesHashMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < SPECIES_IDS.length; i++)
			map.put(SPECIES_IDS[i], SPECIES_NAMES[i]);
		return map;
	}

	private static String[] getChromosomes(String speciesId) {
		for (int i = 0; i < SPECIES_IDS.length; i++)
			if (SPECIES_IDS[i].equals(speciesId))
				return CHROMOSOMES[i];
		return new String[0];
	}

	public static int getChromosomesCount(String speciesId) {
		return getChromosomes(speciesId).length;
	}

	/**
	 * Returns the name of the chromosome with the given 0-based index, or index + 1 when the
	 * species has no such chromosome.
	 */
	public static String getChromosomeName(String speciesId, int index) {
		String[] names = getChromosomes(speciesId);
		if (index >= 0 && index < names.length)
			return names[index];
		return String.valueOf(index + 1);
	}

	/**
	 * Returns the 0-based index of the named chromosome, or -1 when it is unknown.
	 */
	public static int getChromosomeId(String speciesId, String name) {
		HashMap<String, Integer> ids = CHROMOSOME_IDS.get(speciesId);
		Integer id = (ids == null) ? null : ids.get(name);
		return (id == null) ? -1 : id;
	}
}
