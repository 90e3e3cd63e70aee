/*
 * Carries search settings that are built step by step through Builder; build copies the builder's
 * current values into a new SearchOptions.
 */
package com.obralix.videodownloader.data.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchOptions {
    /**
     * Null when addItems was never called; otherwise it is the builder's own list, so items added
     * to that builder after build also show up here.
     */
    private List<Item> items;
    private boolean ascending = false;
    private boolean recursive = false;
    private String name;

    private SearchOptions(Builder builder) {
        items = builder.items;
        ascending = builder.ascending;
        recursive = builder.recursive;
        name = builder.name;
    }

    public List<Item> getItems() {
        return items;
    }

    public boolean isAscending() {
        return ascending;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        private List<Item> items;
        private boolean ascending;
        private boolean recursive;
        private String name;

        public Builder() {
        }

        public Builder addItems(Item... val) {
            // Creates the list lazily. Items are appended in argument order and duplicates are
            // kept, and a call with no arguments still leaves an empty, non-null list.
            if (items == null) {
                items = new ArrayList<>();
            }
            Collections.addAll(items, val);
            return this;
        }

        public Builder setAscending(boolean val) {
            ascending = val;
            return this;
        }

        public Builder setRecursive(boolean val) {
            recursive = val;
            return this;
        }

        public Builder setName(String val) {
            name = val;
            return this;
        }

        public SearchOptions build() {
            return new SearchOptions(this);
        }
    }
}
