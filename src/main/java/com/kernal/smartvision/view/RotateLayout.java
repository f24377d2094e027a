/*
 * Lays out its first child turned counterclockwise by a quarter-turn multiple. Measurement swaps
 * the width and height specs for 90 and 270 degrees, the child is laid out at its unrotated size,
 * and a translation plus a rotation about the child's top-left corner move it back inside this
 * layout's bounds. setOrientation stores the angle and requests a new pass.
 */
package com.kernal.smartvision.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class RotateLayout extends ViewGroup
{
	public void setOrientation(int orientation)
	{
		// Reduces the angle modulo 360, so 450 becomes 90; an unchanged angle returns early and
		// skips the relayout.
		orientation = orientation % 360;
		if (this.orientation == orientation)
		{
			return;
		}
		this.orientation = orientation;

		// The new layout pass reruns onMeasure, which applies the translation and rotation for the
		// new angle.
		requestLayout();
	}

	public RotateLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setBackgroundResource(android.R.color.transparent);
	}

	private View child;
	private int orientation;

	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Only the first child is measured, laid out and rotated.
		child = getChildAt(0);

		child.setPivotX(0); // it greatly simplifies calculations
		child.setPivotY(0); // if both are set to (0, 0)
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;

		switch (orientation)
		{
		case 0:
		case 180:
			child.layout(0, 0, width, height);
			break;

		case 90:
		case 270:
			// The child keeps its unrotated size, so a 400x300 layout gives a 300x400 child that
			// appears 400x300 once turned.
			child.layout(0, 0, height, width);
			break;
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = 0;
		int height = 0;

		switch (orientation)
		{
		case 0:
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
			break;

		case 90:
			// The child measures against swapped specs, and its measured sides are swapped back
			// for this layout's own size.
			measureChild(child, heightMeasureSpec, widthMeasureSpec);
			width = child.getMeasuredHeight();
			height = child.getMeasuredWidth();
			break;

		case 180:
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
			break;

		case 270:
			measureChild(child, heightMeasureSpec, widthMeasureSpec);
			width = child.getMeasuredHeight();
			height = child.getMeasuredWidth();
			break;
		}

		setMeasuredDimension(width, height);

		switch (orientation)
		{
		case 0:
			child.setTranslationX(0);
			child.setTranslationY(0);
			break;

		case 90:
			child.setTranslationX(0);
			// Turning -90 about the top-left corner puts the child at y from -height to 0, so
			// shifting down by height brings it back.
			child.setTranslationY(height);
			break;

		case 180:
			// A half turn sends the child to negative x and y, so it is shifted by both sides.
			child.setTranslationX(width);
			child.setTranslationY(height);
			break;

		case 270:
			// At 270 the child lands at negative x only.
			child.setTranslationX(width);
			child.setTranslationY(0);
			break;
		}

		// A negative angle turns the view counterclockwise on screen.
		child.setRotation(-orientation);
	}
}
