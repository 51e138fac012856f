/*
 * Plays looping background music from a WAV resource in a single static AudioTrack, loading the
 * PCM data that follows the header. setSound replaces the track only when the index changes, while
 * hideSoundNotify stops and frees it, so the next setSound reloads it.
 */
package cn.teldafen.dpcq2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;

import javax.microedition.lcdui.Util;

/**
 * Background music: "/m/INDEX.wav" (8 kHz, 8-bit mono, 44-byte header) looped at soundLevel / 8
 * while GameMain.isPlaySound is on.
 */
public final class Sound {
	public static int nCurrentSoundIndex;
	/** Music level 0..8 */
	public static int soundLevel = 5;
	private static AudioTrack track;
	private static int trackIndex = -1;

	public static synchronized void setSound(int index) {
		nCurrentSoundIndex = index;
		// The index is still recorded while sound is off, so a later call can restart the same
		// music.
		if (!GameMain.isPlaySound) {
			hideSoundNotify();
			return;
		}
		if (track == null || trackIndex != index) {
			hideSoundNotify();
			try {
				DataInputStream dis = new DataInputStream(Util.getInputStream("m/" + index + ".wav"));
				// This assumes available() covers the whole resource; the 44 header bytes are
				// dropped.
				byte[] pcm = new byte[dis.available() - 44];
				dis.skipBytes(44);
				dis.readFully(pcm);
				dis.close();
				track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_8BIT, pcm.length, AudioTrack.MODE_STATIC);
				track.write(pcm, 0, pcm.length);
				// A loop count of -1 repeats the whole buffer until the track is stopped.
				track.setLoopPoints(0, pcm.length, -1);
				trackIndex = index;
			} catch (Exception e) {
				System.out.println("no music " + index);
				return;
			}
		}
		// Level 5 gives a volume of 5 / 8 = 0.625.
		track.setVolume(soundLevel / 8f);
		track.play();
	}

	/** Stops the music; setSound starts it again. */
	public static synchronized void hideSoundNotify() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}
}
