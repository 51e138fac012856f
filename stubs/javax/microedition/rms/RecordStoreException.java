// Stand-in for the J2ME MIDP porting layer: the error of a record store operation.
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException(String s) {
		super(s);
	}
}
