/*
 * Plays a cycle of MP3 tracks while drawing two flocks of floating "je t'aime" text particles in
 * 3D, with both flocks steered by the line-in audio. Each draw pass first lets liveControls nudge
 * the flocking parameters from detected beats and input level. It then moves to the next track
 * when the current one stops and averages each flock's positions. Next it eases the scene offset
 * toward the first flock's center, sways the view around Y, and updates and draws every particle.
 * Each particle sums a Perlin-noise force, a drag force and a pull toward avg. The globalOffset
 * vectors drift every frame so the noise field keeps changing, and beat detection runs from the
 * audio input's listener callback while draw only reads its flags.
 */
import controlP5.ControlP5;
import controlP5.ControlWindow;

import ddf.minim.AudioInput;
import ddf.minim.AudioListener;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;

import java.util.Vector;

import peasy.PeasyCam;

import processing.core.PApplet;

import toxi.geom.Plane;
import toxi.geom.Vec3D;

public class partic3DRock extends PApplet {

	Minim minim;
	AudioPlayer musique;
	BeatDetect beat;
	BeatListener bl;
	AudioInput in;

	/**
	 * lineing is a right-channel input sample scaled by 300, refreshed each draw and added to the
	 * first flock's text size.
	 */
	float kickSize, snareSize, hatSize, lineing;
	/**
	 * Track files played in order; nbre indexes this array and wraps to 0 after the last one.
	 */
	String[] rocks = { "comeon.mp3", "lula.mp3", "Dancing.mp3", "clock.mp3" };
	int nbre = 0;
	/**
	 * Direction flags for the back-and-forth Y sway in draw.
	 */
	boolean rotD = true;
	boolean rotG = false;

	/**
	 * Noise-space offsets for each flock's flocking force, shifted a little every frame.
	 */
	Vec3D globalOffset, globalOffset2;
	Vec3D avg, avg2;
	Vec3D cameraCenter;

	// parameters for particle system, all these can be controlled with sliders
	public float neighborhood, viscosity, speed, turbulence, cameraRate,
			rebirthRadius;
	public float spread, independence, dofRatio;
	public int n, rebirth;
	public boolean averageRebirth, paused;

	Vector particles, particles2;

	Plane focalPlane;
	PeasyCam cam;

	/**
	 * Base angle step of the Y sway, before the audio-driven extra is added.
	 */
	float inc = 0.07f, angle = 1.0f; // valeurs de depart de la rotation gauche
										// droite y
	boolean recording;

	public ControlP5 control;
	public ControlWindow w;
	public float lineind;

	public void settings() {
		size(displayWidth, displayHeight, P3D);
	}

	public void setup() {
		cam = new PeasyCam(this, 3000);
		background(0);

		// audio input
		minim = new Minim(this);
		in = minim.getLineIn(Minim.STEREO, 1024);
		// ici on loade la premiere musique
		musique = minim.loadFile(rocks[nbre]);
		musique.setGain(12);
		musique.play();

		// Sized to the line input rather than the playing track, so beats are detected from what
		// the input hears.
		beat = new BeatDetect(in.bufferSize(), in.sampleRate());
		beat.setSensitivity(300);
		hatSize = 16;
		snareSize = 16;
		kickSize = 16;
		// The listener registers itself on the input in its constructor, so no further call is
		// needed.
		bl = new BeatListener(beat, in);

		setParameters();
		makeControls();

		cameraCenter = new Vec3D();
		// avg and avg2 must exist before any particle is built, because the first particle of each
		// flock is placed relative to them.
		avg = new Vec3D();
		avg2 = new Vec3D();
		globalOffset = new Vec3D(0, random(1f / 6f), random(1f / 3f));
		globalOffset2 = new Vec3D(random(-10, 10), random(1f / 3f),
				random(2f / 3f));

		particles = new Vector();
		for (int i = 0; i < n; i++) {
			particles.add(new Particle());
		}

		particles2 = new Vector();
		for (int i = 0; i < n; i++) {
			particles2.add(new Particle2());
		}
	}

