package cn.melsarel.sns.util.file;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The stream that Serializable.deserialize reads from.
 */
public class Input extends DataInputStream {

	public Input(InputStream in) {
		super(in);
	}
}
