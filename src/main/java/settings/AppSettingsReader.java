/*
 * Builds an AppSettings from the XML file at the given path by walking the direct children of the
 * root element. An experimentsList entry yields one working set, loaded from the folder named in
 * its path attribute. The two Bowtie elements set the tool paths from their text. Tags it does not
 * know are skipped.
 */
package settings;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the file written by AppSettingsWriter. Each listed working set is read from its own
 * settings.xml; a set whose file cannot be read is left out.
 */
public class AppSettingsReader {
	private String filePath;

	public AppSettingsReader(String filePath) {
		this.filePath = filePath;
	}

	public AppSettings readAppSettings() throws Exception {
		AppSettings settings = new AppSettings();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references stay as their own nodes in the tree instead of being replaced by their
		// text.
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(new File(filePath));

		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Whitespace and comment nodes between elements are skipped, so only tags are matched.
			if (!(node instanceof Element))
				continue;
			String tag = ((Element) node).getTagName();
			if (tag.equals("experimentsList")) {
				NodeList experiments = node.getChildNodes();
				for (int j = 0; j < experiments.getLength(); j++) {
					if (experiments.item(j) instanceof Element) {
						// Only the path attribute is read, and it is joined directly to
						// "settings.xml". The path must therefore end with a separator, as
						// ExperimentSettings keeps it.
						String path = ((Element) experiments.item(j)).getAttribute("path");
						try {
							ExperimentSettings e = new ExperimentSettingsReader().readExperimentSettings(path + "settings.xml");
							// The folder the set was found in replaces any path the set's own file
							// gave.
							e.setPath(path);
							settings.addExperiment(e);
						}
						catch (Exception e) {
							// A set that fails to load is left out and the loop goes on with the
							// next one, so one broken folder does not stop the rest from opening.
							e.printStackTrace();
						}
					}
				}
			}
			else if (tag.equals("bowtieExecutablePath")) {
				// If a tag appears twice, the later one wins.
				settings.setBowtieExecutablePath(node.getTextContent());
			}
			else if (tag.equals("bowtieIndexPath")) {
				settings.setBowtieIndexPath(node.getTextContent());
			}
		}
		return settings;
	}
}
