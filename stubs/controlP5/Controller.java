// Stands in for the controlP5 library: what the sketch's Textfield, Button and DropdownList share.
package controlP5;

import processing.core.PApplet;

public abstract class Controller<T> {
	ControlP5 cp5;
	String name;
	float x, y;
	int width = 100, height = 15;
	float value;
	int colorBackground = 0xff1f4e79;
	final Label captionLabel = new Label();

	@SuppressWarnings("unchecked")
	public T setPosition(float theX, float theY) {
		x = theX;
		y = theY;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T setSize(int theWidth, int theHeight) {
		width = theWidth;
		height = theHeight;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T setLabel(String theLabel) {
		captionLabel.set(theLabel);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T setColorBackground(int theColor) {
		colorBackground = theColor;
		return (T) this;
	}

	public float getValue() {
		return value;
	}

	public Label captionLabel() {
		return captionLabel;
	}

	public String toString() {
		return name;
	}

	boolean inside(float theX, float theY, float theTop, float theHeight) {
		return theX >= x && theX < x + width && theY >= theTop && theY < theTop + theHeight;
	}

	abstract void draw(PApplet p);

	void mousePressed(int theX, int theY) {
	}

	void keyTyped(char theKey) {
	}
}
