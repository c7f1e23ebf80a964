// Stand-in for the bundled search library's numeric range query: Lucene's point range on a long field.
package jg;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.PointRangeQuery;

public class o0_2<T> extends PointRangeQuery {
    private o0_2(String field, long min, long max) {
        super(field, LongPoint.pack(min).bytes, LongPoint.pack(max).bytes, 1);
    }

    /**
     * A null min or max fails on unboxing here, whereas Lucene's newLongRange treats null as open.
     */
    public static o0_2<Long> a(String field, Long min, Long max, boolean minInclusive, boolean maxInclusive) {
        return new o0_2<>(field, minInclusive ? min : min + 1, maxInclusive ? max : max - 1);
    }

    @Override
    protected String toString(int dimension, byte[] value) {
        return Long.toString(LongPoint.decodeDimension(value, 0));
    }
}
