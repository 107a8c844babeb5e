package com.ixlerel.dev6373.app802892;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A LayoutManager based on {@link GridLayoutManager} which adapts its
 * spanCount to the width of the attached {@link RecyclerView}. The span count
 * is recomputed in {@link #onAttachedToWindow(RecyclerView)}; if the view has
 * no width yet, the computation is repeated after the next layout.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * The span count last set by {@link #setSpanCount(int)}. It is the base
	 * from which the effective span count is recomputed for the current width
	 * of the {@link RecyclerView} whenever this LayoutManager is attached.
	 */
	protected int spanCount;

	/**
	 * The {@link RecyclerView} that this LayoutManager is currently attached
	 * to. When it holds null, the LayoutManager is not attached. It is reset
	 * during <code>onDetachedFromWindow</code>. A {@link WeakReference} is used
	 * so the Activity/Context is not leaked.
	 */
	protected WeakReference<RecyclerView> recyclerView = new WeakReference<RecyclerView>(
			null);

	/**
	 * Creates a ColumnGridLayoutManager.
	 * 
	 * @param context
	 *            The {@link Context} for the recyclerView.
	 * @param spanCount
	 *            The initial span count.
	 */
	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	/**
	 * Computes the span count for the current width of the
	 * {@link #recyclerView}, starting from <code>spanCount</code>. Up to nine
	 * span counts from <code>spanCount</code> upwards are tried, and the one
	 * whose column width is closest to the base width divided by
	 * <code>spanCount</code> is chosen.
	 * 
	 * @param spanCount
	 *            The span count to start from.
	 * 
	 * @return The computed span count, or <code>spanCount</code> if nothing
	 *         could be computed yet.
	 */
	protected final int computeSpanCount(int spanCount) {
		RecyclerView recyclerView = this.recyclerView.get();

		if (recyclerView == null) {
			return spanCount;
		}

		int rwidth = recyclerView.getWidth();

		// Before the first layout the width is 0, so the current count is kept and recomputed once
		// layout has happened.
		if (rwidth == 0) {
			ViewTreeObserver observer = recyclerView.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new SpanCountUpdater(
					recyclerView));
			return spanCount;
		}

		Context context = recyclerView.getContext();

		if (ThemeUtils.useAdaptiveColumns(context)) {

			int rw = recyclerView.getWidth();

			int csrw = ThemeUtils.getBaseWidth(context);

			// spanCount must be at least 1 here. Example: base width 1200 and spanCount 3 give a
			// target column of 400. A 2000 px view tries 3 (666), 4 (500), 5 (400), 6 (333) and
			// stops, choosing 5; a 1000 px view stops at 4 and keeps 3.
			int scrw = csrw/spanCount;

			int mdiff = Integer.MAX_VALUE;

			int maxSc = spanCount;

			// At most nine candidates, from spanCount to spanCount + 8. The result is never below
			// the starting count, and a tie keeps the smaller count.
			for (int i=0; i<9; i++) {

				int sc = spanCount + i;

				int diff = Math.abs((rw / sc) - scrw);

				if (diff < mdiff) {
					mdiff = diff;
					maxSc = sc;
				}
				else if (diff > mdiff)
				{
					// Absolute difference is increasing again.
					break;
				}
			}

			return maxSc;

		} else {
			rwidth = recyclerView.getWidth();
		}

		return  spanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerView = new WeakReference<RecyclerView>(view);
		// recyclerView must be set first, since computeSpanCount returns the count unchanged while
		// the reference is empty.
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		recyclerView = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	/**
	 * A listener that removes itself after the next global layout and then
	 * recomputes the span count of the {@link RecyclerView}.
	 */
	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

		// The reference to the RecyclerView.
		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
            ViewTreeObserver vto;
            vto = recyclerView.getViewTreeObserver();
				// Removing itself first makes the listener fire only once;
				// removeOnGlobalLayoutListener exists only from API 16. If the width is still 0,
				// computeSpanCount registers a fresh listener.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					vto.removeGlobalOnLayoutListener(this);
				} else {
					vto.removeOnGlobalLayoutListener(this);
				}

			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
		}
	};

}
