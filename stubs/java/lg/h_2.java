// Stand-in for the bundled search library's GroupingSearch: Lucene's GroupingSearch.
package lg;

import java.io.IOException;

import jg.e1_2;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.grouping.GroupingSearch;

public class h_2 extends GroupingSearch {
    public h_2(String groupField) {
        super(groupField);
    }

    public void a(e1_2 groupSort) {
        setGroupSort(groupSort.sort);
    }

    public void b(e1_2 sortWithinGroup) {
        setSortWithinGroup(sortWithinGroup.sort);
    }

    public void a(int groupDocsLimit) {
        setGroupDocsLimit(groupDocsLimit);
    }

    public void a(boolean includeMaxScore) {
        setIncludeMaxScore(includeMaxScore);
    }

    public void a(double maxCacheMB, boolean cacheScores) {
        setCachingInMB(maxCacheMB, cacheScores);
    }

    public void b(boolean allGroupHeads) {
        setAllGroupHeads(allGroupHeads);
    }

    public void c(boolean allGroups) {
        setAllGroups(allGroups);
    }

    /**
     * Returns i_2, which keeps only each group's hits and total count, dropping group values and
     * scores.
     */
    public i_2 c(IndexSearcher searcher, Query query, int groupOffset, int groupLimit) throws IOException {
        return new i_2(search(searcher, query, groupOffset, groupLimit));
    }
}
