/*
 * Builds a DOM tree with the root "settings" and serialises it to the file over whatever was
 * there. The tree holds one experiment element per open working set, in list order, followed by
 * the two Bowtie path elements. Each working set's own parameters are not written here.
 */
package settings;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes AppSettings to the XML layout read back by AppSettingsReader: the paths of the open
 * working sets (each set's own settings.xml holds the rest) and the two Bowtie paths.
 */
public class AppSettingsWriter {
	private String filePath;

	public AppSettingsWriter(String filePath) {
		this.filePath = filePath;
	}

	public void writeAppSettings(AppSettings settings) throws ParserConfigurationException, TransformerException, IOException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rootElement = doc.createElement("settings");
		doc.appendChild(rootElement);

		Element experiments = doc.createElement("experimentsList");
		for (ExperimentSettings e : settings.getExperiments()) {
			Element experiment = doc.createElement("experiment");
			// The name is written for readability, but AppSettingsReader takes only the path back.
			experiment.setAttribute("name", e.getName());
			experiment.setAttribute("path", e.getPath());
			experiments.appendChild(experiment);
		}
		// The list element is written even when no set is open, so the reader finds an empty list
		// rather than no list.
		rootElement.appendChild(experiments);

		Element tag = doc.createElement("bowtieExecutablePath");
		// A null path becomes empty text, so reading the file back gives "" rather than null,
		// which matches the field default.
		tag.appendChild(doc.createTextNode(settings.getBowtieExecutablePath() == null ? "" : settings.getBowtieExecutablePath()));
		rootElement.appendChild(tag);

		tag = doc.createElement("bowtieIndexPath");
		tag.appendChild(doc.createTextNode(settings.getBowtieIndexPath() == null ? "" : settings.getBowtieIndexPath()));
		rootElement.appendChild(tag);

		// A transformer with no stylesheet copies the tree to the output unchanged.
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// Indenting adds whitespace text nodes between elements. The reader passes over these
		// because it checks for Element.
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty(OutputKeys.METHOD, "xml");
		// Opening the stream truncates an existing file before the tree is written.
		FileOutputStream out = new FileOutputStream(filePath);
		t.transform(new DOMSource(doc), new StreamResult(out));
		out.close();
	}
}
