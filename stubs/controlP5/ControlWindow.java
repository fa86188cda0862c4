// Stand-in for controlP5's ControlWindow: a window of its own that holds controllers.
package controlP5;

import java.awt.Color;
import java.awt.Dimension;
import javax.swing.JFrame;

public class ControlWindow extends JFrame {
	ControlWindow(String name, int x, int y, int w, int h) {
		super(name);
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.black);
		getContentPane().setPreferredSize(new Dimension(w, h));
		pack();
		setLocation(x, y);
		setAlwaysOnTop(true);
		setVisible(true);
	}

	// This window shows no coordinates.
	public void hideCoordinates() {
	}
}
