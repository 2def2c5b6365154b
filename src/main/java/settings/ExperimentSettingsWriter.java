/*
 * Serialises an ExperimentSettings to an XML file in the layout ExperimentSettingsReader parses: a
 * settings root holding one experiment element with name and path attributes, a resultList of
 * figures with their chromosomes, list elements for filtered loci types and assignment files, and
 * one text element per scalar parameter. Numbers and flags are written with String.valueOf, so
 * ints become decimal text and booleans "true" or "false", the forms the reader accepts.
 * Chromosome data paths are cut to bare file names, which the reader rebases onto the folder of
 * the settings file. The tree is built fully in memory, then written with indentation, replacing
 * any existing file.
 */
package settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import math.ChromosomeData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ExperimentSettingsWriter {
	/**
	 * Tag and attribute names here must match the reader's dispatch exactly, since a tag the
	 * reader does not know is passed over without error. Element order is free, because the reader
	 * dispatches by name.
	 */
	public static void writeExperimentSettings(ExperimentSettings settings, String filePath) throws ParserConfigurationException, TransformerException, IOException {

		// f is only used at the end, for deletion and output; nothing touches the disk while the
		// tree is built.
		File f = new File(filePath);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();

		Element rootElement = doc.createElement("settings");
		doc.appendChild(rootElement);

		//create xml settings file
		Element experiment = doc.createElement("experiment");
		experiment.setAttribute("name", settings.getName());
		experiment.setAttribute("path", settings.getPath());
		rootElement.appendChild(experiment);

		Element results = doc.createElement("resultList");
		//add figures data to resluts
		for (int i = 0; i < settings.getResults().size(); i++) {
			// One result element per figure, in list order; the reader rebuilds the figures in the
			// same order.
			Element figure = doc.createElement("result");
			figure.setAttribute("name", settings.getResults().get(i).getName());
			String filename = settings.getResults().get(i).getFigureFile();
			// Drops the last three characters of the figure file name, e.g. "res.xyz" (7
			// characters) becomes "res."; a name shorter than three characters makes substring
			// throw, and a null name throws NullPointerException.
			figure.setAttribute("filename", filename.substring(0, filename.length() - 3));
			// The int is written as its decimal text, e.g. 200 becomes "200". The reader parses
			// it back with Integer.parseInt.
			figure.setAttribute("locus_length", String.valueOf(settings.getResults().get(i).getLocusLength()));
			figure.setAttribute("locus_offset", String.valueOf(settings.getResults().get(i).getLocusOffset()));

			//fill each figure with chromosome data
			for (int j = 0; j < settings.getResults().get(i).getChromosomes().size(); j++) {
				ChromosomeData chromosomeData = settings.getResults().get(i).getChromosomes().get(j);
				Element chrom = doc.createElement("chromosome");
				chrom.setAttribute("name", chromosomeData.getChromosomeName());
				// The number is written as decimal text so the reader's parseInt can restore it.
				chrom.setAttribute("number", String.valueOf(chromosomeData.getChromosomeNumber()));
				
				// getName keeps only the last path part, e.g. "/runs/a/chr1.pos" becomes
				// "chr1.pos", so the data files must sit beside the saved settings file for the
				// reader to find them again.
				String posFile = new File(chromosomeData.getPositionFilePath()).getName();
				String tagFile = new File(chromosomeData.getTagFilePath()).getName();
				
				chrom.setAttribute("positions_file", posFile);
				chrom.setAttribute("tag_file", tagFile);
				figure.appendChild(chrom);
			}//for
			// The figure is attached only after all its chromosome elements are added; results
			// itself is attached to the experiment once every figure is in.
			results.appendChild(figure);
		}//for
		experiment.appendChild(results);

		//other data - parameters
		Element tag;
		// tag and text are reassigned for each scalar, and every block creates new nodes, so no
		// node is appended twice.
		Text text;

		// positionLength carries the params locus length, under the name the reader maps to
		// setLocusLength.
		tag = doc.createElement("positionLength");
		text = doc.createTextNode(String.valueOf(settings.getParams().getLocusLength()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("locusOffset");
		text = doc.createTextNode(String.valueOf(settings.getParams().getLocusOffset()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		// dataBaseIndex comes from the settings object, not from params, matching where the reader
		// stores it.
		tag = doc.createElement("dataBaseIndex");
		text = doc.createTextNode(String.valueOf(settings.getDataBaseIndex()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("speciesId");
		// String.valueOf writes a null species id as the text "null", which the reader then stores
		// as that string; the same holds for GOTermsFile, lociLoadFile and lociSaveFile.
		text = doc.createTextNode(String.valueOf(settings.getParams().getSpeciesId()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("mainAttribute");
		// mainAttribute and secondaryAttribute go to createTextNode directly, without
		// String.valueOf.
		text = doc.createTextNode(settings.getParams().getMainAttribute());
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("secondaryAttribute");
		text = doc.createTextNode(settings.getParams().getSecondaryAttribute());
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("checkStrand");
		text = doc.createTextNode(String.valueOf(settings.getParams().isCheckStrand()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("filterMultipleAssignments");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterMultipleAssignments()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("filterShortLoci");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterShortLoci()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("minLociLength");
		text = doc.createTextNode(String.valueOf(settings.getParams().getMinLociLength()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("filterLociTypes");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterLociTypes()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		// Each filteredLoci child carries one type in its type attribute; with zero types an empty
		// list element is written and the reader adds none.
		Element lociTypes = doc.createElement("filteredLociTypes");
		for (int i = 0; i < settings.getParams().getLociTypesCount(); i++) {
			Element lociEntry = doc.createElement("filteredLoci");
			lociEntry.setAttribute("type", settings.getParams().getLociTypes(i));
			lociTypes.appendChild(lociEntry);
		}
		experiment.appendChild(lociTypes);

		tag = doc.createElement("filterGOTerms");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterGOTerm()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("GOTermsFile");
		text = doc.createTextNode(String.valueOf(settings.getParams().getGOTermsFile()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		// The params loci distance is saved under minPositionDistance, the tag the reader maps
		// back to setMinLociDistance.
		tag = doc.createElement("minPositionDistance");
		text = doc.createTextNode(String.valueOf(settings.getParams().getMinLociDistance()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("leaveNoNearPositions");
		text = doc.createTextNode(String.valueOf(settings.getParams().isLeaveNoNearLoci()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("leaveRandomNearPositions");
		text = doc.createTextNode(String.valueOf(settings.getParams().isLeaveRandomNearLoci()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("leaveMiddleNearPositions");
		text = doc.createTextNode(String.valueOf(settings.getParams().isLeaveMiddleNearLoci()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("prefilterLoci");
		text = doc.createTextNode(String.valueOf(settings.getParams().isPrefilterLoci()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("prefilterLociLength");
		text = doc.createTextNode(String.valueOf(settings.getParams().getPrefilterLociLength()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("prefilterLociOffset");
		text = doc.createTextNode(String.valueOf(settings.getParams().getPrefilterLociOffset()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("prefilterLociTags");
		text = doc.createTextNode(String.valueOf(settings.getParams().getPrefilterLociTags()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("filterLowTagLoci");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterLowTagLoci()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("minLociTagCount");
		text = doc.createTextNode(String.valueOf(settings.getParams().getMinLociTagCount()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("filterLowTagPositions");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterLowTagPositions()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("minPositionsTagCount");
		text = doc.createTextNode(String.valueOf(settings.getParams().getMinPositionTagCount()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("filterMultiTagLoci");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterMultiTagLoci()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("maxLociTagCount");
		text = doc.createTextNode(String.valueOf(settings.getParams().getMaxLociTagCount()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("filterMultiTagPositions");
		text = doc.createTextNode(String.valueOf(settings.getParams().isFilterMultiTagPositions()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("maxPositionsTagCount");
		text = doc.createTextNode(String.valueOf(settings.getParams().getMaxPositionTagCount()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("assignmentsCountNormalisation");
		text = doc.createTextNode(String.valueOf(settings.getParams().isAssignmentsCountNormalisation()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		// Assignment files keep their full stored path, unlike the chromosome files, and the
		// reader reads them back unchanged.
		Element assignmentFile = doc.createElement("assignmentFilesList");
		for (int i = 0; i < settings.getAssignmentFilesCount(); i++) {
			Element assignmentFileEntry = doc.createElement("assignmentsFile");
			assignmentFileEntry.setAttribute("path", settings.getAssignmentFile(i));
			assignmentFile.appendChild(assignmentFileEntry);
		}
		experiment.appendChild(assignmentFile);

		// The histogram flags and ranges are read from the settings object itself, as the reader
		// writes them back there.
		tag = doc.createElement("scalePositionHistogram");
		text = doc.createTextNode(String.valueOf(settings.isScalePositionHistogram()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("scaleLociHistogram");
		text = doc.createTextNode(String.valueOf(settings.isScaleLociHistogram()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("setPositionHistogramRange");
		text = doc.createTextNode(String.valueOf(settings.isSetPositionHistogramRange()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("positionHistogramRangeMin");
		text = doc.createTextNode(String.valueOf(settings.getPositionHistogramRangeMin()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("positionHistogramRangeMax");
		text = doc.createTextNode(String.valueOf(settings.getPositionHistogramRangeMax()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("setLociHistogramRange");
		text = doc.createTextNode(String.valueOf(settings.isSetLociHistogramRange()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("lociHistogramRangeMin");
		text = doc.createTextNode(String.valueOf(settings.getLociHistogramRangeMin()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("lociHistogramRangeMax");
		text = doc.createTextNode(String.valueOf(settings.getLociHistogramRangeMax()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		// lociLoadFile is written before lociLoad; the reader dispatches by name, so this order
		// does not matter.
		tag = doc.createElement("lociLoadFile");
		text = doc.createTextNode(String.valueOf(settings.getParams().getLociLoadFile()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("lociLoad");
		text = doc.createTextNode(String.valueOf(settings.getParams().isLociLoad()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("lociSaveFile");
		text = doc.createTextNode(String.valueOf(settings.getParams().getLociSaveFile()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		tag = doc.createElement("lociSave");
		text = doc.createTextNode(String.valueOf(settings.getParams().isLociSave()));
		tag.appendChild(text);
		experiment.appendChild(tag);

		//writing to file
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// Indentation adds whitespace text nodes between elements; the reader skips them because
		// it keeps only Element children.
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty(OutputKeys.METHOD, "xml");
		// The old file is removed only once the new document is built, so a failure while
		// building keeps it. Opening the stream then creates the file afresh.
		if (f.exists())
			f.delete();		
		FileOutputStream out = new FileOutputStream(f);
		// The whole tree is serialised into the open stream in this one call, after which the
		// stream is closed.
		t.transform(new DOMSource(doc), new StreamResult(out));
		out.close();
	}
}
