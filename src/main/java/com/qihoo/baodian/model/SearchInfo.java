/*
 * Records a search keyword with its time. compareTo orders entries newest first, so a sorted list
 * puts the latest search at the head.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

public class SearchInfo extends JsonModel implements Comparable<SearchInfo> {

    public String mSearchKey;
    public long mSearchTime;

    @Override
    public int compareTo(SearchInfo another) {
        // Example: times 200 and 100 give ret 100, so the later entry returns -1 and sorts first.
        long ret = mSearchTime - another.mSearchTime;
        if (ret > 0) {
            return -1;
        } else if (ret < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
