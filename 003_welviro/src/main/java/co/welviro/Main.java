package co.welviro;

import co.welviro.controllers.API;
import co.welviro.controllers.TransferController;

import java.util.Hashtable;

/**
 * Starts the transfer service. args[0] is the content server as host:port; args[1], if given, is
 * the base folder, ending with a separator.
 */
public class Main {

	public static void main(String[] args) {
		API.apiURL = args[0];
		if (args.length > 1) API.setBaseFolder(args[1]);
		new TransferController(new Hashtable<String, String>());
	}
}
