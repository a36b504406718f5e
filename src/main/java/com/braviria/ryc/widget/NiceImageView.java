/*
 * Draws an image clipped to a circle or to a rectangle with rounded corners, optionally tinted by
 * a mask color and outlined by a border, with an inner border only in circle mode. Attributes read
 * in the constructor or set later fill the radii arrays. onSizeChanged derives borderRect,
 * viewRect and circleRadius from the size. onDraw paints the image into an off-screen layer,
 * erases what lies outside the shape, adds the mask, and then strokes the borders on top. The path
 * and paint are shared by clipping and border drawing, so each step resets them first.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import com.braviria.ryc.R;

import app.util.DensityUtils;

public class NiceImageView extends AppCompatImageView{
    /**
     * Set in onSizeChanged only in circle mode: half the shorter side, e.g. 60 for a 200 by 120
     * view.
     */
    public float circleRadius;//圆形半径

    /**
     * Bounds of the off-screen layer and of the rounded clip; in rect mode it is the same object
     * as borderRect.
     */
    public RectF viewRect;
    /**
     * Created only above API 27, where the area to erase is built as the view rectangle minus the
     * shape.
     */
    public Path clipPath;
    /**
     * DST_IN keeps the layer only where the shape is drawn, while DST_OUT erases the layer
     * wherever the drawn area covers, so each mode pairs with the drawing step chosen in onDraw.
     */
    public Xfermode xfermode;

    public int viewWidth;//View的宽
    public int viewHeight;//View的高

    public Context context;

    /**
     * 圆形边框
     **/

    public int borderWidth; //边框宽度
    public int borderColor = Color.WHITE;//边框颜色
    /**
     * Inset by half the border width so a stroke centred on it stays within the view; not used in
     * circle mode.
     */
    public RectF borderRect;//边框区域
    /**
     * Shared by clipping, mask and border drawing; each use sets its style, color and transfer
     * mode again.
     */
    public Paint paint;
    public Path path;

    /***
     * 绘制矩形边框时会用到
     */
    public float[] radii; //圆角（顺时针左上->右上->右下->左下）

    /**
     * Holds eight values, an x and a y radius per corner, as Path.addRoundRect expects. These are
     * the border radii less half the border width and shape the clip, so the image meets the inner
     * edge of the stroke.
     */
    public float[] innerRadii;//内圆角（顺时针左上->右上->右下->左下）

    /**
     * 圆形内边框
     */
    public int innerBorderWidth;//内边框宽度
    public int innerBorderColor = Color.WHITE;//内边框颜色

    /**
     * 是否是圆形
     */
    public boolean isCircle;

    /**
     * 是否是矩形
     */
    public boolean isRectMode;//矩形模式

    /**
     * 图片统一圆角的半径
     */
    public int cornerRadius;

    /**
     * 左上角圆角的半径
     */
    public int cornerTopLeftRadius;

    /**
     * 右上角圆角半径
     */
    public int cornerTopRightRadius;

    /**
     * 左下角圆角半径
     */
    public int cornerBottomLeftRadius;

    /**
     * 右下角圆角半径
     */
    public int cornerBottomRightRadius;

    /**
     * ImageView的遮罩颜色
     */
    public int maskColor;


    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only attributes present in XML are visited, so absent ones keep their field defaults;
     * dimensions arrive already in pixels.
     */
    public NiceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NiceImageView, 0, 0);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.NiceImageView_is_rect_mode) {
                isRectMode = typedArray.getBoolean(attr, isRectMode);
            } else if (attr == R.styleable.NiceImageView_is_circle) {
                isCircle = typedArray.getBoolean(attr, isCircle);
            } else if (attr == R.styleable.NiceImageView_border_width) {
                borderWidth = typedArray.getDimensionPixelSize(attr, borderWidth);
            } else if (attr == R.styleable.NiceImageView_border_color) {
                borderColor = typedArray.getColor(attr, borderColor);
            } else if (attr == R.styleable.NiceImageView_inner_border_width) {
                innerBorderWidth = typedArray.getDimensionPixelSize(attr, innerBorderWidth);
            } else if (attr == R.styleable.NiceImageView_inner_border_color) {
                innerBorderColor = typedArray.getColor(attr, innerBorderColor);
            } else if (attr == R.styleable.NiceImageView_corner_radius) {
                cornerRadius = typedArray.getDimensionPixelSize(attr, cornerRadius);
            } else if (attr == R.styleable.NiceImageView_corner_top_left_radius) {
                cornerTopLeftRadius = typedArray.getDimensionPixelSize(attr, cornerTopLeftRadius);
            } else if (attr == R.styleable.NiceImageView_corner_top_right_radius) {
                cornerTopRightRadius = typedArray.getDimensionPixelSize(attr, cornerTopRightRadius);
            } else if (attr == R.styleable.NiceImageView_corner_bottom_left_radius) {
                cornerBottomLeftRadius = typedArray.getDimensionPixelSize(attr, cornerBottomLeftRadius);
            } else if (attr == R.styleable.NiceImageView_corner_bottom_right_radius) {
                cornerBottomRightRadius = typedArray.getDimensionPixelSize(attr, cornerBottomRightRadius);
            } else if (attr == R.styleable.NiceImageView_mask_color) {
                maskColor = typedArray.getColor(attr, maskColor);
            }
        }
        typedArray.recycle();
        // The arrays are allocated before updateCornerRadii runs because it writes into them.
        radii = new float[8];
        innerRadii = new float[8];
        borderRect = new RectF();
        viewRect = new RectF();
        paint = new Paint();
        path = new Path();
        // Up to API 27 the shape itself is drawn with DST_IN; later versions draw the rectangle
        // minus the shape with DST_OUT, which needs the extra clipPath.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            clipPath = new Path();
        }

        updateCornerRadii();
        // Zeroes the inner border unless the view is a circle, so an inner border width from XML
        // only takes effect in circle mode.
        updateInnerBorder();
    }

    /**
     * 更新圆角的半径
     */
    public final void updateCornerRadii() {

        // Circle mode clips with circleRadius, so the arrays are left untouched.
        if (isCircle) return;

        // A positive uniform radius overrides the four corner values. For example, radius 20 with
        // border 4 gives 20 for the border and 18 for the clip.
        if (cornerRadius > 0) {
            for (int i = 0; i < radii.length; i++) {
                radii[i] = cornerRadius;
                innerRadii[i] = radii[i] - borderWidth / 2.0f;
            }
        } else {
            // Each corner fills its x and y slots in clockwise order: top-left, top-right,
            // bottom-right, bottom-left.
            radii[0] = radii[1] = (float) cornerTopLeftRadius;
            radii[2] = radii[3] = (float) cornerTopRightRadius;
            radii[4] = radii[5] = (float) cornerBottomRightRadius;
            radii[6] = radii[7] = (float) cornerBottomLeftRadius;

            innerRadii[0] = innerRadii[1] = radii[0] - borderWidth / 2.0f;
            innerRadii[2] = innerRadii[3] = radii[2] - borderWidth / 2.0f;
            innerRadii[4] = innerRadii[5] = radii[4] - borderWidth / 2.0f;
            innerRadii[6] = innerRadii[7] = radii[6] - borderWidth / 2.0f;
        }

    }

    /**
     * 更新圆角与边框区域并重绘
     *
     * @param updateCornerRadii 为true时清除统一圆角半径
     */

    public final void updateRadius(boolean updateCornerRadii) {
        // Clearing the uniform radius lets the per-corner values take effect, since a positive
        // cornerRadius wins in updateCornerRadii.
        if (updateCornerRadii) cornerRadius = 0;
        updateCornerRadii();
        updateBorderRect();
        invalidate();
    }

    /**
     * 非圆形时不使用内边框
     */
    public final void updateInnerBorder() {
        if (!isCircle) innerBorderWidth = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image, the erase and the mask all land in this layer, so the transfer mode
        // composites only against the image and not against views behind.
        canvas.saveLayer(viewRect, null, Canvas.ALL_SAVE_FLAG);

        //缩放
        if (!isRectMode) {
            float viewWidth = this.viewWidth * 1.0f;
            float viewHeight = this.viewHeight * 1.0f;

            // Shrinks the image about its centre so it fits inside the borders. For example, width
            // 200, border 4 and inner border 2 give (200-8-4)/200 = 0.94.
            float scaleX = (viewWidth - 2 * borderWidth - 2 * innerBorderWidth) / viewWidth;
            float scaleY = (viewHeight - 2 * borderWidth - 2 * innerBorderWidth) / viewHeight;

            canvas.scale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        }
        super.onDraw(canvas);

        //剪裁
        paint.reset();
        // Clears the outline left in the shared path by the previous frame's border drawing.
        path.reset();
        if (isCircle) {
            path.addCircle(viewWidth / 2.0f, viewHeight / 2.0f, circleRadius, Path.Direction.CCW);
        } else {
            // The clip follows innerRadii so the image corners sit inside the border stroke.
            path.addRoundRect(viewRect, innerRadii, Path.Direction.CCW);
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        // Older APIs keep the image where the shape is drawn; newer ones erase the rectangle minus
        // the shape, and both leave only the shape.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(path, paint);
        } else {
            clipPath.addRect(viewRect, Path.Direction.CCW);
            clipPath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(clipPath, paint);
        }
        // Cleared so the mask and the borders draw normally over the kept image.
        paint.setXfermode(null);

        //绘制遮罩
        if (maskColor != 0) {
            paint.setColor(maskColor);
            // The mask fills only the shape and lies over the image inside the layer.
            canvas.drawPath(path, paint);
        }

        // Restoring merges the layer into the canvas and undoes the scale, so the borders are
        // drawn at full size and are not erased.
        canvas.restore();

        //画边框
        drawBorder(canvas);
    }

    public final void drawBorder(Canvas canvas) {
        if (isCircle) {
            if (borderWidth > 0) {
                // A stroke is centred on its path, so pulling the radius in by half the width
                // keeps the border inside the circle.
                drawCircleBorder(canvas, borderWidth, borderColor, circleRadius - borderWidth / 2.0f);
            }

            if (innerBorderWidth > 0) {
                // The inner ring sits just inside the outer one. For example, radius 60, border 4
                // and inner border 2 give a path radius of 55.
                drawCircleBorder(canvas, innerBorderWidth, innerBorderColor, circleRadius - borderWidth - innerBorderWidth / 2.0f);
            }
        } else {
            if (borderWidth > 0) {
                // Rounded borders use the full radii on borderRect, which is already inset by half
                // the stroke.
                drawRoundRectBorder(canvas, borderWidth, borderColor, borderRect, radii);
            }
        }
    }

    public final void drawCircleBorder(Canvas canvas, int borderWidth, int borderColor, float radius) {
        setupBorderPaint(borderWidth, borderColor);

        path.addCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    public final void drawRoundRectBorder(Canvas canvas, int borderWidth, int borderColor, RectF rectF, float[] rids) {
        setupBorderPaint(borderWidth, borderColor);

        path.addRoundRect(rectF, rids, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    public final void setupBorderPaint(int width, int color) {
        // Resets the shared path so the new outline does not add to the clip shape or to an
        // earlier ring.
        path.reset();
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    public final void updateBorderRect() {
        // Uses the last size recorded by onSizeChanged.
        if (!isCircle) borderRect.set(borderWidth / 2.0f, borderWidth / 2.0f, viewWidth - borderWidth / 2.0f, viewHeight - borderWidth / 2.0f);
    }

    public final void updateViewRect() {
        if (isCircle) {
            circleRadius = Math.min(viewWidth, viewHeight) / 2.0f;
            // Centres a square as wide as the circle's diameter. For example, 200 by 120 gives
            // (40, 0, 160, 120).
            viewRect.set(viewWidth / 2.0f - circleRadius, viewHeight / 2.0f - circleRadius, viewWidth / 2.0f + circleRadius, viewHeight / 2.0f + circleRadius);
        } else {
            // Assigns the same object, so later updateBorderRect calls also move the layer bounds.
            if (isRectMode) viewRect = borderRect;
            else viewRect.set(0, 0, viewWidth, viewHeight);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is stored first because the rectangles and radius below are computed from these
        // fields.
        this.viewWidth = w;
        this.viewHeight = h;

        updateBorderRect();
        updateViewRect();
    }


    public void setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }


    public void setBorderWidth(int borderWidth) {
        // The value passes through DensityUtils.dp2px, unlike XML dimensions, which arrive in
        // pixels. updateRadius(false) keeps the uniform radius and recomputes the inset radii and
        // the border rectangle.
        this.borderWidth = DensityUtils.dp2px(context, borderWidth);
        updateRadius(false);
    }


    public void setCornerBottomLeftRadius(int cornerBottomLeftRadius) {
        this.cornerBottomLeftRadius = DensityUtils.dp2px(context, cornerBottomLeftRadius);
        // Passing true drops the uniform radius so this corner's value is used.
        updateRadius(true);
    }


    public void setCornerBottomRightRadius(int cornerBottomRightRadius) {
        this.cornerBottomRightRadius = DensityUtils.dp2px(context, cornerBottomRightRadius);
        updateRadius(true);

    }


    public void setCornerRadius(int cornerRadius) {
        // Keeps cornerRadius, so it overrides all four corner values until a corner setter clears
        // it.
        this.cornerRadius = DensityUtils.dp2px(context, cornerRadius);
        updateRadius(false);
    }


    public void setCornerTopLeftRadius(int cornerTopLeftRadius) {
        this.cornerTopLeftRadius = DensityUtils.dp2px(context, cornerTopLeftRadius);
        updateRadius(true);
    }


    public void setCornerTopRightRadius(int cornerTopRightRadius) {
        this.cornerTopRightRadius = DensityUtils.dp2px(context, cornerTopRightRadius);
        updateRadius(true);
    }


    public void setInnerBorderColor(@ColorInt int innerBorderColor) {
        this.innerBorderColor = innerBorderColor;
        invalidate();
    }


    public void setInnerBorderWidth(int innerBorderWidth) {
        this.innerBorderWidth = DensityUtils.dp2px(context, innerBorderWidth);
        // On a non-circle view this sets the width back to zero.
        updateInnerBorder();
        invalidate();
    }

    /**
     * 设置View的遮罩
     *
     * @param maskColor
     */

    public void setMaskColor(@ColorInt int maskColor) {
        // Zero turns the mask off in onDraw.
        this.maskColor = maskColor;
        invalidate();
    }
}
