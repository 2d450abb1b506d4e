// Stands in for the controlP5 library, which no registry here serves: the controllers that the
// sketch adds, drawn after each draw() and worked by the sketch's mouse and key events.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {
	final PApplet papplet;
	final List<Controller<?>> controllers = new ArrayList<Controller<?>>();

	public ControlP5(PApplet theApplet) {
		papplet = theApplet;
		papplet.registerMethod("draw", this);
		papplet.registerMethod("mouseEvent", this);
		papplet.registerMethod("keyEvent", this);
	}

	public DropdownList addDropdownList(String theName) {
		return add(new DropdownList(), theName);
	}

	public Textfield addTextfield(String theName) {
		return add(new Textfield(), theName);
	}

	public Button addButton(String theName) {
		return add(new Button(), theName);
	}

	<C extends Controller<?>> C add(C theController, String theName) {
		theController.cp5 = this;
		theController.name = theName;
		theController.captionLabel.set(theName);
		controllers.add(theController);
		return theController;
	}

	public <C> C get(Class<C> theClass, String theName) {
		for (Controller<?> c : controllers) {
			if (c.name.equals(theName)) {
				return theClass.cast(c);
			}
		}
		return null;
	}

	public void draw() {
		papplet.pushStyle();
		for (Controller<?> c : controllers) {
			c.draw(papplet);
		}
		papplet.popStyle();
	}

	public void mouseEvent(MouseEvent theEvent) {
		if (theEvent.getAction() == MouseEvent.PRESS) {
			for (Controller<?> c : new ArrayList<Controller<?>>(controllers)) {
				c.mousePressed(theEvent.getX(), theEvent.getY());
			}
		}
	}

	public void keyEvent(KeyEvent theEvent) {
		if (theEvent.getAction() == KeyEvent.TYPE) {
			for (Controller<?> c : controllers) {
				c.keyTyped(theEvent.getKey());
			}
		}
	}

	// Calls the sketch's public method of that name, if it has one.
	void invoke(String theMethod, Class<?>[] theTypes, Object... theArgs) {
		try {
			// Only the argument types given are looked up, so buttons here reach only a
			// no-argument method, while controlP5 can also pass the controller's value to a method
			// that takes one.
			papplet.getClass().getMethod(theMethod, theTypes).invoke(papplet, theArgs);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void controlEvent(Controller<?> theSource) {
		invoke("controlEvent", new Class<?>[] { ControlEvent.class }, new ControlEvent(theSource));
	}
}
