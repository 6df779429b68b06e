/*
 * Builds one bold, single-line TextView per page of a PagerContainer's adapter inside a horizontal
 * LinearLayout, and listens to the pager's scroll and selection events. currentPosition and
 * currentOffset are set by setViewPager and by each scroll event, and onDraw reads them to slide
 * an indicator from the current tab toward the next one above a full-width underline. Each scroll
 * also moves the strip so the tab being approached stays in view.
 */
package app.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a pager, titled by the adapter's getPageTitle. A tap on a tab
 * shows its page; the indicator under the tabs follows the pager as it scrolls, and the strip
 * scrolls to keep the current tab in view.
 */
public class TabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private final float density;
    private PagerContainer pager;
    private int textColor = Color.BLACK;
    private int underlineColor = Color.BLACK;
    private int indicatorColor = Color.BLACK;
    /**
     * The tab the indicator starts from, and the fraction of the way it has moved toward the next
     * tab.
     */
    private int currentPosition;
    private float currentOffset;

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Stretches the tab row to the strip's width when the tabs are narrower than it.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the underline and indicator would
        // never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes a tab for each of the pager's pages and follows the pager from now on. */
    public void setViewPager(PagerContainer pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new PagerContainer.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                // Redraws so that onDraw moves the indicator to the new offset.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabsContainer.removeAllViews();
        int padding = (int) (16 * density);
        for (int i = 0; i < pager.adapter.getCount(); i++) {
            // Copied into a final local so each tab's click listener targets its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(textColor);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Before any scroll event, the indicator sits fully under the pager's current tab.
        currentPosition = pager.currentItem;
        currentOffset = 0;
        selectTab(pager.currentItem);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Example: a tab with left 200 and width 100 at offset 0.5 gives 250; at density 2 the
            // 52dp shift then gives 146, which leaves the approached tab some room on its left.
            // Only the first tab at rest skips the shift, so the strip stays at its start there.
            int x = tab.getLeft() + (int) (offset * tab.getWidth());
            if (position > 0 || offset > 0) {
                x -= (int) (52 * density);
            }
            scrollTo(x, 0);
        }
    }

    public void setTextColor(int color) {
        // The colour is kept so tabs built by a later setViewPager get it too.
        textColor = color;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(color);
        }
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** Draws the thin underline across the strip and the indicator under the current tab. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // Nothing is drawn while currentPosition has no tab, for example before setViewPager.
        if (tab == null) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline is one density unit (1dp) high along the bottom edge.
        canvas.drawRect(0, height - density, tabsContainer.getWidth(), height, paint);
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Example: the current tab spans 0 to 100, the next spans 100 to 250, and the offset is
        // 0.4. Left becomes 40 and right 160, so the indicator widens as it slides.
        if (currentOffset > 0 && next != null) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - 3 * density, right, height, paint);
    }
}
