// Stand-in for the bundled search library's Analyzer: Lucene's Analyzer.
package pf;

import org.apache.lucene.analysis.Analyzer;

public abstract class a extends Analyzer {
}
