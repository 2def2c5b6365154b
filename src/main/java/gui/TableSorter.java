package gui;

import jalbefen.SpeciesSettings;

import java.util.Comparator;
import java.util.Vector;

import settings.ExperimentSettings;

/**
 * Comparator used for sorting tables.
 */
class TableSorter implements Comparator<Vector<String>> {

    private SortMode mode;
    private boolean ascending;
    private ExperimentSettings settings;

    /**
     * Creates new comparator that compares the rows.
     * @param settings the settings of the experiment for which the table was generated.
     * @param mode the mode of sorting - will be used to select the column to be sorted by.
     * @param ascending if true sort ascending, otherwise sort descending.
     */
    public TableSorter(ExperimentSettings settings, SortMode mode, boolean ascending) {
        this.settings = settings;
        this.mode = mode;
        this.ascending = ascending;
    }

    /**
     * Expected row layout: 0 chromosome name, 1 position, 2 gene id, 3 tags, 4 description, 5
     * length.
     */
    @Override
    public int compare(Vector<String> o1, Vector<String> o2) {
        String s1 = "";
        String s2 = "";

        // Positions must parse as integers. A non-numeric cell throws and aborts the sort.
        if (mode == SortMode.POSITIONS) {
            Integer i1 = Integer.parseInt(o1.get(1));
            Integer i2 = Integer.parseInt(o2.get(1));
            if (ascending) {
                return i1.compareTo(i2);
            } else {
                return -1 * i1.compareTo(i2);
            }
        }

        if (mode == SortMode.TAGS) {
            // Tags are compared as doubles, so fractional values order numerically.
            Double i1 = Double.parseDouble(o1.get(3));
            Double i2 = Double.parseDouble(o2.get(3));
            if (ascending) {
                return i1.compareTo(i2);
            } else {
                return -1 * i1.compareTo(i2);
            }
        }

        if (mode == SortMode.CHROMOSOME) {
            // Chromosomes are ordered by the species' chromosome id, not by the text of the name.
            Integer i1 = getChromosome(o1.get(0));
            Integer i2 = getChromosome(o2.get(0));
            if (ascending) {
                return i1.compareTo(i2);
            } else {
                return -1 * i1.compareTo(i2);
            }
        }
        if (mode == SortMode.DESCRIPTION) {
            s1 = o1.get(4);
            s2 = o2.get(4);
            if (ascending) {
                return s1.compareToIgnoreCase(s2);
            } else {
                return -1 * s1.compareToIgnoreCase(s2);
            }
        }
        if (mode == SortMode.GENEID) {
            s1 = o1.get(2);
            s2 = o2.get(2);
            if (ascending) {
                return s1.compareToIgnoreCase(s2);
            } else {
                return -1 * s1.compareToIgnoreCase(s2);
            }
        }
        if (mode == SortMode.LENGTH) {
            Integer i1 = Integer.parseInt(o1.get(5));
            Integer i2 = Integer.parseInt(o2.get(5));
            if (ascending) {
                return i1.compareTo(i2);
            } else {
                return -1 * i1.compareTo(i2);
            }
        }
        // NONE, and any mode without a rule above, compares rows as equal, so a stable sort leaves
        // the order unchanged.
        return 0;
    }

    /*
     * Returns the chromosome id for given chromosome name in the experiment's species.
     */
    private int getChromosome(String name) {
        // The species is read from the experiment parameters on every call, so it always matches
        // the current settings.
        return SpeciesSettings.getChromosomeId(settings.getParams().getSpeciesId(), name);
    }
}
