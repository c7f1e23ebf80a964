// Stand-in for the bundled search library's TermQuery: Lucene's TermQuery.
package jg;

import ag.n2_2;

import org.apache.lucene.search.TermQuery;

public class h1_2 extends TermQuery {
    public h1_2(n2_2 term) {
        super(term.term);
    }
}
