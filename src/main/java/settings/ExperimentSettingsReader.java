/*
 * Parses an XML settings file into a new ExperimentSettings. The root must hold an experiment
 * element, whose name and path attributes are copied; the direct children of that element are then
 * visited in document order and each is dispatched by its tag name. Three list tags fill
 * collections (result figures with their chromosome data, assignment files, filtered loci types);
 * every other known tag sets one scalar value, and unknown tags are passed over. Chromosome data
 * file names are rebased onto the settings file's folder, matching the bare names that
 * ExperimentSettingsWriter stores.
 */
package settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import math.ChromosomeData;
import math.ExperimentResults;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExperimentSettingsReader {
	/**
	 * Parse errors surface as SAXException and a missing file as IOException from the stream. A
	 * missing or non-numeric value read with Integer.parseInt throws an unchecked
	 * NumberFormatException, because DOM's getAttribute returns an empty string for an absent
	 * attribute and parseInt rejects it.
	 */
	public ExperimentSettings readExperimentSettings(String settingsFileName) throws ParserConfigurationException, SAXException, IOException {

		ExperimentSettings expSettings = new ExperimentSettings();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();

		File f = new File(settingsFileName);
		// The folder the file is read from, ending with a separator. A working set that was moved
		// or copied keeps its files beside its settings file.
		String dataPath = f.getAbsoluteFile().getParent() + File.separator;
		// The stream is closed in the finally block, so it is released even when parsing throws.
		FileInputStream in = new FileInputStream(f);
		Document doc;
		try {
			doc = builder.parse(in);
		}
		finally {
			in.close();
		}

		Element root = doc.getDocumentElement();

		// Only the first element child of the root is used, since the loop breaks on it. If the
		// root has none, children keeps the root's own children, which then hold no elements, so
		// the settings loop reads nothing and the result keeps its initial values.
		NodeList children = root.getChildNodes();
		//root element should have only one experiment element
		for (int i = 0; i < children.getLength(); i++) {
			Node experiment = children.item(i);
			if (experiment instanceof Element) {
				expSettings.setName(((Element)experiment).getAttribute("name"));
				expSettings.setPath(((Element)experiment).getAttribute("path"));
				//set new children list - experiment's children
				children = experiment.getChildNodes();
				// Replacing children before the break makes the second loop walk the experiment's
				// children instead of the root's.
				break;
			}
		}

		//read settings
		for (int i = 0; i < children.getLength(); i++) {
			// Whitespace and comment nodes between tags fail the instanceof Element test and are
			// skipped, so an indented file reads the same as a compact one.
			Node experiment = children.item(i);
			if (experiment instanceof Element) {
				String tag = ((Element) experiment).getTagName();
				// getTextContent joins the text of all descendants with no trimming, so " 5" makes
				// parseInt throw and " true" reads as false.
				String content = ((Element) experiment).getTextContent();

				// Figures are appended rather than replacing the list, so a file with two
				// resultList elements yields the figures of both.
				if (tag.equals("resultList")) {
					//read figures
					NodeList results = experiment.getChildNodes();
					for (int j = 0; j < results.getLength(); j++) {
						if (results.item(j) instanceof Element) {
							Element result = (Element)results.item(j);
							// Each element child of resultList becomes one figure, whatever its
							// tag name. The filename attribute is passed as stored; the writer
							// saves it with its last three characters removed.
							ExperimentResults expResults = new ExperimentResults(result.getAttribute("name"), 
									Integer.parseInt(result.getAttribute("locus_length")),
									Integer.parseInt(result.getAttribute("locus_offset")), 
									result.getAttribute("filename")); 

							//read chromosomes
							NodeList chromosomes = result.getChildNodes();
							for (int k = 0; k < chromosomes.getLength(); k++) {
								if (chromosomes.item(k) instanceof Element) {
									// Chromosomes are added to the figure in document order; a
									// figure with no element children gets none.
									Element chromosome = (Element)chromosomes.item(k);
									// Only the file name of each stored path is kept. It is
									// appended to the folder of the settings file, whatever path
									// the file stores. Example: settings file
									// "/data/exp/settings.xml" and positions_file "old/chr1.pos"
									// give "/data/exp/chr1.pos".
									String posFile = dataPath + new File(chromosome.getAttribute("positions_file")).getName();
									String tagFile = dataPath + new File(chromosome.getAttribute("tag_file")).getName();
									// The number attribute must be a decimal integer, or parseInt
									// throws and the whole read fails.
									ChromosomeData chData = new ChromosomeData(chromosome.getAttribute("name"), posFile, tagFile, Integer.parseInt(chromosome.getAttribute("number")));
									expResults.addChromosomeData(chData);
								}//if
							}//for
							//add figure to results list
							expSettings.addResults(expResults);
						}//if
					}//for
				}//if reslutList

				//read assignment files list
				if (tag.equals("assignmentFilesList")) {
					NodeList files = experiment.getChildNodes();
					for (int j = 0; j < files.getLength(); j++) {
						if (files.item(j) instanceof Element) {
							Element result = (Element)files.item(j);
							String filepath = result.getAttribute("path");
							// Any element child counts. Its path is kept verbatim, not rebased
							// onto the settings folder as the chromosome files are, and a missing
							// path attribute adds an empty string.
							expSettings.addAssignmentFile(filepath);
						}//if
					}//for
					// continue skips the scalar chain below, which has no case for this tag
					// anyway.
					continue;
				}//if assingmentFilesList

				//read filtered loci types
				if (tag.equals("filteredLociTypes")) {
					NodeList types = experiment.getChildNodes();
					for (int j = 0; j < types.getLength(); j++) {
						if (types.item(j) instanceof Element) {
							Element result = (Element)types.item(j);
							String type = result.getAttribute("type");
							// Each element child's type attribute is handed to the params object
							// in document order.
							expSettings.getParams().addLociTypes(type);
						}//if
					}//for
					continue;
				}//if filteredLociTypes

				//read other params
				if (tag.equals("filterGOTerms")) {
					// A flag is true only for the exact text "true"; "TRUE", "yes" or an empty
					// element give false, never an error. A repeated tag calls its setter again
					// with the later value.
					expSettings.getParams().setFilterGOTerm(content.equals("true"));
				}
				else if (tag.equals("GOTermsFile")) {
					expSettings.getParams().setGOTermsFile(content);
				}
				else if (tag.equals("positionLength")) {
					// positionLength sets the params locus length; the writer stores
					// getLocusLength under this same tag, so the value round-trips despite the
					// differing names.
					expSettings.getParams().setLocusLength(Integer.parseInt(content));
				}
				else if (tag.equals("locusOffset")) {
					expSettings.getParams().setLocusOffset(Integer.parseInt(content));
				}
				else if (tag.equals("dataBaseIndex")) {
					// dataBaseIndex and the histogram values below are set on the settings object
					// itself; the other scalars go to its params.
					expSettings.setDataBaseIndex(Integer.parseInt(content));
				}
				else if (tag.equals("speciesId")) {
					expSettings.getParams().setSpeciesId(content);
				}
				else if (tag.equals("mainAttribute")) {
					expSettings.getParams().setMainAttribute(content);
				}
				else if (tag.equals("secondaryAttribute")) {
					expSettings.getParams().setSecondaryAttribute(content);
				}
				else if (tag.equals("checkStrand")) {
					expSettings.getParams().setCheckStrand(content.equals("true"));
				}
				else if (tag.equals("filterMultipleAssignments")) {
					expSettings.getParams().setFilterMultipleAssignments(content.equals("true"));
				}
				else if (tag.equals("filterShortLoci")) {
					expSettings.getParams().setFilterShortLoci(content.equals("true"));
				}
				else if (tag.equals("minLociLength")) {
					expSettings.getParams().setMinLociLength(Integer.parseInt(content));
				}
				else if (tag.equals("filterLociTypes")) {
					expSettings.getParams().setFilterLociTypes(content.equals("true"));
				}
				else if (tag.equals("minPositionDistance")) {
					// minPositionDistance feeds the loci distance setter, the value the writer
					// saves under this tag.
					expSettings.getParams().setMinLociDistance(Integer.parseInt(content));
				}
				else if (tag.equals("leaveNoNearPositions")) {
					expSettings.getParams().setLeaveNoNearLoci(content.equals("true"));
				}
				else if (tag.equals("leaveRandomNearPositions")) {
					expSettings.getParams().setLeaveRandomNearLoci(content.equals("true"));
				}
				else if (tag.equals("leaveMiddleNearPositions")) {
					expSettings.getParams().setLeaveMiddleNearLoci(content.equals("true"));
				}
				else if (tag.equals("prefilterLoci")) {
					expSettings.getParams().setPrefilterLoci(content.equals("true"));
				}
				else if (tag.equals("prefilterLociLength")) {
					expSettings.getParams().setPrefilterLociLength(Integer.parseInt(content));
				}
				else if (tag.equals("prefilterLociOffset")) {
					expSettings.getParams().setPrefilterLociOffset(Integer.parseInt(content));
				}
				else if (tag.equals("prefilterLociTags")) {
					expSettings.getParams().setPrefilterLociTags(Integer.parseInt(content));
				}
				else if (tag.equals("filterLowTagLoci")) {
					expSettings.getParams().setFilterLowTagLoci(content.equals("true"));
				}
				else if (tag.equals("minLociTagCount")) {
					expSettings.getParams().setMinLociTagCount(Integer.parseInt(content));
				}
				else if (tag.equals("filterLowTagPositions")) {
					expSettings.getParams().setFilterLowTagPositions(content.equals("true"));
				}
				else if (tag.equals("minPositionsTagCount")) {
					expSettings.getParams().setMinPositionTagCount(Integer.parseInt(content));
				}
				else if (tag.equals("filterMultiTagLoci")) {
					expSettings.getParams().setFilterMultiTagLoci(content.equals("true")); 
				}
				else if (tag.equals("maxLociTagCount")) {
					expSettings.getParams().setMaxLociTagCount(Integer.parseInt(content));
				}
				else if (tag.equals("filterMultiTagPositions")) {
					expSettings.getParams().setFilterMultiTagPositions(content.equals("true")); 
				}
				else if (tag.equals("maxPositionsTagCount")) {
					expSettings.getParams().setMaxPositionTagCount(Integer.parseInt(content));
				}
				else if (tag.equals("assignmentsCountNormalisation")) {
					expSettings.getParams().setAssignmentsCountNormalisation(content.equals("true"));
				}
				else if (tag.equals("scalePositionHistogram")) {
					expSettings.setScalePositionHistogram(content.equals("true"));
				}
				else if (tag.equals("scaleLociHistogram")) {
					expSettings.setScaleLociHistogram(content.equals("true"));
				}
				else if (tag.equals("setPositionHistogramRange")) {
					expSettings.setSetPositionHistogramRange(content.equals("true"));
				}
				else if (tag.equals("positionHistogramRangeMin")) {
					expSettings.setPositionHistogramRangeMin(Integer.parseInt(content));
				}
				else if (tag.equals("positionHistogramRangeMax")) {
					expSettings.setPositionHistogramRangeMax(Integer.parseInt(content));
				}
				else if (tag.equals("setLociHistogramRange")) {
					expSettings.setSetLociHistogramRange(content.equals("true"));
				}
				else if (tag.equals("lociHistogramRangeMin")) {
					expSettings.setLociHistogramRangeMin(Integer.parseInt(content));
				}
				else if (tag.equals("lociHistogramRangeMax")) {
					expSettings.setLociHistogramRangeMax(Integer.parseInt(content));
				}
				else if (tag.equals("lociLoad")) {
					expSettings.getParams().setLociLoad(content.equals("true"));
				}
				else if (tag.equals("lociLoadFile")) {
					// The file name is stored as written, not rebased onto the settings folder.
					expSettings.getParams().setLociLoadFile(content);
				}
				else if (tag.equals("lociSave")) {
					expSettings.getParams().setLociSave(content.equals("true"));
				}
				else if (tag.equals("lociSaveFile")) {
					expSettings.getParams().setLociSaveFile(content);
				}
			}//if
		}
		
		// Fields whose tags are absent from the file keep the values a new ExperimentSettings
		// starts with.
		return expSettings;
	}
}
