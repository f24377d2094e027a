/*
 * Builds a three-layer car picture: a full-view image at index 0, a padded image of the selected
 * body's bitmap at index 1, and a transparent overlay on top whose touch listener receives the
 * bitmap, paint color and size. The bitmaps come from CarImageCache for the current body and
 * product code, or from bundled drawables if either is missing. After layout a posted step
 * measures the padded area, scales the bitmap to fit and centers it, then gives the scale and
 * offsets to the touch listener. Body changes from CarInfoManager reload everything. slideBottom
 * toggles ViewState's bottom mode and slides the bitmap layer.
 */
package com.mj.sdk.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.DrawPartViewStyleable;
import app.res.DrawableIds;
import unnamed.CarImageCache;
import unnamed.SessionStore;

/**
 * Description：展示车辆图片，可点击划过区域查看各个区域车辆部件信息
 */
public class DrawPartView extends RelativeLayout {

    private static final String TAG = DrawPartView.class.getSimpleName();

    //底盘件图片显示
    private ImageView bottomImg;
    //展示车辆图片，可点击划过区域查看各个区域车辆部件信息
    private ImageView overlayImg;

    //底盘件图片
    private Bitmap bottomBitmap;
    //最小缩放比例
    private float minZoom;

    /**
     * Left and top offset of the fitted bitmap inside the padded area; centerImage sets them and
     * passes them to touchHandler.
     */
    private float centerOffset_x;
    private float centerOffset_y;

    //底盘件图片的缩放和平移
    private Matrix matrix = new Matrix();
    /**
     * Replaced on every loadCarBitmap call; the posted sizing step calls whichever instance is
     * current when it runs.
     */
    private CarDrawTouchListener touchHandler;
    /**
     * Size inside bottomImg's padding; stays 0 until the posted measurement in getSizeWithPost
     * runs.
     */
    private int viewWidth, viewHeight; // view大小

    /**
     * Read from XML and applied to the two lower images only; the overlay keeps no padding and
     * covers the whole view.
     */
    private float paddingLeft,paddingTop,paddingRight,paddingBottom;

    /**
     * Color and stroke size are handed to CarDrawTouchListener; they are not used for drawing
     * here.
     */
    private int paintColor;

    private float paintSize;


    private Context context;

    public DrawPartView(Context context) {
        this(context, null);
    }

    public DrawPartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must run before initViews, because the paddings and paint values are consumed
     * when the children and the touch handler are built.
     */
    public DrawPartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    /**
     * 获取控件测量后的大小
     */
    private void getSizeWithPost() {
        // Posting defers the work until after layout; measured sizes are 0 before that, and
        // computeMinZoom would then produce a zero scale.
        bottomImg.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mBottomImg.getMeasuredWidth(): " + bottomImg.getMeasuredWidth() +
                        ",mBottomImg.getPaddingLeft(): " + bottomImg.getPaddingLeft() + ",mBottomImg.getPaddingRight(): " + bottomImg.getPaddingRight());
                Log.d(TAG, "mBottomImg.getMeasuredHeight(): " + bottomImg.getMeasuredHeight() +
                        ",mBottomImg.getPaddingTop(): " + bottomImg.getPaddingTop() + ",mBottomImg.getPaddingBottom(): " + bottomImg.getPaddingBottom());
                // E.g. a measured width of 1080 with 40 px of padding on each side gives 1000.
                viewWidth = bottomImg.getMeasuredWidth() - bottomImg.getPaddingLeft() - bottomImg.getPaddingRight();
                viewHeight = bottomImg.getMeasuredHeight() - bottomImg.getPaddingTop() - bottomImg.getPaddingBottom();

