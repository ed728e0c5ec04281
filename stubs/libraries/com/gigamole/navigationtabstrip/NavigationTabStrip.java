/*
 * Stand-in for GIGAMOLE's NavigationTabStrip, which no registry serves: a View that draws its titles in equal
 * columns with a Paint, the selected one in the active colour with a strip under it. Touching a title selects it
 * and moves the attached ViewPager; paging the ViewPager selects the matching title.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class NavigationTabStrip extends View {

    private static final int INACTIVE_COLOR = Color.parseColor("#9f999f");
    private static final int ACTIVE_COLOR = Color.parseColor("#de000000");

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stripHeight;
    private final float verticalPadding;

    private String[] titles = new String[0];
    private int tabIndex;
    private ViewPager viewPager;

    /**
     * Only page selection is followed, so the strip jumps once a swipe settles, whereas the
     * library's strip also tracks the drag as it happens through onPageScrolled.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setTabIndex(position);
        }
    };

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        stripHeight = 3 * density;
        verticalPadding = 12 * density;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        // Layout attributes are ignored apart from the theme's colorAccent, while the library
        // reads its own styled attributes for titles, colours and strip settings.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        stripPaint.setColor(a.getColor(0, ACTIVE_COLOR));
        a.recycle();
    }

    public void setTitles(int... titleResIds) {
        String[] strings = new String[titleResIds.length];
        for (int i = 0; i < titleResIds.length; i++) {
            strings[i] = getContext().getString(titleResIds[i]);
        }
        titles = strings;
        tabIndex = Math.max(0, Math.min(tabIndex, titles.length - 1));
        invalidate();
    }

    public String[] getTitles() {
        return titles.clone();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        setTabIndex(pager.getCurrentItem());
    }

    public void setTabIndex(int index) {
        if (titles.length == 0) {
            return;
        }
        tabIndex = Math.max(0, Math.min(index, titles.length - 1));
        // The strip moves at once on the next redraw in this stub; the library animates it from
        // the old tab to the new one.
        invalidate();
    }

    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        int wanted = (int) Math.ceil(fm.descent - fm.ascent + 2 * verticalPadding + stripHeight)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) titles.length;
        float baseline = getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == tabIndex ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawText(titles[i], left + width * i + width / 2f, baseline, titlePaint);
        }
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left + width * tabIndex, bottom - stripHeight, left + width * (tabIndex + 1), bottom,
                stripPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (titles.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) titles.length;
            int index = width > 0 ? (int) ((event.getX() - getPaddingLeft()) / width) : 0;
            setTabIndex(index);
            if (viewPager != null) {
                viewPager.setCurrentItem(tabIndex);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
