/*
 * An ImageView that clips its background and image to a rounded rectangle, a circle or a shape
 * with chosen square corners, and can tint the result with an overlay color and a pressed color.
 * When clipping applies, draw renders the background and then the image into separate offscreen
 * ARGB bitmaps, clears every pixel outside the shape by filling an inverse path in CLEAR mode, and
 * draws each bitmap onto the real canvas. A border comes from shrinking the image bitmap and
 * offsetting it, so the clipped background shows around it. The Paint, Path, RectF and Canvas are
 * created lazily and reused across draws; setters only store values, so changes show on the next
 * redraw.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import me.tenyears.things.R;
import me.tenyears.things.views.pullView.CommonUtil;

public class RoundImageView extends ImageView {

    private static final String TAG = RoundImageView.class.getSimpleName();
    /**
     * Shared CLEAR mode; drawing the inverse-filled path with it erases the pixels outside the
     * shape.
     */
    private static final PorterDuffXfermode XFERMODE_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * true for circle
     */
    private boolean circle;
    /**
     * Four angle radius
     */
    private float radius;
    /**
     * whether top-left, top-right, bottom-right, bottom-left corners are rounded
     */
    private boolean[] roundCorners;
    /**
     * overlay color when display imageview.
     */
    private int overlayColor;
    /**
     * The color will be drew on when touch on RoundImageView
     */
    private int touchedColor;
    /**
     * the width of border line, 0 for no border
     */
    private float borderSize;
    /**
     * touched or not
     */
    private boolean touching;
    /**
     * paint for porterduff
     */
    private Paint paint;
    /**
     * Reused for every clip shape; its inverse winding fill covers everything outside the shape,
     * and it is reset after each use.
     */
    private Path path;
    private RectF rect;
    /**
     * One Canvas that getEmptyCanvas rebinds to each offscreen bitmap instead of allocating one
     * per draw.
     */
    private Canvas emptyCanvas;
    /**
     * Holds the last listener given to setOnClickListener; init reads it while it is still null.
     */
    private View.OnClickListener onClickListener;

    public RoundImageView(Context context) {
        super(context);
        // Every constructor sets all four corners rounded before init, so a view with no
        // attributes, or with a failed attribute read, still has a valid four-element array.
        roundCorners = new boolean[]{true, true, true, true};
        init(null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundCorners = new boolean[]{true, true, true, true};
        init(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundCorners = new boolean[]{true, true, true, true};
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // Any failure while reading attributes is swallowed, leaving the values read so far
            // and defaults for the rest; the array is recycled either way.
            try {
                overlayColor = ta.getColor(R.styleable.RoundImageView_riv_a_overlayColor, 0);
                // Pressed tint default for inflated views; views built without attributes keep
                // touchedColor at 0 and draw no pressed tint.
                touchedColor = ta.getColor(R.styleable.RoundImageView_riv_b_touchedColor, 0x26000000);
                circle = ta.getBoolean(R.styleable.RoundImageView_riv_c_circle, false);
                // Defaults to 3 dp, converted to whole pixels.
                radius = ta.getDimensionPixelSize(R.styleable.RoundImageView_riv_d_radius, CommonUtil.dp2pxInt(getContext(), 3));
                borderSize = ta.getDimensionPixelSize(R.styleable.RoundImageView_riv_e_borderSize, 0);
                boolean roundCorner = ta.getBoolean(R.styleable.RoundImageView_riv_f_roundCorner, true);
                if (roundCorner) {
                    boolean roundLeftTopCorner = ta.getBoolean(R.styleable.RoundImageView_riv_g_roundLeftTop, true);
                    boolean roundRightTopCorner = ta.getBoolean(R.styleable.RoundImageView_riv_h_roundRightTop, true);
                    boolean roundLeftBottomCorner = ta.getBoolean(R.styleable.RoundImageView_riv_i_roundLeftBottom, true);
                    boolean roundRightBottomCorner = ta.getBoolean(R.styleable.RoundImageView_riv_j_roundRightBottom, true);
                    // Stored clockwise as top-left, top-right, bottom-right, bottom-left, the
                    // indices buildPath uses; the attributes are read with bottom-left before
                    // bottom-right.
                    roundCorners = new boolean[]{roundLeftTopCorner, roundRightTopCorner, roundRightBottomCorner, roundLeftBottomCorner};
                } else {
                    // riv_f_roundCorner set to false overrides all per-corner attributes.
                    roundCorners = new boolean[]{false, false, false, false};
                }
            } catch (Throwable t) {
            } finally {
                ta.recycle();
            }
        } else {
            // Same 3 dp radius as the attribute default, converted through the dp-to-pixel setter.
            setRadius(3);
        }
        // onClickListener is still null here, so the view starts non-clickable until a listener is
        // set.
        setClickable(onClickListener != null);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Redraws only when the pressed state changes, so the touched tint appears and disappears
        // with the press.
        if (touching != pressed) {
            touching = pressed;
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Draws normally when the view has no size, or when it is not a circle and has zero radius
        // or no rounded corner; a circle is clipped whatever the radius and corner flags.
        if (width <= 0 || height <= 0 || (radius <= 0 || !hasRoundCorners()) && !circle) {
            try {
                super.draw(canvas);
                if (overlayColor != 0) {
                    canvas.drawColor(overlayColor);
                }
                if (touching && touchedColor != 0) {
                    canvas.drawColor(touchedColor);
                }
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        } else {
            try {
                int borderSizeInt = (int) borderSize;
                // Border on both sides; a 4 px border leaves a 92 x 92 image area in a 100 x 100
                // view.
                int borderSizeDouble = borderSizeInt * 2;
                Drawable bgDrawable = getBackground();
                Drawable drawable = getDrawable();
                // The image pass runs only when a drawable exists and the view is wider and taller
                // than both borders together.
                boolean hasImage = drawable != null && width > borderSizeDouble && height > borderSizeDouble;
                if (bgDrawable != null) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas emptyCanvas = getEmptyCanvas(bitmap);
                    bgDrawable.setBounds(0, 0, width, height);
                    bgDrawable.draw(emptyCanvas);
                    // With no image pass to follow, the pressed tint goes onto the background.
                    if (!hasImage && touching && touchedColor != 0) {
                        emptyCanvas.drawColor(touchedColor);
                    }
                    // The background is clipped at full view size, not inset by the border, so it
                    // forms the ring around the image.
                    drawRoundAngle(emptyCanvas, width, height);
                    // drawRoundAngle leaves CLEAR set on the shared paint; without this reset the
                    // bitmap drawn next would erase the target. This also needs drawRoundAngle to
                    // have created the paint first.
                    paint.setXfermode(null);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    bitmap.recycle();
                }
                if (hasImage) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas emptyCanvas = getEmptyCanvas(bitmap);
                    // Renders the ImageView's own content into the offscreen bitmap at full view
                    // size.
                    super.draw(emptyCanvas);
                    if (overlayColor != 0) {
                        emptyCanvas.drawColor(overlayColor);
                    }
                    if (touching && touchedColor != 0) {
                        emptyCanvas.drawColor(touchedColor);
                    }

                    if (borderSizeInt > 0) {
                        // Scale factors shrink the full render into the inner area: width 100 with
                        // a 4 px border gives sx = 92 / 100 = 0.92.
                        float sx = (width - borderSizeDouble) / (float) width;
                        float sy = (height - borderSizeDouble) / (float) height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(sx, sy);
                        // The scaled copy replaces the original, and the shared canvas is rebound
                        // to it before clipping.
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        bitmap.recycle();
                        bitmap = newBitmap;
                        emptyCanvas = getEmptyCanvas(bitmap);
                    }
                    // Clips at the inner size so the shape matches the scaled image; the radius
                    // itself is not reduced.
                    drawRoundAngle(emptyCanvas, width - borderSizeDouble, height - borderSizeDouble);
                    paint.setXfermode(null);
                    // Offset by the border so the image sits centered inside the background ring.
                    canvas.drawBitmap(bitmap, borderSizeInt, borderSizeInt, paint);
                    bitmap.recycle();
                }
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        }
    }

    /**
     * Returns the shared canvas bound to the given bitmap, replacing any earlier binding.
     */
    private Canvas getEmptyCanvas(Bitmap bitmap) {
        if (emptyCanvas == null) {
            emptyCanvas = new Canvas();
        }
        emptyCanvas.setBitmap(bitmap);
        return emptyCanvas;
    }

    /**
     * Erases everything outside the shape within the top-left width x height area of the canvas by
     * filling the inverse path in CLEAR mode.
     */
    private void drawRoundAngle(Canvas canvas, int width, int height) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (path == null) {
            path = new Path();
            path.setFillType(Path.FillType.INVERSE_WINDING);
        }
        buildPath(width, height);
        paint.setXfermode(XFERMODE_CLEAR);
        canvas.drawPath(path, paint);
        // keep next time usage
        path.reset();
    }

    /**
     * Builds a centered circle of radius min(halfWidth, halfHeight), or a rounded rectangle with a
     * square quadrant rectangle joined over each corner that is not rounded.
     */
    private void buildPath(int width, int height) {
        int halfWidth = (int) (width / 2F);
        int halfHeight = (int) (height / 2F);
        if (circle) {
            // For 100 x 60 the circle has center (50, 30) and radius 30, so the strips beyond it
            // on the long axis are cleared.
            path.addCircle(halfWidth, halfHeight, Math.min(halfWidth, halfHeight), Path.Direction.CW);
        } else {
            if (rect == null) {
                rect = new RectF(0, 0, width, height);
            } else {
                rect.set(0, 0, width, height);
            }
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // Under winding fill, the top-left quadrant rectangle covers the rounded corner and
            // leaves a square angle.
            if (!roundCorners[0]) {
                path.addRect(0, 0, halfWidth, halfHeight, Path.Direction.CW);
            }
            if (!roundCorners[1]) {
                // Starts at width - halfWidth so the quadrant reaches the far edge; for width 101
                // it spans 51 to 101.
                path.addRect(width - halfWidth, 0, width, halfHeight, Path.Direction.CW);
            }
            if (!roundCorners[2]) {
                path.addRect(width - halfWidth, height - halfHeight, width, height, Path.Direction.CW);
            }
            if (!roundCorners[3]) {
                path.addRect(0, height - halfHeight, halfWidth, height, Path.Direction.CW);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        this.onClickListener = onClickListener;
        // Removes clickability when the listener is cleared, so touches no longer show the pressed
        // tint; View.setOnClickListener already makes the view clickable for a non-null listener.
        if (onClickListener == null && isClickable()) {
            setClickable(false);
        }
    }

    public float getRadius() {
        // Returns dp as a whole number, converted from the stored pixels.
        return CommonUtil.px2dpInt(getContext(), radius);
    }

    public void setRadius(float radiusDp) {
        // Stored as whole pixels, so fractions are lost.
        this.radius = CommonUtil.dp2pxInt(getContext(), radiusDp);
    }

    /**
     * True if at least one corner is rounded; draw skips clipping when none is, unless circle is
     * set.
     */
    public boolean hasRoundCorners() {
        boolean has = false;
        for (boolean round : roundCorners) {
            if (round) {
                has = true;
                break;
            }
        }
        return has;
    }

    public boolean[] getRoundCorners() {
        // Returns a copy, so callers can change the corners only through setRoundCorners.
        boolean[] newRoundCorners = new boolean[4];
        System.arraycopy(roundCorners, 0, newRoundCorners, 0, 4);
        return newRoundCorners;
    }

    /**
     * Argument order matches buildPath's indices 0 to 3.
     */
    public void setRoundCorners(boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        this.roundCorners = new boolean[]{leftTop, rightTop, rightBottom, leftBottom};
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public int getTouchedColor() {
        return touchedColor;
    }

    public void setTouchedColor(int touchedColor) {
        this.touchedColor = touchedColor;
    }

    public float getBorderSize() {
        return CommonUtil.px2dpInt(getContext(), borderSize);
    }

    public void setBorderSize(float borderSizeDp) {
        // Same dp-to-whole-pixel storage as setRadius; draw truncates it to int again.
        this.borderSize = CommonUtil.dp2pxInt(getContext(), borderSizeDp);
    }
}