	public void draw() {
		// live controls
		liveControls();

		pushMatrix();
		directionalLight(255, 255, random(255), -200, 200, 0);
		directionalLight(255, random(255), 255, 200, 200, 0);
		popMatrix();
		// passe a la musique suivante quand la courante est finie
		if (!musique.isPlaying()) {
			// Restores every slider parameter on a track change, undoing the drift that
			// liveControls accumulated.
			setParameters();

			// With four tracks, index 3 wraps back to 0.
			if (nbre < rocks.length - 1)
				nbre++;
			else
				nbre = 0;

			musique.close();
			musique = minim.loadFile(rocks[nbre]);
			musique.play();
		}

		// compute center of swarm

		avg = new Vec3D();
		for (int i = 0; i < particles.size(); i++) {
			Particle particle = (Particle) particles.get(i);
			avg.addSelf(particle.position);
		}

		avg2 = new Vec3D();
		for (int i = 0; i < particles2.size(); i++) {
			Particle2 particle = (Particle2) particles2.get(i);
			avg2.addSelf(particle.position);
		}
		avg.scaleSelf(1.0f / particles.size());
		avg2.scaleSelf(1.0f / particles2.size());

		rotateY(angle);

		// we'll keep moving the world-cam to the center of the swarm
		cameraCenter.scaleSelf(1 - cameraRate);
		// Together with the scaling on the line above, this gives cameraCenter = 0.9·cameraCenter
		// + 0.1·avg at cameraRate 0.1, so the offset closes a tenth of the remaining gap each
		// frame.
		cameraCenter.addSelf(avg.scale(cameraRate));
		translate(-cameraCenter.x, -cameraCenter.y, -cameraCenter.z);

		// Rotation
		lineing = in.right.get(1) * 300;
		// map does not clamp, so lineing 0 gives 0.0275 and a step of 0.0975, while louder input
		// steps further.
		float map = map(lineing, -100, 300, 0.02f, 0.05f);
		// angle climbs to about 2 and then falls to about −2. At the low end the else branch adds
		// a Z twist of angle·20 and restarts the climb.
		if (angle < 2 && rotD == true) {
			angle += inc + map;
			rotG = false;
		} else {
			rotD = false;
			rotG = true;
		}
		if ((angle > -2) && (rotG == true)) {
			rotD = false;
			angle -= inc + map;
		} else {
			if (rotD == false) {
				rotateZ(angle * 20);
				if (frameCount % 60 == 0)
					rotateX(radians(360));
				rotD = true;
				rotG = false;
			}
		}

		// The plane passes through the first flock's center with the camera position as its
		// normal, and the particles scale their text by their distance from it.
		float[] position = cam.getPosition();
		focalPlane = new Plane(avg, new Vec3D(position[0], position[1],
				position[2]));

		background(0);
		hint(DISABLE_OPENGL_ERRORS);

		// move and draw the particles
		for (int i = 0; i < particles.size(); i++) {
			Particle particle = (Particle) particles.get(i);
			if (!paused)
				particle.update();
			particle.draw();
		}

		for (int i = 0; i < particles2.size(); i++) {
			Particle2 particle = (Particle2) particles2.get(i);
			if (!paused)
				particle.update();
			particle.draw();
		}

		// periodically reset random particles
		for (int i = 0; i < rebirth; i++) {
			randomParticle().resetPosition();
		}

		// One Particle2 is re-seeded every frame, whatever rebirth is set to.
		randomParticle2().resetPosition();

		// trim or extend the particle vector if the slider has changed
		if (particles.size() > n) {
			particles.setSize(n);
		}
		while (particles.size() < n) {
			particles.add(new Particle());
		}

		if (particles2.size() > n) {
			particles2.setSize(n);
		}
		while (particles2.size() < n) {
			particles2.add(new Particle2());
		}

		// drift the flocking forces along their noise field
		globalOffset.addSelf(turbulence / neighborhood, turbulence
				/ neighborhood, turbulence / neighborhood);
		globalOffset2.addSelf(turbulence / neighborhood, turbulence
				/ neighborhood, turbulence / neighborhood);
	}

