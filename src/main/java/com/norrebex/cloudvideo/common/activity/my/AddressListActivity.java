/*
 * Hosts a single AddressListFragment in the R.id.content container.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseFragmentActivity;
import com.norrebex.cloudvideo.common.fragment.address.AddressListFragment;

public class AddressListActivity extends BaseFragmentActivity{
    private AddressListFragment mAddressListFragment;
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_address_list_activity);
        // The layout is set first so that the R.id.content container exists when the transaction
        // adds the fragment.
        setChioceItem();
    }

    /**
     * 设置切换的选项
     */
    private void setChioceItem() {
        fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A recreated activity gets its fragment back from the fragment manager and shows it; a
        // first start adds a new one.
        mAddressListFragment = (AddressListFragment) fragmentManager.findFragmentById(R.id.content);
        if (mAddressListFragment == null) {
            mAddressListFragment = new AddressListFragment();
            transaction.add(R.id.content, mAddressListFragment);
        } else {
            transaction.show(mAddressListFragment);
        }
        // The commit is not immediate, so the fragment is attached on a later pass of the main
        // thread.
        transaction.commit();
    }

}
