package ixvevo.plots;

/**
 * Error raised while a plot is drawn or saved.
 */
@SuppressWarnings("serial")
public class MScanPlotException extends Exception {

	public MScanPlotException(String message) {
		super(message);
	}
}
