// Stand-in for the bundled search library's SortField: Lucene's SortField.
package jg;

import org.apache.lucene.search.SortField;

public class f1_2 extends SortField {
    public enum d_2 {
        LONG
    }

    public f1_2(String field, d_2 type, boolean reverse) {
        super(field, Type.valueOf(type.name()), reverse);
    }
}
