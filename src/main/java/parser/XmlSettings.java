package parser;

import android.app.Activity;

import java.io.InputStream;

import callback.AfterParseCallback;

import se.tg3.startlistimporter.XmlParserTask;

/**
 * The XML import of ActivityXmlImporter: the app's one XML parser, reporting to the after-parse
 * callback.
 */
public class XmlSettings {
	private final Activity activity;
	private final AfterParseCallback callback;

	public XmlSettings(final Activity activity, final AfterParseCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Parses on the calling thread; the callback runs on the UI thread.
	 */
	public void parse(final InputStream inputStream) {
		new XmlParserTask(activity, callback).parseNow(inputStream);
	}
}
