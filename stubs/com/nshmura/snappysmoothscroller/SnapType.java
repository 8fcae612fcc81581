// Stand-in for SnappySmoothScroller's SnapType (com.nshmura.snappysmoothscroller): where a smooth scroll
// leaves its target item.
package com.nshmura.snappysmoothscroller;

/**
 * Holds only CENTER, while the library's enum also has START, END and VISIBLE.
 */
public enum SnapType {
    /** The target item's centre at the centre of the list. */
    CENTER
}
