/*
 * Empty Fragment base class with a public no-argument constructor that adds no behaviour.
 */
package com.dalleren.zhihuichao.base;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}
