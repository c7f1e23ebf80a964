// Stand-in for the bundled search library's GroupDocs: a group's hits and its total hit count.
package lg;

import jg.z0_2;

import org.apache.lucene.search.grouping.GroupDocs;

public final class g_2 {
    public final z0_2[] d;
    public final int e;

    g_2(GroupDocs<?> group) {
        d = z0_2.of(group.scoreDocs);
        e = (int) group.totalHits.value;
    }
}
