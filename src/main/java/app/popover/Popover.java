/*
 * Builds a popup window that holds a grid inside a layout with four arrow images and a scroller,
 * and places it next to an anchor view. Each constructor creates the PopupWindow, builds the grid,
 * wraps it in the layout and sets the grid width to 75% (portrait) or 45% (landscape) of the
 * display width. showAtAnchorInWindow and showOnScreen both call configurePopup, measure the
 * layout and choose x and whether to sit above or below the anchor. They then set the arrow and
 * animation and call showAtLocation. In some cases where the popup does not fit, showOnScreen
 * switches to showAtSide. onDismiss forwards to dismissListener when one is set.
 */
package app.popover;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.PopoverOutsideTouchListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

/**
 * 指定したアンカーのコントロールにクリックした時に表示をスクロールする機能を備えたポップオーバーUI。<br>
 * 表示位置は自動的に選んでくれます。<br>
 * <br>
 * 設定する場合、 {@link PopoverGridView#setTitleColor(int)} などを利用します。
 */
public final class Popover implements PopupWindow.OnDismissListener {
    /**
     * Popover自身のPopupWindow
     */
    public final PopupWindow popupWindow;

    /**
     * The context.
     */
    public final Context context;

    /**
     * WINDOW素材
     */
    public final WindowManager windowManager;

    /**
     * 三角形
     */
    public ImageView arrowUp, arrowDown, arrowLeft, arrowRight;

    /**
     * グリッドを包むスクローラー
     */
    public LinearLayout scroller;

    /**
     * The main container.
     */
    public ViewGroup contentLayout;

    /**
     * スクローラーに追加されるコンテンツ
     */
    public ViewGroup content;

    /**
     * よく使うグリッド
     */
    public final PopoverGridView grid;

    /**
     * 直接PopupmenuにViewを追加して利用できるContentView
     */
    public View contentView;

    /**
     * ポップアップウィンドウのWIDTH
     */
    public int popupWidth = -2;

    /**
     * コンテナーのWIDTH
     */
    public int contentWidth;

    /**
     * アニメーションモード
     */
    public final int animationMode;

    /**
     * 垂直補正値
     */
    public int verticalOffset = 0;

    public View anchor;

    /**
     * When non-null, showAtSide takes the arrow's side from its raw X and the arrow's vertical
     * position from its raw Y. Nothing in this class assigns it.
     */
    public MotionEvent touchEvent;

    /**
     * Called from onDismiss with this popover; it may stay null.
     */
    public PopoverDismissListener dismissListener;

    private final List popoverList = new ArrayList();

    /**
     * Instantiates a new popup.
     *
     * @param ctx
     *            the ctx
     */
    public Popover(MainActivity ctx, String title, List list, int columns) {
        // Setup order matters: the grid must exist before inflateContent adds it to the scroller,
        // and before setContentWidth, which only writes through grid.
        popupWindow = new PopupWindow(ctx);
        popupWindow.setTouchInterceptor(new PopoverOutsideTouchListener(2, this));
        windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        context = ctx;
        // A null checkbox text keeps the always-use checkbox hidden.
        grid = new PopoverGridView(ctx, title, list, columns, null);
        grid.setPopover(this);
        inflateContent(grid);

        // Fraction of the display width given to the grid. For example, a 1080 px wide portrait
        // display gives (int)(1080 * 0.75) = 810 px, and a 2340 px landscape display gives 1053.
        double screenWKeisu;
        if (ctx.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            screenWKeisu = 0.75;
        } else {
            screenWKeisu = 0.45;
        }

        // Only the grid's layout width is set here. The contentWidth field stays 0 until a show
        // method fills it from the measured content.
        setContentWidth((int) (windowManager.getDefaultDisplay().getWidth() * screenWKeisu));

        // 5 is ANIM_AUTO, so applyAnimationStyle picks left, center or right animations from the
        // arrow position.
        animationMode = 5;
    }

    /**
     * Same setup as above, but the items come from an array and the grid gets no checkbox text, so
     * the checkbox stays hidden.
     */
    public Popover(MainActivity ctx, String title, String[] items, int columns) {
        popupWindow = new PopupWindow(ctx);
        popupWindow.setTouchInterceptor(new PopoverOutsideTouchListener(2, this));
        windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        context = ctx;
        grid = new PopoverGridView(ctx, title, items, columns);
        grid.setPopover(this);
        inflateContent(grid);

        double screenWKeisu;
        if (ctx.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            screenWKeisu = 0.75;
        } else {
            screenWKeisu = 0.45;
        }

        setContentWidth((int) (windowManager.getDefaultDisplay().getWidth() * screenWKeisu));

        animationMode = 5;
    }

