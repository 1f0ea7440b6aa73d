package com.alderen.adapter;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * Adapter of the video list: expandable section headers, each followed by its video rows while it
 * is expanded. The items report their own clicks to the screen that made them.
 */
public class StickyVideoAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * FlexibleAdapter takes this object as the listener for each of its listener interfaces the
     * object implements.
     */
    public StickyVideoAdapter(List<AbstractFlexibleItem> items, Object listeners) {
        super(items, listeners);
    }
}
