package settings;

/**
 * Reads run parameters exported by ExperimentParamsWriter, or the parameters of any working set's
 * settings file.
 */
public class ExperimentParamsReader {
	public static ExperimentParams readExperimentParams(String path) throws Exception {
		return new ExperimentSettingsReader().readExperimentSettings(path).getParams();
	}
}
