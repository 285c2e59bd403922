/*
 * Hosts the group-modify fragments. On create it loads the layout containing the groupModifyFL
 * container, fetches the user and group mediators, and configures the shared FragmentCreator with
 * this activity's fragment manager. It then opens the main modify fragment. The group profile
 * passed in the starting intent under GROUP_PROFILEINFO is copied into that fragment's arguments.
 */
package com.belrevex.moca.view.group.modifyinformation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.view.account.FragmentCreator;

public class GroupModifyFragmentActivity extends FragmentActivity {

    public static final String KEY_FROM = "FROM";

    public static final int FROM_CREATE = 0x0;

    public static final int FROM_EDIT = 0x1;

    public static final String GROUP_PROFILEINFO = "groupProfileInfo";

    private static final int REQUEST_LOCATION = 0x1;

    private GroupFacade groupMediator;

    protected MediatorManager<?> mediatorManager;

    private Context mContext = this;

    private UserMediator userMediator;

    /**
     * Static, so these values are shared across the whole process and outlive any single instance
     * of this activity.
     */
    public static String groupNick;

    public static String groupAddressm;

    public static double groupAddressmlat;

    public static double groupAddressmlng;

    public static String groupIntroduce;

    private int from;

    private GroupInfo groupInfo;

    private String groupLocation;

    private Double lat;

    private Double lng;
    
    public static final String ACTION_CREATE_GROUP = "com.belrevex.moca.ACTION_CREATE_GROUP";

    private FragmentCreator mFragmentCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_modify_fragment);
        mediatorManager = MediatorManager.getInstance();
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
        mFragmentCreator = FragmentCreator.getInstance();
        mFragmentCreator.setMainViewLayout(R.id.groupModifyFL);
        mFragmentCreator.setFragmentManager(this.getSupportFragmentManager());
        Bundle bundle = new Bundle();
        // Copies only the GROUP_PROFILEINFO extra; if the intent lacks it, the bundle holds null
        // under that key.
        bundle.putSerializable(GROUP_PROFILEINFO, getIntent().getSerializableExtra(GROUP_PROFILEINFO));
        mFragmentCreator.createFragmentMine("MODIFY_GROUP_INFORMATION_MAIN", false, bundle);
    }

    /**
     * Public with a single View parameter, the form Android needs for a method named in a layout's
     * onClick attribute; it simply finishes the activity.
     */
    public void onClickBack(View v) {
        finish();
    }

}
