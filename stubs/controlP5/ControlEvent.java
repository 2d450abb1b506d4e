// Stands in for the controlP5 library: the event sent to the sketch's controlEvent. A
// DropdownList sends it as a group, the other controllers as a controller.
package controlP5;

public class ControlEvent {
	final Controller<?> source;

	ControlEvent(Controller<?> theSource) {
		source = theSource;
	}

	public boolean isGroup() {
		return source instanceof DropdownList;
	}

	public boolean isController() {
		return !isGroup();
	}

	public Controller<?> getGroup() {
		return source;
	}

	public Controller<?> getController() {
		return source;
	}
}
