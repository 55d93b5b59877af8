package cn.melsarel.sns.util.file;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The stream that Serializable.serialize writes to.
 */
public class Output extends DataOutputStream {

	public Output(OutputStream out) {
		super(out);
	}
}
