/*
 * Draws the view's bitmap clipped to a rounded rectangle and optionally framed by one or two
 * stroked rounded borders. Corner radius, stroke width and two border colors come from XML
 * attributes, and opaque white marks a border as absent. onDraw strokes the borders that are set
 * and shrinks the target rectangle by one stroke width per border. toRoundBitmap then crops or
 * scales a copy of the bitmap to that size and masks it to the rounded shape. Nine-patch and
 * non-bitmap drawables draw nothing.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrevex.moca.R;

/**
 * 实现圆角双层边框控件
 */
public class RoundImageView extends ImageView
{
	private int cornerRadius = 0;
    private int borderWidth = 0;
    /**
     * Opaque white is both the default for missing color attributes and the marker for no border,
     * so a border explicitly set to white is also skipped.
     */
    private int noColor = 0xFFFFFFFF;
    private int outerBorderColor = 0;
    private int innerBorderColor = 0;

    private Context context = null;

    private int viewWidth = 0;
    private int viewHeight = 0;

    public RoundImageView(Context context) {
        super(context);
        this.context = context;
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {
        // The styleable is read by position: 0 is the radius, 1 the stroke width, 2 the inner
        // color and 3 the outer color.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        this.cornerRadius = attributes.getDimensionPixelSize(0, 0);
        this.borderWidth = attributes.getDimensionPixelSize(1, 0);
        this.outerBorderColor = attributes.getColor(3, this.noColor);
        this.innerBorderColor = attributes.getColor(2, this.noColor);
        // Recycling returns the array to the system, so no attribute may be read after this line.
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();

        if(drawable == null) return;

        if(getWidth() == 0 || getHeight() == 0) return;

        measure(0, 0);

        // This compares the exact class, so only a plain NinePatchDrawable is rejected here.
        if (drawable.getClass() == NinePatchDrawable.class) return;

        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;

        if(bitmap != null)
        {
            // ARGB_8888 keeps the alpha of the source pixels before the corners are cut.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if(bitmap == null) return;

            // The size is taken again on every draw, so later size changes are picked up.
            viewWidth = getWidth();

            viewHeight = getHeight();

            Rect rect2 = null;

            // Example: a 100x100 view with width 4 strokes the outer border on (4,4,96,96) and the
            // inner on (8,8,92,92). The image then fills the 84x84 inner rectangle and covers the
            // inner half of the inner stroke.
            if(innerBorderColor != noColor && outerBorderColor != noColor)
            {
                rect2 = new Rect(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth);
                this.drawBorder(canvas, rect2, outerBorderColor);
                rect2 = new Rect(borderWidth * 2, borderWidth * 2, viewWidth - borderWidth * 2, viewHeight - borderWidth * 2);
                this.drawBorder(canvas, rect2, innerBorderColor);
            }
            //内环
            else if(innerBorderColor != noColor && outerBorderColor == noColor)
            {
                rect2 = new Rect(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth);
                this.drawBorder(canvas, rect2, innerBorderColor);
            }
            //外环
            else if(innerBorderColor == noColor && outerBorderColor != noColor)
            {
                rect2 = new Rect(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth);
                this.drawBorder(canvas, rect2, outerBorderColor);
            }
            else
            {
                // With no border the image fills the whole view.
                rect2 = new Rect(0,0,viewWidth,viewHeight);
            }
            bitmap = this.toRoundBitmap(bitmap,rect2.width(),rect2.height());

            if(bitmap != null)
            {
                canvas.drawBitmap(bitmap, null, rect2, null);
            }
        }
    }

    public Bitmap toRoundBitmap(Bitmap originBitmap, int width, int height)
    {
        //原图宽高不等时候处理
        Bitmap resizeBitmap = originBitmap;

        if(originBitmap.getWidth() != width || originBitmap.getHeight() != height)
        {
            int originH = originBitmap.getHeight();

            int originW = originBitmap.getWidth();
            //矩形裁剪
            if(originH > height && originW > width) resizeBitmap = Bitmap.createBitmap(originBitmap, (originW - width) / 2, (originH - height) / 2, width, height);
            //垂直裁剪
            else if(originH > height && originW <= width && originH > originW) resizeBitmap = Bitmap.createBitmap(originBitmap, 0, (originH - originW) / 2, originW, originW);
            //水平裁剪
            else if(originH <= height && originW > width && originW > originH) resizeBitmap = Bitmap.createBitmap(originBitmap, (originW - originH) / 2, 0, originH, originH);
            //比例压缩
            else resizeBitmap = Bitmap.createScaledBitmap(originBitmap, width, height, true);
        }

        Bitmap roundBitmap = null;

        if(resizeBitmap != null)
        {
            // ARGB_4444 keeps an alpha channel, so the corners can stay transparent, but colors
            // lose depth.
            roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // Only the alpha of this fill matters: with SRC_IN the next bitmap shows only where
            // this rounded shape is opaque.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(resizeBitmap, null, rect, paint);
        }

        return roundBitmap;

    }

    /**
     * The stroke is centred on the rectangle's edges, so half of borderWidth falls outside rect.
     */
    private void drawBorder(Canvas canvas, Rect rect, int color)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }

}