	// return a randomly selected Particle.
	public Particle randomParticle() {
		// random(size) yields a float in [0, size), so the cast gives a valid index but fails on
		// an empty vector.
		return (Particle) particles.get((int) random(particles.size()));
	}

	public Particle2 randomParticle2() {
		return (Particle2) particles2.get((int) random(particles2.size()));
	}

	public void keyPressed() {
		// toggle pause/play.
		if (key == 'p') {
			paused = !paused;
		}
	}

	@Override
	public void stop() {
		musique.close();
		minim.stop();
		super.stop();
	}

	@Override
	public void dispose() {
		// Closes the track and Minim through stop before the applet is torn down.
		stop();
		super.dispose();
	}

	/**
	 * cette classe gere la detection de beat.
	 */
	class BeatListener implements AudioListener {
		private BeatDetect beat;
		AudioInput in;

		BeatListener(BeatDetect beat, AudioInput in) {
			this.in = in;
			this.in.addListener(this);
			this.beat = beat;
		}

		/**
		 * Both mono and stereo callbacks analyse the mixed buffer, so detection does not depend on
		 * the channel layout.
		 */
		public void samples(float[] samps) {
			beat.detect(in.mix);
		}

		public void samples(float[] sampsL, float[] sampsR) {
			beat.detect(in.mix);
		}

	}

	/**
	 * Sets the flocking parameters.
	 */
	public void setParameters() {
		n = 800; // nombre de particules
		dofRatio = 50;
		// Depends on width, so this must run after the sketch size is set.
		neighborhood = width * 2;
		speed = 24;
		viscosity = 0.1f;
		spread = 60;
		independence = 0.15f;
		rebirth = 0;
		rebirthRadius = 450;
		turbulence = 1.3f;
		cameraRate = 0.1f;
		averageRebirth = false;
	}

	/**
	 * Sets up a sliders to control the flocking parameters.
	 */
	public void makeControls() {
		control = new ControlP5(this);
		w = control.addControlWindow("controlWindow", 10, 10, 350, 140);
		w.hideCoordinates();
		w.setTitle("Flocking Parameters");

		// Each control goes 10 pixels below the previous one: sliders at y 10 to 100, and the
		// toggle at 111 after the extra gap.
		int i = 0;

		// flocking parameters
		control.addSlider("n", 1, 20000, n, 10, i += 10, 256, 9).setWindow(w);
		control.addSlider("dofRatio", 1, 200, dofRatio, 10, i += 10, 256, 9)
				.setWindow(w);
		control.addSlider("neighborhood", 1, width * 2, neighborhood, 10,
				i += 10, 256, 9).setWindow(w);
		control.addSlider("speed", 0, 100, speed, 10, i += 10, 256, 9)
				.setWindow(w);
		control.addSlider("viscosity", 0, 1, viscosity, 10, i += 10, 256, 9)
				.setWindow(w);
		control.addSlider("spread", 10, 200, spread, 10, i += 10, 256, 9)
				.setWindow(w);
		control.addSlider("independence", 0, 1, independence, 10, i += 10, 256,
				9).setWindow(w);
		control.addSlider("rebirth", 0, 100, rebirth, 10, i += 10, 256, 9)
				.setWindow(w);
		control.addSlider("rebirthRadius", 1, width, rebirthRadius, 10,
				i += 10, 256, 9).setWindow(w);
		control.addSlider("turbulence", 0, 4, turbulence, 10, i += 10, 256, 9)
				.setWindow(w);

		i += 1;
		control.addToggle("paused", false, 10, i += 10, 9, 9).setWindow(w);

		// Lets ControlP5 initialise the controls so their values are written into the sketch
		// fields of the same names.
		control.setAutoInitialization(true);
	}

