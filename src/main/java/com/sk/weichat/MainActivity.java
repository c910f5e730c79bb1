/*
 * Starts on the trade screen and lists the other screens in its options menu. SCREENS and the
 * string-array main_screens are read side by side: entry i of the array titles the menu item whose
 * id is i, and a tap on that item starts SCREENS[i]. Reordering one without the other mislabels
 * the menu.
 */
package com.sk.weichat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sk.weichat.fragment.TradeFragment;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.trade.BlockActivity;
import com.sk.weichat.ui.trade.CompanyAnnActivity;
import com.sk.weichat.ui.trade.CompanyProfileActivity;
import com.sk.weichat.ui.trade.CustomerActivity;
import com.sk.weichat.ui.trade.DailyTasksActivity;
import com.sk.weichat.ui.trade.ExchargeActivity;
import com.sk.weichat.ui.trade.GameActivity;
import com.sk.weichat.ui.trade.InviteActivity;
import com.sk.weichat.ui.trade.MallActivity;
import com.sk.weichat.ui.trade.MissionActivity;
import com.sk.weichat.ui.trade.MyTeamActivity;
import com.sk.weichat.ui.trade.OilCardActivity;
import com.sk.weichat.ui.trade.PhoneActivity;
import com.sk.weichat.ui.trade.PointsActivity;
import com.sk.weichat.ui.trade.ProjectActivity;
import com.sk.weichat.ui.trade.QCoinRechargeActivity;
import com.sk.weichat.ui.trade.RealAuthActivity;
import com.sk.weichat.ui.trade.TaskStoreActivity;

/**
 * Launcher: hosts the trade screen; its options menu opens the screens that the rest of the app
 * (absent here) reached, titled by the string-array main_screens in the same order.
 */
public class MainActivity extends BaseActivity {
    /**
     * The position here is the menu item id. main_screens must keep the same order and have at
     * least as many entries as this array, or the menu loop throws ArrayIndexOutOfBoundsException.
     */
    static final Class<?>[] SCREENS = {BlockActivity.class, InviteActivity.class, GameActivity.class,
            DailyTasksActivity.class, ExchargeActivity.class, MallActivity.class, CustomerActivity.class,
            CompanyProfileActivity.class, ProjectActivity.class, OilCardActivity.class, PhoneActivity.class,
            QCoinRechargeActivity.class, CompanyAnnActivity.class, MyTeamActivity.class, MissionActivity.class,
            TaskStoreActivity.class, PointsActivity.class, RealAuthActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the TradeFragment itself, so adding it
        // again would put a second copy in main_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new TradeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] titles = getResources().getStringArray(R.array.main_screens);
        for (int i = 0; i < SCREENS.length; i++) {
            // Item id and order are both i, so the menu keeps the SCREENS order and each id maps
            // straight back to the array.
            menu.add(Menu.NONE, i, i, titles[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SCREENS[item.getItemId()]));
        return true;
    }
}
