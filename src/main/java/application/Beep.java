/*
 * Synthesizes a sine tone of the given frequency and length into a 16-bit signed PCM buffer, loads
 * it into a Clip and plays it, blocking the caller for about the tone's length. A line listener
 * waits for the clip's START event and then arms a one-shot Swing timer that closes the clip
 * millis+1 ms later.
 */
package application;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.Timer;

public class Beep {
	
	public static void beep(final double frequency, final double millis) throws InterruptedException, LineUnavailableException {
        Clip clip = AudioSystem.getClip();
        AudioFormat format = clip.getFormat();
        if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
            throw new UnsupportedOperationException("Unknown encoding");
        }
        if (format.getSampleSizeInBits() != 16) {
            System.err.println("Weird sample size.  Dunno what to do with it.");
            return;
        }
        int frameSize = format.getFrameSize(); // in bytes, not bits
        double frameRate = format.getFrameRate(); // Should be Fs
        // The frame count truncates toward zero; e.g. 44100 Hz and 200 ms give 8820 frames, and
        // with two 2-byte channels (frameSize 4) the buffer holds 35280 bytes.
        int frames = (int) (frameRate * (millis / 1000));
        ByteBuffer buffer = ByteBuffer.allocate(frames * frameSize);
        buffer.order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Phase advance per frame in radians; 440 Hz at 44100 Hz gives about 0.0627.
        double dt = 2 * Math.PI * frequency / frameRate;
        // Full-scale amplitude, so v * sin always fits the short cast.
        double v = Short.MAX_VALUE;
        for (int i = 0; i < frames; i++) {
            short sample = (short) (v * Math.sin(i * dt));
            // The same sample goes to every channel of the frame.
            for (int channel = 0; channel < format.getChannels(); channel++) {
                buffer.putShort(sample);
            }
        }
        // position() is the count of bytes actually written.
        clip.open(format, buffer.array(), 0, buffer.position());
        clip.addLineListener(new LineListener() {
			@Override
			public void update(LineEvent event) {
				if (event.getType() == LineEvent.Type.START) {
					// close the clip once it has had time to play
					Timer timer = new Timer((int)millis+1, new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							clip.close();
							
						}
					});
					timer.setRepeats(false);
					timer.start();
				}
			}
		});
        clip.start();
        // The clip is closed by the timer, not here; this sleep only holds the caller for the
        // tone's length.
        Thread.sleep((long)millis);
    }
	
}
