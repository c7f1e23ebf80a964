// Stand-in for the bundled search library's PrefixQuery: Lucene's PrefixQuery.
package jg;

import ag.n2_2;

import org.apache.lucene.search.PrefixQuery;

public class r0_2 extends PrefixQuery {
    public r0_2(n2_2 prefix) {
        super(prefix.term);
    }
}
