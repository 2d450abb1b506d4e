// Stands in for the controlP5 library: a button that calls the sketch's method of its name.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller<Button> {

	void draw(PApplet p) {
		p.noStroke();
		p.fill(colorBackground);
		p.rect(x, y, width, height);
		p.fill(255);
		p.textSize(9);
		p.textAlign(PApplet.LEFT, PApplet.CENTER);
		p.text(captionLabel.text, x + 3, y + height / 2f);
	}

	void mousePressed(int theX, int theY) {
		if (inside(theX, theY, y, height)) {
			cp5.invoke(name, new Class<?>[0]);
			cp5.controlEvent(this);
		}
	}
}
