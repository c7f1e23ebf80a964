// Stand-in for the bundled search library's BooleanQuery: c_2 builds Lucene's BooleanQuery, relocated to LuceneBooleanQuery.
package org.apache.lucene.search;

public final class BooleanQuery extends Query {
    private final Query query;

    private BooleanQuery(Query query) {
        this.query = query;
    }

    /**
     * Unlike Lucene's BooleanQuery, this one keeps no clauses itself; searching first rewrites it
     * to the query c_2 built.
     */
    @Override
    public Query rewrite(IndexSearcher searcher) {
        return query;
    }

    @Override
    public void visit(QueryVisitor visitor) {
        query.visit(visitor);
    }

    @Override
    public String toString(String field) {
        return query.toString(field);
    }

    @Override
    public boolean equals(Object other) {
        return sameClassAs(other) && query.equals(((BooleanQuery) other).query);
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }

    public static final class c_2 {
        private final LuceneBooleanQuery.Builder builder = new LuceneBooleanQuery.Builder();

        public void a(Query query, jg.b.b_2 occur) {
            builder.add(query, BooleanClause.Occur.valueOf(occur.name()));
        }

        public BooleanQuery a() {
            return new BooleanQuery(builder.build());
        }
    }
}
