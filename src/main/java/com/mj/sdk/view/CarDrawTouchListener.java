/*
 * Turns a finger stroke over a car picture into a list of touched car part numbers. On each
 * touch-down the listener makes a fresh overlay bitmap and lays a grid of cells over the scaled
 * car image, choosing the grid size from the body type in CarInfoManager and the bottom-mode flag
 * in ViewState. Moves draw line segments on the overlay and add points to a Path. On lift, if the
 * finger went far enough, the closed path becomes a Region, and each grid cell with a corner
 * inside it adds one to the count of the part region holding that cell. Parts whose count-to-area
 * ratio passes 0.1 are sorted by ratio and handed on as request data. Eight lists of part regions,
 * one per body type and mode, keep those counts from touch-down to lift, so setScale must be
 * called before the first touch, and every list is zeroed on each touch-down.
 */
package com.mj.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CarDrawTouchListener draws the user's stroke on an ImageView and works out
 * which car part cells the closed stroke covers.
 */
class CarDrawTouchListener implements View.OnTouchListener {
    /**
     * Outline of the current stroke in view coordinates. It is never drawn; on lift it is turned
     * into a Region to test which grid corners the stroke encloses. startStroke resets it on each
     * touch-down.
     */
    private final Path path = new Path();
    /**
     * Part regions for each body type, in two sets: the One lists are used when ViewState is not
     * in bottom mode, the Two lists when it is. Each list holds 21 regions whose bounds are in
     * grid cells, not pixels, and whose state counts the cells hit by the current stroke.
     */
    private List<PartRegion> mpvCellsOne;
    private List<PartRegion> mpvCellsTwo;
    private List<PartRegion> suvCellsOne;
    private List<PartRegion> suvCellsTwo;
    private List<PartRegion> sedanCellsOne;
    private List<PartRegion> sedanCellsTwo;
    private List<PartRegion> twoDoorCellsOne;
    private List<PartRegion> twoDoorCellsTwo;
    /**
     * Reused on every lift; setPath replaces its contents with the closed stroke, clipped to the
     * stroke's own bounding box.
     */
    private Region region = new Region();

    /**
     * Pixel position of the grid's top-left corner in drawView. setupLayout recomputes both
     * offsets on every touch-down, so values from setOffset last only until then.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Size of one grid cell in pixels: the scaled car image width divided by columnCount, and its
     * height divided by rowCount. For example, a 300 px wide image over 10 columns gives 30 px
     * cells.
     */
    private float paneWidth;
    private float paneHeight;
    /**
     * Grid dimensions picked in setupLayout from body type and mode. They must match the extent of
     * the matching part region list, for example 11 columns for the SUV top-mode list, whose
     * rightmost bounds end at 11.
     */
    private int rowCount = 0;
    private int columnCount = 0;
    /**
     * Factor from car bitmap pixels to on-screen pixels. It stays 0 until setScale is called, and
     * a scale of 0 makes every cell 0 px wide, so every corner test lands on the grid origin.
     */
    private float scale;

    /**
     * Used for the display density lookup and for the toast.
     */
    private Context context;
    /**
     * Only its width and height are read, to size the grid.
     */
    private Bitmap carBitmap;
    private ImageView container;
    /**
     * View that shows the overlay bitmap. Its measured size sets the overlay size, and
     * Bitmap.createBitmap throws on a zero width or height, so it must be measured before the
     * first touch-down.
     */
    private ImageView drawView;
    /**
     * Overlay the stroke is painted on. A new one is created on every touch-down, which removes
     * the previous stroke from view; on lift it is passed to ViewState.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int paintColor;

    private float strokeWidth;
    /**
     * Last point added to path; extendStroke measures each move from it to skip moves under 1 px.
     */
    private float lastX;
    private float lastY;

    /**
     * Touch-down point, fixed for the whole stroke, so the 25 px movement test measures distance
     * from where the finger went down rather than from the last event.
     */
    private float downX;
    private float downY;
    /**
     * Becomes true once the finger has gone more than 25 px from the down point on either axis.
     * Only strokes with this set are submitted on lift.
     */
    private boolean hasMoved;

    /**
     * End of the last drawn segment; each move draws from here to the new point and then moves it
     * forward.
     */
    private float startX;
    private float startY;

    /**
     * Keeps the views, car bitmap and paint settings, then builds the paint and the eight part
     * region lists. Nothing is sized here; that waits for the first touch-down.
     */
    public CarDrawTouchListener(Context context, ImageView container, ImageView drawView, Bitmap carBitmap,
                                int paintColor, float strokeWidth) {
        this.context = context;
        this.container = container;
        this.drawView = drawView;
        this.carBitmap = carBitmap;
        this.paintColor = paintColor;
        this.strokeWidth = strokeWidth;
        // Must run before resetCells, which fills the lists this creates; the paint also needs
        // strokeWidth and paintColor, which are set just above.
        initPaintAndLists();
        resetCells();
    }