    /**
     * Same setup, with alwaysUseText passed to the grid. A non-empty text makes the checkbox
     * visible, and its state is reported with each item click.
     */
    public Popover(MainActivity ctx, String title, List list, int columns, String alwaysUseText) {
        popupWindow = new PopupWindow(ctx);
        popupWindow.setTouchInterceptor(new PopoverOutsideTouchListener(2, this));
        windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        context = ctx;
        grid = new PopoverGridView(ctx, title, list, columns, alwaysUseText);
        grid.setPopover(this);
        inflateContent(grid);

        double screenWKeisu;
        if (ctx.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            screenWKeisu = 0.75;
        } else {
            screenWKeisu = 0.45;
        }

        setContentWidth((int) (windowManager.getDefaultDisplay().getWidth() * screenWKeisu));

        animationMode = 5;
    }

    /**
     * Inflates a fresh popover layout, looks up the four arrows and the scroller, and puts the
     * grid in the scroller. The layout then becomes both contentView and the window's content;
     * configurePopup throws until contentView is set.
     */
    public final void inflateContent(PopoverGridView view) {
        this.content = view;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = (ViewGroup)inflater.inflate(
                R.layout.popover_custom_layout, null);
        arrowDown = (ImageView)contentLayout.findViewById(R.id.arrow_down);
        arrowUp = (ImageView)contentLayout.findViewById(R.id.arrow_up);
        arrowLeft = (ImageView)contentLayout.findViewById(R.id.arrow_left);
        arrowRight = (ImageView)contentLayout.findViewById(R.id.arrow_right);
        scroller = (LinearLayout)contentLayout.findViewById(R.id.scroller);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scroller.addView(view);

        this.contentView = contentLayout;
        this.popupWindow.setContentView(contentView);
    }

    /**
     * The listener is stored on the grid and read at click time, so it can be set or replaced
     * after construction.
     */
    public final void setOnGridItemClickListener(OnGridItemClickListener listener) {
        if (grid != null) {
            grid.setOnGridItemClickListener(listener);
        }
    }

    /**
     * ポップアップメニューの幅変更
     *
     * @param width
     *            the new content width
     */
    public final void setContentWidth(int width) {
        // Changes the grid's layout width only. Placement math uses the contentWidth field, which
        // is filled from the measured content instead.
        if (grid != null) {
            grid.setWidth(width);
        }
    }

    /**
     * ポップアップメニューを閉じる
     */
    public final void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * ポップアップメニュー表示コントロールを設定
     */
    public final void configurePopup() {
        // Runs at the start of each show method and reapplies the window settings, with popupWidth
        // as the window width.
        if (this.contentView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }

        PopupWindow pw = this.popupWindow;
        pw.setBackgroundDrawable(new BitmapDrawable());
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, the default until showAtAnchorInWindow stores
        // another width. showOnScreen keeps whatever width is stored.
        pw.setWidth(this.popupWidth);
        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);

