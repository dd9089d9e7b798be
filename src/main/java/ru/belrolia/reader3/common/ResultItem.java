/*
 * Text view that adds a custom state_correct drawable state when marked correct, so state-list
 * backgrounds or colours can style right and wrong results differently.
 */
package ru.belrolia.reader3.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ua.com.belrolia.R;

 public class ResultItem extends TextView {

    private static final int[] STATE_CORRECT = {R.attr.state_correct};

    private boolean mIsCorrect;

    // constructor
    public ResultItem(Context aContext) {
        this(aContext, null);
    }

    // constructor
    public ResultItem(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    // set correct result
    public void setCorrect(boolean aIsCorrect) {
        mIsCorrect = aIsCorrect;

        // refresh drawable
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int aExtraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_correct; setCorrect
        // reaches this through refreshDrawableState.
        final int[] drawableState = super.onCreateDrawableState(aExtraSpace + 1);
        if (mIsCorrect)
            mergeDrawableStates(drawableState, STATE_CORRECT);
        return drawableState;
    }

}
