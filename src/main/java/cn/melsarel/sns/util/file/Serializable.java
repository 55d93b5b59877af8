/*
 * A contract for objects that write themselves to an Output and read themselves back from an
 * Input.
 */
package cn.melsarel.sns.util.file;

import java.io.IOException;

public interface Serializable {
    void serialize(Output out) throws IOException;

    void deserialize(Input in) throws IOException;
}
