/*
 * Lets a type write its JSON form straight to a Writer.
 */
package net.zendevel.libs.json;

import java.io.IOException;
import java.io.Writer;

public interface JSONStreamAware {
    void writeJSONString(Writer out) throws IOException;
}
