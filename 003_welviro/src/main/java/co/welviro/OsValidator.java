package co.welviro;

public class OsValidator {

	/**
	 * True when os.name holds "win" in any case.
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
	}
}
