/*
 * Callbacks for an expandable selector's expand and collapse transitions.
 */
package com.android.m6.guestlogin.listener;

public interface ExpandableSelectorListener {
    void onExpanded();
    void onExpand();
    void onCollapsed();
    void onCollapse();
}
