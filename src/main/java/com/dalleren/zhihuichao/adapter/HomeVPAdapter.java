/*
 * Supplies ViewPager pages, one per title. Each page is a vertical RecyclerView with a
 * HomeDeviceAdapter over the terminals of the place at the same index in MainApplication's
 * placeModels, so titles and placeModels must line up by index. Item taps and device-control
 * callbacks from every page go to the single listener pair set on this adapter. Live page lists
 * are kept in recyclerViews, added on instantiate and removed on destroy, so callers can reach
 * them through getRecyclerViews.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.TerminalModel;

import java.util.ArrayList;
import java.util.List;

public class HomeVPAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mTitles;
    private OnItemListener onItemListener;
    private List<RecyclerView> recyclerViews;
    private OnItemControlListener controlListener;

    public HomeVPAdapter(Context context, List<String> mTitles) {
        this.mContext = context;
        this.mTitles = mTitles;
        // A null title list becomes an empty one, which gives zero pages.
        if (this.mTitles == null) {
            this.mTitles = new ArrayList<>();
        }
        recyclerViews = new ArrayList<>();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // This keeps recyclerViews limited to the pages currently attached to the pager.
        recyclerViews.remove(object);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title list returns an empty title instead of indexing into the list.
        return mTitles.size() > 0 ? mTitles.get(position) : "";
    }

    public List<RecyclerView> getRecyclerViews() {
        return recyclerViews;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the RecyclerView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The list is taken directly from the place model. When it is non-null, the filtering
        // below removes entries from that shared list, not from a copy.
        List<TerminalModel> terminalModels = MainApplication.getInstance().placeModels.get(position).Terminal;
        if (terminalModels == null) {
            terminalModels = new ArrayList<>();
        }
        // Iterating from the end keeps the remaining indexes valid while removing. Terminals with
        // Sid 0, 20 or 21 are left off the page.
        for (int i = terminalModels.size() - 1; i >= 0; i--) {
            TerminalModel terminalModel = terminalModels.get(i);
            if (terminalModel.Sid == 0 || terminalModel.Sid == 20 || terminalModel.Sid == 21) {
                terminalModels.remove(terminalModel);
            }
        }

        // It is inflated without a parent; container.addView below attaches it.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.fragment_home_recyclerview, null);
        HomeDeviceAdapter adapter = new HomeDeviceAdapter(mContext, terminalModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.common_recycleview_divider_shape));
        recyclerView.addItemDecoration(itemDecoration);
        // The outer listeners are read when a callback fires, so they may be set after pages
        // exist. Positions are relative to the page's own list and carry no page index.
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                if (onItemListener != null) {
                    onItemListener.onItemClick(position);
                }
            }

            @Override
            public void onLongClick(int position) {
                if (onItemListener != null) {
                    onItemListener.onLongClick(position);
                }
            }
        });
        adapter.setOnItemControlListener(new HomeDeviceAdapter.OnItemControlListener() {
            @Override
            public void onCurtainHandler(int type, int position, int def) {
                if (controlListener != null) {
                    controlListener.onCurtainHandler(type, position, def);
                }
            }

            @Override
            public void onInfraredHandler(int def, int currentPosition, String signal) {
                if (controlListener != null) {
                    controlListener.onInfraredHandler(def, currentPosition, signal);
                }
            }

            @Override
            public void onLightSocketHandler(int position) {
                if (controlListener != null) {
                    controlListener.onLightSocketHandler(position);
                }
            }
        });

        // The tag holds the page index so a page's list can be found in recyclerViews. Entries
        // added here are removed from that list again in destroyItem.
        recyclerView.setTag(position);
        recyclerViews.add(recyclerView);
        container.addView(recyclerView);

        return recyclerView;
    }

    public void setOnItemControlListener(OnItemControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Receives device-control events relayed from every page's HomeDeviceAdapter.
     */
    public interface OnItemControlListener {
        void onLightSocketHandler(int position);

        void onInfraredHandler(int position, int def, String signal);

        void onCurtainHandler(int type, int position, int def);
    }
}
