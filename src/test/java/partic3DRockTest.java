/*
 * Starts the partic3DRock sketch once and runs JUnit tests against it in name order (test1 to
 * test6). Every test shares that one running sketch, so each test inherits the state the earlier
 * ones left, and test6 must come last because it disposes the sketch. The frames helper forces and
 * waits for redraws, which lets tests that call noLoop still step the sketch. The checks cover the
 * two particle swarms, the playlist and its parameter reset, the live controls fed by line-in and
 * beats, the pause key, the n slider and the release of sound lines.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.util.Random;
import java.util.Vector;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.event.KeyEvent;

// Runs the sketch as main starts it; needs a screen (xvfb-run) and stubs/sound.sh.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class partic3DRockTest {
	/**
	 * Set once in start and shared by every test.
	 */
	static partic3DRock sketch;

	@BeforeClass
	public static void start() throws Exception {
		sketch = new partic3DRock();
		PApplet.runSketch(new String[] { "partic3DRock" }, sketch);
		// Waiting for three frames means setup has run before test1 reads the sketch's fields.
		frames(3);
	}

	// waits for k more frames, asking for each one while the sketch does not loop
	static void frames(int k) throws Exception {
		for (int i = 0; i < k; i++) {
			int f = sketch.frameCount;
			long t = System.currentTimeMillis();
			// When the sketch is not looping, redraw asks for one frame; when it is looping,
			// frameCount advances anyway, so the wait ends either way.
			sketch.redraw();
			while (sketch.frameCount == f) {
				// A frame that has not come within 60 s fails the test instead of hanging it.
				assertTrue("the sketch stopped drawing", System.currentTimeMillis() - t < 60000);
				Thread.sleep(10);
			}
		}
	}

	static void assertSwarms(int n) {
		// Both vectors must hold exactly n elements, and each element must be of the exact class,
		// so a subclass would fail.
		assertEquals(n, sketch.particles.size());
		assertEquals(n, sketch.particles2.size());
		for (Object p : sketch.particles)
			assertEquals(partic3DRock.Particle.class, p.getClass());
		for (Object p : sketch.particles2)
			assertEquals(partic3DRock.Particle2.class, p.getClass());
	}

	@Test
	public void test1Start() {
		assertSwarms(sketch.n);
		assertEquals(0, sketch.nbre);
		assertTrue(sketch.musique.isPlaying());
		assertTrue(sketch.musique.getMetaData().fileName().endsWith("comeon.mp3"));
	}

	@Test
	public void test2PlaylistGoesRoundAndResetsParameters() throws Exception {
		sketch.noLoop();
		frames(1);
		// The open lines are counted before the four track changes so the end can check that none
		// were left open.
		int lines = openSoundLines();
		for (int i = 1; i <= 4; i++) {
			sketch.speed = 40;
			sketch.spread = 150;
			// Pausing stops the track, so the next frame is expected to start the next of the four
			// rocks. For i = 1, 2, 3, 4, nbre goes 1, 2, 3, 0.
			sketch.musique.pause();
			frames(1);
			assertEquals(i % 4, sketch.nbre);
			assertTrue(sketch.musique.isPlaying());
			assertTrue(sketch.musique.getMetaData().fileName().endsWith(sketch.rocks[i % 4]));
			assertEquals(24, sketch.speed, 0);
			assertEquals(60, sketch.spread, 0);
			assertEquals(1.3f, sketch.turbulence, 0);
		}
		// the tracks that ended have let go of their lines
		assertEquals(lines, openSoundLinesDownTo(lines));
	}

	static void liveControls(float turbulence, float neighborhood, float spread, float speed) {
		sketch.turbulence = turbulence;
		sketch.neighborhood = neighborhood;
		sketch.spread = spread;
		sketch.speed = speed;
		sketch.liveControls();
	}

	@Test
	public void test3LiveControlsFollowInputAndKick() throws Exception {
		sketch.noLoop();
		// The live input listener is removed so only the test's values reach the controls; finally
		// restores it even when an assertion fails.
		sketch.in.removeListener(sketch.bl);
		try {
			// silent line-in: lineind 0 maps to 0.03 and 2.75
			liveControls(2, 650, 100, 24);
			// From these values, the expected changes are turbulence +0.3, neighborhood −2.75,
			// spread +0.1375 and speed +0.06.
			assertEquals(0, sketch.lineind, 0);
			assertEquals(2.3f, sketch.turbulence, 1e-5);
			assertEquals(647.25f, sketch.neighborhood, 1e-4);
			assertEquals(100.1375f, sketch.spread, 1e-4);
			assertEquals(24.06f, sketch.speed, 1e-5);

			// From these starting values, only turbulence is expected to change, back to 1.3.
			liveControls(3, 600, 200, 50);
			assertEquals(1.3f, sketch.turbulence, 0);
			assertEquals(600, sketch.neighborhood, 0);
			assertEquals(200, sketch.spread, 0);
			assertEquals(50, sketch.speed, 0);

			// a steady noise, then the same noise with an 86 Hz tone: a kick and nothing else
			Random r = new Random(1);
			float[] noise = new float[sketch.in.bufferSize()], kick = new float[noise.length];
			for (int i = 0; i < noise.length; i++)
				noise[i] = (r.nextFloat() - 0.5f) / 10;
			// Fifty buffers of the same noise, each sample within ±0.05, give the detector a
			// steady history before the tone.
			for (int i = 0; i < 50; i++)
				sketch.beat.detect(noise);
			Thread.sleep(310);
			for (int i = 0; i < kick.length; i++)
				kick[i] = noise[i] + PApplet.sin(PApplet.TWO_PI * 2 * i / kick.length);
			sketch.beat.detect(kick);
			assertTrue(sketch.beat.isKick());
			assertFalse(sketch.beat.isHat());
			sketch.spread = 195;
			sketch.liveControls();
			// On a kick, spread 195 is expected to become 195 − 80 + 0.1375 = 115.1375.
			assertEquals(195 - 80 + 0.1375f, sketch.spread, 1e-4);
		} finally {
			sketch.in.addListener(sketch.bl);
		}
	}

	static float[] positions() {
		// Only the first swarm is read, flattened as x, y, z per particle.
		Vector ps = sketch.particles;
		float[] xyz = new float[ps.size() * 3];
		for (int i = 0; i < ps.size(); i++) {
			partic3DRock.Particle p = (partic3DRock.Particle) ps.get(i);
			xyz[3 * i] = p.position.x;
			xyz[3 * i + 1] = p.position.y;
			xyz[3 * i + 2] = p.position.z;
		}
		return xyz;
	}

	static void press(char key) throws Exception {
		// The key is passed as both key and key code, and one frame follows so the sketch handles
		// the event.
		sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, key));
		frames(1);
	}

	@Test
	public void test4PauseHoldsTheParticles() throws Exception {
		press('p');
		float[] held = positions();
		frames(2);
		// A tolerance of 0 means no coordinate may move while paused.
		assertArrayEquals(held, positions(), 0);
		press('p');
		frames(1);
		assertFalse(java.util.Arrays.equals(held, positions()));
	}

	@Test
	public void test5NSliderGrowsBothSwarms() throws Exception {
		// Restarting the track from its start keeps it from ending during the test.
		sketch.musique.play(0); // no track ends while the swarms grow
		Component slider = sketch.w.getContentPane().getComponent(0); // n, the first in makeControls
		slider.dispatchEvent(new java.awt.event.MouseEvent(slider, java.awt.event.MouseEvent.MOUSE_PRESSED,
				0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 10, 4, 1, false, 1));
		slider.dispatchEvent(new java.awt.event.MouseEvent(slider, java.awt.event.MouseEvent.MOUSE_DRAGGED,
				0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 12, 4, 0, false, 1));
		// A drag to x 12 on a slider from 1 to 20000 over 256 pixels gives round(1 + 19999 × 12 /
		// 256) = round(938.45) = 938.
		assertEquals(Math.round(1 + 19999 * 12 / 256f), sketch.n);
		frames(2);
		assertSwarms(sketch.n);
	}

	static int openSoundLines() {
		int open = 0;
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			open += AudioSystem.getMixer(info).getSourceLines().length;
		return open;
	}

	// Minim's output threads close their lines as they stop: waits up to 5 s for at most k
	static int openSoundLinesDownTo(int k) throws Exception {
		// Polls at most 50 times, 100 ms apart.
		for (int i = 0; i < 50 && openSoundLines() > k; i++)
			Thread.sleep(100);
		return openSoundLines();
	}

	@Test
	public void test6EndingClosesTheTrack() throws Exception {
		assertTrue(openSoundLines() > 0);
		// dispose ends the sketch, after which every line is expected to close.
		sketch.dispose();
		assertEquals(0, openSoundLinesDownTo(0));
	}
}
