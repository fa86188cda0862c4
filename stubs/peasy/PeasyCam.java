// Stand-in for the PeasyCam library: a camera that looks at the origin from a distance;
// dragging the mouse orbits it, the wheel moves it nearer or farther.
package peasy;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class PeasyCam {
	PApplet p;
	double distance, yaw, pitch;
	int lastX, lastY;

	public PeasyCam(PApplet p, double distance) {
		this.p = p;
		this.distance = distance;
		p.registerMethod("pre", this);
		p.registerMethod("mouseEvent", this);
	}

	public void pre() {
		float[] e = getPosition();
		p.camera(e[0], e[1], e[2], 0, 0, 0, 0, 1, 0);
	}

	public void mouseEvent(MouseEvent e) {
		if (e.getAction() == MouseEvent.DRAG) {
			yaw -= (e.getX() - lastX) * 0.01;
			pitch = Math.max(-1.5, Math.min(1.5, pitch + (e.getY() - lastY) * 0.01));
		} else if (e.getAction() == MouseEvent.WHEEL) {
			distance = Math.max(1, distance * (1 + 0.1 * e.getCount()));
		}
		lastX = e.getX();
		lastY = e.getY();
	}

	public float[] getPosition() {
		return new float[] { (float) (distance * Math.cos(pitch) * Math.sin(yaw)),
				(float) (distance * Math.sin(pitch)), (float) (distance * Math.cos(pitch) * Math.cos(yaw)) };
	}
}
