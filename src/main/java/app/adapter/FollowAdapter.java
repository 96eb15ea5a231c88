/*
 * Shows a list of follower rows, each with an avatar, a nickname, a count of who follows that
 * person, a follow button and a remove button. Tapping the follow button flips its label and
 * activated state locally and sends the new flag to the server through requestFollow. It also
 * records the label in followTexts by followId, so recycled rows show the toggled state instead of
 * the loaded status. A successful reply refreshes three counters stored in shared preferences.
 * Removing a follower goes through a confirm dialog and then OnRemoveListener, which is left to
 * update the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.Follow;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.RoundImageView;

import okhttp3.Request;
import okhttp3.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowAdapter extends BaseAdapter {

    private List<Follow> follows = null;
    private Context context = null;
    /**
     * Receives the followId once a removal is confirmed. It must be set before any confirm is
     * tapped, because it is called without a null check.
     */
    private OnRemoveListener removeListener;
    /**
     * Passed as the uid parameter of every follow request.
     */
    private String uid;
    // 已切换的关注按钮文字,按followId保存
    private Map<String, String> followTexts = new HashMap<>();

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    public interface OnRemoveListener {
        void onRemove(String id);
    }

    public FollowAdapter(List<Follow> follows, Context context, String uid) {
        this.follows = follows;
        this.context = context;
        this.uid = uid;
    }

    static final class FollowViewHolder {
        TextView catalog;
        TextView name;
        TextView followText;
        RoundImageView avatar;
        Button followButton;
        Button removeButton;
    }

    @Override
    public int getCount() {
        if (follows == null || follows.isEmpty()) {
            return 0;
        } else {
            return follows.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int width = ScreenUtils.getScreenWidth(context);
        FollowViewHolder holder = null;
        if (convertView == null) {
            holder = new FollowViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_fans, null);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.img_icon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.followText = (TextView) convertView.findViewById(R.id.txt_follow);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.followButton = (Button) convertView.findViewById(R.id.btn_follow);
            holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove);

            //设置图片宽高
            ViewGroup.LayoutParams lp_logo = holder.avatar.getLayoutParams();
            lp_logo.width = width / 6;
            lp_logo.height = width / 6;
            holder.avatar.setLayoutParams(lp_logo);

            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }
        // Both click listeners are set again on each bind, because a recycled row still carries
        // closures for its previous position.
        if (follows != null && !follows.isEmpty()) {
            Follow follow = follows.get(position);
            // Only the first row shows the header, and it takes the total from that row's getSum.
            // A sum of 12 reads 关注您的有12人.
            if (position == 0) {
                //第一个头部显示关注数
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText("关注您的有" + follows.get(position).getSum() + "人");
            } else {
                holder.catalog.setVisibility(View.GONE);
            }
            holder.name.setText(follows.get(position).getNickname());
            holder.followText.setText("有" + follows.get(position).getCount() + "人关注了TA");
            String avatarUrl = "https://www.mobile-portal.example/" + follows.get(position).getThumb().toString();
            Glide.with(context).load(avatarUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width / 6, width / 6).placeholder(R.drawable.icon).into(holder.avatar);
            // A label saved by an earlier tap wins over the server status. The button is activated
            // only for 互相关注 and 已关注, the two labels where the user already follows.
            String shown = followTexts.get(follows.get(position).getFollowId());
            if (shown != null) {
                holder.followButton.setText(shown);
                holder.followButton.setActivated(shown.equals("互相关注") || shown.equals("已关注"));
            } else if (follows.get(position).getStatus().equals("1")) {
                holder.followButton.setText("互相关注");
                holder.followButton.setActivated(true);
            } else if (follows.get(position).getStatus().equals("2")) {
                holder.followButton.setText("已关注");
                holder.followButton.setActivated(true);
            } else if (follows.get(position).getStatus().equals("3")) {
                holder.followButton.setText("回关");
                holder.followButton.setActivated(false);
            }

            holder.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Button button = (Button) v;
                    String status = null;
                    // The labels swap in two pairs: 互相关注 with 回关, and 已关注 with 关注. Moving to 回关 or
                    // 关注 sends flag "0", and moving to 互相关注 or 已关注 sends "1". Any other label
                    // returns without a request.
                    if (button.getText().equals("互相关注")) {
                        button.setText("回关");
                        button.setActivated(false);
                        status = "0";
                    } else if (button.getText().equals("已关注")) {
                        button.setText("关注");
                        button.setActivated(false);
                        status = "0";
                    } else if (button.getText().equals("关注")) {
                        button.setText("已关注");
                        button.setActivated(true);
                        status = "1";
                    } else if (button.getText().equals("回关")) {
                        button.setText("互相关注");
                        button.setActivated(true);
                        status = "1";
                    } else {
                        return;
                    }
                    // The request is sent before its result is known, and the new label is saved
                    // right after. So followTexts keeps the locally toggled label whatever the
                    // server answers.
                    requestFollow(follows.get(position).getFollowId(), status);
                    followTexts.put(follows.get(position).getFollowId(), button.getText().toString());
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap. Cancel only dismisses it, while confirm
                    // dismisses it and passes this row's followId to the listener.
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setTitleText("确定移除粉丝?")
                            .setCancelButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            })
                            .setConfirmButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    removeListener.onRemove(follows.get(position).getFollowId());
                                }
                            })
                            .show();
                }
            });
        }

        return convertView;
    }

    private void requestFollow(String followId, String status) {

        // A GET request carrying followId as id, the new status as flag, and the adapter's uid as
        // uid.
        String url = "https://www.mobile-portal.example//?m=app&c=app_my_data&a=app_guanzhu_cancel&id=" + followId + "&flag=" + status + "&uid=" + uid;

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {

                String result = null;
                try {
                    // The reply must be JSON whose data object holds dz_num, gz_num and fs_num.
                    // Each value is trimmed and stored as a string in place of the old one. If
                    // data or a key is missing, the JSONException stops the remaining updates:
                    // counters before the missing key are already written, and later ones keep
                    // their old values.
                    result = response.body().string();
                    final JSONObject jsonObject = new JSONObject(result);

                    JSONObject data = null;
                    try {
                        data = jsonObject.getJSONObject("data");
                        SharedPrefsUtil.remove(context, "dz_num");
                        SharedPrefsUtil.put(context, "dz_num", data.get("dz_num").toString().trim());

                        SharedPrefsUtil.remove(context, "gz_num");
                        SharedPrefsUtil.put(context, "gz_num", data.get("gz_num").toString().trim());

                        SharedPrefsUtil.remove(context, "fs_num");
                        SharedPrefsUtil.put(context, "fs_num", data.get("fs_num").toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }
        });

    }

}
