/*
 * Draws a soft white glow behind each visible character of a text view, then draws the text on
 * top. Every constructor runs init, which builds three paints from the current text size and
 * typeface and switches the view to a software layer. The two constructors that take attributes
 * then read blurRadius. On each draw, onDraw paints one circle per non-space character into an
 * offscreen bitmap and reduces it to its alpha channel. It draws that through the blurred paint
 * and only then lets the superclass draw the text.
 */
package ru.telvolin.mtscashback.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ru.telvolin.mtscashback.R;

/**
 * Class BlurTextView is a subclass from AppCompatTextView
 *
 *  Allows to stylize TextView by blurring
 */
public class BlurTextView extends AppCompatTextView {

    /**
     * Circle radius in pixels. The initial 60 is always replaced by init with half the text size,
     * and a blurRadius attribute can replace it again.
     */
    private float mRadius = 60.0f;
    private Paint mTextPaint;
    private Paint mCirclePaint;
    private Paint mAlphaPaint;

    public BlurTextView(Context context) {
        super(context);
        init();
    }

    public BlurTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,R.styleable.BlurTextView,0,0);
        try{
            // If the blurRadius attribute is absent, the current radius is kept.
            mRadius = ta.getFloat(R.styleable.BlurTextView_blurRadius,mRadius);
        }finally {
            ta.recycle();
        }

    }

    public BlurTextView(Context context, AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        init();
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,R.styleable.BlurTextView,0,0);
        try{
            mRadius = ta.getFloat(R.styleable.BlurTextView_blurRadius,mRadius);
        }finally {
            ta.recycle();
        }

    }

    /**
     * Splits the text into its layout lines and draws a blurred circle
     * behind every non-space character before drawing the text itself.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Offscreen bitmap the size of the canvas. Only its alpha channel is used later, so the
        // circles here just need to be opaque.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(),canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(bitmap);

        Layout layout = getLayout();
        String text = getText().toString();

        ArrayList<String> lines=new ArrayList<>();
        int prev=0;
        // Cuts the text at each layout line end, so every line string holds exactly what the
        // layout wrapped, including any trailing space or newline.
        for(int i=0;i<getLineCount();i++){
            int next=layout.getLineEnd(i);
            lines.add(text.substring(prev, next));
            prev=next;
        }

        // Draw character after character for each line
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Baseline of the first line. Ascent is negative, so with ascent -40, descent 10 and no
        // padding, y is 10 + 36 = 46.
        float y = getPaddingTop() + fm.descent - fm.ascent*0.9f;
        for (String line:lines) {
            // A zero-length line draws nothing.
            if (line.length()==0) continue;
            float x = getPaddingLeft();
            for (int i = 0; i < line.length(); i++) {
                String c = String.valueOf(line.charAt(i));
                float w = mTextPaint.measureText(c);

                if (!c.equals(" ")){
                    Rect bounds = new Rect();
                    mTextPaint.getTextBounds(c,0,1,bounds);
                    // Centers the circle on the glyph bounds: bounds from left 2 to right 18 put
                    // the center at x + 10 (integer division).
                    textCanvas.drawCircle((bounds.right+bounds.left)/2+x, (bounds.bottom+bounds.top)/2+y, mRadius, mCirclePaint);
                }
                // Spaces get no circle but still advance x by their measured width, which shifts
                // every later character.
                x+=w;
            }
            y+=getLineHeight();
        }

        // The alpha-only bitmap is drawn tinted with the white paint and blurred by its mask
        // filter. Both bitmaps are recycled right after use, since a new pair is created on every
        // draw.
        Bitmap alpha = bitmap.extractAlpha();
        bitmap.recycle();
        canvas.drawBitmap(alpha, 0, 0, mAlphaPaint);
        alpha.recycle();
        // Called last so the text is painted over the glow.
        super.onDraw(canvas);
    }

    private void init() {
        mRadius = getTextSize()/2;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size and typeface are copied once here, so the measurements in onDraw use the
        // values present at construction.
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setTypeface(getTypeface());
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.WHITE);
        mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAlphaPaint.setColor(Color.WHITE);
        // The mask filter takes the radius at this moment, which is half the text size. A later
        // blurRadius value changes the circle size but not this blur.
        mAlphaPaint.setMaskFilter(new BlurMaskFilter(mRadius, BlurMaskFilter.Blur.NORMAL));
        // BlurMaskFilter needs software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, getPaint());
        // Makes links in the text respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

}