    /**
     * Handle touch
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the plain down, move and up values are handled; any other action value matches no
        // case and is still consumed.
        int action = event.getAction();

        switch (action) {
            // Starts a new stroke. The order below matters: counts must be zeroed and the grid and
            // overlay rebuilt before any drawing, and startX and startY must be set before
            // startStroke reads them.
            case android.view.MotionEvent.ACTION_DOWN:
                hasMoved = false;
                // Clears any body selection held in ViewState at the start of each stroke.
                ViewState.getInstance().setSelectedBody("");
                resetCounts();
                setupLayout();
                startX = event.getX();
                startY = event.getY();
                downX = event.getX();
                downY = event.getY();
                startStroke(event);
                break;

            // Draws at once on the overlay so the user sees the stroke, while extendStroke
            // separately grows the hit-test path.
            case android.view.MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();

                // Once true it stays true, so coming back toward the down point does not clear it.
                // Example: a down at (100, 100) and a move to (120, 130) give dy 30, so the stroke
                // counts as moved.
                if (!hasMoved && (Math.abs(curX - downX) > 25 || Math.abs(curY - downY) > 25)) {
                    hasMoved = true;
                }

                // Each segment joins the previous point to this one, so the drawn line follows
                // every move event, unlike the path, which skips moves under 1 px.
                canvas.drawLine(startX, startY, curX, curY, paint);
                startX = curX;
                startY = curY;
                // Needed because drawing on the bitmap's canvas does not by itself repaint
                // drawView.
                drawView.invalidate();
                extendStroke(event);
                break;

            // On lift the path is closed back to its start, so even an open scribble encloses an
            // area. A stroke that never moved 25 px is dropped with no request and no message.
            case android.view.MotionEvent.ACTION_UP:
                path.close();
                if (hasMoved) {
                    // The overlay is handed to ViewState before submitDrawing, so the drawn stroke
                    // is stored even when no part passes the threshold and only the toast appears.
                    ViewState.getInstance().setBitmap(bitmap);
                    submitDrawing();
                }
                break;
        }
        // Returning true consumes every event, which keeps move and up events coming after a down.
        return true;
    }

    /**
     * Scores the closed stroke against the grid, then either shows a toast when nothing was
     * selected or builds and stores a request. recordCellHit adds cell counts to the part region
     * list for the current body type and mode. Each region's count is then divided by its area and
     * kept if the result is above 0.1.
     */
    private void submitDrawing() {
        RectF rectF = new RectF();
        // The exact bounds (true) of the closed path give the clip rectangle for the region below;
        // the float edges are truncated to ints.
        path.computeBounds(rectF, true);
        // Region.setPath needs a clip rectangle. Using the path's own bounding box keeps the whole
        // enclosed area, so the region holds the pixels inside the closed stroke.
        region.setPath(path, (new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom)));

