/*
 * Shows brand names matching a query in a ListView and reports a tapped name to the host.
 * bindDatas and bindQueryText may be called before the view exists, and each reruns filter. filter
 * does nothing until onCreateView has made the adapter, and onCreateView runs filter once to apply
 * whatever was bound earlier.
 */
package com.dalleren.zhihuichao.infrared;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 品牌搜索结果：按输入的文字或拼音筛选品牌，点击后把品牌交给所在界面
 */
public class SearchFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private List<BrandEntity> mDatas = new ArrayList<>();
    private String mQueryText = "";
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyTV;

    /**
     * 所在界面实现，接收选中的品牌
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String brand);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the listener gets no clicks, and taps are ignored.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ListView listView = view.findViewById(R.id.search_lv);
        mEmptyTV = view.findViewById(R.id.empty_tv);
        mAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mListener != null) {
                    // Passes the name shown in the tapped row.
                    mListener.onFragmentInteraction(mAdapter.getItem(position));
                }
            }
        });
        filter();
        return view;
    }

    /**
     * 可搜索的品牌
     */
    public void bindDatas(List<BrandEntity> datas) {
        // Keeps the caller's list itself rather than a copy; null becomes an empty list.
        mDatas = datas == null ? new ArrayList<BrandEntity>() : datas;
        filter();
    }

    /**
     * 输入的搜索文字
     */
    public void bindQueryText(String queryText) {
        // Surrounding spaces are dropped, so "  " counts as an empty query.
        mQueryText = queryText == null ? "" : queryText.trim();
        filter();
    }

    /**
     * 品牌名包含搜索文字，或拼音以其(大写)开头的品牌
     */
    private void filter() {
        if (mAdapter == null) {
            return;
        }
        // Only the query and the name are uppercased. Pinyin is compared as stored, so it matches
        // only if stored in uppercase: query "ho" becomes "HO" and matches pinyin "HONG".
        String upper = mQueryText.toUpperCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (BrandEntity entity : mDatas) {
            String pinyin = entity.getPinyin() == null ? "" : entity.getPinyin();
            // An empty query matches nothing, so the list stays empty until text is entered.
            if (!mQueryText.isEmpty() && (entity.getName().toUpperCase(Locale.ROOT).contains(upper) || pinyin.startsWith(upper))) {
                found.add(entity.getName());
            }
        }
        mAdapter.clear();
        mAdapter.addAll(found);
        // The empty-result text shows only when a non-empty query found nothing.
        mEmptyTV.setVisibility(found.isEmpty() && !mQueryText.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