                // The order matters: computeMinZoom resets the matrix to a pure scale, and
                // centerImage then adds the translation on top of it.
                computeMinZoom();
                centerImage(true, true);
            }
        });
    }

    /**
     * 读取xml配置
     */
    private void readAttributes(AttributeSet attrs) {
        // The TypedArray is recycled once all values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, DrawPartViewStyleable.DrawPartView);
        // getDimension returns pixels already converted from the XML unit; a missing attribute
        // gives 0.
        paddingLeft = a.getDimension(DrawPartViewStyleable.DrawPartView_draw_padding_left, 0);
        paddingTop = a.getDimension(DrawPartViewStyleable.DrawPartView_draw_padding_top, 0);
        paddingRight = a.getDimension(DrawPartViewStyleable.DrawPartView_draw_padding_right, 0);
        paddingBottom = a.getDimension(DrawPartViewStyleable.DrawPartView_draw_padding_bottom, 0);
        paintColor = a.getColor(DrawPartViewStyleable.DrawPartView_draw_paint_color, Color.parseColor("#FF6700"));
        // The default 8 is used as-is in pixels, not converted from dp.
        paintSize = a.getDimension(DrawPartViewStyleable.DrawPartView_draw_paint_size, 8);
        a.recycle();
    }


    /**
     * 通过代码的方式创建控件、设置大小
     */
    private void initViews() {

        //控件大小
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //座椅区域图片显示
        ImageView inImg = new ImageView(context);
        // Child index 0; loadCarBitmap later finds this image through getChildAt(0) to set the top
        // picture.
        inImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        inImg.setLayoutParams(params);
        inImg.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);

        bottomImg = new ImageView(context);
        bottomImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bottomImg.setLayoutParams(params);
        bottomImg.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);

        overlayImg = new ImageView(context);
        overlayImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayImg.setLayoutParams(params);
        // Added last as index 2, so it is drawn above both images and receives the touches.
        overlayImg.setBackgroundColor(Color.TRANSPARENT);

        // Clearing first guarantees that the three children sit at indices 0, 1 and 2 as
        // loadCarBitmap expects.
        removeAllViews();
        addView(inImg, 0);
        addView(bottomImg, 1);
        addView(overlayImg, 2);
        // Must come after the addView calls, since loadCarBitmap reaches index 0 through
        // bottomImg.getParent(), which is null before bottomImg is added.
        loadCarBitmap();
        // Registering on the singleton makes this the only view notified; a newer DrawPartView
        // replaces it.
        CarInfoManager.getInstance().setBodyListener(bodyListener);
    }

    /**
     * Field initializers run before the constructor body, so this is already non-null when
     * initViews registers it.
     */
    private CarInfoManager.BodyListener bodyListener= new CarInfoManager.BodyListener(){
        @Override
        public void onBodyChanged(String carBody) {
            Log.d(TAG, "carBody: " + carBody);
            // Reloading creates a new touch handler and posts a fresh measure, fit and center pass
            // for the new bitmap.
            loadCarBitmap();
        }
    };

    /**
     * 计算图片的最小缩放比例
     */
    private void computeMinZoom() {
        // Fit scale is the smaller axis ratio. A 2000x1000 bitmap in a 1000x800 area gives
        // min(0.5, 0.8) = 0.5. The matrix follows the same fit scale as FIT_CENTER, above 1 too.
        float scaleWidth = (float) viewWidth
                / (float) bottomBitmap.getWidth();
        float scaleHeight = (float) viewHeight
                / (float) bottomBitmap.getHeight();
        minZoom = Math.min(scaleWidth, scaleHeight);
        // The matrix is reset first, so each reload starts from the identity.
        matrix.reset();
        matrix.postScale(minZoom, minZoom);
        Log.d(TAG, "minZoom mBottomBitmap.getWidth(): " + bottomBitmap.getWidth() + ",mBottomBitmap.getHeight(): " + bottomBitmap.getHeight() + ",minScaleR: " + minZoom);
        // The handler gets the same fit scale as the matrix, so touch coordinates can be mapped
        // onto bitmap pixels.
        touchHandler.setScale(minZoom);
    }

    /**
     * 加载图片资源
     */
    private void loadCarBitmap() {
        // With no car info this is "", which misses every case below and uses the default
        // drawables.
        String carBody = CarInfoManager.getInstance().getBody();
        bottomBitmap = CarImageCache.loadCachedBitmap(carBody, SessionStore.getInstance().getProductCode(),false);
        Bitmap topBitmap = CarImageCache.loadCachedBitmap(carBody, SessionStore.getInstance().getProductCode(),true);
        // Both cached images must be present; if either is missing, both layers fall back to
        // bundled resources chosen by body name.
        if (bottomBitmap == null || topBitmap == null) {
            Drawable bottomDrawable;
            switch (carBody) {
                case "MPV":
                    // The decoded bitmap goes to bottomImg, while the matching _bottom drawable
                    // goes to the index-0 image.
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.mpv);
                    bottomDrawable = getResources().getDrawable(DrawableIds.mpv_bottom);
                    break;
                case "SUV":
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.suv);
                    bottomDrawable = getResources().getDrawable(DrawableIds.suv_bottom);
                    break;
                case "两厢5门":
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.liang_xiang_wu_men);
                    bottomDrawable = getResources().getDrawable(DrawableIds.liang_xiang_wu_men_bottom);
                    break;
                default:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.san_xiang_si_men);
                    bottomDrawable = getResources().getDrawable(DrawableIds.san_xiang_si_men_bottom);
            }
            ((ImageView) ((ViewGroup) bottomImg.getParent()).getChildAt(0)).setImageDrawable(bottomDrawable);
        } else {
            ((ImageView) ((ViewGroup) bottomImg.getParent()).getChildAt(0)).setImageBitmap(topBitmap);
        }
        bottomImg.setImageBitmap(bottomBitmap);
        // The handler receives the bitmap in use now, whether cached or bundled, so its hit tests
        // match what is shown.
        touchHandler = new CarDrawTouchListener(context, bottomImg, overlayImg, bottomBitmap, paintColor, paintSize);
        overlayImg.setOnTouchListener(touchHandler);
        // Sizing is redone because the new bitmap may differ in size, which changes the fit scale
        // and offsets.
        getSizeWithPost();
    }

    /**
     * 图片居中显示
     */
    protected void centerImage(boolean horizontal, boolean vertical) {

        // A copy is mapped so that measuring leaves the real matrix unchanged until the final
        // postTranslate.
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        // rect now holds the on-screen size of the scaled bitmap.
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int screenHeight = viewHeight;
            if (height < screenHeight) {
                // E.g. a 2000x1000 bitmap at scale 0.5 becomes 1000x500; in a 1000x800 area deltaY
                // is (800-500)/2 = 150 and deltaX is 0.
                deltaY = (screenHeight - height) / 2;
            } else
                deltaY = 0;
        }

        if (horizontal) {
            int screenWidth = viewWidth;
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2;
            } else {
                deltaX = 0;
            }
        }
        // Applied after the scale, so the offsets are in view pixels, not bitmap pixels.
        matrix.postTranslate(deltaX, deltaY);

        //距离view顶部和左边的偏移值
        centerOffset_x = deltaX;
        centerOffset_y = deltaY;
        Log.d(TAG, "center moffx : " + centerOffset_x + ",moffy : " + centerOffset_y);
        touchHandler.setOffset(centerOffset_x, centerOffset_y);
    }


    /**
     * 切换底盘件/座椅区域模式伸缩动画
     */
    public void slideBottom(boolean toUpper) {
        ObjectAnimator objectAnimator;
        if (toUpper) {
            // Already out of bottom mode: returning avoids changing state again and replaying the
            // animation.
            if (!ViewState.getInstance().isBottomMode()) {
                return;
            }

            ViewState.getInstance().setBitmap(null);
            ViewState.getInstance().setBottomMode(false);
            touchHandler.setupLayout();
            // The bitmap layer moves from one full height below its place back to 0.
            objectAnimator = ObjectAnimator.ofFloat(bottomImg, "translationY", bottomImg.getHeight(), 0);
        } else {
            if (ViewState.getInstance().isBottomMode()) {
                return;
            }

            ViewState.getInstance().setBitmap(null);
            ViewState.getInstance().setBottomMode(true);
            touchHandler.setupLayout();
            // The bitmap layer slides down by its own height, out of the view's area.
            objectAnimator = ObjectAnimator.ofFloat(bottomImg, "translationY", 0, bottomImg.getHeight());
        }

        // Both directions last 350 ms.
        objectAnimator.setDuration(350);
        objectAnimator.start();
    }

}
