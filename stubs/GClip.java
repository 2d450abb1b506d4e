// Stands in for G4P's GClip, which no registry here serves: the system clipboard's text.
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

public class GClip {
	public static String paste() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return "";
		}
	}
}
