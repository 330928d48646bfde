package com.melrato.vitadock.ui.widgets.charts;

/**
 * Process-wide singleton that scrolls the chart time range from a background thread, in steps
 * about 15 ms apart.
 */
public class ChartScroller {
   /** maximum scrolling speed, in Diagram widths per second */
   public static final double MAX_SCROLL_TO_SPEED = 1;
   /** distance to the target, in Diagram widths, below which scrolling slows down */
   private static final double MIN_FULL_SPEED_DISTANCE = 0.05;
   public static final double MAX_SCROLL_SPEED = 0.5;
   public static final double MIN_SCROLL_SPEED = 0.025;
   public static final double MIN_SCROLL_TO_SPEED = 0.5;
   
   private ScrollerRunnable mRunnable;

   private static final int SCROLL_TYPE_STILL = 0;
   private static final int SCROLL_TYPE_SCROLL_TO = 1;
   private static final int SCROLL_TYPE_SPEED_SCROLL = 2;
   /**
    * Volatile, because the UI thread writes it and the scroller thread reads it.
    */
   volatile int mScrollType = SCROLL_TYPE_STILL; 

   private class ScrollerRunnable implements Runnable {
      /**
       * the thread will stop itself as soon as this variable is set to false
       */
      volatile boolean mThreadRunning = true;
      volatile long mScrollTarget;
      /**
       * scrolling speed, in Diagram widths per second
       */
      volatile double mScrollSpeed;

      public ScrollerRunnable() {
      }

      /**
       * dt is the real elapsed time, so the scroll rate does not depend on how long each sleep
       * actually takes.
       */
      @Override public void run() {
         long time = System.currentTimeMillis();
         while (mThreadRunning) {
            try {
               // Wait for 15ms (hardcoded) to enforce a fps limit
               Thread.sleep(15);
            }
            catch (InterruptedException e) {
               return;
            }

            long newTime = System.currentTimeMillis();
            long dt = newTime - time;
            time = newTime;

            DataProviderManager dpm = DataProviderManager.getInstance();
            switch (mScrollType) {
            case SCROLL_TYPE_SCROLL_TO:
               double scrollSpeed = getScrollSpeedToDx();
               double moveTimeBy = scrollSpeed * dt / 1000;
               // Steps toward the target while the speed stays above MIN_SCROLL_SPEED and the
               // range stays within the maximum scroll time; otherwise it jumps straight onto the
               // target and stops.
               if (Math.abs(scrollSpeed) > MIN_SCROLL_SPEED && dpm.getMaxTime() + moveTimeBy < dpm.getMaxScrollTime()) {
                  dpm.moveTimeRangeByDx(moveTimeBy);
               }
               else {
                  // SCROLLING called moveTimeRangeByTime
                  moveTimeBy = mScrollTarget - dpm.getMinTime();
                  dpm.moveTimeRangeByTime((long)moveTimeBy);
                  mScrollType = SCROLL_TYPE_STILL;
                  mScrollSpeed = 0;
               }
               break;
            case SCROLL_TYPE_SPEED_SCROLL:
               moveTimeBy = mScrollSpeed * dt / 1000;
               dpm.moveTimeRangeByDx(moveTimeBy);
               break;
            case SCROLL_TYPE_STILL:
            default:
               break;
            }
         }
      }
   };

   private ChartScroller() {}

   /**
    * Lazy creation without synchronization, so the first getInstance call has to come from a
    * single thread.
    */
   private static ChartScroller mInstance;
   public static ChartScroller getInstance() {
      if (mInstance == null) {
         mInstance = new ChartScroller();
      }
      return mInstance;
   }
   
   /**
    * Starts a new thread only when none is running; otherwise it just halts motion on the existing
    * one.
    */
   public void startScrollingThread() {
      if (mRunnable == null || !mRunnable.mThreadRunning) {
         mScrollType = SCROLL_TYPE_STILL;
         mRunnable = new ScrollerRunnable();
         Thread scrollingThread = new Thread(mRunnable);
         scrollingThread.start();
      }
      else {
         mRunnable.mScrollSpeed = 0;
         mScrollType = SCROLL_TYPE_STILL;
      }
   }

   public void setScrollingSpeed(double speed) {
      if (mRunnable != null) {
         mRunnable.mScrollSpeed = speed;
      }

      // A speed of exactly 0 also ends any scroll-to in progress.
      if (speed == 0) {
         mScrollType = SCROLL_TYPE_STILL;
      }
      else {
         mScrollType = SCROLL_TYPE_SPEED_SCROLL;
      }
   }
   
   /**
    * Stops the current scrolling if it is a speed scroll.
    * A scroll to operation will be finished.
    * For example, use when the user starting scrolling with a moving finger.
    */
   public void stopIfSpeedScrolling() {
      if (mScrollType == SCROLL_TYPE_SPEED_SCROLL) {
         mScrollType = SCROLL_TYPE_STILL;
      }
   }
   
   /**
    * Scrolls the background so that minTime is the first visible label.
    * 
    * @param minTime
    *           the time since 1970 in milliseconds
    */
   public void setScrollingTarget(long minTime) {
      // With no scroller thread a target cannot be reached, so scrolling stays still.
      if (mRunnable != null) {
         mRunnable.mScrollTarget = minTime;
         mScrollType = SCROLL_TYPE_SCROLL_TO;
      } else {
         mScrollType = SCROLL_TYPE_STILL;
      }
   }

   /**
    * The thread ends only after its current sleep; an interrupt is not sent.
    */
   public void stopScrollingThread() {
      if (mRunnable != null) {
         // Stop the Thread
         mRunnable.mThreadRunning = false;
         mRunnable = null;
      }
   }

   /**
    * The speed is proportional to the remaining distance as a fraction of the visible width,
    * capped at ±1. For example, 0.02 widths left gives 1*0.02/0.05 = 0.4 widths per second.
    */
   protected double getScrollSpeedToDx() {
      double res = 0;
      if (mRunnable != null) {
         DataProviderManager dpm = DataProviderManager.getInstance();
         // If dt is 0 the division produces an infinite or NaN speed.
         long dt = dpm.getMaxTime() - dpm.getMinTime();
         // fraction moved
         double toScroll = (double)(mRunnable.mScrollTarget - dpm.getMinTime()) / dt;
         // without maxScrollSpeed reaching the target point is asymptotic
         double scrollSpeed = MAX_SCROLL_TO_SPEED * toScroll / MIN_FULL_SPEED_DISTANCE;
         res = Math.min(MAX_SCROLL_TO_SPEED, Math.max(-MAX_SCROLL_TO_SPEED, scrollSpeed));
      }
      return res;
   }
}
