// Stand-in for the bundled search library's Directory: wraps a Lucene Directory.
package pg;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FilterDirectory;

public class g0_2 extends FilterDirectory {
    g0_2(Directory directory) {
        super(directory);
    }
}
