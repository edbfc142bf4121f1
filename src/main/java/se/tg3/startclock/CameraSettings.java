package se.tg3.startclock;

/**
 * The camera settings of the settings screen.
 */
public class CameraSettings {
	public int camera;
	public int resolution;
	public int quality;
	public float sensitivity;
	public boolean preview;
	public int zoom;
	public int duration;
	public int frameRate;
	public int exposure;
	public int focus;
	public int previewSize;	// Progress of the SeekBarCameraPreviewSize bar
	public int timestampSize;	// Progress of the SeekBarCameraTimestampSize bar
}