	/**
	 * ajuste les parametres selon le beat et l'entree audio.
	 */
	public void liveControls() {
		// BEAT : kick
		if (beat.isKick()) {
			kickSize = 80;
			lights();

			if (spread > 190) {

				println("jediminuespread" + spread);
				// A kick cuts spread by 80, but only once it is above 190.
				spread -= kickSize;
			}
		}

		// BEAT : snare
		if (beat.isSnare()) {
			snareSize = 100;

			// Each snare widens the noise scale by 100 until it reaches 700.
			if (neighborhood < 700) {
				neighborhood += snareSize;
			}
		}

		// BEAT : hat
		if (beat.isHat()) {
			hatSize = 0.5f;
			lights();
			if (spread < 200) {

				spread += hatSize;

			}
		}

		// INPUT
		lineind = in.left.get(1) * 400;
		// Both ranges are taken from the left input level. lineind 0 gives map 0.03 and ma 2.75.
		float map = map(lineind, -100, 300, 0.02f, 0.06f);
		float ma = map(lineind, -100, 300, 1, 8);

		// Turbulence climbs by about 0.3 per frame at mid level until it reaches 3, then snaps
		// back to 1.3, giving a sawtooth.
		if (turbulence < 3)
			turbulence += map * 10;
		else
			turbulence = 1.3f;

		// Input level slowly shrinks neighborhood, while snares push it back up.
		if (neighborhood > 600)
			neighborhood -= abs(ma);

		if (spread < 200)
			spread += abs(ma / 20);
		println("spread  = " + spread);
		// Speed creeps up until it passes 50 and then stays there.
		if (speed < 50)
			speed += abs(map * 2);
		else
			speed = speed;
		if (speed > 29)
			lights();
	}

	Vec3D centeringForce2 = new Vec3D();
	int coul;

	/**
	 * Cette classe definit une particule : elle anime un texte (ici "je
	 * t'aime").
	 */
	class Particle2 {

		/**
		 * localOffset2 is a fixed random direction that offsets this particle's noise samples,
		 * scaled by independence.
		 */
		Vec3D position, velocity, force, localOffset2;

		Particle2() {
			resetPosition();
			velocity = new Vec3D();
			force = new Vec3D();
			localOffset2 = Vec3D.randomVector();
		}

		// augment position randomly within the sphere defined by rebirthRadius
		public void resetPosition() {
			// Places the particle within rebirthRadius of a random existing particle. Only the
			// very first one, built while the vector is still empty, is placed around avg2.
			position = Vec3D.randomVector();
			position.scaleSelf(random(rebirthRadius));
			if (particles2.size() == 0)
				position.addSelf(avg2);
			else
				position.addSelf(randomParticle2().position);
		}

		public void draw() {
			// Text size follows distance from the focal plane: depth 1000 with dofRatio 50 gives
			// sz 20, which is clamped to 10–35 and then doubled.
			float depth = focalPlane.getDistanceToPoint(position);
			float sz = constrain(depth * (1f / dofRatio), 10, 35);
			// coul is a shared field, and each track index gets its own colour for this flock.
			if (nbre == 0)
				coul = color(77, 255, 188);
			else if (nbre == 1)

				coul = color(182, 205, 250);
			else if (nbre == 2)

				coul = color(216, 76, 170);
			else if (nbre == 3)

				coul = color(240, 205, 5);
			fill(coul, 50);
			textSize(sz * 2 + lineind / 3);

			text("je t'aime", position.x + random(10, 90), position.y, position.z);
		}

		public void applyFlockingForce() {
			// Each axis samples noise with that axis shifted by the global and per-particle
			// offsets; subtracting 0.5 centres the result on zero.
			force.addSelf((noise(globalOffset2.x + position.x / neighborhood
					+ localOffset2.x * independence, position.y / neighborhood,
					position.z / neighborhood) - 0.5f), (noise(position.x
					/ neighborhood, globalOffset2.y + position.y / neighborhood
							+ localOffset2.y * independence, position.z
					/ neighborhood) - 0.5f), (noise(position.x / neighborhood,
					position.y / neighborhood, globalOffset2.z
							+ position.z / neighborhood + localOffset2.z
							* independence) - 0.5f));
		}

		public void applyViscosityForce() {
			force.addSelf(velocity.scale(-viscosity));
		}

