// Stand-in for the bundled search library's BooleanClause.
package jg;

public final class b {
    public enum b_2 {
        MUST, FILTER
    }
}
