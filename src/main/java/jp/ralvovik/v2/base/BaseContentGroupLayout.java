/*
 * Manages a stack of child screens inside a root content layout, sliding each new screen in over
 * the previous one and sliding it out again on back. Each child records this group as its father
 * and drops its root flag, so open, back and current-screen requests made on a child climb to the
 * root, which owns the list and the child frame. A changing-screen flag refuses a second open or
 * back while one is under way; it is cleared only by onBackFromNextScreen or
 * setChangingScreen(false). Until setupLayout binds the two container views, transitions add
 * nothing to the frame and hide nothing.
 */
package jp.ralvovik.v2.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.dispatch.DispatchTask;

import app.check.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.login.LoginContentLayout;
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;

import app.data.TaskDispatcher;

@SuppressLint("ViewConstructor")
public abstract class BaseContentGroupLayout extends BaseContentLayout {

    /**
     * Replaced in setupLayout by the concrete class's simple name, so warnings name the actual
     * screen.
     */
    private String TAG = "BaseContentGroupLayout";
    /**
     * The root's own content: hidden once a child fully covers it, and shown again when the stack
     * becomes empty.
     */
    private View mLayoutContentGroup;
    /**
     * The frame that receives every child screen; while null (before setupLayout and after
     * destroy) children are neither added to it nor removed from it.
     */
    private FrameLayout mLayoutContentChild;
    /**
     * Ordered bottom to top: the last element is the screen being shown, and the one before it is
     * the screen it covers.
     */
    private List<BaseContentGroupLayout> mChildrenList = new ArrayList<>();
    /**
     * True until addNextScreenToList turns this screen into a child; forwarding checks both this
     * flag and mGroupFather.
     */
    private boolean mIsRoot = true;
    private BaseContentGroupLayout mGroupFather;
    /**
     * Set by openNextScreen and backToPreviousScreen on the screen they are called on; while it is
     * true, both of those methods return without doing anything.
     */
    private boolean mIsChangingScreen = false;
    /**
     * The screen most recently pushed, which may be a login screen built around the requested one;
     * the open animation's end handler reads this field when it fires.
     */
    private BaseContentGroupLayout mNextScreen;

    public BaseContentGroupLayout(MainActivity activity) {
        super(activity);
    }

    public BaseContentGroupLayout(MainActivity activity, Object object) {
        super(activity, object);
    }

    public BaseContentGroupLayout(MainActivity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * Popovers are dismissed even when the call is then refused, so a rejected second tap still
     * closes them.
     */
    public final synchronized void openNextScreen(BaseContentGroupLayout nextScreen, Bundle bundle) {
        dismissPopover();
        // Example: two quick taps both reach this line; the first sets the flag, and the second
        // sees it and only logs, so no duplicate screen is stacked.
        if (mIsChangingScreen) {
            Log.w(TAG, "openNextScreen->mIsChangingScreen is TRUE. cancel this action");
            return;
        }
        mIsChangingScreen = true;
        doOpenNextScreen(nextScreen, bundle, null);
    }

    /**
     * A child passes the request up together with transferFinished, so the new screen joins the
     * list of the nearest ancestor marked as root.
     */
    private void doOpenNextScreen(BaseContentGroupLayout nextScreen, final Bundle bundle, Runnable transferFinished) {
        if (nextScreen == null) {
            return;
        }

        if (mGroupFather != null && !isRoot()) {
            mGroupFather.doOpenNextScreen(nextScreen, bundle, transferFinished);
            return;
        }

        // A screen that needs login while the user is logged out is not pushed directly; the
        // screen returned by createLoginWithPushScreen for it and its bundle is pushed instead.
        if (nextScreen.isRequireLogin() && !getMainActivity().raptor.settings.loggedIn) {
            mNextScreen = getMainActivity().createLoginWithPushScreen(this, nextScreen, bundle, true);
        } else {
            mNextScreen = nextScreen;
        }
        addNextScreenToList(mNextScreen);

        // After the push, size 1 means the new screen covers the root itself, so the root pauses;
        // with size 3, index 1 pauses, because that is the screen just covered.
        final int childSize = mChildrenList.size();
        if (childSize >= 2) {
            final BaseContentGroupLayout preChild = mChildrenList.get(childSize - 2);
            preChild.pauseScreen();
        } else {
            pauseScreen();
        }

        // The animation receives this group's size, so the default slide starts one full width to
        // the right.
        final Animation animOpen = mNextScreen.getOpeningAnimation(getWidth(), getHeight());
        animOpen.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, hides whatever the new screen now covers, matching the
                // pause choice above; the size is read again because the list may have changed
                // during the animation.
                int size = mChildrenList.size();
                if (size >= 2) {
                    BaseContentGroupLayout preChild = mChildrenList.get(size - 2);
                    preChild.setVisibility(View.GONE);
                } else if (mLayoutContentGroup != null) {
                    mLayoutContentGroup.setVisibility(View.GONE);
                }

                // The new screen receives its bundle only after it has fully slid in, not when it
                // is added.
                mNextScreen.onTransferData(bundle);

                if (transferFinished != null) {
                    transferFinished.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to do
            }
        });

