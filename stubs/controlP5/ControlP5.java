// Stand-in for the controlP5 library: sliders and toggles in windows of their own, each
// linked by its name to the sketch's public field of that name.
package controlP5;

import processing.core.PApplet;

public class ControlP5 {
	PApplet p;

	public ControlP5(PApplet p) {
		this.p = p;
	}

	public ControlWindow addControlWindow(String name, int x, int y, int w, int h) {
		return new ControlWindow(name, x, y, w, h);
	}

	public Controller addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
		return new Controller(p, name, min, max, value, false, x, y, w, h);
	}

	public Controller addToggle(String name, boolean value, int x, int y, int w, int h) {
		return new Controller(p, name, 0, 1, value ? 1 : 0, true, x, y, w, h);
	}

	// The controllers start at the values the fields hold already, so there is nothing to send.
	public void setAutoInitialization(boolean auto) {
	}
}
