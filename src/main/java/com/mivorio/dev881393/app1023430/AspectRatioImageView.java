/*
 * Sizes an ImageView so its drawable keeps its intrinsic aspect ratio, with layout attributes
 * choosing which side is derived from the other. The constructor reads a mode bit mask, an
 * optional ancestor id and two ratios once. onMeasure starts from the space the parent offers
 * minus padding and may shrink that space to a fraction of the matching ancestor's size. It then
 * hands EXACTLY specs for the derived sides to ImageView's own measuring. With no drawable, no
 * mode bit set, or no usable intrinsic size, measuring falls back to plain ImageView behaviour.
 */
package com.mivorio.dev881393.app1023430;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private final boolean heightFromWidth;
    private final boolean widthFromHeight;

    private final int referenceViewId;
    /**
     * These ratios scale the reference ancestor's size. Both default to 1, and when both are 1 the
     * ancestor lookup is skipped entirely.
     */
    private final double heightRatio;
    private final double widthRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values come from the AspectRatioImageView styleable set, with defStyle as the default
        // style attribute. The array is recycled at the end of the constructor, after every value
        // has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

        // The mode is read as a bit mask, so a value of 3 sets both flags.
        heightFromWidth = (a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 1) == 1;
        widthFromHeight = (a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 2) == 2;

        // A missing reference id stays View.NO_ID, which disables the ancestor lookup in onMeasure.
        referenceViewId = a.getResourceId(R.styleable.AspectRatioImageView_referenceView, View.NO_ID);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);

        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {

        // Sizes are taken from the specs whatever their mode, so they act as upper bounds for the
        // content area once padding is removed below.
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        final int hpadding = getPaddingLeft() + getPaddingRight();
        final int vpadding = getPaddingTop() + getPaddingBottom();

        double maxWidth = widthSize - hpadding;
        double maxHeight = heightSize - vpadding;

        // See if we should try to constrain dimensions to a reference view
        if (referenceViewId != View.NO_ID && (widthRatio != 1f || heightRatio != 1f)) {
            // Walks up the parent chain to the first ancestor whose id matches. Only that ancestor
            // is consulted, and the walk stops there even if it has no layout params.
            ViewParent parent = getParent();
            while (true) {
                // The topmost parent is not a View, so stop there
                View reference = parent instanceof View ? (View) parent : null;
                if (reference == null) {
                    break;
                }
                if (reference.getId() == referenceViewId) {
                    ViewGroup.LayoutParams layoutParams = reference.getLayoutParams();
                    if (layoutParams != null) {
                        double currWidth;
                        // A positive layout width is a fixed pixel size. MATCH_PARENT and
                        // WRAP_CONTENT are negative, so the ancestor's last measured width is used
                        // instead. A fixed width of 1000 with widthRatio 0.5 and 20 px padding
                        // gives 480.
                        if (layoutParams.width > 0) {
                            currWidth = (layoutParams.width * widthRatio) - hpadding;
                        } else {
                            currWidth = (reference.getMeasuredWidth() * widthRatio) - hpadding;
                        }

                        double currHeight;
                        if (layoutParams.height > 0) {
                            currHeight = (layoutParams.height * heightRatio) - vpadding;
                        } else {
                            currHeight = (reference.getMeasuredHeight() * heightRatio) - vpadding;
                        }

                        // The reference can only tighten the bounds, never widen them, and a
                        // non-positive result is ignored; with maxWidth 600 and currWidth 480,
                        // maxWidth becomes 480.
                        if (currWidth > 0 && maxWidth > currWidth) {
                            maxWidth = currWidth;
                        }

                        if (currHeight > 0 && maxHeight > currHeight) {
                            maxHeight = currHeight;
                        }
                    }
                    break;
                }
                parent = reference.getParent();
            }
        }

        Drawable d = getDrawable();

        //let android measure the view itself
        //if no scaling is requested
        if (d != null) {
            if (heightFromWidth && widthFromHeight) {
                double intrinsicWidth = d.getIntrinsicWidth();
                double intrinsicHeight = d.getIntrinsicHeight();
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    // With both flags set, the smaller scale fits the drawable inside both bounds.
                    // For maxWidth 400, maxHeight 300 and a 200x100 drawable the scales are 2 and
                    // 3, so 2 wins and the view is 400x200 plus padding. Math.abs keeps the factor
                    // positive when padding exceeds the spec size, and adding 0.5 before the int
                    // cast rounds to nearest.
                    double scaleFactor = Math.min(Math.abs(maxWidth / intrinsicWidth), Math.abs(maxHeight / intrinsicHeight));
                    super.onMeasure(
                            View.MeasureSpec.makeMeasureSpec(
                                    (int) (scaleFactor * intrinsicWidth + 0.5) + hpadding,
                                    View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                    (int) (scaleFactor * intrinsicHeight + 0.5) + vpadding,
                                    View.MeasureSpec.EXACTLY
                            )

                    );
                } else {
                    // A drawable without a positive intrinsic size gives no ratio, so measuring is
                    // left to ImageView.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (heightFromWidth) {
                double intrinsicWidth = d.getIntrinsicWidth();
                if (intrinsicWidth > 0) {
                    // Height is the width bound scaled by the drawable's height-to-width ratio,
                    // and the width spec passes through unchanged; a 200x100 drawable with
                    // maxWidth 300 gets a content height of 150.
                    int height = (int) ((maxWidth * d.getIntrinsicHeight()) / intrinsicWidth + 0.5) + vpadding;
                    super.onMeasure(
                            widthMeasureSpec,
                            View.MeasureSpec.makeMeasureSpec(
                                    height,
                                    View.MeasureSpec.EXACTLY
                            )
                    );
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (widthFromHeight) {
                double intrinsicHeight = d.getIntrinsicHeight();
                if (intrinsicHeight > 0) {
                    // This mirrors the branch above: width is derived from the height bound, and
                    // the height spec passes through unchanged.
                    int width = (int) (maxHeight * d.getIntrinsicWidth() / intrinsicHeight + 0.5) + hpadding;
                    super.onMeasure(
                            View.MeasureSpec.makeMeasureSpec(
                                    width,
                                    View.MeasureSpec.EXACTLY
                            ),
                            heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