        // The screen is attached to the frame before its animation starts, so the slide plays
        // inside the frame.
        changeMainLayout(mNextScreen);

        mNextScreen.startAnimation(animOpen);

        // Makes sure the child frame is visible for the first push.
        if (mLayoutContentChild != null) {
            mLayoutContentChild.setVisibility(View.VISIBLE);
        }
    }

    private void addNextScreenToList(BaseContentGroupLayout nextScreen) {
        // Marks the screen as a child so later requests made on it climb back to this group;
        // setIsRoot also updates its top bar.
        nextScreen.setIsRoot(false);
        nextScreen.setGroupFather(this);
        mChildrenList.add(nextScreen);
    }

    /**
     * Creates an animation that slides the screen in horizontally from the right edge.
     *
     * You can override this method in concrete screen to create other effects.
     */
    public Animation getOpeningAnimation(float width, float height) {
        // Slides from x = width to x = 0 over 300 ms; on a group 1080 px wide, for example, the
        // screen starts 1080 px to the right, just out of view.
        final TranslateAnimation translateAnim = new TranslateAnimation(width, 0, 0, 0);
        translateAnim.setDuration(300);
        return translateAnim;
    }

    /**
     * Detaches the view from any current parent first, because addView throws when the child
     * already has a parent.
     */
    private void changeMainLayout(View layout) {
        if (layout == null) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (mLayoutContentChild != null) {
            ViewParent vParent = layout.getParent();
            if (vParent != null && vParent instanceof ViewGroup) {
                ((ViewGroup) vParent).removeView(layout);
            }
            mLayoutContentChild.addView(layout, params);
        }
    }

    // Function for management Scene/View of activity
    public boolean isEmptyGroup() {
        // True when nothing is stacked on this instance, so its own content is what shows.
        return mChildrenList.isEmpty();
    }

    /**
     * Uses the same guard as openNextScreen; the flag set here stays on the calling screen.
     */
    public void backToPreviousScreen(Object object) {
        dismissPopover();
        if (mIsChangingScreen) {
            Log.w(TAG, "backToPreviousScreen->mIsChangingScreen is TRUE. cancel this action");
            return;
        }
        mIsChangingScreen = true;
        doBackToPreviousScreen(object);
    }

    /**
     * Pops the top screen from the root's list, restores the screen below it at once, and then
     * slides the popped screen out, destroying it when the slide ends.
     */
    private void doBackToPreviousScreen(final Object object) {
        dismissPopover();
        if (mGroupFather != null && !isRoot()) {
            mGroupFather.doBackToPreviousScreen(object);
            return;
        }

        // An empty stack means only the root is showing, so there is nothing to pop.
        if (mChildrenList.isEmpty()) {
            return;
        }
        final BaseContentGroupLayout currentItem = mChildrenList.remove(mChildrenList.size() - 1);

        // The popped screen is told it is leaving before the screen below it becomes visible.
        currentItem.onBackToPreviousScreen();

        BaseContentGroupLayout tmpPreviousItem = null;
        if (!mChildrenList.isEmpty()) {
            tmpPreviousItem = mChildrenList.get(mChildrenList.size() - 1);
        }
        final BaseContentGroupLayout previousItem = tmpPreviousItem;

        // With no screen left below, the root's own content is shown and the root's flag cleared;
        // otherwise the newly exposed child is shown and its flag cleared, so that screen can open
        // or go back again.
        if (previousItem == null) {
            if (mLayoutContentGroup != null) {
                mLayoutContentGroup.setVisibility(View.VISIBLE);
            }
            setChangingScreen(false);
            onBackFromNextScreen(object);
        } else {
            previousItem.setVisibility(View.VISIBLE);
            previousItem.setChangingScreen(false);
            previousItem.onBackFromNextScreen(object);
        }

        // The default closing slide runs over 500 ms, longer than the 300 ms opening slide.
        final Animation animClosing = currentItem.getClosingAnimation(getWidth(), getHeight());
        animClosing.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal and destroy wait until the slide has finished, so the screen stays
                // visible while it leaves; resume runs last, on whichever screen is now on top.
                removeChildContent(currentItem);
                currentItem.destroy();

                if (previousItem == null) {
                    resumeScreen();
                } else {
                    previousItem.resumeScreen();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to do
            }
        });
        currentItem.startAnimation(animClosing);
    }

    public void reset() {
        // Nothing to do
    }

    /**
     * Mirror of the opening slide: it moves from x = 0 to x = width over 500 ms and leaves the
     * screen just past the right edge.
     */
    public Animation getClosingAnimation(float width, float height) {
        final TranslateAnimation translateAnim = new TranslateAnimation(0, width, 0, 0);
        translateAnim.setDuration(500);
        return translateAnim;
    }

    /**
     * Unwinds the whole stack at once: screens under the top are destroyed immediately, and only
     * the top screen plays its closing slide before it is destroyed and the root resumes.
     */
    public final void backToRootScreen(Object object) {
        dismissPopover();
        if (mGroupFather != null && !isRoot()) {
            mGroupFather.backToRootScreen(object);
            return;
        }

        // With no children the root is already on screen, so the call ends here.
        final int size = mChildrenList.size();
        if (size == 0) {
            return;
        }

        if (mLayoutContentGroup != null) {
            mLayoutContentGroup.setVisibility(View.VISIBLE);
        }
        // The root is restored before the stack is torn down, so its content is visible beneath
        // the closing slide.
        setChangingScreen(false);
        onBackFromNextScreen(object);

        final BaseContentGroupLayout currentItem = mChildrenList.get(size - 1);

        // Walks from just below the top down to index 0; with 4 children, for example, indices 2,
        // 1 and 0 are destroyed now and index 3 animates out.
        if (size >= 2) {
            for (int i = size - 2; i >= 0; --i) {
                BaseContentGroupLayout view = mChildrenList.get(i);
                view.destroy();
                removeChildContent(view);
            }
        }
        // Cleared before the animation, so the list already reflects the root-only state while the
        // top screen is still sliding out.
        mChildrenList.clear();

        final Animation animClosing = currentItem.getClosingAnimation(getWidth(), getHeight());
        animClosing.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeChildContent(currentItem);
                currentItem.destroy();

                resumeScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to do
            }
        });
        currentItem.startAnimation(animClosing);
    }

    /**
     * Asks the top child to go back, and that request climbs back to this group when this group is
     * the root; returns false without changing anything when nothing is stacked.
     */
    public final boolean backToPreviousScreenByLastChild(Object object) {
        if (mChildrenList != null && !mChildrenList.isEmpty()) {
            BaseContentGroupLayout lastView = mChildrenList.get(mChildrenList.size() - 1);
            lastView.backToPreviousScreen(object);
            return true;
        }
        return false;
    }

    /**
     * Returns the top of this instance's stack, or null when nothing is stacked.
     */
    public BaseContentGroupLayout getLastChild() {
        if (mChildrenList != null && !mChildrenList.isEmpty()) {
            return mChildrenList.get(mChildrenList.size() - 1);
        }
        return null;
    }

    /**
     * Static entry points that let other callers reach the private cleanup helpers below, with the
     * layout passed explicitly.
     */
    public static void runDestroyLoginScreens(BaseContentGroupLayout layout, List list) {
        layout.destroyLoginScreens(list);
    }

    public static void runRemoveAndDestroyChild(BaseContentGroupLayout layout, BaseContentGroupLayout child) {
        layout.removeAndDestroyChild(child);
    }

    /**
     * Removes the child from the frame before destroying it, the same order the back path's
     * animation end handler uses.
     */
    private void removeAndDestroyChild(BaseContentGroupLayout child) {
        removeChildContent(child);
        child.destroy();
    }

    /**
     * Applies a TaskDispatcher built with this group to each item of the list through
     * CommonUtils.forEachItem.
     */
    private void destroyLoginScreens(List list) {
        CommonUtils.forEachItem(list, new TaskDispatcher(24, this));
    }

    /**
     * Does nothing once the frame reference is null, as it is after destroy.
     */
    private void removeChildContent(View child) {
        if (mLayoutContentChild != null) {
            mLayoutContentChild.removeView(child);
        }
    }

    /**
     * Climbs to the root and returns its top child, or the root itself when nothing is stacked.
     */
    public BaseContentGroupLayout getCurrentDisplayContent() {
        if (mGroupFather != null && !isRoot()) {
            return mGroupFather.getCurrentDisplayContent();
        }
        BaseContentGroupLayout lastChild = getLastChild();
        return lastChild == null ? this : lastChild;
    }

    @Override
    public void onClickTopLeftBtn() {
        super.onClickTopLeftBtn();
        // The top-left button opens the menu on the root, clearing its flag first, and acts as
        // back on any child.
        if (isRoot()) {
            setChangingScreen(false);
            openMenu();
        } else {
            backToPreviousScreen(null);
        }
    }

    public boolean isRoot() {
        return mIsRoot;
    }

    public void setGroupFather(BaseContentGroupLayout groupFather) {
        this.mGroupFather = groupFather;
    }

    /**
     * Keeps the top bar in step with the root flag; mTopBar must be non-null when this is called.
     */
    public void setIsRoot(boolean isRoot) {
        this.mIsRoot = isRoot;
        this.mTopBar.setRoot(isRoot());
    }

    public void onTransferData(final Bundle bundle) {
        // Allow sub-class for customize
    }

    public void onBackToPreviousScreen() {
        // Allow sub-class for customize
    }

    /**
     * A subclass that overrides this must call super, or the flag stays set and this screen
     * refuses later opens and backs.
     */
    public void onBackFromNextScreen(Object object) {
        mIsChangingScreen = false;
    }

    public boolean isChangingScreen() {
        return mIsChangingScreen;
    }

    public void setChangingScreen(boolean isChangingScreen) {
        this.mIsChangingScreen = isChangingScreen;
    }

    public boolean wasLogoutToRootScreen() {
        return false;
    }

    /**
     * Pauses this screen through the superclass, then each child depth first.
     */
    public void pauseAllScreen() {
        super.pauseScreen();
        for (BaseContentGroupLayout child : mChildrenList) {
            child.pauseAllScreen();
        }
    }

    /**
     * Drops the father link, destroys the children recursively, then clears the view references,
     * so a destroyed group no longer forwards navigation or touches views.
     */
    @Override
    public final void destroy() {
        mGroupFather = null;
        for (BaseContentGroupLayout child : mChildrenList) {
            child.destroy();
        }
        mChildrenList.clear();
        mLayoutContentChild = null;
        mLayoutContentGroup = null;

        super.destroy();
    }

    @Override
    public final void setupLayout(boolean isFirstSetup, Object object) {
        super.setupLayout(isFirstSetup, object);
        // TAG is set after super.setupLayout so log lines carry the subclass name; if this layout
        // lacks the child frame id, the lookup returns null and later pushes are never attached.
        TAG = getClass().getSimpleName();
        mLayoutContentGroup = findViewById(R.id.layout_content_group);
        mLayoutContentChild = (FrameLayout) findViewById(R.id.layout_content_child);
    }

    /**
     * Takes login and password-registration screens out of this instance's list, then opens the
     * next screen and passes them in a DispatchTask that runs when the open animation ends.
     */
    public void doOpenNextScreenFromLogin(final BaseContentGroupLayout nextScreen,
                                          final Bundle bundle) {
        final List loginScreenList = new ArrayList();
        // Iterates backwards so that removing an element does not shift indices still to be
        // visited; removing index 2 of 4, for example, leaves indices 1 and 0 unchanged.
        for (int i = mChildrenList.size() - 1; i >= 0; --i) {
            final BaseContentGroupLayout child = mChildrenList.get(i);
            if (child instanceof LoginContentLayout || child instanceof SecurePasswordRegistLayout) {
                mChildrenList.remove(child);
                loginScreenList.add(child);
            }
        }
        doOpenNextScreen(nextScreen, bundle, new DispatchTask(28, this, loginScreenList));
    }
}
