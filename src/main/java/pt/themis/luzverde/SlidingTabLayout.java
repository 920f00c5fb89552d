/*
 * Builds a row of tab labels from a ViewPager's adapter and keeps it in step with the pager.
 * setViewPager registers an internal listener and builds the tabs once from the adapter.
 * setDistributeEvenly must therefore be called first, and the adapter must already be set. During
 * scrolls that listener slides the indicator; on a page change it marks the tab and scrolls to it;
 * it passes every event on to the outside listener. A tap on a tab only asks the pager to change
 * page, and the marking then follows through onPageSelected. TabStrip shares the position and
 * offset with the listener and draws the bar from them.
 */
package pt.themis.luzverde;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one TextView per page title, a bar under the selected tab, a tap on
 * a tab selects its page. Page events of the pager go on to the listener set.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip                  m_strip;
    private ViewPager                       m_pager = null;
    private ViewPager.OnPageChangeListener  m_listener = null;
    private boolean                         m_distributeEvenly = false;
    /**
     * The colours are picked by page index, modulo their count. The setter refuses null or empty
     * arrays, so the array is never empty.
     */
    private int[]                           m_indicatorColors = { Color.WHITE };
    private int                             m_selected = 0;

    private final ViewPager.OnPageChangeListener m_pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passes the scroll fraction on so the bar moves during the drag, not only when the
            // page settles.
            m_strip.setPosition(position, positionOffset);
            if (m_listener != null) m_listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Marks the tab before calling the outside listener, so that listener already sees the
            // new tab selected.
            select(position);
            if (m_listener != null) m_listener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (m_listener != null) m_listener.onPageScrollStateChanged(state);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width, so that weighted tabs from setDistributeEvenly
        // fill the screen.
        setFillViewport(true);
        m_strip = new TabStrip(context);
        addView(m_strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Null or empty input keeps the previous colours; this keeps the modulo in TabStrip.onDraw
        // away from zero.
        if (colors != null && colors.length > 0) m_indicatorColors = colors;
        m_strip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        m_distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        m_listener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the old pager so its page events stop moving this strip.
        if (m_pager != null) m_pager.removeOnPageChangeListener(m_pagerListener);
        m_pager = pager;
        // Old tabs are removed even when the new pager is null, which leaves an empty strip.
        m_strip.removeAllViews();
        if (pager == null) return;
        pager.addOnPageChangeListener(m_pagerListener);
        populateTabs();
        // Matches the selection to the pager's current page on attach, without waiting for a page
        // event.
        select(pager.getCurrentItem());
    }

    public int getSelectedPage() {
        // m_selected is only the answer when no pager is attached.
        return (m_pager != null) ? m_pager.getCurrentItem() : m_selected;
    }

    // One tab per page of the adapter
    //
    private void populateTabs() {
        PagerAdapter adapter = m_pager.getAdapter();
        // Without an adapter no tabs are built, and nothing builds them later unless setViewPager
        // is called again.
        if (adapter == null) return;
        int pad = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(pad, pad, pad, pad);
            // Even distribution gives each tab width 0 with weight 1, an equal share. Otherwise
            // each tab is as wide as its text plus padding.
            LinearLayout.LayoutParams lp = m_distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The anonymous listener needs its own final copy of the loop index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only changes the page; the pager's onPageSelected then calls select.
                    if (m_pager != null) m_pager.setCurrentItem(position);
                }
            });
            m_strip.addView(tab, lp);
        }
    }

    // Marks a tab as selected and scrolls it into view
    //
    private void select(int position) {
        m_selected = position;
        for (int i = 0; i < m_strip.getChildCount(); i++) {
            // The selected state lets the tab text use state-based colours for the current tab.
            m_strip.getChildAt(i).setSelected(i == position);
        }
        m_strip.setPosition(position, 0f);
        View tab = m_strip.getChildAt(position);
        // Scrolls so the tab's left edge sits 24dp from the view's edge, leaving part of the
        // previous tab visible. getChildAt returns null for a position with no tab, and the scroll
        // is then skipped.
        if (tab != null) smoothScrollTo(tab.getLeft() - dp(24), 0);
    }

    /**
     * Truncates after scaling, so 16 at density 1.5 gives 24.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    // The row of tabs; draws the bar under the selected one
    //
    private class TabStrip extends LinearLayout {

        private final Paint m_paint = new Paint();
        private int         m_position = 0;
        private float       m_offset = 0f;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // A LinearLayout does not call onDraw by default; without this line the bar would
            // never be drawn.
            setWillNotDraw(false);
        }

        void setPosition(int position, float offset) {
            m_position = position;
            m_offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(m_position);
            if (tab == null) return;
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(m_position + 1);
            // Moves both edges towards the next tab by the offset. Example: tab 0 spans 0..100,
            // tab 1 spans 100..250, and offset 0.5 gives a bar from 50 to 175.
            if (next != null && m_offset > 0f) {
                left += (next.getLeft() - left) * m_offset;
                right += (next.getRight() - right) * m_offset;
            }
            m_paint.setColor(m_indicatorColors[m_position % m_indicatorColors.length]);
            // A 3dp bar along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), m_paint);
        }
    }
}
