/*
 * Shows the signed-in user's blacklist, opens a listed user's profile on tap and removes users
 * through a delete button on each row. getData fetches the list on a worker thread under a
 * progress dialog and posts to mHandler, which on the main thread builds BlackListAdapter over the
 * fetched list. A delete runs on its own worker thread and, once the mediator call succeeds,
 * mHandler drops that Person from the adapter. The activity and the adapter share one List
 * instance, so a removal through the adapter also shrinks dataList, which keeps onItemClick's
 * position lookup aligned with the rows.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class BlackListActivity extends RunwayAbstractActivity implements AdapterView.OnItemClickListener {
    private ListView listview;
    private FriendMediator friendMediator;
    private Context context = this;
    private BlackListAdapter adapter;
    private static final int MSG_GETLIST_SUCCESS = 1;
    private static final int MSG_GETLIST_ERROR = -1;

    private static final int MSG_DEL_SUCCESS = 2;

    /**
     * Filled by the load thread and read on the main thread after MSG_GETLIST_SUCCESS; after
     * bindData it is the same object the adapter edits.
     */
    private List<Person> dataList;
    private UserMediator userMediator;

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "黑名单", 0);
        return 1;
    }

    @Override
    protected void initMediator() {
        friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");

    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.backlist_activity, null);
        listview = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    protected void onClickEvent(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getData() {
        // The dialog is dismissed by mHandler on either result.
        ProgressDialogHelper.show(getString(R.string.common_wait), context);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Assigned on the worker thread; the handler message sent afterwards is what
                    // hands the list over to the main thread.
                    dataList = friendMediator.getBlacklist(userMediator.getCurrentUser().getUid());
                    mHandler.sendEmptyMessage(MSG_GETLIST_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                    // On failure only the dialog goes away; no adapter is set, so the list stays
                    // empty.
                    mHandler.sendEmptyMessage(MSG_GETLIST_ERROR);
                }
            }
        }).start();

    }

    private void bindData() {
        // The new adapter wraps dataList itself, not a copy, which is what keeps deletions and
        // onItemClick in step.
        adapter = new BlackListAdapter(context, dataList, listview);
        listview.setAdapter(adapter);

        // With Universal Image Loader's PauseOnScrollListener, these flags keep loading during
        // ordinary scrolling and pause it only during a fling.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance() , false, true));

        listview.setOnItemClickListener(this);
    }

    class BlackListAdapter extends BaseAdapter implements View.OnClickListener {
        private List<Person> blackList = null;
        private Context context;
        private LayoutInflater inflater = null;
        private ImageManager asyncImageLoader;
        /**
         * Decides whether each row's delete button is VISIBLE or INVISIBLE; INVISIBLE keeps the
         * button's space in the row layout.
         */
        public boolean editFlag = true;
        private ListView parentListview;

        public BlackListAdapter(Context context, List<Person> blackList, ListView parentListview) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.blackList = blackList;
            this.parentListview = parentListview;
            this.asyncImageLoader = ImageManager.getInstance();
        }

        @Override
        public int getCount() {
            return blackList.size();
        }

        /**
         * List.remove(Object) drops the first element equal to item, then the view rebinds from
         * the shorter list.
         */
        public void deleteItem(Person item) {
            this.blackList.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int number) {
            return blackList.get(number);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {

            ViewHolder holder;
            // Child views are looked up only for a fresh row; recycled rows reuse the ViewHolder
            // kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.blacklist_item, null);
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.image_head);
                holder.genderView = (ImageView) convertView.findViewById(R.id.img_gender);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.text_nickname);
                holder.ageView = (TextView) convertView.findViewById(R.id.text_age);
                holder.deleteView = (Button) convertView.findViewById(R.id.button_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Person data = blackList.get(position);

            holder.nicknameView.setText(ExpressionUtil.getExpressionString(context, data.getNickName(), false));
            holder.ageView.setText(data.getAge() + "");

            if (data.getSex() == Person.SEX_FEMALE) {
                holder.genderView.setImageResource(R.drawable.setting_img_female);
            } else {
                holder.genderView.setImageResource(R.drawable.setting_img_male);
            }

            holder.avatarView.setTag(data.getAvatar());

            // The button carries this row's Person in its tag and the adapter as its listener, so
            // onClick knows which user to remove even after the row is recycled.
            holder.deleteView.setTag(data);
            holder.deleteView.setOnClickListener(this);

            if (editFlag) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.INVISIBLE);
            }

           // The head image URL is built from the user's uid and avatar name, and avatar_default
           // is passed as the placeholder drawable.
           asyncImageLoader.displayImageAt(ImageUrlUtil.getHeadAvatarUrl(data.getUid(), data.getAvatar()), holder.avatarView, R.drawable.avatar_default);

            return convertView;
        }

        class ViewHolder {
            ImageView avatarView, genderView;
            TextView nicknameView, ageView;
            Button deleteView;
        }

        @Override
        public void onClick(View v) {
            // Reads back the Person set as the button tag in getView.
            Person data = (Person) v.getTag();
            deletePeople(data);

        }

        /**
         * 将对方从黑名单中移除
         */
        private void deletePeople(final Person toUser) {
            new Thread() {
                public void run() {
                    try {
                        // The null checks run inside the thread, so a missing user or uid ends the
                        // thread with no request and no message.
                        if (toUser == null || toUser.getUid() == null)
                            return;
                        friendMediator.removeFromBlacklist(userMediator.getCurrentUser().getUid(), toUser.getUid());
                        // The removed Person travels in obj so the handler can take that same
                        // object out of the adapter list.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_DEL_SUCCESS, toUser));
                    } catch (MCException e) {
                        // A failed removal posts nothing, so the row stays in place.
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including a delete result that showed no dialog.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case MSG_GETLIST_ERROR:
                    break;

                case MSG_GETLIST_SUCCESS:
                    bindData();
                    break;

                case MSG_DEL_SUCCESS:
                    Person item = (Person) msg.obj;
                    // adapter exists here because delete buttons only appear on rows it has bound.
                    adapter.deleteItem(item);
                    break;

            }
        }

    };

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes dataList directly; it matches the rows because the adapter edits
        // this same list.
        Person data = dataList.get(position);
        if (data != null) {
            Intent intent = new Intent(context, PersonageProfileActivity.class);
            intent.putExtra("o_uid", data.getUid());
            context.startActivity(intent);
        }

    }
}
