package co.welviro.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An OutputStream that logs what was written to it at each flush, as one record at its level.
 * Behind a PrintStream with autoflush, each printed line becomes a record.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {
	private String lineSeparator = System.getProperty("line.separator");
	private Logger logger;
	private Level level;

	public LoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	@Override
	public synchronized void flush() throws IOException {
		super.flush();
		String record = this.toString();
		super.reset();
		if (record.endsWith(lineSeparator)) record = record.substring(0, record.length() - lineSeparator.length());
		if (record.length() > 0) logger.logp(level, "", "", record);
	}
}
