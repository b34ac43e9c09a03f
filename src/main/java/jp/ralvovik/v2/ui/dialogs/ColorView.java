/*
 * A two-part swatch that shows the previous color beside the newly selected one, each taking half
 * the width and the full height. Both halves are PreviousSelectedColorView children created and
 * constrained in code in the constructor, and getters expose each half to callers. isSameColor
 * compares the two halves' colors. All three constructors perform the same set-up.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import jp.co.okasan_online.activefx.R;

public final class ColorView extends ConstraintLayout {
    /**
     * Left half; given a fixed id so ConstraintSet rules can refer to it.
     */
    private final PreviousSelectedColorView previousColorView;
    private final PreviousSelectedColorView selectedColorView;

    public final PreviousSelectedColorView getPreviousColorView() {
        return this.previousColorView;
    }

    public final PreviousSelectedColorView getSelectedColorView() {
        return this.selectedColorView;
    }

    /**
     * True only when both halves report the same color value.
     */
    public final boolean isSameColor() {
        return this.selectedColorView.getColor() == this.previousColorView.getColor();
    }

    public ColorView(Context context) {
        super(context);
        this.previousColorView = new PreviousSelectedColorView(this.getContext());
        this.selectedColorView = new PreviousSelectedColorView(this.getContext());
        // Ids are set before the views are added and constrained, because ConstraintSet keys every
        // rule by view id.
        this.previousColorView.setId(R.id.previous_color_view);
        this.previousColorView.setBackgroundResource(R.drawable.previous_color_view);
        this.addView(this.previousColorView);
        this.selectedColorView.setId(R.id.selected_color_view);
        this.selectedColorView.setBackgroundResource(R.drawable.selected_color_view);
        this.addView(this.selectedColorView);
        ConstraintSet set = new ConstraintSet();
        // Cloning after both addView calls starts the set from the children's current layout
        // parameters.
        set.clone(this);
        // Width 0 is MATCH_CONSTRAINT, so the width comes from the left and right connections;
        // height -1 is MATCH_PARENT.
        set.constrainWidth(this.previousColorView.getId(), 0);
        set.constrainHeight(this.previousColorView.getId(), -1);
        // Side codes 1 and 2 are LEFT and RIGHT, and target id 0 is the parent: the previous view
        // runs from the parent's left edge to the selected view's left edge.
        set.connect(this.previousColorView.getId(), 1, 0, 1, 0);
        set.connect(this.previousColorView.getId(), 2, this.selectedColorView.getId(), 1, 0);
        set.constrainWidth(this.selectedColorView.getId(), 0);
        set.constrainHeight(this.selectedColorView.getId(), -1);
        // The selected view mirrors this, from the previous view's right edge to the parent's
        // right edge; the two-way links form a horizontal chain that splits the width equally
        // between the two zero-width views.
        set.connect(this.selectedColorView.getId(), 1, this.previousColorView.getId(), 2, 0);
        set.connect(this.selectedColorView.getId(), 2, 0, 2, 0);
        // Applying writes the rules into the children's layout params; without it the views keep
        // their default size.
        set.applyTo((ConstraintLayout)this);
    }

    /**
     * Same set-up as the single-argument constructor; attrs go only to the superclass.
     */
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.previousColorView = new PreviousSelectedColorView(this.getContext());
        this.selectedColorView = new PreviousSelectedColorView(this.getContext());
        this.previousColorView.setId(R.id.previous_color_view);
        this.previousColorView.setBackgroundResource(R.drawable.previous_color_view);
        this.addView(this.previousColorView);
        this.selectedColorView.setId(R.id.selected_color_view);
        this.selectedColorView.setBackgroundResource(R.drawable.selected_color_view);
        this.addView(this.selectedColorView);
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.constrainWidth(this.previousColorView.getId(), 0);
        set.constrainHeight(this.previousColorView.getId(), -1);
        set.connect(this.previousColorView.getId(), 1, 0, 1, 0);
        set.connect(this.previousColorView.getId(), 2, this.selectedColorView.getId(), 1, 0);
        set.constrainWidth(this.selectedColorView.getId(), 0);
        set.constrainHeight(this.selectedColorView.getId(), -1);
        set.connect(this.selectedColorView.getId(), 1, this.previousColorView.getId(), 2, 0);
        set.connect(this.selectedColorView.getId(), 2, 0, 2, 0);
        set.applyTo((ConstraintLayout)this);
    }

    /**
     * Same set-up again; attrs and defStyleAttr are passed only to the superclass.
     */
    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.previousColorView = new PreviousSelectedColorView(this.getContext());
        this.selectedColorView = new PreviousSelectedColorView(this.getContext());
        this.previousColorView.setId(R.id.previous_color_view);
        this.previousColorView.setBackgroundResource(R.drawable.previous_color_view);
        this.addView(this.previousColorView);
        this.selectedColorView.setId(R.id.selected_color_view);
        this.selectedColorView.setBackgroundResource(R.drawable.selected_color_view);
        this.addView(this.selectedColorView);
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.constrainWidth(this.previousColorView.getId(), 0);
        set.constrainHeight(this.previousColorView.getId(), -1);
        set.connect(this.previousColorView.getId(), 1, 0, 1, 0);
        set.connect(this.previousColorView.getId(), 2, this.selectedColorView.getId(), 1, 0);
        set.constrainWidth(this.selectedColorView.getId(), 0);
        set.constrainHeight(this.selectedColorView.getId(), -1);
        set.connect(this.selectedColorView.getId(), 1, this.previousColorView.getId(), 2, 0);
        set.connect(this.selectedColorView.getId(), 2, 0, 2, 0);
        set.applyTo((ConstraintLayout)this);
    }
}
