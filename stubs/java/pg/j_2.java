// Stand-in for the bundled search library's FSDirectory: opens Lucene's file-system directory.
package pg;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.lucene.store.FSDirectory;

public final class j_2 {
    public static g0_2 b(Path path) throws IOException {
        return new g0_2(FSDirectory.open(path));
    }
}
