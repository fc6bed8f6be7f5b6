package com.bradalor.hailianphone.voip;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.VisionUtils;

public class ViopMapActivity extends AppCompatActivity{
    /**
     * Fragment currently shown; switchFragment hides it when another target is added.
     */
    private Fragment curFragment;
    public static ViopMapActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect when the views are
        // created.
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_map);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        boolean isLocationSwitchOpen = Utils.isLocationSwitchOpen(this);
        if(!isLocationSwitchOpen){
            Toast.makeText(this, R.string.open_location_switch_msg,Toast.LENGTH_SHORT).show();
        }
        // Fragments are tagged with their class name in switchFragment, which lets this lookup
        // find one restored after recreation.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(VoipMapFragment.class.getName());
        if (restored != null) {
            curFragment = restored;
        } else {
            switchFragment(new VoipMapFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * switch different fragment
     *
     * @param target fragment to show
     */
    private void switchFragment(Fragment target) {
        if (curFragment != target) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!target.isAdded()) {
                if (null != curFragment) {
                    ft.hide(curFragment);
                }
                ft.add(R.id.container, target, target.getClass().getName()).show(target);
            } else {
                // An already-added target is shown while the current one is hidden, so neither is
                // recreated.
                ft.hide(curFragment).show(target);
            }
            curFragment = target;
            // Allows committing after state was saved, accepting that this change may be lost on
            // restore.
            ft.commitAllowingStateLoss();
            // Runs the transaction at once so the fragment is attached before onCreate returns.
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared unconditionally, even if another instance has since replaced it.
        instance = null;
    }
}
