// Stand-in for the bundled search library's Sort: holds Lucene's Sort.
package jg;

import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

public final class e1_2 {
    public final Sort sort;

    public e1_2(SortField field) {
        sort = new Sort(field);
    }
}