        // Scans every cell of the rowCount by columnCount grid; i is the row and j the column, and
        // they are passed to recordCellHit in (column, row) order.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // A cell counts as hit when any of its four corners lies inside the stroke, tested
                // top-left, top-right, bottom-right, then bottom-left. The else chain stops at the
                // first hit, so a cell adds at most one. Example with offsetX 390, offsetY 0 and
                // 30 px cells: cell j 2, i 3 tests (450, 90), (480, 90), (480, 120) and (450,
                // 120). A stroke drawn wholly inside one cell encloses none of its corners and
                // scores nothing for it.
                if (region.contains((int) (offsetX + paneWidth * j), (int) (offsetY + paneHeight * i))) {
                    recordCellHit(j, i);
                } else {
                    if (region.contains((int) (offsetX + paneWidth * (j + 1)), (int) (offsetY + paneHeight * i))) {
                        recordCellHit(j, i);
                    } else {
                        if (region.contains((int) (offsetX + paneWidth * (j + 1)),
                                (int) (offsetY + paneHeight * (i + 1)))) {
                            recordCellHit(j, i);
                        } else {
                            if (region.contains((int) (offsetX + paneWidth * j),
                                    (int) (offsetY + paneHeight * (i + 1)))) {
                                recordCellHit(j, i);
                            }
                        }
                    }
                }
            }
        }
        Log.d("DrawPartView", "CarOnTouchListener " + CarInfoManager.getInstance().getBody());
        // Copies the list for the current body type and mode; the copy holds the same PartRegion
        // objects, so the states set by recordCellHit are read here. This switch must pick the
        // same list that recordCellHit picked.
        List<PartRegion> local = new ArrayList<PartRegion>();
        // Body strings are compared exactly: "SUV", "MPV" and "两厢5门" have their own lists, and any
        // other string uses the sedan lists.
        switch (CarInfoManager.getInstance().getBody()) {
            case "SUV":
                if (!ViewState.getInstance().isBottomMode())
                    local.addAll(suvCellsOne);
                else
                    local.addAll(suvCellsTwo);
                break;

            case "MPV":
                if (!ViewState.getInstance().isBottomMode())
                    local.addAll(mpvCellsOne);
                else
                    local.addAll(mpvCellsTwo);
                break;

            case "两厢5门":
                if (!ViewState.getInstance().isBottomMode())
                    local.addAll(twoDoorCellsOne);
                else
                    local.addAll(twoDoorCellsTwo);
                break;

            default:
                if (!ViewState.getInstance().isBottomMode())
                    local.addAll(sedanCellsOne);
                else
                    local.addAll(sedanCellsTwo);
                break;
        }

        // Two parallel comma-terminated strings holding part indices and their ratios, in list
        // order; buildRequestData relies on them lining up position by position.
        String tempStr = "";
        String tempValues = "";

        for (int i = 0; i < local.size(); i++) {
            int state1 = local.get(i).getState();

            // Regions with no hit cells are skipped.
            if (state1 > 0) {
                // Coverage ratio: hit cells divided by the region's getArea value. Example: 3 hit
                // cells in a region whose area is 12 gives 0.25, which passes; 1 of 12 gives about
                // 0.083, which does not.
                float rate2 = ((float) state1 / (float) (local.get(i).getArea()));
                // The test is strictly above 0.1, so a ratio of exactly 0.1 is left out.
                if (rate2 > 0.1F) {//0.1
                    tempStr += (Integer.toString(local.get(i).getIndex()) + ",");
                    tempValues += (Float.toString(rate2) + ",");
                }
            }
        }
        Log.d("DrawPartView", "result = " + tempStr);
        // No part passed the threshold, so only a short toast is shown and no request is made; the
        // overlay was still stored on lift.
        if (tempStr.equals("")) {
            Toast.makeText(this.context, StringIds.string_car_no_draw, Toast.LENGTH_SHORT).show();
        } else {
            // The indices are reordered by ratio, highest first, and RequestBuilder then wraps
            // them with the mode flag.
            String requestJson = buildRequestData(tempStr, tempValues);
            requestJson = RequestBuilder.buildRequestJson(requestJson, ViewState.getInstance().isBottomMode());

            Log.d("DrawPartView", "开始请求数据" + requestJson);
            // The request text is stored in ViewState before fetchData is called.
            ViewState.getInstance().setSelectedContext(requestJson);
            CarInfoManager.getInstance().fetchData();
        }

    }

    /**
     * Zeroes the hit count of every region in all eight lists, not just the current one, so
     * switching body type or mode between strokes leaves no old counts behind.
     */
    private void resetCounts() {
        for (int i = 0; i < mpvCellsOne.size(); i++) {
            mpvCellsOne.get(i).setState(0);
        }
        for (int i = 0; i < mpvCellsTwo.size(); i++) {
            mpvCellsTwo.get(i).setState(0);
        }
        for (int i = 0; i < suvCellsOne.size(); i++) {
            suvCellsOne.get(i).setState(0);
        }
        for (int i = 0; i < suvCellsTwo.size(); i++) {
            suvCellsTwo.get(i).setState(0);
        }

        for (int i = 0; i < sedanCellsOne.size(); i++) {
            sedanCellsOne.get(i).setState(0);
        }
        for (int i = 0; i < sedanCellsTwo.size(); i++) {
            sedanCellsTwo.get(i).setState(0);
        }

        for (int i = 0; i < twoDoorCellsOne.size(); i++) {
            twoDoorCellsOne.get(i).setState(0);
        }
        for (int i = 0; i < twoDoorCellsTwo.size(); i++) {
            twoDoorCellsTwo.get(i).setState(0);
        }
    }

    /**
     * Bottom-mode MPV layout of 21 regions on a 10 by 22 grid. Bounds are cell rectangles whose
     * right and bottom edges are exclusive. Regions 2 to 8 run down columns 0 to 2, and 8, 9 and
     * 10 share rows 20 and 21. Regions 11 to 16 run up columns 7 to 9. Region 1 takes row 0 of
     * columns 3 to 6, and 17 to 21 fill columns 3 to 6 from row 1 down to row 19.
     */
    private void populateMpvTwo() {
        PartRegion tempRegion1 = new PartRegion();
        // Rect arguments are left, top, right, bottom in cells, so (3, 0, 7, 1) covers columns 3
        // to 6 of row 0, which is four cells.
        Rect tempRect1 = new Rect(3, 0, 7, 1);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        mpvCellsTwo.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 3, 2);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        mpvCellsTwo.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 2, 3, 6);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        mpvCellsTwo.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 6, 3, 8);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        mpvCellsTwo.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 8, 3, 12);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        mpvCellsTwo.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 12, 3, 15);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        mpvCellsTwo.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 15, 3, 20);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        mpvCellsTwo.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 20, 3, 22);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        mpvCellsTwo.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(3, 20, 7, 22);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        mpvCellsTwo.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(7, 20, 10, 22);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        mpvCellsTwo.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(7, 15, 10, 20);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        mpvCellsTwo.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(7, 12, 10, 15);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        mpvCellsTwo.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(7, 8, 10, 12);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        mpvCellsTwo.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(7, 6, 10, 8);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        mpvCellsTwo.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(7, 2, 10, 6);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        mpvCellsTwo.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(7, 0, 10, 2);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        mpvCellsTwo.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(3, 1, 7, 6);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        mpvCellsTwo.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(3, 6, 7, 8);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        mpvCellsTwo.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(3, 8, 7, 12);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        mpvCellsTwo.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(3, 12, 7, 15);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        mpvCellsTwo.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(3, 15, 7, 20);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        mpvCellsTwo.add(tempRegion21);
    }

    /**
     * Top-mode MPV layout on the same 10 by 22 grid, with the same ring of side strips around a
     * centre column as populateMpvTwo; only the row splits differ. For example, region 2 spans
     * rows 0 to 2 here against rows 0 and 1 there, and region 17 ends at row 2 instead of row 5.
     */
    private void populateMpvOne() {
        PartRegion tempRegion1 = new PartRegion();
        Rect tempRect1 = new Rect(3, 0, 7, 1);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        mpvCellsOne.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 3, 3);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        mpvCellsOne.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 3, 3, 5);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        mpvCellsOne.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 5, 3, 8);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        mpvCellsOne.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 8, 3, 12);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        mpvCellsOne.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 12, 3, 16);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        mpvCellsOne.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 16, 3, 20);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        mpvCellsOne.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 20, 3, 22);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        mpvCellsOne.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(3, 20, 7, 22);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        mpvCellsOne.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(7, 20, 10, 22);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        mpvCellsOne.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(7, 16, 10, 20);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        mpvCellsOne.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(7, 12, 10, 16);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        mpvCellsOne.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(7, 8, 10, 12);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        mpvCellsOne.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(7, 5, 10, 8);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        mpvCellsOne.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(7, 3, 10, 5);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        mpvCellsOne.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(7, 0, 10, 3);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        mpvCellsOne.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(3, 1, 7, 3);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        mpvCellsOne.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(3, 3, 7, 8);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        mpvCellsOne.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(3, 8, 7, 12);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        mpvCellsOne.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(3, 12, 7, 16);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        mpvCellsOne.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(3, 16, 7, 20);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        mpvCellsOne.add(tempRegion21);
    }

    /**
     * Top-mode SUV layout on an 11 by 22 grid. The centre column is five cells wide (columns 3 to
     * 7), and region 1 takes two rows, so 17 starts at row 2. The bottom band of regions 8 to 10
     * starts at row 19.
     */
    private void populateSuvOne() {
        PartRegion tempRegion1 = new PartRegion();
        Rect tempRect1 = new Rect(3, 0, 8, 2);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        suvCellsOne.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 3, 2);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        suvCellsOne.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 2, 3, 6);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        suvCellsOne.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 6, 3, 9);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        suvCellsOne.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 9, 3, 12);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        suvCellsOne.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 12, 3, 16);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        suvCellsOne.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 16, 3, 19);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        suvCellsOne.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 19, 3, 22);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        suvCellsOne.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(3, 19, 8, 22);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        suvCellsOne.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(8, 19, 11, 22);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        suvCellsOne.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(8, 16, 11, 19);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        suvCellsOne.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(8, 12, 11, 16);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        suvCellsOne.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(8, 9, 11, 12);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        suvCellsOne.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(8, 6, 11, 9);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        suvCellsOne.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(8, 2, 11, 6);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        suvCellsOne.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(8, 0, 11, 2);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        suvCellsOne.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(3, 2, 8, 5);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        suvCellsOne.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(3, 5, 8, 9);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        suvCellsOne.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(3, 9, 8, 12);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        suvCellsOne.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(3, 12, 8, 16);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        suvCellsOne.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(3, 16, 8, 19);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        suvCellsOne.add(tempRegion21);
    }

    /**
     * Bottom-mode SUV layout on a 9 by 22 grid, where the side strips are not a fixed width.
     * Regions 4 to 6 and 12 to 14 are two columns wide, while 18 to 20 widen the centre to columns
     * 2 to 6 over rows 7 to 14. Above and below that, the centre is columns 3 to 5.
     */
    private void populateSuvTwo() {
        PartRegion tempRegion1 = new PartRegion();
        Rect tempRect1 = new Rect(3, 0, 6, 2);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        suvCellsTwo.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 3, 2);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        suvCellsTwo.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 2, 3, 7);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        suvCellsTwo.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 7, 2, 9);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        suvCellsTwo.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 9, 2, 12);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        suvCellsTwo.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 12, 2, 15);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        suvCellsTwo.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 15, 3, 20);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        suvCellsTwo.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 20, 2, 22);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        suvCellsTwo.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(2, 20, 7, 22);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        suvCellsTwo.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(7, 20, 9, 22);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        suvCellsTwo.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(6, 15, 9, 20);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        suvCellsTwo.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(7, 12, 9, 15);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        suvCellsTwo.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(7, 9, 9, 12);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        suvCellsTwo.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(7, 7, 9, 9);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        suvCellsTwo.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(6, 2, 9, 7);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        suvCellsTwo.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(6, 0, 9, 2);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        suvCellsTwo.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(3, 2, 6, 7);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        suvCellsTwo.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(2, 7, 7, 9);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        suvCellsTwo.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(2, 9, 7, 12);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        suvCellsTwo.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(2, 12, 7, 15);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        suvCellsTwo.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(3, 15, 6, 20);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        suvCellsTwo.add(tempRegion21);
    }

    /**
     * Bottom-mode sedan layout on a 10 by 22 grid, shaped like the bottom-mode SUV one. Regions 18
     * to 20 widen the centre to columns 2 to 7 over rows 6 to 14, where the side strips 4 to 6 and
     * 12 to 14 narrow to two columns. The bottom band covers rows 19 to 21.
     */
    private void populateSedanTwo() {
        PartRegion tempRegion1 = new PartRegion();
        Rect tempRect1 = new Rect(3, 0, 7, 1);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        sedanCellsTwo.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 3, 2);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        sedanCellsTwo.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 2, 3, 6);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        sedanCellsTwo.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 6, 2, 8);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        sedanCellsTwo.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 8, 2, 11);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        sedanCellsTwo.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 11, 2, 15);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        sedanCellsTwo.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 15, 3, 19);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        sedanCellsTwo.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 19, 2, 22);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        sedanCellsTwo.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(2, 19, 8, 22);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        sedanCellsTwo.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(8, 19, 10, 22);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        sedanCellsTwo.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(7, 15, 10, 19);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        sedanCellsTwo.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(8, 11, 10, 15);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        sedanCellsTwo.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(8, 8, 10, 11);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        sedanCellsTwo.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(8, 6, 10, 8);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        sedanCellsTwo.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(7, 2, 10, 6);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        sedanCellsTwo.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(7, 0, 10, 2);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        sedanCellsTwo.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(3, 1, 7, 6);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        sedanCellsTwo.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(2, 6, 8, 8);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        sedanCellsTwo.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(2, 8, 8, 11);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        sedanCellsTwo.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(2, 11, 8, 15);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        sedanCellsTwo.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(3, 15, 7, 19);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        sedanCellsTwo.add(tempRegion21);
    }

    /**
     * Top-mode sedan layout on a 9 by 22 grid, with two-column side strips and a centre of columns
     * 2 to 6. Region 21 runs to row 19 and region 9 starts at row 20, while the side regions 8 and
     * 10 start at row 19.
     */
    private void populateSedanOne() {
        PartRegion tempRegion1 = new PartRegion();
        Rect tempRect1 = new Rect(2, 0, 7, 1);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        sedanCellsOne.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 2, 3);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        sedanCellsOne.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 3, 2, 6);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        sedanCellsOne.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 6, 2, 9);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        sedanCellsOne.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 9, 2, 12);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        sedanCellsOne.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 12, 2, 16);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        sedanCellsOne.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 16, 2, 19);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        sedanCellsOne.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 19, 2, 22);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        sedanCellsOne.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(2, 20, 7, 22);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        sedanCellsOne.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(7, 19, 9, 22);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        sedanCellsOne.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(7, 16, 9, 19);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        sedanCellsOne.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(7, 12, 9, 16);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        sedanCellsOne.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(7, 9, 9, 12);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        sedanCellsOne.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(7, 6, 9, 9);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        sedanCellsOne.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(7, 3, 9, 6);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        sedanCellsOne.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(7, 0, 9, 3);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        sedanCellsOne.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(2, 1, 7, 6);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        sedanCellsOne.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(2, 6, 7, 9);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        sedanCellsOne.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(2, 9, 7, 12);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        sedanCellsOne.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(2, 12, 7, 16);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        sedanCellsOne.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(2, 16, 7, 20);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        sedanCellsOne.add(tempRegion21);
    }

    /**
     * Bottom-mode layout for the "两厢5门" body on a 9 by 21 grid, so the bottom band of regions 8 to
     * 10 covers rows 19 and 20. As in the other bottom-mode lists, regions 18 to 20 widen the
     * centre to columns 2 to 6 where the side strips narrow to two columns.
     */
    private void populateTwoDoorTwo() {
        PartRegion tempRegion1 = new PartRegion();
        Rect tempRect1 = new Rect(3, 0, 6, 1);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        twoDoorCellsTwo.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 3, 2);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        twoDoorCellsTwo.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 2, 3, 6);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        twoDoorCellsTwo.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 6, 2, 9);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        twoDoorCellsTwo.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 9, 2, 12);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        twoDoorCellsTwo.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 12, 2, 15);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        twoDoorCellsTwo.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 15, 3, 19);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        twoDoorCellsTwo.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 19, 2, 21);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        twoDoorCellsTwo.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(2, 19, 7, 21);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        twoDoorCellsTwo.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(7, 19, 9, 21);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        twoDoorCellsTwo.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(6, 15, 9, 19);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        twoDoorCellsTwo.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(7, 12, 9, 15);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        twoDoorCellsTwo.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(7, 9, 9, 12);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        twoDoorCellsTwo.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(7, 6, 9, 9);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        twoDoorCellsTwo.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(6, 2, 9, 6);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        twoDoorCellsTwo.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(6, 0, 9, 2);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        twoDoorCellsTwo.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(3, 1, 6, 6);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        twoDoorCellsTwo.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(2, 6, 7, 9);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        twoDoorCellsTwo.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(2, 9, 7, 12);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        twoDoorCellsTwo.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(2, 12, 7, 15);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        twoDoorCellsTwo.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(3, 15, 6, 19);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        twoDoorCellsTwo.add(tempRegion21);
    }

    /**
     * Top-mode layout for the "两厢5门" body on a 9 by 21 grid: two-column strips on both sides, and
     * a centre of columns 2 to 6 running from region 1 in row 0 down to region 9 in rows 19 and
     * 20.
     */
    private void populateTwoDoorOne() {
        PartRegion tempRegion1 = new PartRegion();
        Rect tempRect1 = new Rect(2, 0, 7, 1);
        tempRegion1.setIndex(1);

        tempRegion1.setBounds(tempRect1);
        twoDoorCellsOne.add(tempRegion1);

        PartRegion tempRegion2 = new PartRegion();
        Rect tempRect2 = new Rect(0, 0, 2, 2);
        tempRegion2.setIndex(2);

        tempRegion2.setBounds(tempRect2);
        twoDoorCellsOne.add(tempRegion2);

        PartRegion tempRegion3 = new PartRegion();
        Rect tempRect3 = new Rect(0, 2, 2, 6);
        tempRegion3.setIndex(3);

        tempRegion3.setBounds(tempRect3);
        twoDoorCellsOne.add(tempRegion3);

        PartRegion tempRegion4 = new PartRegion();
        Rect tempRect4 = new Rect(0, 6, 2, 9);
        tempRegion4.setIndex(4);

        tempRegion4.setBounds(tempRect4);
        twoDoorCellsOne.add(tempRegion4);

        PartRegion tempRegion5 = new PartRegion();
        Rect tempRect5 = new Rect(0, 9, 2, 12);
        tempRegion5.setIndex(5);

        tempRegion5.setBounds(tempRect5);
        twoDoorCellsOne.add(tempRegion5);

        PartRegion tempRegion6 = new PartRegion();
        Rect tempRect6 = new Rect(0, 12, 2, 16);
        tempRegion6.setIndex(6);

        tempRegion6.setBounds(tempRect6);
        twoDoorCellsOne.add(tempRegion6);

        PartRegion tempRegion7 = new PartRegion();
        Rect tempRect7 = new Rect(0, 16, 2, 19);
        tempRegion7.setIndex(7);

        tempRegion7.setBounds(tempRect7);
        twoDoorCellsOne.add(tempRegion7);

        PartRegion tempRegion8 = new PartRegion();
        Rect tempRect8 = new Rect(0, 19, 2, 21);
        tempRegion8.setIndex(8);

        tempRegion8.setBounds(tempRect8);
        twoDoorCellsOne.add(tempRegion8);

        PartRegion tempRegion9 = new PartRegion();
        Rect tempRect9 = new Rect(2, 19, 7, 21);
        tempRegion9.setIndex(9);

        tempRegion9.setBounds(tempRect9);
        twoDoorCellsOne.add(tempRegion9);

        PartRegion tempRegion10 = new PartRegion();
        Rect tempRect10 = new Rect(7, 19, 9, 21);
        tempRegion10.setIndex(10);

        tempRegion10.setBounds(tempRect10);
        twoDoorCellsOne.add(tempRegion10);

        PartRegion tempRegion11 = new PartRegion();
        Rect tempRect11 = new Rect(7, 16, 9, 19);
        tempRegion11.setIndex(11);

        tempRegion11.setBounds(tempRect11);
        twoDoorCellsOne.add(tempRegion11);

        PartRegion tempRegion12 = new PartRegion();
        Rect tempRect12 = new Rect(7, 12, 9, 16);
        tempRegion12.setIndex(12);

        tempRegion12.setBounds(tempRect12);
        twoDoorCellsOne.add(tempRegion12);

        PartRegion tempRegion13 = new PartRegion();
        Rect tempRect13 = new Rect(7, 9, 9, 12);
        tempRegion13.setIndex(13);

        tempRegion13.setBounds(tempRect13);
        twoDoorCellsOne.add(tempRegion13);

        PartRegion tempRegion14 = new PartRegion();
        Rect tempRect14 = new Rect(7, 6, 9, 9);
        tempRegion14.setIndex(14);

        tempRegion14.setBounds(tempRect14);
        twoDoorCellsOne.add(tempRegion14);

        PartRegion tempRegion15 = new PartRegion();
        Rect tempRect15 = new Rect(7, 2, 9, 6);
        tempRegion15.setIndex(15);

        tempRegion15.setBounds(tempRect15);
        twoDoorCellsOne.add(tempRegion15);

        PartRegion tempRegion16 = new PartRegion();
        Rect tempRect16 = new Rect(7, 0, 9, 2);
        tempRegion16.setIndex(16);

        tempRegion16.setBounds(tempRect16);
        twoDoorCellsOne.add(tempRegion16);

        PartRegion tempRegion17 = new PartRegion();
        Rect tempRect17 = new Rect(2, 1, 7, 5);
        tempRegion17.setIndex(17);

        tempRegion17.setBounds(tempRect17);
        twoDoorCellsOne.add(tempRegion17);

        PartRegion tempRegion18 = new PartRegion();
        Rect tempRect18 = new Rect(2, 5, 7, 9);
        tempRegion18.setIndex(18);

        tempRegion18.setBounds(tempRect18);
        twoDoorCellsOne.add(tempRegion18);

        PartRegion tempRegion19 = new PartRegion();
        Rect tempRect19 = new Rect(2, 9, 7, 12);
        tempRegion19.setIndex(19);

        tempRegion19.setBounds(tempRect19);
        twoDoorCellsOne.add(tempRegion19);

        PartRegion tempRegion20 = new PartRegion();
        Rect tempRect20 = new Rect(2, 12, 7, 16);
        tempRegion20.setIndex(20);

        tempRegion20.setBounds(tempRect20);
        twoDoorCellsOne.add(tempRegion20);

        PartRegion tempRegion21 = new PartRegion();
        Rect tempRect21 = new Rect(2, 16, 7, 19);
        tempRegion21.setIndex(21);

        tempRegion21.setBounds(tempRect21);
        twoDoorCellsOne.add(tempRegion21);
    }

    /**
     * Rebuilds all eight lists from the fixed layouts. Clearing first means a repeat call yields
     * 21 regions per list rather than adding a second set, and any hit counts are lost along with
     * the old regions.
     */
    private void resetCells() {
        mpvCellsOne.clear();
        mpvCellsTwo.clear();

        suvCellsOne.clear();
        suvCellsTwo.clear();

        sedanCellsOne.clear();
        sedanCellsTwo.clear();

        twoDoorCellsOne.clear();
        twoDoorCellsTwo.clear();

        populateMpvOne();
        populateMpvTwo();

        populateSuvOne();
        populateSuvTwo();

        populateSedanOne();
        populateSedanTwo();

        populateTwoDoorOne();
        populateTwoDoorTwo();
    }

    /**
     * Creates the stroke paint from the constructor's color and width, and allocates the eight
     * empty lists that resetCells then fills.
     */
    private void initPaintAndLists() {
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(paintColor);
        paint.setAntiAlias(true);

        mpvCellsOne = new ArrayList<PartRegion>();
        mpvCellsTwo = new ArrayList<PartRegion>();
        suvCellsOne = new ArrayList<PartRegion>();
        suvCellsTwo = new ArrayList<PartRegion>();
        sedanCellsOne = new ArrayList<PartRegion>();
        sedanCellsTwo = new ArrayList<PartRegion>();
        twoDoorCellsOne = new ArrayList<PartRegion>();
        twoDoorCellsTwo = new ArrayList<PartRegion>();
    }

    /**
     * @param event The motion event.
     */
    private void extendStroke(MotionEvent event) {
        // Adds the move point to the hit-test path only if it differs from the last added point by
        // at least 1 px on either axis, which drops repeated or sub-pixel moves. Example: with the
        // last point at (100, 100), a move to (100.4, 100.6) is skipped and lastX and lastY stay
        // put, so later small steps are measured from the last point kept.
        float x = event.getX();
        float y = event.getY();
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 1 || dy >= 1) {
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * @param context Used to access the resources.
     * @param dp      Density Independent Pixels to convert to Pixels.
     * @return Pixels
     */
    private int dpToPx(Context context, float dp) {
        // Density scales dp to pixels, and adding 0.5 before the int cast rounds positive values
        // to the nearest pixel. Example: 23 dp at density 2.75 gives 63.25, plus 0.5 is 63.75,
        // cast to 63.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * @param tempStr    Comma-separated indices of the touched parts.
     * @param tempValues Comma-separated coverage ratios, one per index in
     *                   tempStr.
     * @return The indices, comma-separated, ordered by ratio from highest to
     *         lowest.
     */
    private String buildRequestData(String tempStr, String tempValues) {

        // Finds where each sorted ratio came from by comparing text. Each ratio is parsed and the
        // floats are sorted ascending; then, for each one from the top, the unsorted strings are
        // scanned for the same Float.toString text, and the index at that position is added.
        // Example: tempStr "3,17," and tempValues "0.2,0.5," each split into two entries (split
        // drops the trailing empty piece), sort to 0.2 and 0.5, and give "17,3,".
        String[] tempValuesStringArray = tempValues.split(",");
        String[] tempStrIndexStringArray = tempStr.split(",");
        // A second split of the same text, kept apart because matched entries in it are
        // overwritten, while tempValuesStringArray stays intact for parsing.
        String[] tempValues2StringArray = tempValues.split(",");

        Float[] floatStringArray = new Float[tempValuesStringArray.length];

        for (int i = 0; i < tempValuesStringArray.length; i++) {

            // The entries are Float.toString output from submitDrawing, so each one parses back to
            // the same float.
            floatStringArray[i] = Float.parseFloat(tempValuesStringArray[i]);

        }

        // The boxed Float array sorts in ascending natural order.
        Arrays.sort(floatStringArray);

        String qualityString = "";

        for (int i = floatStringArray.length - 1; i >= 0; i--) {// start from highest

            for (int x = 0; x < floatStringArray.length; x++) {// run through the not sorted
                // values.

                if (tempValues2StringArray[x].equals(Float.toString(floatStringArray[i]))) {

                    // Float.toString of a value parsed from Float.toString text gives back the
                    // same text, which is what lets the string comparison find the original
                    // position.
                    qualityString += (tempStrIndexStringArray[x] + ",");
                    // Overwrites the matched entry so it cannot match again. With equal ratios,
                    // the first sorted copy adds every matching index at once and the later copies
                    // find none, so each index appears once. The marker cannot collide with a real
                    // entry, because only ratios above 0.1 reach this method.
                    tempValues2StringArray[x] = "0.0001";
                }

            }

        }

        // Comma-terminated like its inputs, for example "17,3,". submitDrawing only calls this
        // when tempStr is not empty.
        return qualityString;
    }

    /**
     * Increments which cell was touched on the Car.
     */
    /**
     * @param column Which column was touched.
     * @param row    Which row was touched.
     */
    private void recordCellHit(int column, int row) {
        // Adds one to the first part region, in list order, whose cell bounds contain the given
        // cell, using the list for the current body type and mode; a cell outside every region is
        // ignored. Example in MPV top mode: column 4, row 0 falls in region 1's bounds (3, 0, 7,
        // 1), so region 1's count rises by one.
        List<PartRegion> local = new ArrayList<PartRegion>();

        // Records which of the eight source lists was copied, numbered 1 to 8, so the increment
        // below goes to the same list at the same position i.
        int choice = 0;

        if (CarInfoManager.getInstance().getBody().equals("MPV")) {
            // local is a copy of the chosen list in the same order, so position i in it matches
            // position i in the source list.
            local.addAll(!ViewState.getInstance().isBottomMode() ? mpvCellsOne : mpvCellsTwo);
            choice = !ViewState.getInstance().isBottomMode() ? 1 : 2;
        } else if (CarInfoManager.getInstance().getBody().equals("SUV")) {
            local.addAll(!ViewState.getInstance().isBottomMode() ? suvCellsOne : suvCellsTwo);
            choice = !ViewState.getInstance().isBottomMode() ? 3 : 4;
        } else if (CarInfoManager.getInstance().getBody().equals("两厢5门")) {
            local.addAll(!ViewState.getInstance().isBottomMode() ? twoDoorCellsOne : twoDoorCellsTwo);
            choice = !ViewState.getInstance().isBottomMode() ? 5 : 6;
        } else {
            local.addAll(!ViewState.getInstance().isBottomMode() ? sedanCellsOne : sedanCellsTwo);
            choice = !ViewState.getInstance().isBottomMode() ? 7 : 8;
        }

        for (int i = 0; i < local.size(); i++) {
            Rect tempRect = local.get(i).getBounds();

            // Half-open test: left and top are inclusive, right and bottom exclusive. So a cell on
            // the line between two stacked regions, such as row 2 between (0, 0, 3, 2) and (0, 2,
            // 3, 6), belongs only to the lower one.
            if (column >= tempRect.left && column < tempRect.right) {

                if (row >= tempRect.top && row < tempRect.bottom) {
                    switch (choice) {
                        case 1:
                            mpvCellsOne.get(i).setState(mpvCellsOne.get(i).getState() + 1);
                            break;

                        case 2:
                            mpvCellsTwo.get(i).setState(mpvCellsTwo.get(i).getState() + 1);
                            break;

                        case 3:
                            suvCellsOne.get(i).setState(suvCellsOne.get(i).getState() + 1);
                            break;

                        case 4:
                            suvCellsTwo.get(i).setState(suvCellsTwo.get(i).getState() + 1);
                            break;

                        case 5:
                            twoDoorCellsOne.get(i).setState(twoDoorCellsOne.get(i).getState() + 1);
                            break;

                        case 6:
                            twoDoorCellsTwo.get(i).setState(twoDoorCellsTwo.get(i).getState() + 1);
                            break;

                        case 7:
                            sedanCellsOne.get(i).setState(sedanCellsOne.get(i).getState() + 1);
                            break;

                        case 8:
                            sedanCellsTwo.get(i).setState(sedanCellsTwo.get(i).getState() + 1);
                            break;

                        default:
                            break;
                    }
                    // Stops at the first match, so a cell adds to at most one region.
                    return;
                }

            }

        }

    }

    /**
     * @param event The down event that starts the stroke.
     */
    private void startStroke(MotionEvent event) {
        // Begins a new hit-test path at the down point. It reads startX and startY, so onTouch
        // must set them first, and lastX and lastY take the same point so the first move is
        // measured from it.
        path.reset();
        float x = event.getX();
        float y = event.getY();
        lastX = x;
        lastY = y;
        path.moveTo(startX, startY);
    }

    /**
     * Rebuilds the overlay and the grid for the current view size, scale, body type and mode. It
     * is called on each touch-down, so a change to any of these takes effect with the next stroke.
     * The pixel grid covers the scaled car image, split into rowCount by columnCount equal cells.
     */
    public void setupLayout() {
        // The old bitmap is replaced, which wipes the previous stroke from drawView.
        bitmap = Bitmap.createBitmap(drawView.getMeasuredWidth(), drawView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        drawView.setImageBitmap(bitmap);

        // Scaled car image size in pixels, truncated to ints. Example: a 400 by 880 bitmap at
        // scale 0.75 gives 300 by 660.
        int intw = (int) (carBitmap.getWidth() * scale);
        int inth = (int) (carBitmap.getHeight() * scale);

        // Centres the image horizontally using integer division before widening to float: a 1080
        // px wide view and a 300 px image give 390.
        offsetX = (drawView.getMeasuredWidth() - intw) / 2;
        // Vertical centring that leaves 23 dp off the height; this value is replaced by the
        // container's top padding once the grid size is set below.
        offsetY = (drawView.getMeasuredHeight() - dpToPx(context, 23) - inth) / 2;

        // Each case sets the grid size that matches that body's region lists. MPV and "两厢5门" use
        // the same size in both modes, SUV narrows from 11 to 9 columns in bottom mode, and the
        // sedan default widens from 9 to 10.
        switch (CarInfoManager.getInstance().getBody()) {
            case "MPV":
                if (!ViewState.getInstance().isBottomMode()) {
                    rowCount = 22;
                    columnCount = 10;
                } else {
                    rowCount = 22;
                    columnCount = 10;
                }
                break;

            case "SUV":
                if (!ViewState.getInstance().isBottomMode()) {
                    rowCount = 22;
                    columnCount = 11;
                } else {
                    rowCount = 22;
                    columnCount = 9;
                }
                break;

            case "两厢5门":
                if (!ViewState.getInstance().isBottomMode()) {
                    rowCount = 21;
                    columnCount = 9;
                } else {
                    rowCount = 21;
                    columnCount = 9;
                }
                break;

            default:
                if (!ViewState.getInstance().isBottomMode()) {
                    rowCount = 22;
                    columnCount = 9;
                } else {
                    rowCount = 22;
                    columnCount = 10;
                }
                break;
        }
        // Float division lets cells be fractional: 300 px over 10 columns gives 30, and 660 px
        // over 22 rows gives 30. Every branch above sets columnCount and rowCount, so neither is
        // zero here.
        paneWidth = (1f * intw) / (1f * columnCount);
        paneHeight = (1f * inth) / (1f * rowCount);
        // The grid's top edge comes from the container's top padding rather than the centred value
        // computed above, so rows start at that padding.
        offsetY = container.getPaddingTop();

        Log.d("DrawPartView", "drawgrid intw : " + intw + ",inth : " + inth + ",mPaneWidth : " + paneWidth
                + ",mPaneHeight : " + paneHeight + ",mOffsetY : " + offsetY);
        drawView.invalidate();
    }

    /**
     * Must be set before the first touch-down, because setupLayout reads it each time.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Sets the grid origin directly, but setupLayout recomputes offsetX and replaces offsetY on
     * the next touch-down, so values set here are replaced before the hit test of any stroke that
     * starts after the call.
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }
}