		public void applyCenteringForce() {
			// Uses the shared centeringForce scratch vector and the first flock's avg, which works
			// because particle updates run one at a time inside draw.
			centeringForce.set(position);
			centeringForce.subSelf(avg);
			float d = centeringForce.magnitude();
			centeringForce.normalize();
			// The pull grows with distance: at 600 units and spread 60 it is about 0.167 toward
			// avg.
			centeringForce.scaleSelf(-d / (spread * spread));
			force.addSelf(centeringForce);
		}

		// used to update position based on force-vectors.

		public void update() {
			// The force is rebuilt from scratch each step, so only velocity carries over between
			// frames, and the position moves by velocity scaled by speed.
			force.clear();
			applyFlockingForce();
			applyViscosityForce();
			applyCenteringForce();
			velocity.addSelf(force);
			position.addSelf(velocity.scale(speed));
		}
	}

	Vec3D centeringForce = new Vec3D();

	/**
	 * Cette classe definit une particule : elle anime un texte (ici "je
	 * t'aime").
	 */
	class Particle {

		/**
		 * Same model as Particle2, but driven by globalOffset and sized with lineing.
		 */
		Vec3D position, velocity, force, localOffset;

		Particle() {
			resetPosition();
			velocity = new Vec3D();
			force = new Vec3D();
			localOffset = Vec3D.randomVector();
		}

		// augment position randomly within the sphere defined by rebirthRadius
		public void resetPosition() {
			position = Vec3D.randomVector();
			position.scaleSelf(random(rebirthRadius));
			// Only the first particle of an empty flock is placed around avg; later ones spawn
			// near random existing particles.
			if (particles.size() == 0)
				position.addSelf(avg);
			else
				position.addSelf(randomParticle().position);
		}

		public void draw() {
			float depth = focalPlane.getDistanceToPoint(position);
			// Same depth sizing as Particle2, but with a lower bound of 12.
			float sz = constrain(depth * (1f / dofRatio), 12, 35);
			if (nbre == 0)
				coul = color(251, 191, 252);
			else if (nbre == 1)
				coul = color(252, 220, 138);
			else if (nbre == 2)
				coul = color(32, 196, 18);
			else if (nbre == 3)
				coul = color(255, 66, 28);
			fill(coul, 50);
			textSize(sz * 2 + lineing / 3);

			// The negative jitter keeps this flock's text left of its point, while Particle2
			// jitters to the right.
			text("je t'aime", position.x + random(-90, -15), position.y,
					position.z);
		}

		public void applyFlockingForce() {
			force.addSelf((noise(globalOffset.x + position.x / neighborhood
					+ localOffset.x * independence, position.y / neighborhood,
					position.z / neighborhood) - 0.5f), (noise(position.x
					/ neighborhood, globalOffset.y + position.y / neighborhood
							+ localOffset.y * independence, position.z
					/ neighborhood) - 0.5f), (noise(position.x / neighborhood,
					position.y / neighborhood, globalOffset.z
							+ position.z / neighborhood + localOffset.z
							* independence) - 0.5f));
		}

		public void applyViscosityForce() {
			force.addSelf(velocity.scale(-viscosity));
		}

		public void applyCenteringForce() {
			centeringForce.set(position);
			centeringForce.subSelf(avg);
			float d = centeringForce.magnitude();
			centeringForce.normalize();
			centeringForce.scaleSelf(-d / (spread * spread));
			force.addSelf(centeringForce);
		}

		// used to update position based on force-vectors.
		public void update() {
			// Same integration order as Particle2: clear the force, add the three forces,
			// integrate velocity, then move.
			force.clear();
			applyFlockingForce();
			applyViscosityForce();
			applyCenteringForce();
			velocity.addSelf(force);
			position.addSelf(velocity.scale(speed));
		}
	}

	static public void main(String[] passedArgs) {
		// Launches the sketch full-screen in present mode.
		PApplet.main(new String[] { "--present", "--bgcolor=#666666",
				"--stop-color=#cccccc", "partic3DRock" });
	}
}
