// Stands in for the controlP5 library: a one-line text field with its label below it. A click
// gives it the focus, and the focused field takes typed characters.
package controlP5;

import processing.core.PApplet;

/**
 * Enter is dropped here and sends no event, whereas controlP5's Textfield sends the sketch a
 * controlEvent on Enter; arrow keys move no cursor either, since typing only appends.
 */
public class Textfield extends Controller<Textfield> {
	String text = "";
	boolean focus;
	int color = 0xffffffff;
	int colorCaptionLabel = 0xffffffff;
	int fontSize = 10;

	public Textfield setFont(int theSize) {
		fontSize = theSize;
		return this;
	}

	public Textfield setFocus(boolean theFocus) {
		focus = theFocus;
		return this;
	}

	public boolean isFocus() {
		return focus;
	}

	public Textfield setColor(int theColor) {
		color = theColor;
		return this;
	}

	public Textfield setColorCaptionLabel(int theColor) {
		colorCaptionLabel = theColor;
		return this;
	}

	public Textfield setText(String theText) {
		text = theText;
		return this;
	}

	public String getText() {
		return text;
	}

	void draw(PApplet p) {
		if (focus) {
			p.stroke(0);
		} else {
			p.noStroke();
		}
		p.fill(colorBackground);
		p.rect(x, y, width, height);
		p.fill(color);
		p.textSize(fontSize);
		p.textAlign(PApplet.LEFT, PApplet.CENTER);
		p.text(text, x + 3, y + height / 2f);
		p.fill(colorCaptionLabel);
		p.textSize(10);
		p.textAlign(PApplet.LEFT, PApplet.TOP);
		p.text(captionLabel.text, x, y + height + 3);
	}

	void mousePressed(int theX, int theY) {
		if (inside(theX, theY, y, height)) {
			for (Controller<?> c : cp5.controllers) {
				if (c instanceof Textfield) {
					((Textfield) c).focus = false;
				}
			}
			focus = true;
		}
	}

	void keyTyped(char theKey) {
		if (!focus) {
			return;
		}
		if (theKey == PApplet.BACKSPACE && text.length() > 0) {
			text = text.substring(0, text.length() - 1);
		} else if (theKey >= ' ' && theKey != PApplet.DELETE && theKey != PApplet.CODED) {
			text += theKey;
		}
	}
}
