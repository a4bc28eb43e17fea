// Stand-in for com.nex3z.flowlayout.FlowLayout (nex3z FlowLayout, served by no registry here):
// flexbox's FlexboxLayout set to wrap its children into rows.
package com.nex3z.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

public class FlowLayout extends FlexboxLayout {

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }
}
