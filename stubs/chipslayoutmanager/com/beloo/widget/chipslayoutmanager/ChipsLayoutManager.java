// Stand-in for com.beloo.widget.chipslayoutmanager.ChipsLayoutManager (ChipsLayoutManager, served by
// no registry here): flexbox's FlexboxLayoutManager, which wraps a RecyclerView's items into rows.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayoutManager;

public class ChipsLayoutManager extends FlexboxLayoutManager {

    private ChipsLayoutManager(Context context) {
        super(context);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final ChipsLayoutManager layoutManager;

        private Builder(Context context) {
            layoutManager = new ChipsLayoutManager(context);
        }

        /** How a row's free space is spread, as flexbox's JustifyContent (5: evenly). */
        public Builder setRowStrategy(int rowStrategy) {
            layoutManager.setJustifyContent(rowStrategy);
            return this;
        }

        /** Flexbox spreads the last row like every other one. */
        public Builder withLastRow(boolean withLastRow) {
            return this;
        }

        public ChipsLayoutManager build() {
            return layoutManager;
        }
    }
}
