package air.welviro;

/**
 * Version code printer for the Runtime: it writes a fixed version value to
 * stdout.
 */
public class GetVersionCode {

	/**
	 * Prints the version code.
	 * 
	 * @param args
	 *            command line parameters, ignored.
	 */
	public static void main(String[] args) {
		// Fixed literal printed with a line separator; arguments never change it.
		System.out.println("16.01.01");
	}
}
