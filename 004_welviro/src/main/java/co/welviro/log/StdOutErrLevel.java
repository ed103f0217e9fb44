package co.welviro.log;

import java.util.logging.Level;

/**
 * The levels of what was printed to stdout and stderr, just above INFO so the root logger keeps them.
 */
public class StdOutErrLevel extends Level {
	public static final Level STDOUT = new StdOutErrLevel("STDOUT", Level.INFO.intValue() + 53);
	public static final Level STDERR = new StdOutErrLevel("STDERR", Level.INFO.intValue() + 54);

	private StdOutErrLevel(String name, int value) {
		super(name, value);
	}
}
