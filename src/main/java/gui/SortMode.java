package gui;

/**
 * This enum describes modes in which the results can be sorted.
 */
enum SortMode {

    /**
     * TableSorter has a rule for every mode except NONE, which compares all rows as equal.
     */
    NONE, CHROMOSOME, POSITIONS, GENEID, TAGS, DESCRIPTION, LENGTH
}
