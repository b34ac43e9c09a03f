/*
 * A button that draws its normal self and, while locked, lays a half-transparent white rounded
 * overlay over it with a lock icon inside. The corner radius is read from an XML attribute once,
 * in the constructor. The icon bitmap is decoded in the constructor, recycled on detach and
 * decoded again on attach if it was recycled, so onDraw depends on attach having run after any
 * detach. setLocked stores the flag and invalidates so the overlay appears or disappears.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import jp.co.okasan_online.activefx.R;
import res.Styleable;

public final class LockableButton extends androidx.appcompat.widget.AppCompatButton {
    public static final int DEFAULT_FLAG;
    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * When true, onDraw adds the overlay; writing the field directly skips the invalidate that
     * setLocked does, so nothing redraws until something else invalidates.
     */
    public boolean locked;

    /**
     * One Paint is shared by both overlay passes, so color, alpha and style are set again before
     * each draw instead of being carried over.
     */
    public final Paint paint;
    /**
     * Owned by this view: it is recycled in onDetachedFromWindow and replaced in
     * onAttachedToWindow, so other code must not keep or draw it across a detach.
     */
    public Bitmap lockIcon;
    /** 角丸サイズ指定用の px 値。 */
    public float cornerRadius;

    /**
     * XML で設定された角丸サイズを取得して設定し、タッチリスナーを設定する。
     */
    public LockableButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_lock_black_24);

        // Obtain attributes from XML
        TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, Styleable.LockableButton, 0, 0);
        // Index 0 is the first attribute of Styleable.LockableButton. The default 0 gives square
        // corners when the XML leaves it unset.
        cornerRadius = attrsArray.getDimension(0, 0);
        // The TypedArray must not be read after recycle, so the radius is copied out first.
        attrsArray.recycle();

        setOnTouchListener(new ButtonTouchListener(0, this));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 解放済みの場合は onDraw() で使う画像アセットを再読み込み
        if (lockIcon == null || lockIcon.isRecycled()) {
            lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_lock_black_24);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onDraw() で使う画像アセットを解放
        if (lockIcon != null && !lockIcon.isRecycled()) {
            // The field still points at the recycled bitmap afterwards, which is why
            // onAttachedToWindow checks isRecycled() and not only null.
            lockIcon.recycle();
        }
    }

    /**
     * <p>Draws the lock overlay and icon while locked.</p>
     *
     * @param canvas the canvas on which the overlay will be drawn
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Unlocked buttons look exactly as the superclass drew them.
        if (!locked) {
            return;
        }

        final float density = getResources().getDisplayMetrics().density;

        paint.setColor(0xFFFFFFFF); // Colors.WHITE
        // Alpha is set after setColor because setColor also sets alpha from the color's top byte;
        // 127 of 255 gives about half opacity.
        paint.setAlpha(127);
        paint.setStyle(Paint.Style.FILL);
        final RectF rcFrame = new RectF(0f, 0f, getWidth(), getHeight());
        canvas.drawRoundRect(rcFrame, cornerRadius, cornerRadius, paint);

        // A 3dp margin on the top and left of the icon, for example 6px at density 2.
        final float lockIconSpacing = 3.0f * density;
        paint.setColor(0xFF000000); // Colors.BLACK
        paint.setAlpha(127);
        paint.setStyle(Paint.Style.FILL);
        // The icon is fitted to the height minus both margins. Example at density 2 with a 40px
        // tall button: 40 - 12 = 28. A taller bitmap is scaled into a 28x28 square at (6, 6); a
        // bitmap 28px or shorter is drawn at its own size at (6, 6).
        final int lockIconSize = (int) (getHeight() - (2 * lockIconSpacing));
        if (lockIconSize < lockIcon.getHeight()) {
            final Rect srcDest = new Rect(0, 0, lockIcon.getWidth(), lockIcon.getHeight());
            final Rect dst = new Rect(0, 0, lockIconSize, lockIconSize);
            dst.offset((int) lockIconSpacing, (int) lockIconSpacing);
            canvas.drawBitmap(lockIcon, srcDest, dst, paint);
        } else {
            canvas.drawBitmap(lockIcon, lockIconSpacing, lockIconSpacing, paint);
        }
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Only stores the value; the new radius shows on the next draw, as nothing here invalidates.
     */
    public void setCornerRadius(final float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

}
