package task;

import java.io.InputStream;

import parser.CsvSettings;
import parser.XmlSettings;

/**
 * Parses a stream on the thread that runs it: id 4 with CsvSettings, id 5 with XmlSettings.
 */
public class StreamTask implements Runnable {
	private final Object settings;
	private final int id;
	private final InputStream inputStream;

	public StreamTask(final Object settings, final int id, final InputStream inputStream) {
		this.settings = settings;
		this.id = id;
		this.inputStream = inputStream;
	}

	@Override
	public void run() {
		switch (id) {
			case 4:
				((CsvSettings) settings).parse(inputStream);
				break;
			case 5:
				((XmlSettings) settings).parse(inputStream);
				break;
		}
	}
}
