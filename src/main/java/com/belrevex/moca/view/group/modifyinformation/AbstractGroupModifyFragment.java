/*
 * Base class for the fragments of the group-modify screen. On attach it binds to the hosting
 * GroupModifyFragmentActivity and looks up the user, group, location, network and chat mediators
 * from the MediatorManager singleton. On create it points the shared FragmentCreator at that
 * activity's container. Subclasses post results to mHandler, which handles the common error and
 * success codes itself and passes any other code to the overridable executeHandler.
 */
package com.belrevex.moca.view.group.modifyinformation;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NetStateMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.account.FragmentCreator;

public abstract class AbstractGroupModifyFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance of this class and its subclasses in the
     * process, not held per fragment.
     */
    public static GroupInfo groupInfo;

    public static GroupProfileInfo groupProfileInfo;

    protected GroupModifyFragmentActivity modifyFragmentActivity;

    protected FragmentCreator mFragmentCreator;

    protected UserMediator userMediator;

    protected GroupFacade groupMediator;

    protected MediatorManager<?> mediatorManager;

    protected Context mContext;

    protected NetStateMediator netStateMediator;

    protected LocationMediator mapLocMediator;

    protected ChatMediator chatMediator;

    protected static final int GROUP_ERROR = 0;

    protected static final int GROUP_SUCCESS = 1;

    public static final int MSG_GET_GROUP_INFO = 2;

    @Override
    public void onAttach(Activity activity) {
        // The cast means this fragment can only be attached to a GroupModifyFragmentActivity; any
        // other host throws ClassCastException. Mediators are fetched before super.onAttach so
        // they are ready for the lifecycle calls that follow.
        modifyFragmentActivity = (GroupModifyFragmentActivity) activity;
        initMediator();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logTest(this.getClass().getName());
        mContext = getActivity();
        // FragmentCreator is a singleton, so each fragment re-points it at groupModifyFL and this
        // activity's fragment manager; later navigation such as onClickBack acts on whichever
        // manager was set last.
        mFragmentCreator = FragmentCreator.getInstance();
        mFragmentCreator.setMainViewLayout(R.id.groupModifyFL);
        mFragmentCreator.setFragmentManager(modifyFragmentActivity.getSupportFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Swallow touches so they do not reach fragments underneath
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Mediators are looked up by string key, and each cast assumes its key maps to the expected
     * type.
     */
    private void initMediator() {
        mediatorManager = MediatorManager.getInstance();
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
        mapLocMediator = (LocationMediator) mediatorManager.getMediator("MapLocMediator");
        netStateMediator = (NetStateMediator) mediatorManager.getMediator("NetStateMediator");
        chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
    }

    /**
     * Routes by msg.what: 0 shows a failure toast, 1 navigates back and closes the progress
     * dialog, and any other code, e.g. MSG_GET_GROUP_INFO (2), goes to executeHandler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case GROUP_ERROR:
                ToastUtil.showToast("修改群组资料失败", mContext);
                break;
            case GROUP_SUCCESS:
                mFragmentCreator.onClickBack();
                ProgressDialogHelper.dismiss();
                break;
            default:
                executeHandler(msg);
                break;
            }
        }
    };

    /**
     * Hook for codes other than GROUP_ERROR and GROUP_SUCCESS; it does nothing unless a subclass
     * overrides it, so such messages are otherwise dropped.
     */
    protected void executeHandler(Message msg) {
    }

    /**
     * Takes the window token from the given fragment's view, so it must be called after that view
     * exists; a null view throws NullPointerException.
     */
    protected void hideInputMethod(AbstractGroupModifyFragment fragment) {
        InputMethodManager imm = (InputMethodManager) modifyFragmentActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Reports only whether the GPS provider is enabled in system settings, not whether a location
     * fix is available.
     */
    protected boolean isOpenGPS() {
        LocationManager locationManager = (LocationManager) modifyFragmentActivity
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

}
