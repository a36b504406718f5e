/*
 * Adds pull-to-refresh and load-more to a vertical list by handling touches and drawing in the
 * view itself, not by adding header rows. dispatchTouchEvent turns a downward drag at the top into
 * offset. On release it either enters refreshing with offset held at headerHeight or springs back,
 * and dispatchDraw shifts the children by offset and paints a hint in the gap. checkLoadMore sets
 * loading, paints a footer strip and calls the listener, and both flags block new requests until
 * stopRefresh clears them.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braviria.ryc.bean.AdapterTypeBean;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh at the top and load-more at the bottom. The refresh header and
 * the load-more footer are drawn by the view itself: pulling down at the top shifts the rows down
 * and shows the hint in the gap; reaching the bottom shows a "loading" strip. stopRefresh() ends
 * both.
 */
public class XRecyclerView extends RecyclerView {
    public boolean pullRefreshEnable = true;
    public boolean pullLoadEnable = false;
    /**
     * True from the release or from autoRefresh until stopRefresh; while it is set, pulling and
     * load-more are both ignored.
     */
    public boolean refreshing;
    /**
     * True between onLoadMore and stopRefresh, so a list that stays at the bottom fires onLoadMore
     * once per page.
     */
    public boolean loading;
    public boolean pulling;
    public OnRefreshListener refreshListener;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Raw screen Y of the last event, so each move yields only its own delta and is unaffected by
     * the offsetLocation shift.
     */
    public float lastY;
    // How far the rows are drawn below their place, in px.
    public float offset;
    /**
     * Pull distance that arms a refresh, and the gap kept open while refreshing: 56 dp, which is
     * 112 px at density 2.
     */
    public int headerHeight;
    public int footerHeight;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (56 * density);
        footerHeight = (int) (44 * density);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    // Shows the refresh header and calls onRefresh as if the user had pulled.
    public void autoRefresh() {
        // Does nothing without a listener or while a refresh is running, so the callback never
        // overlaps itself.
        if (refreshListener == null || refreshing) return;
        refreshing = true;
        setOffset(headerHeight);
        refreshListener.onRefresh();
    }

    // Ends a refresh and a load-more alike: callers call it after every page request.
    public void stopRefresh() {
        refreshing = false;
        loading = false;
        setOffset(0);
    }

    public void setOffset(float value) {
        offset = value;
        invalidate();
    }

