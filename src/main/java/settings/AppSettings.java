package settings;

import java.io.File;
import java.util.ArrayList;

/**
 * Application settings: the open working sets, in the order they were opened, and the paths of
 * the Bowtie executable and index. Kept in one file in the user's home.
 */
public class AppSettings {
	private ArrayList<ExperimentSettings> experiments = new ArrayList<ExperimentSettings>();
	private String bowtieExecutablePath = "";
	private String bowtieIndexPath = "";

	/**
	 * Returns the path of the application settings file.
	 */
	public static String getSettingsFilePath() {
		return System.getProperty("user.home") + File.separator + ".chipseq_settings.xml";
	}

	public ArrayList<ExperimentSettings> getExperiments() {
		return experiments;
	}

	public ExperimentSettings getExperimentByIndex(int i) {
		return experiments.get(i);
	}

	/**
	 * Returns the first working set with the given name, or null if none is open.
	 */
	public ExperimentSettings getExperimentByName(String name) {
		for (ExperimentSettings e : experiments)
			if (e.getName().equals(name))
				return e;
		return null;
	}

	public void addExperiment(ExperimentSettings settings) {
		experiments.add(settings);
	}

	public void removeExperiment(ExperimentSettings settings) {
		experiments.remove(settings);
	}

	public String getBowtieExecutablePath() {
		return bowtieExecutablePath;
	}

	public void setBowtieExecutablePath(String bowtieExecutablePath) {
		this.bowtieExecutablePath = bowtieExecutablePath;
	}

	public String getBowtieIndexPath() {
		return bowtieIndexPath;
	}

	public void setBowtieIndexPath(String bowtieIndexPath) {
		this.bowtieIndexPath = bowtieIndexPath;
	}
}
