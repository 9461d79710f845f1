/*
 * Pages through months with a ViewPager whose adapter builds MonthCalendarView pages on demand and
 * caches them by page index. All cached pages share one selected date. A call to selectDate, a day
 * tap or a page swipe changes it, then every cached page is redrawn, the title is updated and the
 * listener is told. initCalendarPager attaches the adapter and jumps to the current month.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;
import org.joda.time.Months;

/**
 * 按月翻页的日历。中间页是本月，左右各可翻 PAGE_COUNT/2 个月。
 * 选中日期总在当前显示的月份内：翻到别的月时自动选中该月 1 日（本月则选今天）。
 */
public class CalendarViewPager extends ViewPager {

    /**
     * onPagerInitStart and onPagerInitFinish bracket each initCalendarPager call. onDateSelected
     * follows selectDate and any swipe that moves the selection into the new month.
     */
    public interface PagerInitListener {
        void onPagerInitStart();

        void onPagerInitFinish();

        void onDateSelected(LocalDate date, CalendarManager.State state);
    }

    /**
     * Page 600 (CENTER) is the current month. Page 0 is 600 months earlier and page 1199 is 599
     * months later.
     */
    private static final int PAGE_COUNT = 1200;
    private static final int CENTER = PAGE_COUNT / 2;

    /**
     * Fixed when the view is created, so page numbers keep meaning the same months for this view's
     * lifetime.
     */
    private final LocalDate baseMonth = LocalDate.now().withDayOfMonth(1);
    /**
     * Cached pages keyed by index. destroyItem evicts all but the current page and the selected
     * page, and getPage recreates missing ones with a new CalendarManager.
     */
    private final SparseArray<MonthCalendarView> pages = new SparseArray<>();
    private TextView titleView;
    private PagerInitListener pagerInitListener;
    private LocalDate selectedDate = LocalDate.now();
    private CalendarManager.State state = CalendarManager.State.MONTH;
    /**
     * Prevents a second page-change listener from being added when initCalendarPager runs again.
     */
    private boolean initialized = false;

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setPagerInitListener(PagerInitListener pagerInitListener) {
        this.pagerInitListener = pagerInitListener;
    }

    /**
     * 建立页面并加载本月日程。开始和结束都会通知监听者。
     */
    public void initCalendarPager() {
        if (pagerInitListener != null) {
            pagerInitListener.onPagerInitStart();
        }
        selectedDate = LocalDate.now();
        // A new adapter is set on each call, but the page cache is not cleared, so earlier pages
        // and their managers are reused.
        setAdapter(new MonthPagerAdapter());
        setCurrentItem(CENTER, false);
        if (!initialized) {
            initialized = true;
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onMonthPageSelected(position);
                }
            });
        }
        refreshPages();
        updateTitle();
        if (pagerInitListener != null) {
            pagerInitListener.onPagerInitFinish();
        }
    }

    /**
     * 当前显示的月份页
     */
    public MonthCalendarView getCalendarView() {
        return getPage(getCurrentItem());
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    /**
     * 选中今天并翻到本月
     */
    public void today() {
        selectDate(LocalDate.now());
    }

    /**
     * 回到月视图，显示选中日期所在的月份
     */
    public void backToMonth() {
        state = CalendarManager.State.MONTH;
        int page = pageOf(selectedDate);
        if (page != getCurrentItem()) {
            setCurrentItem(page, false);
        }
        refreshPages();
    }

    /**
     * 重新加载已建立页面的日程（新增、修改、删除日程后调用）
     */
    public void updateAllSchedules() {
        // Only pages still in the cache are updated. Evicted months load afresh when getPage
        // rebuilds them.
        for (int i = 0; i < pages.size(); i++) {
            MonthCalendarView view = pages.valueAt(i);
            view.getManager().update();
            view.refresh();
        }
    }

    /**
     * 选中某天：不在当前月份时先翻页，然后通知监听者
     */
    public void selectDate(LocalDate date) {
        if (date == null) {
            return;
        }
        // Assigned before the jump so that, if the page change reaches onMonthPageSelected, the
        // date is already inside the new month and is kept.
        selectedDate = date;
        int page = pageOf(date);
        if (page != getCurrentItem()) {
            setCurrentItem(page, false);
        }
        refreshPages();
        updateTitle();
        notifySelected();
    }

    private void onMonthPageSelected(int position) {
        CalendarManager manager = getPage(position).getManager();
        // After a swipe, the selection moves only if it fell outside the new month. It goes to
        // today when today is in that month, and otherwise to the month start the manager reports.
        if (!manager.isInMonth(selectedDate)) {
            LocalDate today = LocalDate.now();
            selectedDate = manager.isInMonth(today) ? today : manager.getMonthStart();
            refreshPages();
            updateTitle();
            notifySelected();
        } else {
            updateTitle();
        }
    }

    private void notifySelected() {
        if (pagerInitListener != null) {
            pagerInitListener.onDateSelected(selectedDate, state);
        }
    }

    private void refreshPages() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setSelectedDate(selectedDate);
        }
    }

    private void updateTitle() {
        if (titleView != null) {
            LocalDate month = monthOf(getCurrentItem());
            // The month is zero-padded, so month 3 shows as 03 between the year and 月.
            titleView.setText(month.getYear() + "年" + String.format("%02d", month.getMonthOfYear()) + "月");
        }
    }

    private LocalDate monthOf(int position) {
        return baseMonth.plusMonths(position - CENTER);
    }

    private int pageOf(LocalDate date) {
        // Counts whole months from the base month to the date's first day, so three months ahead
        // maps to page 603. Results past either end clamp to 0 or 1199.
        int months = Months.monthsBetween(baseMonth, date.withDayOfMonth(1)).getMonths();
        int page = CENTER + months;
        if (page < 0) {
            page = 0;
        } else if (page >= PAGE_COUNT) {
            page = PAGE_COUNT - 1;
        }
        return page;
    }

    private MonthCalendarView getPage(int position) {
        MonthCalendarView view = pages.get(position);
        if (view == null) {
            // A new page gets a manager for its month, sends day taps to selectDate and starts
            // with the current selection drawn.
            view = new MonthCalendarView(getContext(), new CalendarManager(monthOf(position)));
            view.setOnDayClickListener(new MonthCalendarView.OnDayClickListener() {
                @Override
                public void onDayClick(LocalDate date) {
                    selectDate(date);
                }
            });
            view.setSelectedDate(selectedDate);
            pages.put(position, view);
        }
        return view;
    }

    private class MonthPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthCalendarView view = getPage(position);
            // A cached view can still be attached from an earlier adapter, and addView throws for
            // a view that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // 当前页和选中日期所在页保留，其余释放
            if (position != getCurrentItem() && position != pageOf(selectedDate)) {
                pages.remove(position);
            }
        }
    }
}
