package co.welviro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.API;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import stubs.ContentServer;

/** Test helper: points API at the stubs/ stand-in or at a one-reply server, and at a new base folder. */
public class StubSetup {
	/** The stand-in's data folder: a copy of stubs/data, with uploads/ below it. */
	public static Path data;

	/** The stand-in on a free port of 127.0.0.1, over a copy of stubs/data. */
	public static ContentServer start(int aliveInterval) throws IOException {
		Path from = Paths.get("../stubs/data");
		data = Files.createTempDirectory("stub-data");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				if (!path.equals(from)) Files.copy(path, data.resolve(from.relativize(path).toString()));
			}
		}
		ContentServer server = new ContentServer(0, data.toFile(), aliveInterval);
		// the attachment's url names the port the README starts the stand-in on
		Path playlist = data.resolve("datos.xml");
		Files.writeString(playlist, Files.readString(playlist).replace("127.0.0.1:8088", "127.0.0.1:" + server.port()));
		API.apiURL = "127.0.0.1:" + server.port();
		return server;
	}

	/** A server on 127.0.0.1 that answers every request with the same body. */
	public static HttpServer reply(byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		API.apiURL = "127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	/** A new base folder for API, with the share/ folders that the start makes. */
	public static Path folders() throws IOException {
		Path base = Files.createTempDirectory("player");
		API.setBaseFolder(base + "/");
		for (String folder : new String[] {API.appFolder, API.statsFolder, API.logFolder, API.contentFolder, API.tempFolder, API.xmlFolder}) {
			new File(folder).mkdirs();
		}
		return base;
	}

	public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(100);
		assertTrue(condition.getAsBoolean(), "not reached within " + seconds + " s");
	}
}
