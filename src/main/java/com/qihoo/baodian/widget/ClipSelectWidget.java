/*
 * Lets the user pan and pinch-zoom a bitmap under a fixed square clip window, then crops the part
 * under that window out of the bitmap. setBitmap prescales the input so it covers the clip size,
 * and centerBitmap and onWindowFocusChanged build the starting imageMatrix. onTouch edits
 * imageMatrix starting from savedMatrix and either the down point or the pinch midpoint, and keeps
 * in lastValidMatrix the last zoom whose image still covers the clip rectangle. On release,
 * animateMatrix posts ten delayed handler steps that move the image back toward that matrix.
 * getClippedBitmap reads the matrix now on the ImageView and uses calculateRect and
 * getImageRotation to map the clip window back to sourceBitmap pixels, so it returns null until
 * setBitmap has run.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.baodian.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClipSelectWidget extends RelativeLayout implements View.OnTouchListener {
    private ClipShadowView clipView;
    private Bitmap sourceBitmap;
    ImageView imageView;

    /**
     * Clip size in pixels. init replaces the 800 default with half the screen width for both
     * sides, so the window is square, e.g. 540 by 540 on a 1080-pixel-wide screen.
     */
    private int clipHeight = 800;
    private int clipWidth = 800;
    /**
     * Working matrix that touch handling edits and shows. savedMatrix is its value at gesture
     * start, and each move rebuilds from it so offsets do not pile up.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Latest matrix seen in a gesture whose image rectangle fully contains the clip rectangle; on
     * release it is the target to snap back to.
     */
    private Matrix lastValidMatrix = new Matrix();
    private Matrix backupMatrix = new Matrix();
    /**
     * Gesture mode: 0 idle, 1 one-finger drag, 2 two-finger zoom.
     */
    int touchMode = 0;
    private PointF downPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the second pointer went down; the zoom factor is the current distance
     * divided by this.
     */
    private float initialSpacing = 1f;
    private boolean outOfBounds = false;
    /**
     * Top of the window's visible frame and the gap from it to the content view, both filled in by
     * centerBitmap when a window is known.
     */
    int imageTop = 0;

    int titleBarHeight = 0;
    /**
     * Makes onWindowFocusChanged apply the starting scale only on the first focus change.
     */
    private boolean needsInit = true;

    // Applies each animation step's matrix; arg1 == 1 marks the final step
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Matrix matrix = (Matrix) msg.obj;
            imageView.setImageMatrix(matrix);
            // On the final step the animated target becomes both the working and the saved matrix
            // and the mode returns to idle, so the next touch starts where the animation ended.
            if (msg.arg1 == 1) {
                imageMatrix.set(matrix);
                savedMatrix.set(matrix);
                touchMode = 0;
            }
            return true;
        }
    });
    /**
     * Given through setBitmap; centerBitmap reads its decor view to measure the status and title
     * bars.
     */
    private DisplayMetrics displayMetrics;
    private Window window;

    public ClipSelectWidget(Context context) {
        super(context);
        init(context);
    }

    public ClipSelectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ClipSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Straight-line distance between pointers 0 and 1, so it needs at least two pointers in the
     * event, e.g. (0,0) and (30,40) give 50.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Inflates the layout into this widget, wires touch on the image, and sizes the clip. The
     * layout must contain a ClipShadowView with id clipview and an ImageView with id src_pic.
     */
    private void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_clip_picture,this);
        clipView = (ClipShadowView) findViewById(R.id.clipview);
        imageView = (ImageView) findViewById(R.id.src_pic);
        imageView.setOnTouchListener(this);
        // Integer arithmetic truncates, e.g. a 1081-pixel-wide screen gives a clip side of 540.
        clipWidth = displayMetrics.widthPixels * 1 / 2;
        clipHeight = displayMetrics.widthPixels * 1 / 2;
        clipView.setClipSize(clipWidth,clipHeight);

    }

    /**
     * Adds a translation to imageMatrix that centres the mapped bitmap on any axis where it is
     * smaller than the target. On an axis where it is larger, it pulls a gapped edge flush with
     * the target. A null bitmap leaves the matrix untouched.
     */
    private void centerBitmap(Bitmap bitmap) {
        float deltaX;
        float deltaY = 0.0f;
        if (bitmap != null) {
            // The window measurements only fill imageTop and titleBarHeight; they do not change
            // the translation below.
            if (this.window != null) {
                Rect rect = new Rect();
                View decorView = this.window.getDecorView();
                if (decorView != null) {
                    decorView.getWindowVisibleDisplayFrame(rect);
                    this.imageTop = rect.top;
                    this.titleBarHeight = this.window.findViewById(android.R.id.content).getTop() - this.imageTop;
                }
            }
            Matrix matrix = new Matrix();
            matrix.set(this.imageMatrix);
            RectF rectF = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
            matrix.mapRect(rectF);
            float height = rectF.height();
            float width = rectF.width();
            // Vertical target is this view's height, e.g. height 1600 with a mapped height of 1000
            // at top 0 gives deltaY 300.
            if (height < ((float) getHeight())) {
                deltaX = (((float) getHeight()) - height) / 2.0f;
                deltaY = deltaX - rectF.top;
            } else if (rectF.top > 0.0f) {
                deltaY = -rectF.top;
            } else if (rectF.bottom < ((float) getHeight())) {
                deltaY = ((float) getHeight()) - rectF.bottom;
            }
            // Horizontal target is the screen width, not this view's width, e.g. screen 1080 with
            // a mapped width of 540 at left 0 gives deltaX 270.
            if (width < ((float) this.displayMetrics.widthPixels)) {
                deltaX = (((float) this.displayMetrics.widthPixels) - width) / 2.0f;
                deltaX -= rectF.left;
            } else if (rectF.left > 0.0f) {
                deltaX = -rectF.left;
            } else if (rectF.right < ((float) this.displayMetrics.widthPixels)) {
                deltaX = ((float) this.displayMetrics.widthPixels) - rectF.right;
            } else {
                deltaX = 0.0f;
            }
            // postTranslate applies after the existing scale, so the offsets are in screen pixels.
            this.imageMatrix.postTranslate(deltaX, deltaY);
        }
    }


    /**
     * Plays a move from start to end on the ImageView as ten messages 15 ms apart, then a final
     * message at 150 ms that carries a copy of end with arg1 1. If the mapped widths match, it
     * treats the change as a pure move. It first rewrites end's translation in place, so the
     * caller's matrix changes. If the widths differ, it scales step by step about midPoint.
     */
    private void animateMatrix(Matrix start, Matrix end) {
        RectF rect;
        RectF startRect = getImageRect(start);
        RectF endRect = getImageRect(end);
        // Equal mapped widths mean no zoom between the two matrices, only translation.
        boolean sameScale = startRect.width() == endRect.width();
        if (sameScale) {
            rect = getVisibleImageRect(start);
            RectF clipRect = clipView.getClipRect();
            boolean isVisible = rect.width() * rect.height() > 0.0f;
            float[] values = new float[9];
            start.getValues(values);
            float[] endValues = new float[9];
            end.getValues(endValues);
            // The target starts from start's own translation, and each branch below adds the gap
            // between a clip edge and the matching edge of the visible image part.
            int endLeft = (int) values[2];
            int endTop = (int) values[5];
            // Corner cases: a corner of the visible part strictly inside the clip means a gap on
            // two sides, so the image moves until that corner meets the clip corner. For example,
            // clip top-left (100,100) and visible top-left (130,160) shift the image by (-30,-60).
            if (containsPoint(clipRect, new PointF(rect.left, rect.top))) {
                endLeft = (int) (((float) endLeft) + (clipRect.left - rect.left));
                endTop = (int) (((float) endTop) + (clipRect.top - rect.top));
            } else if (containsPoint(clipRect, new PointF(rect.right, rect.top))) {
                endLeft = (int) (((float) endLeft) + (clipRect.right - rect.right));
                endTop = (int) (((float) endTop) + (clipRect.top - rect.top));
            } else if (containsPoint(clipRect, new PointF(rect.left, rect.bottom))) {
                endLeft = (int) (((float) endLeft) + (clipRect.left - rect.left));
                endTop = (int) (((float) endTop) + (clipRect.bottom - rect.bottom));
            } else if (containsPoint(clipRect, new PointF(rect.right, rect.bottom))) {
                endLeft = (int) (((float) endLeft) + (clipRect.right - rect.right));
                endTop = (int) (((float) endTop) + (clipRect.bottom - rect.bottom));
            } else if (rect.left > clipRect.left && rect.left <= clipRect.right && rect.top <= clipRect.top && rect.bottom >= clipRect.bottom) {
                endLeft = (int) (((float) endLeft) + (clipRect.left - rect.left));
            } else if (isVisible && rect.right < clipRect.right && rect.right >= clipRect.left && rect.top <= clipRect.top && rect.bottom >= clipRect.bottom) {
                endLeft = (int) (((float) endLeft) + (clipRect.right - rect.right));
            } else if (isVisible && rect.top > clipRect.top && rect.top <= clipRect.bottom && rect.left <= clipRect.left && rect.right >= clipRect.right) {
                endTop = (int) (((float) endTop) + (clipRect.top - rect.top));
            } else if (isVisible && rect.bottom < clipRect.bottom && rect.bottom >= clipRect.top && rect.left <= clipRect.left && rect.right >= clipRect.right) {
                endTop = (int) (((float) endTop) + (clipRect.bottom - rect.bottom));
            } else {
                endLeft = (int) endValues[2];
                endTop = (int) endValues[5];
            }
            endValues[2] = endLeft;
            endValues[5] = endTop;
            end.setValues(endValues);
        }
        float[] startValues = new float[9];
        start.getValues(startValues);
        int startLeft = (int) startValues[2];
        int startTop = (int) startValues[5];
        float[] finalValues = new float[9];
        end.getValues(finalValues);
        int finalLeft = (int) finalValues[2];
        int finalTop = (int) finalValues[5];
        if (sameScale) {
            // Step i moves (i+1)/10 of the total with integer division, e.g. a total of 25 gives
            // 2, 5, 7 and so on up to 25. Each step is a fresh copy of start, posted at i*15 ms.
            for (int i = 0; i < 10; i++) {
                int offsetLeft = ((finalLeft - startLeft) * (i + 1)) / 10;
                int offsetTop = ((finalTop - startTop) * (i + 1)) / 10;
                Matrix movedMatrix = new Matrix(start);
                movedMatrix.postTranslate((float) offsetLeft, (float) offsetTop);
                Message translateMsg = handler.obtainMessage();
                translateMsg.what = 0;
                translateMsg.obj = movedMatrix;
                translateMsg.arg1 = 0;
                handler.sendMessageDelayed(translateMsg, (long) (i * 15));
            }
            // The exact end matrix is sent last, at 150 ms, and arg1 1 makes the handler commit
            // it.
            Message finalMoveMsg = new Message();
            finalMoveMsg.what = 0;
            finalMoveMsg.obj = new Matrix(end);
            finalMoveMsg.arg1 = 1;
            handler.sendMessageDelayed(finalMoveMsg, 150L);
        } else {
            // The per-step factor is the tenth root of the width ratio, so ten compounding
            // postScale calls reach the full ratio, e.g. width 200 to 400 gives about 1.0718 per
            // step.
            float scalePercent = (float) Math.pow((double) (endRect.width() / startRect.width()), 0.1f);
            Matrix scaledMatrix = new Matrix(start);
            for (int i = 0; i < 10; i++) {
                scaledMatrix.postScale(scalePercent, scalePercent, this.midPoint.x, this.midPoint.y);
                Matrix tempMatrix = new Matrix(scaledMatrix);
                Message aniMsg = handler.obtainMessage();
                aniMsg.what = 0;
                aniMsg.obj = tempMatrix;
                aniMsg.arg1 = 0;
                handler.sendMessageDelayed(aniMsg, (long) (i * 15));
            }
            Message scaleMsg = handler.obtainMessage();
            scaleMsg.what = 0;
            scaleMsg.obj = new Matrix(end);
            scaleMsg.arg1 = 1;
            handler.sendMessageDelayed(scaleMsg, 150L);
        }
    }

    /**
     * True when the mapped image rectangle does not wholly contain the clip rectangle, meaning
     * some of the clip window would show no image.
     */
    private boolean isOutOfClip(Matrix matrix) {
        return(!getImageRect(matrix).contains(this.clipView.getClipRect()));
    }

    /**
     * Uses strict comparisons, so a point lying exactly on an edge does not count as inside.
     */
    private static boolean containsPoint(RectF rectF, PointF pointF) {
        return pointF.x < rectF.right && pointF.x > rectF.left && pointF.y < rectF.bottom && pointF.y > rectF.top;
    }

    /**
     * Part of the mapped image inside the clip. When they do not overlap, RectF.intersect leaves
     * the rectangle unchanged, so the whole image rectangle comes back.
     */
    private RectF getVisibleImageRect(Matrix matrix) {
        RectF rectF = getImageRect(matrix);
        rectF.intersect(this.clipView.getClipRect());
        return rectF;
    }

    /**
     * Builds an axis-aligned screen rectangle from the matrix translation and its scale and skew
     * entries, then orders the corners so rotated images still give left < right. For example, a
     * 100x50 drawable at scale 2, rotated 90 and translated to (300,100), gives corners 200 and
     * 300 for x and 100 and 300 for y.
     */
    private RectF getImageRect(Matrix imageMatrix) {
        Drawable drawable = this.imageView.getDrawable();
        RectF temp;
        // With no drawable the result is an empty rectangle at the origin.
        if (drawable == null) {
            temp = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            Rect copyBounds = drawable.getBounds();
            int imageWidth = copyBounds.width();
            int imageHeight = copyBounds.height();
            float[] values = new float[9];
            imageMatrix.getValues(values);
            Rect bounds = new Rect();
            // Sizes and offsets are truncated to whole pixels before the corners are computed.
            int width = (int) (((float) imageWidth) * values[8]);
            int height = (int) (((float) imageHeight) * values[8]);
            bounds.left = (int) values[2];
            bounds.top = (int) values[5];
            bounds.right = (int) (((float) bounds.left) + (((float) width) * values[0]) + (((float) height) * values[1]));
            bounds.bottom = (int) (((float) bounds.top) + (((float) height) * values[0]) - (((float) width) * values[1]));
            temp = new RectF();
            temp.left = (float) Math.min(bounds.left, bounds.right);
            temp.top = (float) Math.min(bounds.top, bounds.bottom);
            temp.right = (float) Math.max(bounds.left, bounds.right);
            temp.bottom = (float) Math.max(bounds.top, bounds.bottom);
        }
        return temp;
    }

    /**
     * Same corner maths on the matrix the ImageView is showing, but the corners are left
     * unordered. This lets left > right or top > bottom encode the rotation, and it needs a
     * drawable to be set.
     */
    private Rect getImageBounds() {
        Rect copyBounds = this.imageView.getDrawable().getBounds();
        int imageWidth = copyBounds.width();
        int imageHeight = copyBounds.height();
        Matrix actualMatrix = this.imageView.getImageMatrix();
        float[] values = new float[9];
        actualMatrix.getValues(values);
        Rect bounds = new Rect();
        int width = (int) (((float) imageWidth) * values[8]);
        int height = (int) (((float) imageHeight) * values[8]);
        bounds.left = (int) values[2];
        bounds.top = (int) values[5];
        bounds.right = (int) (((float) bounds.left) + (((float) width) * values[0]) + (((float) height) * values[1]));
        bounds.bottom = (int) (((float) bounds.top) + (((float) height) * values[0]) - (((float) width) * values[1]));
        return bounds;
    }

    /**
     * Decodes which of getImageBounds' corners are swapped. Right left of left with bottom below
     * top gives 90, both swapped gives 180, only top below bottom gives 270, otherwise 0. For
     * example, one rotateImage call from unrotated gives 90.
     */
    private int getImageRotation() {
        Rect imageBounds = getImageBounds();
        return (imageBounds.left <= imageBounds.right || imageBounds.top >= imageBounds.bottom) ? (imageBounds.left <= imageBounds.right || imageBounds.top <= imageBounds.bottom) ? (imageBounds.left >= imageBounds.right || imageBounds.top <= imageBounds.bottom) ? 0 : 270 : 180 : 90;
    }

    /**
     * Sorts points by ascending squared distance to the reference point, so the nearest comes
     * first.
     */
    private static class PointDistanceFromClosestToPointComparator implements Comparator<Point> {
        private final Point point;

        public PointDistanceFromClosestToPointComparator(Point point) {
            this.point = point;
        }

        public int compare(Point lhs, Point rhs) {
            double a = Math.pow((double) (lhs.x - this.point.x), 2.0d) + Math.pow((double) (lhs.y - this.point.y), 2.0d);
            double b = Math.pow((double) (rhs.x - this.point.x), 2.0d) + Math.pow((double) (rhs.y - this.point.y), 2.0d);
            if (a < b) {
                return -1;
            }
            return a == b ? 0 : 1;
        }
    }

    /**
     * Reverse order of the comparator above, so the farthest point sorts first.
     */
    private static class PointDistanceFromFarthestToPointComparator implements Comparator<Point> {
        private final Point point;

        public PointDistanceFromFarthestToPointComparator(Point point) {
            this.point = point;
        }

        public int compare(Point lhs, Point rhs) {
            double a = Math.pow((double) (lhs.x - this.point.x), 2.0d) + Math.pow((double) (lhs.y - this.point.y), 2.0d);
            double b = Math.pow((double) (rhs.x - this.point.x), 2.0d) + Math.pow((double) (rhs.y - this.point.y), 2.0d);
            if (a < b) {
                return 1;
            }
            return a == b ? 0 : -1;
        }
    }

    /**
     * Turns the image 90 degrees clockwise about the clip centre, so four calls return it to its
     * start. No out-of-clip check or snap-back runs here.
     */
    public final void rotateImage() {
        RectF clipRect = clipView.getClipRect();
        imageMatrix.postRotate(90.0f,(clipRect.left + clipRect.right) / 2, (clipRect.top + clipRect.bottom) / 2);
        imageView.setImageMatrix(imageMatrix);
        backupMatrix.set(imageMatrix);
    }

    /**
     * Null input is ignored. The scale is the larger of clip/width and clip/height, so the copy
     * covers the clip in both directions, e.g. 1000x500 with clip 540 gives scale 1.08 and
     * 1080x540.
     */
    public final void setBitmap(Bitmap bitmap, Window window) {
        if (bitmap == null) {
            return;
        }
        float scale;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float widthScale = ((float) this.clipWidth) / ((float) width);
        float heightScale = ((float) this.clipHeight) / ((float) height);
        if (widthScale > heightScale) {
            scale = widthScale;
        } else {
            scale = heightScale;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        imageView.setImageBitmap(sourceBitmap);
        this.window = window;
        // Resetting before centring drops any earlier pan, zoom or rotation.
        imageMatrix.reset();
        centerBitmap(sourceBitmap);
        imageView.setImageMatrix(imageMatrix);
    }

    /**
     * Frees the scaled copy's pixels; getClippedBitmap returns null until setBitmap runs again.
     */
    public final void releaseBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * Returns null without a bitmap. Otherwise it cuts calculateRect's region from sourceBitmap,
     * turned to match the screen, and shrinks it so the longer side is at most 800, e.g. a
     * 1200x900 region comes out near 800x600.
     */
    public final Bitmap getClippedBitmap() {
        Rect rect = (sourceBitmap == null) ? null : calculateRect();
        Bitmap croppedImage = null;
        if (rect != null) {
            float scale = 1.f;

            int targetSquareSize = 800;
            int targetLongestSide = Math.max(rect.width(), rect.height());
            if (targetLongestSide > targetSquareSize) {
                scale = targetSquareSize / (float) targetLongestSide;
            }

            Matrix scaleMatrix = new Matrix();
            int angle = getImageRotation();
            // Rotation is set first and scale applied after, so the output keeps the on-screen
            // orientation at the reduced size.
            if(angle != 0){
                scaleMatrix.setRotate(angle);
                scaleMatrix.postScale(scale, scale);
                croppedImage = Bitmap.createBitmap(sourceBitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top, scaleMatrix, false);
            }else{
                scaleMatrix.setScale(scale,scale);
                croppedImage = Bitmap.createBitmap(sourceBitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top, scaleMatrix, false);
            }

        }
        return croppedImage;
    }

    // Maps the visible part of the image inside the clip area back to source bitmap coordinates
    private Rect calculateRect() {
        // Takes the visible corners nearest to and farthest from the image's first corner as shown
        // on screen; that corner moves with rotation. Their distances from it become fractions of
        // the displayed size, scaled to the source size. For example, a 1080-wide display at left
        // -270 under a clip from 270 gives leftRatio 0.5.
        Rect imageBounds = getImageBounds();
        RectF imageRect = getVisibleImageRect(this.imageView.getImageMatrix());
        int width = this.sourceBitmap.getWidth();
        int height = this.sourceBitmap.getHeight();
        Point referencePoint = new Point(imageBounds.left, imageBounds.top);
        List<Point> closestPoints = Arrays.asList(new Point[]{new Point((int) imageRect.left, (int) imageRect.top), new Point((int) imageRect.left, (int) imageRect.bottom), new Point((int) imageRect.right, (int) imageRect.top), new Point((int) imageRect.right, (int) imageRect.bottom)});
        Collections.sort(closestPoints, new PointDistanceFromClosestToPointComparator(referencePoint));
        Point closestImageBoundsPoint = closestPoints.get(0);
        List<Point> farthestPoints = Arrays.asList(new Point[]{new Point((int) imageRect.left, (int) imageRect.top), new Point((int) imageRect.left, (int) imageRect.bottom), new Point((int) imageRect.right, (int) imageRect.top), new Point((int) imageRect.right, (int) imageRect.bottom)});
        Collections.sort(farthestPoints, new PointDistanceFromFarthestToPointComparator(referencePoint));
        Point farthestImageBoundsPoint = farthestPoints.get(0);
        int imageWidth = Math.abs(imageBounds.right - imageBounds.left);
        int imageHeight = Math.abs(imageBounds.bottom - imageBounds.top);
        float leftRatio = ((float) Math.abs(closestImageBoundsPoint.x - imageBounds.left)) / ((float) imageWidth);
        float rightRatio = ((float) Math.abs(farthestImageBoundsPoint.x - imageBounds.left)) / ((float) imageWidth);
        float topRatio = ((float) Math.abs(closestImageBoundsPoint.y - imageBounds.top)) / ((float) imageHeight);
        float bottomRatio = ((float) Math.abs(farthestImageBoundsPoint.y - imageBounds.top)) / ((float) imageHeight);
        int rotation = getImageRotation();
        // After a quarter turn, screen y distances run along the bitmap's x axis and screen x
        // along its y axis, so the ratios swap axes.
        if (rotation == 90 || rotation == 270) {
            int rotatedWidth = Math.abs(imageBounds.bottom - imageBounds.top);
            int rotatedHeight = Math.abs(imageBounds.right - imageBounds.left);
            leftRatio = ((float) Math.abs(closestImageBoundsPoint.y - imageBounds.top)) / ((float) rotatedWidth);
            rightRatio = ((float) Math.abs(farthestImageBoundsPoint.y - imageBounds.top)) / ((float) rotatedWidth);
            topRatio = ((float) Math.abs(closestImageBoundsPoint.x - imageBounds.left)) / ((float) rotatedHeight);
            bottomRatio = ((float) Math.abs(farthestImageBoundsPoint.x - imageBounds.left)) / ((float) rotatedHeight);
        }
        // Fractions times source size, truncated, give the crop in sourceBitmap pixel coordinates.
        return new Rect((int) (((float) width) * leftRatio), (int) (((float) height) * topRatio), (int) (((float) width) * rightRatio), (int) (((float) height) * bottomRatio));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != 0) {
            centerBitmap(sourceBitmap);
            this.imageView.setImageMatrix(this.imageMatrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(this.imageMatrix);
                lastValidMatrix.set(this.imageMatrix);
                this.downPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag applies the total offset from the down point to savedMatrix. It never
                // updates lastValidMatrix, so a drag that uncovers the clip snaps back to the
                // matrix from the down event or the last valid zoom.
                if (this.touchMode == 1) {
                    this.imageMatrix.set(this.savedMatrix);
                    this.imageMatrix.postTranslate(event.getX() - this.downPoint.x, event.getY() - this.downPoint.y);
                } else if (this.touchMode == 2) {
                    float newSpacing = spacing(event);
                    // Skips zoom when the fingers are within 10 px, e.g. spacing 300 after an
                    // initial 150 gives scale 2.
                    if (newSpacing > 10.0f) {
                        this.imageMatrix.set(this.savedMatrix);
                        float scale = newSpacing / this.initialSpacing;
                        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        // Only zoom steps that keep the clip covered become the snap-back target.
                        if (!isOutOfClip(this.imageMatrix)) {
                            this.lastValidMatrix.set(this.imageMatrix);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer within 10 px of the first does not start zoom, and the mode
                // stays as it was.
                this.initialSpacing = spacing(event);
                if (this.initialSpacing > 10.0f) {
                    this.savedMatrix.set(this.imageMatrix);
                    float x = event.getX(0) + event.getX(1);
                    float y = event.getY(0) + event.getY(1);
                    new StringBuilder().append(event.getX(0));
                    new StringBuilder().append(event.getY(0));
                    // Zoom centre is the midpoint of the first two pointers, fixed for the whole
                    // pinch and reused by the scale animation.
                    this.midPoint.set(x / 2.0f, y / 2.0f);
                    this.touchMode = 2;
                    break;
                }
                break;
        }
        // Coverage is rechecked after every event, with the matrix as edited above.
        this.outOfBounds = isOutOfClip(this.imageMatrix);
        if (this.outOfBounds) {
            new Matrix().set(this.imageMatrix);
        } else {
            this.backupMatrix.set(this.savedMatrix);
        }
        // On release, an uncovered clip animates back to lastValidMatrix. A covered clip animates
        // back to savedMatrix only when the image's shorter side is over ten times this view's
        // width, e.g. 10800 px in a 1080-pixel view.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            if (this.outOfBounds) {
                this.outOfBounds = false;
                animateMatrix(this.imageMatrix, this.lastValidMatrix);
            } else {
                float minSide;
                float[] values = new float[9];
                this.imageMatrix.getValues(values);
                RectF rect = getImageRect(this.imageMatrix);
                float width = rect.width();
                float height = rect.height();
                if (width < height) {
                    minSide = width;
                } else {
                    minSide = height;
                }
                if (minSide > ((float) getWidth()) * 10.0f) {
                    animateMatrix(this.imageMatrix, this.savedMatrix);
                }
            }
        } else {
            // During a gesture the edited matrix is shown at once, with no animation.
            this.imageView.setImageMatrix(this.imageMatrix);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.needsInit) {
            this.needsInit = false;
            float maxWidth = (float) ((this.clipWidth * 4) / 3);
            float maxHeight = (float) ((this.clipHeight * 4) / 3);
            if (this.sourceBitmap != null) {
                float width = (float) this.sourceBitmap.getWidth();
                float heightScale = maxWidth / ((float) this.sourceBitmap.getHeight());
                float widthScale = maxHeight / width;
                if (heightScale >= widthScale) {
                    this.imageMatrix.setScale(heightScale, heightScale);
                } else {
                    this.imageMatrix.setScale(widthScale, widthScale);
                }
            }
            // centerBitmap reads imageMatrix, not the view, so the second set is what shows the
            // added translation.
            this.imageView.setImageMatrix(this.imageMatrix);
            centerBitmap(this.sourceBitmap);
            this.imageView.setImageMatrix(this.imageMatrix);
        }
    }
}
