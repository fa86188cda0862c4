// Stand-in for controlP5's sliders and toggles: pressing or dragging the mouse on it sets the
// sketch's public field of the controller's name.
package controlP5;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import javax.swing.JComponent;
import processing.core.PApplet;

/**
 * Clamps the value from a press or drag to min and max and writes it by reflection to the sketch's
 * public field of that name, as a Swing component; controlP5's controllers are not Swing
 * components.
 */
public class Controller extends JComponent {
	PApplet p;
	String name;
	float min, max, value;
	boolean toggle;
	int w;

	Controller(PApplet p, String name, float min, float max, float value, boolean toggle, int x, int y,
			int w, int h) {
		this.p = p;
		this.name = name;
		this.min = min;
		this.max = max;
		this.value = value;
		this.toggle = toggle;
		this.w = w;
		setBounds(x, y, w + 90, h);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (toggle)
					setValue(max - Controller.this.value);
				else
					mouseDragged(e);
			}

			public void mouseDragged(MouseEvent e) {
				if (!toggle)
					setValue(min + (max - min) * e.getX() / w);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public Controller setWindow(ControlWindow window) {
		window.getContentPane().add(this);
		window.repaint();
		return this;
	}

	void setValue(float v) {
		value = Math.max(min, Math.min(max, v));
		try {
			Field f = p.getClass().getField(name);
			if (f.getType() == int.class)
				f.setInt(p, Math.round(value));
			else if (f.getType() == boolean.class)
				f.setBoolean(p, value > 0);
			else
				f.setFloat(p, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		int h = getHeight();
		g.setColor(new Color(0x003652));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x00b4ea));
		g.fillRect(0, 0, (int) (w * (value - min) / (max - min)), h);
		g.setColor(Color.white);
		g.setFont(g.getFont().deriveFont(9f));
		g.drawString(name, w + 4, h);
		if (!toggle)
			g.drawString(String.valueOf(value), 2, h);
	}
}
