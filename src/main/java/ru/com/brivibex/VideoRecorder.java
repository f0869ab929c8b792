package ru.com.brivibex;

import android.hardware.Camera;
import android.view.Surface;

/**
 * Placeholder until its issue makes the recorder work.
 */
public class VideoRecorder {
	public void open() { }
	public void close() { }
	public void setCamera(Camera camera) { }
	public void setRecorderParams(int a, int b, int c, int d, int e, int f, int g, int h, int i) { }
	public void setPreview(Surface surface) { }
	public void start(String outputFile) { }
	public void stop() { }
}
