// Stand-in for the J2ME MIDP porting layer: the exception a MIDlet throws when it cannot change state.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
	public MIDletStateChangeException() {}

	public MIDletStateChangeException(String s) {
		super(s);
	}
}
