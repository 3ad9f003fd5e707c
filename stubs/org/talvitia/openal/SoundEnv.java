package org.talvitia.openal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Small working replacement for the OpenAL sound library, which is not available here. It reads
 * 16-bit PCM WAV files from the app's files into buffers and plays them through AudioTrack.
 */
public final class SoundEnv {

	private static SoundEnv instance;

	private final Context context;

	private SoundEnv(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SoundEnv getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SoundEnv(context);
		}
		return instance;
	}

	/** Reads name + ".wav" from the app's files into memory. */
	public Buffer addBuffer(String name) throws IOException {
		byte[] wav;
		InputStream in = context.openFileInput(name + ".wav");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int read; (read = in.read(chunk)) > 0;) {
				out.write(chunk, 0, read);
			}
			wav = out.toByteArray();
		} finally {
			in.close();
		}
		return parseWav(name, wav);
	}

	public Source addSource(Buffer buffer) {
		return new Source(buffer);
	}

	private static Buffer parseWav(String name, byte[] wav) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		if (wav.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
			throw new IOException(name + ".wav is not a WAV file");
		}
		int channels = 0, sampleRate = 0, bits = 0;
		int at = 12;
		while (at + 8 <= wav.length) {
			int id = b.getInt(at);
			int size = b.getInt(at + 4);
			int body = at + 8;
			if (id == 0x20746d66) { // "fmt "
				channels = b.getShort(body + 2);
				sampleRate = b.getInt(body + 4);
				bits = b.getShort(body + 14);
			} else if (id == 0x61746164) { // "data"
				if (bits != 16 || channels < 1 || channels > 2) {
					throw new IOException(name + ".wav is not 16-bit mono or stereo PCM");
				}
				int length = Math.min(size, wav.length - body);
				byte[] pcm = new byte[length];
				System.arraycopy(wav, body, pcm, 0, length);
				return new Buffer(pcm, sampleRate, channels);
			}
			at = body + size + (size & 1);
		}
		throw new IOException(name + ".wav has no data");
	}
}
