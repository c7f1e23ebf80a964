// Stand-in for the bundled search library's PhraseQuery: Lucene's PhraseQuery, with its builder.
package jg;

import ag.n2_2;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.PhraseQuery;

public class q0_2 extends PhraseQuery {
    q0_2(int slop, String field, String[] terms) {
        super(slop, field, terms);
    }

    public static final class b {
        private int slop;
        private String field;
        private final List<String> terms = new ArrayList<>();

        public void a(int slop) {
            this.slop = slop;
        }

        /**
         * Mixed fields don't throw as in Lucene's builder; the last term's field wins.
         */
        public void a(n2_2 term) {
            field = term.term.field();
            terms.add(term.term.text());
        }

        public q0_2 a() {
            return new q0_2(slop, field, terms.toArray(new String[0]));
        }
    }
}
