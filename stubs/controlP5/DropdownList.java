// Stands in for the controlP5 library: a list that opens under its bar. Choosing an item sets
// the list's value to the item's and sends the sketch a group event.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

/**
 * Unlike controlP5's DropdownList, which scrolls when its items outgrow its height, this stub
 * draws and takes clicks only on the items that fit, so later items can never be chosen.
 */
public class DropdownList extends Controller<DropdownList> {
	final List<String> itemNames = new ArrayList<String>();
	final List<Integer> itemValues = new ArrayList<Integer>();
	final Label valueLabel = new Label();
	int backgroundColor = 0xff000000;
	int colorActive = 0xff08a2cf;
	int itemHeight = 15;
	int barHeight = 15;
	boolean open;

	public DropdownList setBackgroundColor(int theColor) {
		backgroundColor = theColor;
		return this;
	}

	public DropdownList setItemHeight(int theHeight) {
		itemHeight = theHeight;
		return this;
	}

	public DropdownList setBarHeight(int theHeight) {
		barHeight = theHeight;
		return this;
	}

	public DropdownList setColorActive(int theColor) {
		colorActive = theColor;
		return this;
	}

	public DropdownList addItem(String theName, int theValue) {
		itemNames.add(theName);
		itemValues.add(theValue);
		return this;
	}

	public Label valueLabel() {
		return valueLabel;
	}

	// The rows that fit into the list's height.
	int rows() {
		return Math.min(itemNames.size(), height / itemHeight);
	}

	void draw(PApplet p) {
		p.noStroke();
		p.textSize(10);
		p.textAlign(PApplet.LEFT, PApplet.TOP);
		p.fill(colorBackground);
		p.rect(x, y - barHeight, width, barHeight);
		p.fill(255);
		p.text(captionLabel.text, x + captionLabel.marginLeft, y - barHeight + captionLabel.marginTop);
		if (open) {
			p.fill(backgroundColor);
			p.rect(x, y, width, rows() * itemHeight);
			for (int i = 0; i < rows(); i++) {
				if (inside(p.mouseX, p.mouseY, y + i * itemHeight, itemHeight)) {
					p.fill(colorActive);
					p.rect(x, y + i * itemHeight, width, itemHeight);
				}
				p.fill(255);
				p.text(itemNames.get(i), x + captionLabel.marginLeft, y + i * itemHeight + valueLabel.marginTop);
			}
		}
	}

	void mousePressed(int theX, int theY) {
		if (inside(theX, theY, y - barHeight, barHeight)) {
			open = !open;
		} else if (open && inside(theX, theY, y, rows() * itemHeight)) {
			int i = (int) ((theY - y) / itemHeight);
			value = itemValues.get(i);
			captionLabel.set(itemNames.get(i));
			open = false;
			cp5.controlEvent(this);
		}
	}
}
