/*
 * Swipe-to-reveal row: child 0 is the content and each later child belongs to a menu placed beside
 * it, on the right unless menuOnRight is false. Horizontal drags change this layout's scrollX to
 * slide the content aside, and on release a fling or snapThreshold picks an animated open or
 * close. onMeasure must run before touches count, since it sets menuWidth, snapThreshold and
 * contentView. Static fields shared by all instances record the open menu, so a touch on another
 * row closes it, and let only one gesture run at a time.
 */
package com.example.eiffelyk.yijianlian.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import swipe.menu.layout.attrs.SwipeMenuStyleable;

public class YJLSwipeMenuLayout extends ViewGroup {
  /**
   * When true, a touch starting while another instance is open only closes that menu: this one
   * does not scroll and its children are cut off from the gesture.
   */
  private boolean consumeWhenOtherOpen;
  private boolean menuOnRight;
  private boolean swipeEnabled;
  /**
   * Stays true until a single move step passes touchSlop; an up on the content of an open menu
   * closes it only while still true.
   */
  private boolean tapCandidate = true;//触摸屏事件
  private boolean consumeTouch;
  private boolean isOpen;
  /**
   * Set on up or cancel when the finger ended more than touchSlop from the down point;
   * onInterceptTouchEvent then claims that up so children get no click.
   */
  private boolean moved;
  /**
   * 菜单最大速度
   */
  private int maxFlingVelocity;
  private int touchSlop;
  private int contentHeight;
  private int menuWidth;
  private int pointerId;
  /**
   * 40% of menuWidth, set in onMeasure: with a 200 px menu it is 80, so a slow release at offset
   * 100 opens and at 60 closes.
   */
  private int snapThreshold;
  /**
   * 缓存打开的菜单
   */
  private static YJLSwipeMenuLayout openMenu;

  /**
   * True from an accepted down until up or cancel on any instance; a down arriving meanwhile
   * returns false, so that view gets none of its gesture.
   */
  private static boolean dispatching;
  private PointF lastTouchPoint = new PointF();
  private PointF downPoint = new PointF();
  private VelocityTracker velocityTracker;
  private ValueAnimator openAnimator;
  private ValueAnimator closeAnimator;
  private View contentView;

  public YJLSwipeMenuLayout(Context context) {
    this(context, null);
  }

