// Stand-in for the bundled search library's ReferenceManager.
package jg;

import java.io.Closeable;
import java.io.IOException;

public interface v0_2<T> extends Closeable {
    void d() throws IOException;

    T a() throws IOException;

    void d(T reference) throws IOException;
}
