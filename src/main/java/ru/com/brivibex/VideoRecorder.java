package ru.com.brivibex;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.IOException;

/**
 * MediaRecorder wrapper for VideoActivity: open, then setCamera, setRecorderParams, setPreview
 * and start record a video from the unlocked camera into a file; stop ends it, close releases
 * the recorder.
 */
public class VideoRecorder {

	private MediaRecorder recorder;
	private boolean recording = false;

	public void open() {
		recorder = new MediaRecorder();
	}

	/**
	 * Stops a recording still running and releases the recorder.
	 */
	public void close() {
		if (recorder != null) {
			if (recording) stop();
			recorder.release();
			recorder = null;
		}
	}

	public void setCamera(Camera camera) {
		recorder.setCamera(camera);
	}

	/**
	 * Camera video with camcorder sound into an MPEG-4 file, H.264 and AAC. A duration or file
	 * size of 0 sets no limit.
	 */
	public void setRecorderParams(int videoBitrate, int audioBitrate, int audioSamplingrate,
			int audioChannels, int videoFramerate, int videoWidth, int videoHeight,
			int videoMaxDuration, int videoMaxFileSize) {
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncodingBitRate(videoBitrate);
		recorder.setAudioEncodingBitRate(audioBitrate);
		recorder.setAudioSamplingRate(audioSamplingrate);
		recorder.setAudioChannels(audioChannels);
		recorder.setVideoFrameRate(videoFramerate);
		recorder.setVideoSize(videoWidth, videoHeight);
		recorder.setMaxDuration(videoMaxDuration);
		recorder.setMaxFileSize(videoMaxFileSize);
	}

	public void setPreview(Surface surface) {
		recorder.setPreviewDisplay(surface);
	}

	/**
	 * Prepares the recorder for the output file and starts recording; a failed prepare records
	 * nothing.
	 */
	public void start(String outputFile) {
		recorder.setOutputFile(outputFile);
		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		recorder.start();
		recording = true;
	}

	/**
	 * Ends the recording, if one runs, and makes the recorder ready for another.
	 */
	public void stop() {
		if (recording) {
			recording = false;
			recorder.stop();
		}
		recorder.reset();
	}
}
