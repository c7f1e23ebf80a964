// Stand-in for the bundled search library's IndexWriterConfig: holds Lucene's IndexWriterConfig.
package ag;

import org.apache.lucene.index.IndexWriterConfig;

public final class s0_2 {
    final IndexWriterConfig config;

    public s0_2(pf.a analyzer) {
        config = new IndexWriterConfig(analyzer);
    }
}
