/*
 * Streams microphone samples on a background thread straight into a file that starts with a blank
 * 44-byte header, which stop rewrites once the data length is known. The reading thread and the
 * callers share maxAmplitude, payloadSize and the file under the object's monitor, and the
 * volatile reading flag is how stop ends the loop. Callers must go setOutputFile, prepare, start,
 * poll getMaxAmplitude, and then stop or reset.
 */
package pl.oblevia.catdancer.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit mono PCM from the microphone into a WAV file. States go INITIALIZING (after
 * setOutputFile) to READY (prepare) to RECORDING (start) to STOPPED (stop), and reset returns to
 * INITIALIZING. A call in the wrong state, or a failing file or microphone, throws
 * IllegalStateException.
 */
public class ExtAudioRecorder {

	public enum State {
		INITIALIZING, READY, RECORDING, STOPPED
	}

	private static final int SAMPLE_RATE = 44100;
	private static final int HEADER_SIZE = 44;

	private State state = State.INITIALIZING;
	private String filePath;
	private AudioRecord audioRecord;
	private RandomAccessFile file;
	private Thread readThread;
	/**
	 * Volatile so the reading thread sees stop's false without taking the lock.
	 */
	private volatile boolean reading;
	private int payloadSize;
	private int maxAmplitude;

	/** Only uncompressed WAV recording is offered. */
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		// Only false is accepted; true always throws.
		if (compressed) {
			throw new IllegalStateException("Only uncompressed recording is supported");
		}
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String path) {
		checkState(State.INITIALIZING);
		filePath = path;
	}

	public void prepare() {
		checkState(State.INITIALIZING);
		if (filePath == null) {
			throw new IllegalStateException("No output file");
		}
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is at least 4096 bytes, even where the platform minimum is smaller.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096));
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// The half-built recorder is released so the microphone is not held after the failure,
			// and the state stays INITIALIZING.
			audioRecord.release();
			audioRecord = null;
			throw new IllegalStateException("Microphone not available");
		}
		try {
			file = new RandomAccessFile(filePath, "rw");
			// Truncates any earlier recording, then reserves the header space so that samples
			// start at byte 44.
			file.setLength(0);
			file.write(new byte[HEADER_SIZE]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		payloadSize = 0;
		state = State.READY;
	}

	public void start() {
		checkState(State.READY);
		maxAmplitude = 0;
		audioRecord.startRecording();
		reading = true;
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "ExtAudioRecorder");
		readThread.start();
		state = State.RECORDING;
	}

	private void readLoop() {
		// 2048 shorts become 4096 bytes per chunk.
		short[] samples = new short[2048];
		byte[] bytes = new byte[samples.length * 2];
		while (reading) {
			int count = audioRecord.read(samples, 0, samples.length);
			// A negative count is an error code from AudioRecord, and it ends the loop.
			if (count < 0) {
				break;
			}
			int max = 0;
			for (int i = 0; i < count; i++) {
				max = Math.max(max, Math.abs(samples[i]));
				// Low byte first, as WAV expects: sample 0x1234 is written as 0x34, then 0x12.
				bytes[2 * i] = (byte) samples[i];
				bytes[2 * i + 1] = (byte) (samples[i] >> 8);
			}
			synchronized (this) {
				// Each chunk's peak is merged in, so getMaxAmplitude sees the loudest sample since
				// it last reset the value.
				maxAmplitude = Math.max(maxAmplitude, max);
				try {
					file.write(bytes, 0, count * 2);
					payloadSize += count * 2;
				} catch (IOException e) {
					// payloadSize grows only after a write returns, so a failed write is not
					// counted.
					reading = false;
				}
			}
		}
	}

	/** The largest absolute sample since the last call, 0 when none came. */
	public synchronized int getMaxAmplitude() {
		int max = maxAmplitude;
		maxAmplitude = 0;
		return max;
	}

	/** Stops reading and writes the WAV header for the samples recorded. */
	public void stop() {
		checkState(State.RECORDING);
		reading = false;
		try {
			// Waiting for the thread means no sample write can land after the header is written
			// and the file is closed.
			readThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		try {
			file.seek(0);
			// Example: 2 s of audio gives 176400 data bytes and a RIFF size of 176436.
			file.write(wavHeader(payloadSize));
			file.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		state = State.STOPPED;
	}

	/** Frees the microphone and returns to INITIALIZING; the output file must be set again. */
	public void reset() {
		// A recording in progress is finished first, so its file gets a valid header.
		if (state == State.RECORDING) {
			stop();
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		filePath = null;
		state = State.INITIALIZING;
	}

	private void checkState(State expected) {
		if (state != expected) {
			throw new IllegalStateException("Recorder is " + state + ", not " + expected);
		}
	}

	private static byte[] wavHeader(int dataSize) {
		int byteRate = SAMPLE_RATE * 2;
		byte[] h = new byte[HEADER_SIZE];
		putAscii(h, 0, "RIFF");
		// The RIFF size counts everything after these first 8 bytes: 36 header bytes plus the
		// data.
		putInt(h, 4, 36 + dataSize);
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putInt(h, 16, 16);
		// Format 1 is PCM, followed by one channel.
		putShort(h, 20, 1);
		putShort(h, 22, 1);
		putInt(h, 24, SAMPLE_RATE);
		// Bytes per second are 44100 samples of 2 bytes, 88200; a block align of 2 and 16 bits per
		// sample follow.
		putInt(h, 28, byteRate);
		putShort(h, 32, 2);
		putShort(h, 34, 16);
		putAscii(h, 36, "data");
		putInt(h, 40, dataSize);
		return h;
	}

	private static void putAscii(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int at, int v) {
		// Little-endian: the low 16 bits go first, then the high 16.
		putShort(b, at, v);
		putShort(b, at + 2, v >> 16);
	}

	private static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}
}
