// Stands in for the controlP5 library: a controller's caption, with its margins.
package controlP5;

public class Label {
	String text = "";
	public int marginTop, marginLeft;

	public Label set(String theText) {
		text = theText;
		return this;
	}

	public Label style() {
		return this;
	}
}
