package org.talvitia.openal;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Part of the small replacement for the OpenAL sound library: plays a buffer through AudioTrack.
 * The pitch raises the playback rate (1.5 plays 44100 Hz samples at 66150 Hz), the gain scales
 * each sample, clipped to 16 bits.
 */
public final class Source {

	private final Buffer buffer;
	private float pitch = 1f;
	private float gain = 1f;
	private AudioTrack track;

	Source(Buffer buffer) {
		this.buffer = buffer;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	public void play(boolean loop) {
		byte[] pcm = new byte[buffer.pcm.length & ~1];
		for (int i = 0; i < pcm.length; i += 2) {
			int sample = (short) ((buffer.pcm[i] & 0xff) | (buffer.pcm[i + 1] << 8));
			sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * gain)));
			pcm[i] = (byte) sample;
			pcm[i + 1] = (byte) (sample >> 8);
		}
		if (track != null) {
			track.release();
		}
		int channelMask = buffer.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int frames = pcm.length / (2 * buffer.channels);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, Math.round(buffer.sampleRate * pitch), channelMask,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(pcm.length, 2), AudioTrack.MODE_STATIC);
		track.write(pcm, 0, pcm.length);
		if (loop && frames > 0) {
			track.setLoopPoints(0, frames, -1);
		}
		track.play();
	}
}
