package o;

import java.io.File;
import java.util.ArrayList;

import se.tg3.startclock.ShareResultHandler;

/**
 * Background work of the settings screen, picked by the id.
 */
public class w_2 implements Runnable {
	public final ShareResultHandler handler;
	public final StringBuilder stringBuilder;
	public final File destinationFile;
	public final ArrayList<File> files;
	public final int id;

	public w_2(final ShareResultHandler handler, final StringBuilder stringBuilder, final File destinationFile, final ArrayList<File> files, final int id) {
		this.handler = handler;
		this.stringBuilder = stringBuilder;
		this.destinationFile = destinationFile;
		this.files = files;
		this.id = id;
	}

	@Override
	public void run() {
		switch (id) {
			case 8: // issue 13: write the settings XML and pack it with the files (J26)
				break;
			default:
				break;
		}
	}
}
