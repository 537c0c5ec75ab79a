// Stand-in for the unserved com.baoyz swipemenulistview library: fills the menu of a list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