        pw.setContentView(this.contentView);
    }

    /**
     * Update arrow.
     *
     * @param whichArrow     the arrow to show
     * @param requestedX     the requested x
     * @param rootViewHeight the value set as the arrow's top margin
     */
    public final void updateArrow(int whichArrow, int requestedX, int rootViewHeight) {
        // Only up and down are handled: any id other than arrow_up shows the down arrow. The
        // hidden vertical arrow becomes INVISIBLE, so it still takes layout space, while both side
        // arrows are GONE.
        ImageView showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
        ImageView hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : arrowUp;
        // Measured width is 0 until contentLayout has been measured, which both show methods do
        // before calling here.
        final int arrowWidth = arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);
        hideArrow.setVisibility(View.INVISIBLE);
        arrowLeft .setVisibility(View.GONE);
        arrowRight.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        // Centers the arrow on requestedX, which is relative to the popup's left edge. For
        // example, requestedX 200 with a 40 px arrow gives a left margin of 180.
        param.leftMargin = requestedX - arrowWidth / 2;
        // Replaces the current top margin; an offset of 0 resets it to 0.
        param.topMargin = rootViewHeight;

    }

    /**
     * Apply animation style.
     *
     * @param screenWidth
     *            the screen width
     * @param requestedX
     *            the requested x
     * @param onTop
     *            the on top
     */
    public final void applyAnimationStyle(int screenWidth, int requestedX,
                                          boolean onTop) {
        // Unlike updateArrow, callers pass the anchor's absolute center here, so arrowPos is
        // measured from the screen's left edge. It is used only in ANIM_AUTO.
        int arrowPos = requestedX - arrowUp.getMeasuredWidth() / 2;

        // An animationMode outside 1 to 5 leaves the window's animation style unchanged. onTop
        // selects the PopUpMenu styles, otherwise PopDownMenu.
        switch (animationMode) {
        case ANIM_GROW_FROM_LEFT:
            this.popupWindow
                    .setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                            : R.style.Animations_PopDownMenu_Left);
            break;

        case ANIM_GROW_FROM_RIGHT:
            this.popupWindow
                    .setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                            : R.style.Animations_PopDownMenu_Right);
            break;

        case ANIM_GROW_FROM_CENTER:
            this.popupWindow
                    .setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
            break;

        case ANIM_REFLECT:
            this.popupWindow
                    .setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
                            : R.style.Animations_PopDownMenu_Reflect);
            break;

        case ANIM_AUTO:
            // The screen is split into quarters. With screenWidth 1080, arrowPos up to 270 gives
            // left, 271 to 809 gives center, and 810 or more gives right.
            if (arrowPos <= screenWidth / 4) {
                this.popupWindow
                        .setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                                : R.style.Animations_PopDownMenu_Left);
            } else if (arrowPos > screenWidth / 4
                    && arrowPos < 3 * (screenWidth / 4)) {
                this.popupWindow
                        .setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                                : R.style.Animations_PopDownMenu_Center);
            } else {
                this.popupWindow
                        .setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                                : R.style.Animations_PopDownMenu_Right);
            }

            break;
        }
    }

    /**
     * アンカーからのポップアップ位置を表示
     * 位置は固定ではなく、ポップアップ以外の部分をクリックするとポップアップが消えます
     *
     * @param anchor         behind the position popup menu to show
     * @param popupWidth     the popup window width
     * @param verticalOffset the vertical offset
     */
    public final void showAtAnchorInWindow(View anchor, int popupWidth, int verticalOffset) {
        // Width and offset are stored before configurePopup so that the new width is applied to
        // the window.
        this.popupWidth = popupWidth;
        this.verticalOffset = verticalOffset;
        this.anchor = anchor;
        configurePopup();
        // アンカーの位置を取得
        final int[] location = new int[2];
        // Window coordinates, unlike showOnScreen. The rect below keeps only the anchor's upper
        // half, so anchorRect.bottom is the anchor's vertical middle and the space below is
        // counted from there.
        anchor.getLocationInWindow(location);

        // アクティビティーのWINDOW範囲のアンカーのボード
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(),
                                   location[1] + (anchor.getHeight() / 2));

        // CALCULATE THE ROOT VIEW DIMENSIONS
        contentLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                              ViewGroup.LayoutParams.WRAP_CONTENT);

        // ゲットするコンテナーの高さ
        final int rootHeight = contentLayout.getMeasuredHeight();
        // Filled once from the measure above and reused by later shows. A width given to
        // setContentWidth is not copied here.
        if (this.contentWidth == 0) { this.contentWidth = content.getMeasuredWidth(); }

        // 表示する時メニューの位置に影響を与えるフラッグ
        boolean onTop = true;

        // スクリーン幅と高さを与える
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos = 0;
        int yPos = 0;

        // AUTOMATIC COORDINATES CALCULATION
        if ((anchorRect.left + contentWidth) > screenWidth) {
            // The popup would overflow the right edge, so its right edge is aligned with the
            // anchor's, clamped at 0. For example, screen 1080, anchor left 900 and width 100, and
            // contentWidth 400 give xPos 600 and a right edge of 1000.
            xPos = anchorRect.left - (contentWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;

        } else {
            // Otherwise a wider anchor gets the popup centered on it, and a narrower one gets the
            // left edges aligned.
            if (anchor.getWidth() > contentWidth) {
                xPos = anchorRect.centerX() - (contentWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        // アロー位置の計算
        int arrowPos = anchorRect.centerX() - xPos;

        // Space above the anchor's top and below its vertical middle; arrowPos above is relative
        // to the popup's left edge.
        final int dyTop = anchorRect.top;
        final int dyBottom = screenHeight - anchorRect.bottom;

        // Ties go below, since onTop needs strictly more room above.
        onTop = (dyTop > dyBottom) ? true : false;

        int arrowOffset = 0;
        if (onTop) {
            // Too tall for the space above: the popup is pinned at y 15 and the scroller is capped
            // at dyTop - 65 so it ends above the anchor. For example, dyTop 500 gives a 435 px
            // scroller.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - yPos - 50;
            } else {
                // It fits, so the popup's bottom edge meets the anchor's top.
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the popup starts at the anchor's vertical middle.
            yPos = anchorRect.bottom;
            if (rootHeight > dyBottom) {
                // With a non-zero verticalOffset, the scroller keeps its height and the offset
                // becomes the arrow's top margin. With zero, the scroller is capped at dyBottom -
                // 120.
                arrowOffset = this.verticalOffset;
                if (this.verticalOffset == 0) {
                    ViewGroup.LayoutParams l = scroller.getLayoutParams();
                    l.height = dyBottom - 120;
                }
            }
        }

        // arrow_down is used when the popup sits above, so the arrow points at the anchor under
        // it.
        updateArrow(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos, arrowOffset);

        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Show anchored to the anchor view.
     *
     * @param anchor the anchor
     */
    public final void showOnScreen(View anchor) {
        // Uses screen coordinates and the full anchor height, and keeps the stored popupWidth and
        // verticalOffset.
        this.anchor = anchor;
        configurePopup();

        // BACKED UP ANCHOR LEFT AND TOP
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // CALCULATE THE ROOT VIEW DIMENSIONS
        contentLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootHeight = contentLayout.getMeasuredHeight();
        if (contentWidth == 0) { contentWidth = content.getMeasuredWidth(); }

        boolean onTop = true;

        //計算に使う画面幅と画面高さ
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos;
        int yPos = 0;
        if ((anchorRect.left + contentWidth) > screenWidth) {
            xPos = anchorRect.left - (contentWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;

        } else {
            if (anchor.getWidth() > contentWidth) {
                xPos = anchorRect.centerX() - (contentWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        // CALCULATE THE RELATIVE LEFT MARGIN FOR THE ARROW POPUP
        //上下移動の矢印　その左のマージン位置を作成します。
        int arrowPos = anchorRect.centerX() - xPos;

        int dyTop = anchorRect.top;
        // Space below is measured from the anchor's vertical middle, as in showAtAnchorInWindow,
        // though this rect covers the whole anchor.
        int dyBottom = screenHeight - (anchorRect.bottom - anchor.getHeight() / 2);
        onTop = dyTop > dyBottom;

        int arrowOffset = 0;
        if (onTop) {
            // Taller than the room above the anchor's middle: the popup is shown beside the anchor
            // instead, and the scroller height is left unchanged.
            if (rootHeight > anchor.getHeight()/2 + dyTop) {
                showAtSide(anchor, anchorRect, xPos, screenWidth);
                return;
            } else {
                // It fits above, so the popup's bottom edge lands on the anchor's vertical middle.
                yPos = anchorRect.top - rootHeight + anchor.getHeight()/2;
            }
        } else {
            // Below the anchor, the popup's top starts at the anchor's vertical middle.
            yPos = anchorRect.bottom - anchor.getHeight()/2;

            if (rootHeight > dyBottom) {
                // A non-zero verticalOffset keeps the popup below the anchor and only moves the
                // arrow down by that offset.
                arrowOffset = verticalOffset;
                if (verticalOffset == 0) {
                    // Halving top only affects showAtSide's room check, contentH - rect.top; for
                    // example, 800 becomes 400. showAtSide's yPos uses rect.bottom, which is
                    // unchanged.
                    anchorRect.top = anchorRect.top/2;
                    showAtSide(anchor, anchorRect, xPos, screenWidth);
                    return;
                }
            }
        }

        updateArrow(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos, arrowOffset);

        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Shows the popup beside the given anchor.
     *
     * @param anchor        the anchor to attach the popup to
     * @param rect          the anchor rectangle
     * @param xPos          the x position of the popup
     * @param screenWidth   the screen width
     */
    public final void showAtSide(View anchor, Rect rect, int xPos, int screenWidth) {
        // Places the popup at the caller's xPos with a left or right arrow. It estimates the grid
        // height as one 48 dp row per adapter item, plus one for a non-empty title.
        this.anchor = anchor;

        // Starts at the anchor's vertical middle; the branches below may move it.
        int yPos = rect.bottom - anchor.getHeight() / 2;

        //タイトルの高さを照合
        int rows = grid.getGridView().getCount() + ((grid.title == null || grid.title.equalsIgnoreCase("")) ? 0 : 1);

        //dpsizeで高さを計算する
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManagerTmp = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManagerTmp.getDefaultDisplay().getMetrics(metrics);
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Example: 5 items plus a title at density 2.0 give 6 * 48 * 2 = 576 px, and on a 1920 px
        // tall display diff is 1344.
        int listViewHeight = (int)(rows * 48 * density);
        int contentH = metrics.heightPixels;
        int diff = contentH - listViewHeight;

        int arrowPosY = 60;
        if (touchEvent != null) {
            // The arrow's Y follows the touch, shifted by diff. With the numbers above, rawY 1500
            // gives 1500 - 1344 + 20 = 176.
            arrowPosY = Math.round(touchEvent.getRawY());
            arrowPosY = arrowPosY - diff + 20;
            // When the shifted touch is under 120, the popup moves to y = diff / 2. The arrow is
            // then placed at the distance from the old yPos plus 35, capped at listViewHeight -
            // 120 when that distance exceeds listViewHeight - 60. For example, centerY 672 and
            // yPos 900 give 263.
            if ( arrowPosY < 120) {
                // 画面の上下中央に表示する
                int centerY = diff/2;
                arrowPosY = 60;
                diff = Math.abs(centerY - yPos) + arrowPosY - 25;

                arrowPosY = diff > listViewHeight - 60 ? listViewHeight - 120 : diff;
                yPos = centerY;
            }
        }else if(contentH - rect.top > listViewHeight) {
            // No touch, and the estimated list fits below rect.top: the arrow goes near the list's
            // middle and the popup is raised 100 px. For example, listViewHeight 576 gives
            // arrowPosY 318.
            arrowPosY = 50 + listViewHeight/2 - 20 ;
            yPos = yPos - 100;
        }else{
            // Otherwise the arrow sits one row above the estimated list bottom, at 60 or more.
            arrowPosY = listViewHeight -  (int)(48 * density);
            if (arrowPosY < 60) {arrowPosY = 60;}
        }

        // タッチ位置が画面の左半分の場合のみ左矢印
        boolean leftSide = touchEvent != null
                && Math.round(touchEvent.getRawX()) < screenWidth / 2;
        // Without touchEvent, leftSide is false, so the right arrow shows.
        int arrowPosID = leftSide
                ? R.id.arrow_left : R.id.arrow_right;
        ImageView showArrow = (arrowPosID == R.id.arrow_left) ? arrowLeft
                : arrowRight;
        ImageView hideArrow = (arrowPosID == R.id.arrow_left) ? arrowRight
                : arrowLeft;
        // Comes from the calling show method's measure pass.
        int      arrowHeight = arrowUp.getMeasuredHeight();
        showArrow.setVisibility(View.VISIBLE);
        hideArrow.setVisibility(View.GONE);
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
                .getLayoutParams();
        // Raises the arrow by its own height from arrowPosY. For example, 318 with a 30 px arrow
        // gives a top margin of 288.
        param.topMargin = arrowPosY - arrowHeight ;

        // Always animates as if the popup were above the anchor, with the horizontal style picked
        // from the anchor's center.
        applyAnimationStyle(screenWidth, rect.centerX(), true);
        // x comes from the caller's above/below calculation; only y is computed here.
        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
     */
    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    /**
     * Values for animationMode; every constructor sets 5.
     */
    private final static int ANIM_GROW_FROM_LEFT = 1;
    private final static int ANIM_GROW_FROM_RIGHT = 2;
    private final static int ANIM_GROW_FROM_CENTER = 3;
    private final static int ANIM_REFLECT = 4;
    private final static int ANIM_AUTO = 5;
}
