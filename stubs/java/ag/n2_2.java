// Stand-in for the bundled search library's Term: hands on to Lucene's Term.
package ag;

import org.apache.lucene.index.Term;

public final class n2_2 {
    public final Term term;

    public n2_2(String field, String text) {
        term = new Term(field, text);
    }
}
