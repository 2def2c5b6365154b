package settings;

/**
 * Writes run parameters as a settings file of an empty working set.
 */
public class ExperimentParamsWriter {
	public static void writeExperimentParams(ExperimentParams params, String path) throws Exception {
		ExperimentSettings settings = new ExperimentSettings();
		settings.setParams(params);
		ExperimentSettingsWriter.writeExperimentSettings(settings, path);
	}
}
