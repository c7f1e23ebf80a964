// Stand-in for the bundled search library's TopGroups: the groups that Lucene's GroupingSearch found.
package lg;

import java.util.Arrays;

import org.apache.lucene.search.grouping.TopGroups;

public final class i_2 {
    public final g_2[] d;

    i_2(TopGroups<?> groups) {
        d = Arrays.stream(groups.groups).map(g_2::new).toArray(g_2[]::new);
    }
}