  public YJLSwipeMenuLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public YJLSwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs, defStyleAttr);
  }

  /**
   * 速度追踪
   */
  private void trackVelocity(MotionEvent event) {
    // Obtained lazily and fed each event of a gesture, then recycled on up or cancel.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
  }

  /**
   * 取消动画
   */
  private void cancelAnimations() {
    // Stopping a running animator first keeps two animators from driving scrollTo at once.
    if (closeAnimator != null && closeAnimator.isRunning()) {
      closeAnimator.cancel();
    }
    if (openAnimator != null && openAnimator.isRunning()) {
      openAnimator.cancel();
    }
  }

  /**
   * Remeasures match_parent-height children against this view's now-known height as an exact spec;
   * the child's width is swapped for its first-pass measured width during the call and restored
   * after, so only the height changes. Children must carry MarginLayoutParams, which
   * generateLayoutParams gives those inflated from XML.
   */
  private void remeasureMatchParentChildren(int parentSize, int measureSpec) {
    int parentMSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
    for (int i = 0; i < parentSize; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      ViewGroup.LayoutParams lp = child.getLayoutParams();
      if (((MarginLayoutParams) lp).height == LayoutParams.MATCH_PARENT) {
        int old = ((MarginLayoutParams) lp).width;
        ((MarginLayoutParams) lp).width = child.getMeasuredWidth();
        measureChildWithMargins(child, measureSpec, 0, parentMSpec, 0);
        ((MarginLayoutParams) lp).width = old;
      }
    }
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
    touchSlop = viewConfiguration.getScaledTouchSlop();
    maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
    swipeEnabled = true;
    consumeWhenOtherOpen = true;
    menuOnRight = true;
    TypedArray resources = context.getTheme().obtainStyledAttributes(attrs, SwipeMenuStyleable.SwipeMenuLayout,
            defStyle, 0);
    int attrCount = resources.getIndexCount();
    // Styleable indices: 2 sets swipeEnabled, 0 consumeWhenOtherOpen and 1 menuOnRight; absent
    // attributes keep the true defaults set above.
    for (int i = 0; i < attrCount; i++) {
      int attr = resources.getIndex(i);
      if (attr == 2) {
        swipeEnabled = resources.getBoolean(attr, true);
      } else if (attr == 0) {
        consumeWhenOtherOpen = resources.getBoolean(attr, true);
      } else if (attr == 1) {
        menuOnRight = resources.getBoolean(attr, true);
      }
    }
    resources.recycle();
  }

  /**
   * 回收速度追踪器
   */
  private void releaseVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.clear();
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  public static YJLSwipeMenuLayout getViewCache() {
    return openMenu;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (!swipeEnabled) return super.dispatchTouchEvent(event);
    trackVelocity(event);
    final VelocityTracker currentVelocityTracker = velocityTracker;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        moved = false;
        tapCandidate = true;//初始化触摸点事件
        consumeTouch = false;//消费触摸时间
        if (dispatching) return false;//相应openmenu之前检测dispatching标志位
        dispatching = true;
        lastTouchPoint.set(event.getRawX(), event.getRawY());
        downPoint.set(event.getRawX(), event.getRawY());
        // A down while a menu is open closes any other instance and stops the parent from
        // intercepting, so a surrounding list cannot take this gesture.
        if (openMenu != null) {
          if (openMenu != this) {
            openMenu.closeMenu();
            consumeTouch = consumeWhenOtherOpen;
          }
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        pointerId = event.getPointerId(0);
        break;
      case MotionEvent.ACTION_MOVE:
        if (consumeTouch) return super.dispatchTouchEvent(event);
        // dx is the step since the last event: a finger moving left gives positive dx, and
        // scrollBy slides the content left.
        float dx = lastTouchPoint.x - event.getRawX();
        if (Math.abs(dx) > 10 || Math.abs(getScrollX()) > 10) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (Math.abs(dx) > touchSlop) tapCandidate = false;
        scrollBy((int) dx, 0);
        // Clamps scrollX to [0, menuWidth] for a right menu or [-menuWidth, 0] for a left one:
        // with a 200 px menu, offset 190 plus dx 30 lands at 200.
        if (menuOnRight) {
          if (getScrollX() < 0) scrollTo(0, 0);
          if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
          }
        } else {
          if (getScrollX() < -menuWidth) {
            scrollTo(-menuWidth, 0);
          }
          if (getScrollX() > 0) {
            scrollTo(0, 0);
          }
        }
        lastTouchPoint.set(event.getRawX(), event.getRawY());
        return super.dispatchTouchEvent(event);
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (Math.abs(event.getRawX() - downPoint.x) > touchSlop) moved = true;
        if (!consumeTouch) {
          // Velocity in px per second, capped at maxFlingVelocity. Beyond 1000 either way the
          // direction decides: leftward (negative) opens a right menu and closes a left one,
          // rightward does the reverse. Slower releases open only when the offset passed
          // snapThreshold.
          currentVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
          float vX = currentVelocityTracker.getXVelocity(pointerId);
          if (Math.abs(vX) > 1000) {
            if (vX < -1000) {
              if (menuOnRight) {
                openMenu();
              } else {
                closeMenu();
              }
            } else {
              if (menuOnRight) {
                closeMenu();
              } else {
                openMenu();
              }
            }
          } else {
            if (Math.abs(getScrollX()) > snapThreshold) {
              openMenu();
            } else {
              closeMenu();
            }
          }
        }
        releaseVelocityTracker();
        dispatching = false;
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * 立即关闭
   */
  public void closeImmediately() {
    // Acts only on the recorded open instance and jumps to closed with no animation.
    if (this == openMenu) {
      cancelAnimations();
      openMenu.scrollTo(0, 0);
      openMenu = null;
    }
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  public YJLSwipeMenuLayout setConsumeWhenOtherOpen(boolean consumeWhenOtherOpen) {
    this.consumeWhenOtherOpen = consumeWhenOtherOpen;
    return this;
  }

  public YJLSwipeMenuLayout setMenuOnRight(boolean menuOnRight) {
    // Read by onLayout and touch handling, so the menu changes side only on the next layout pass.
    this.menuOnRight = menuOnRight;
    return this;
  }

  public void closeMenu() {
    // Clears the shared open reference whichever instance calls this, then animates from the
    // current offset to 0 over 300 ms.
    openMenu = null;
    if (contentView != null) contentView.setLongClickable(true);
    cancelAnimations();
    closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
    closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        scrollTo((Integer) valueAnimator.getAnimatedValue(), 0);
      }
    });
    closeAnimator.setInterpolator(new AccelerateInterpolator());
    closeAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        isOpen = false;
      }
    });
    closeAnimator.setDuration(300L).start();
  }

  public void openMenu() {
    openMenu = this;
    // Long-click stays off on the content while the menu is open, so a press on it does not
    // long-click.
    if (contentView != null) contentView.setLongClickable(false);
    cancelAnimations();
    openAnimator = ValueAnimator.ofInt(getScrollX(), menuOnRight ? menuWidth : -menuWidth);
    openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        scrollTo((Integer) valueAnimator.getAnimatedValue(), 0);
      }
    });
    // The overshoot carries scrollX briefly past menuWidth before settling, since the update
    // listener does not clamp.
    openAnimator.setInterpolator(new OvershootInterpolator());
    openAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        isOpen = true;
      }
    });
    openAnimator.setDuration(300L).start();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Clearing the static reference keeps it from holding a detached view.
    if (this == openMenu) {
      openMenu.closeMenu();
      openMenu = null;
    }
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (swipeEnabled) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
          // A drag past touchSlop from the down point takes the gesture from the children, which
          // then receive a cancel.
          if (Math.abs(event.getRawX() - downPoint.x) > touchSlop) return true;
          break;
        case MotionEvent.ACTION_UP:
          if (menuOnRight) {
            // getX is not shifted by scroll, so x below width minus scrollX is the still-visible
            // content: with width 400 and offset 150, an up at x < 250 closes the menu if it was a
            // tap, and the content gets a cancel instead of the up.
            if (getScrollX() > touchSlop && event.getX() < getWidth() - getScrollX()) {
              if (tapCandidate) closeMenu();
              return true;
            }
          } else {
            if (-getScrollX() > touchSlop && event.getX() > -getScrollX()) {
              if (tapCandidate) closeMenu();
              return true;
            }
          }
          if (moved) return true;
      }
      // A consumed gesture is intercepted from its down, so children see none of it.
      if (consumeTouch) return true;
    }
    return super.onInterceptTouchEvent(event);
  }

  /**
   * 重写onLayout func
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    final int childCount = getChildCount();
    // Content starts at the left padding; right-menu children follow its right edge left to right,
    // while left-menu children stack right to left ending at the left padding, at negative x. If
    // child 0 is GONE, nothing is placed as content.
    int leftPos = getPaddingLeft() + 0;
    int rightPos = getPaddingLeft() + 0;
    for (int i = 0; i < childCount; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      if (i == 0) {
        child.layout(leftPos, getPaddingTop(), leftPos + child.getMeasuredWidth(),
                getPaddingTop() + child.getMeasuredHeight());
        leftPos += child.getMeasuredWidth();
      } else {
        if (!menuOnRight) {
          child.layout(rightPos - child.getMeasuredWidth(), getPaddingTop(), rightPos,
                  getPaddingTop() + child.getMeasuredHeight());
          rightPos -= child.getMeasuredWidth();
        } else {
          child.layout(leftPos, getPaddingTop(), leftPos + child.getMeasuredWidth(), getPaddingTop() +
                  child.getMeasuredHeight());
          leftPos += child.getMeasuredWidth();
        }
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Clickable views take the down event, so this layout and each child keep receiving the rest
    // of the gesture.
    setClickable(true);
    int contentWidth = 0;
    menuWidth = 0;
    contentHeight = 0;
    final int childCount = getChildCount();
    // With a non-exact height, match_parent children were measured against the parent's spec
    // rather than the final height and need a second pass.
    final boolean measureMatchParentChildren =
            MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
    boolean isNeedMeasureChildHeight = false;
    for (int i = 0; i < childCount; i++) {
      final View child = getChildAt(i);
      child.setClickable(true);
      if (child.getVisibility() != GONE) {
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        if (measureMatchParentChildren) {
          isNeedMeasureChildHeight = lp.height == LayoutParams.MATCH_PARENT || isNeedMeasureChildHeight;
        }
        if (i > 0) {
          menuWidth += child.getMeasuredWidth();
        } else {
          contentWidth = child.getMeasuredWidth();
          contentView = child;
        }
      }
    }
    // Width covers only the content plus padding, so the menu lies outside the bounds until
    // scrolled in.
    setMeasuredDimension(getPaddingLeft() + getPaddingRight() + contentWidth,
            getPaddingTop() + getPaddingBottom() + contentHeight);
    snapThreshold = menuWidth * 4 / 10;
    if (isNeedMeasureChildHeight) {
      remeasureMatchParentChildren(childCount, widthMeasureSpec);
    }
  }

  @Override
  public boolean performLongClick() {
    // No long-click while the content is offset past touchSlop, as during a swipe or with the menu
    // open.
    if (Math.abs(getScrollX()) > touchSlop) return false;
    return super.performLongClick();
  }

  public void setSwipeEnable(boolean swipeEnable) {
    this.swipeEnabled = swipeEnable;
  }
}