    public void checkLoadMore() {
        // When canScrollVertically(1) is false, the last row's bottom is visible; with the other
        // checks, at most one load runs and none runs during a refresh.
        if (pullLoadEnable && loadMoreListener != null && !loading && !refreshing && !canScrollVertically(1)) {
            loading = true;
            invalidate();
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) checkLoadMore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull starts only at the very top with the finger moving down; once the gap is
                // open, upward moves pass too, so the gap can close again.
                if (pullRefreshEnable && refreshListener != null && !refreshing && !canScrollVertically(-1)
                        && (dy > 0 || offset > 0)) {
                    // Rows follow at half the finger's speed and never go above zero, so at
                    // density 2 reaching the 112 px threshold takes a 224 px drag.
                    setOffset(Math.max(0, offset + dy / 2));
                    if (offset > 0) {
                        if (!pulling) {
                            // The rows below the finger must not take this gesture as a click.
                            pulling = true;
                            // The copy becomes an ACTION_CANCEL sent through the normal path once,
                            // then goes back to the pool.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        // Consumed while the gap is open, so the list neither scrolls nor sees the
                        // move.
                        return true;
                    }
                }
                if (dy < 0) checkLoadMore();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Released past the threshold, the gap snaps to exactly headerHeight and stays
                    // until stopRefresh; short of it, the rows spring back to 0.
                    if (offset >= headerHeight) {
                        refreshing = true;
                        setOffset(headerHeight);
                        refreshListener.onRefresh();
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
        }
        // While refreshing the rows are drawn lower, so touches are moved up to match them.
        float shift = offset;
        // The shift is undone after dispatch because the caller still owns this event object.
        ev.offsetLocation(0, -shift);
        boolean handled = super.dispatchTouchEvent(ev);
        ev.offsetLocation(0, shift);
        return handled;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The children are drawn translated by offset, then the hint fills the band from 0 to
        // offset above them.
        if (offset > 0) {
            canvas.save();
            canvas.translate(0, offset);
            super.dispatchDraw(canvas);
            canvas.restore();
            // Text is chosen in this order: refreshing first, otherwise offset at or past
            // headerHeight means a release would refresh, otherwise still pulling.
            drawHint(canvas, refreshing ? "正在刷新..." : offset >= headerHeight ? "松开刷新" : "下拉刷新", 0, offset);
        } else {
            super.dispatchDraw(canvas);
        }
        if (loading) {
            drawHint(canvas, "正在加载...", getHeight() - footerHeight, getHeight());
        }
    }

    public void drawHint(Canvas canvas, String text, float top, float bottom) {
        paint.setColor(Color.rgb(245, 245, 245));
        canvas.drawRect(0, top, getWidth(), bottom, paint);
        paint.setColor(Color.GRAY);
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the text's middle sits at the band's middle: with ascent -26 and descent 7 on a 0..112
        // band, 56 + 9.5 = 65.5.
        float baseline = (top + bottom) / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, paint);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Adapter over AdapterTypeBean rows: a row of type k is inflated from the k-th layout id and
     * handed to bindItem. A click on a row (or on a child named by setItemClick) goes to the
     * OnItemClickListener with the row's bean and position.
     */
    public abstract static class XRecyclerViewAdapter extends RecyclerView.Adapter<XRecyclerViewAdapter.XViewHolder> {
        public Context context;
        public List<AdapterTypeBean> items;
        public OnItemClickListener listener;
        /**
         * Indexed by view type, so a bean whose getType is 2 inflates layoutIds[2]; types must run
         * from 0 to layoutIds.length - 1.
         */
        public int[] layoutIds;

        public XRecyclerViewAdapter(Context context, List<AdapterTypeBean> items, OnItemClickListener listener, int... layoutIds) {
            this.context = context;
            this.items = items;
            this.listener = listener;
            this.layoutIds = layoutIds;
        }

        public abstract void bindItem(XViewHolder holder, AdapterTypeBean bean, int position);

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @NonNull
        @Override
        public XViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against parent without attaching it; the one click listener kept on the
            // holder is reused by setItemClick.
            final XViewHolder holder = new XViewHolder(LayoutInflater.from(context).inflate(layoutIds[viewType], parent, false));
            holder.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, so it stays right after inserts or removals;
                    // NO_POSITION during a pending change is ignored.
                    int position = holder.getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, items.get(position), position);
                    }
                }
            };
            holder.itemView.setOnClickListener(holder.clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull XViewHolder holder, int position) {
            bindItem(holder, items.get(position), position);
        }

        public interface OnItemClickListener {
            void onItemClick(View view, AdapterTypeBean bean, int position);
        }

        public static class XViewHolder extends RecyclerView.ViewHolder {
            public SparseArray<View> views = new SparseArray<>();
            public View.OnClickListener clickListener;

            public XViewHolder(View itemView) {
                super(itemView);
            }

            @SuppressWarnings("unchecked")
            public <T extends View> T getView(int id) {
                // Each id is looked up once per holder and then cached; an id that is not found is
                // looked up again on every call, because a stored null reads as absent.
                View view = views.get(id);
                if (view == null) {
                    view = itemView.findViewById(id);
                    views.put(id, view);
                }
                return (T) view;
            }

            public TextView getTextView(int id) {
                return getView(id);
            }

            public ImageView getImageView(int id) {
                return getView(id);
            }

            // Clicks on this child also go to the adapter's OnItemClickListener.
            public void setItemClick(int viewId) {
                // Uses the listener made in onCreateViewHolder, so call it from bindItem, after
                // the holder exists.
                getView(viewId).setOnClickListener(clickListener);
            }
        }
    }
}
