/*
 * Serves a ViewPager with one fragment and one title per entry. It can swap the whole fragment set
 * and pass device state updates to a single page. The page count comes from titleList, so
 * fragmentList needs at least as many entries.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.dalleren.zhihuichao.fragment.DeviceFragment;

import java.util.List;

public class DeviceFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<String> titleList;
    private List<Fragment> fragmentList;

    public DeviceFragmentPagerAdapter(FragmentManager fm, List<String> titleList, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentManager = fm;
        this.titleList = titleList;
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return this.titleList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and rebuild all pages on
        // notifyDataSetChanged, which setFragments relies on.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragmentList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return this.titleList.size() > 0 ? this.titleList.get(position) : "";
    }

    public void setFragments(List<Fragment> fragmentList){
        try {
            // FragmentPagerAdapter finds existing fragments by a tag built from the position. The
            // old fragments are therefore removed and the removal run at once. Otherwise the pager
            // would reattach the old fragment at each position instead of calling getItem on the
            // new list.
            if(this.fragmentList != null){
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for(Fragment f : this.fragmentList){
                    ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            this.fragmentList = fragmentList;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceState(int nodeId, String terminalNo, String terminalType, int valueType, int actualData, int stage){
        // nodeId is used directly as an index into fragmentList, and that entry must be a
        // DeviceFragment or the cast throws.
        DeviceFragment df = (DeviceFragment) fragmentList.get(nodeId);
        df.updateDeviceState(terminalNo, terminalType, valueType, actualData, stage);
    }
}
