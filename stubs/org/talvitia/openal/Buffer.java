package org.talvitia.openal;

/**
 * Part of the small replacement for the OpenAL sound library: 16-bit little-endian PCM samples
 * in memory.
 */
public final class Buffer {

	final byte[] pcm;
	final int sampleRate;
	final int channels;

	Buffer(byte[] pcm, int sampleRate, int channels) {
		this.pcm = pcm;
		this.sampleRate = sampleRate;
		this.channels = channels;
	}
}
