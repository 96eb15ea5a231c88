/*
 * On creation, this fragment hides itself and the host's tabs, reads the saved login state, and
 * immediately opens another screen: the publishing web page for a logged-in user with a network
 * connection, or the login screen otherwise. The user id comes from the id field of the stored
 * login JSON. The left title button removes the fragment and restores the host's first tab and its
 * tab bar.
 */
package publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnenia.R;
import com.garnenia.activity.LoginActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.SharedPrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishFragment extends Fragment implements View.OnClickListener {

    private View contentView;
    private String loginState;
    /**
     * Stays null when the stored login state cannot be parsed.
     */
    private String userId = null;

    public static PublishFragment newInstance() {
        return new PublishFragment();
    }

    /**
     * 启动发布作品
     */
    private void openWorks(View view) {
        Intent intent;
        int requestCode;
        // Any non-empty stored login state counts as logged in, even if no id could be read from
        // it.
        if (!TextUtils.isEmpty(loginState)) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("id", "");
                intent.putExtra("url", "https://www.rv-portal.example/percenter_fabu.php?id=" + userId);//web页面url
                intent.putExtra("img_url", "我的作品");
                intent.putExtra("title", "我的作品");
                // Request code 101 (web page) or 100 (login) tells the host which screen returned.
                requestCode = 101;
            } else {
                Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
            requestCode = 100;
        }
        // Started through the host activity, so the result reaches the activity's
        // onActivityResult, not this fragment.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_left:
                // 退出当前Fragment，回到之前的页面
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                transaction.remove(this);
                transaction.commit();
                ((MainActivity) getActivity()).selectFirstTab();
                ((MainActivity) getActivity()).showTabs();
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        contentView = inflater.inflate(R.layout.fragment_publish, null);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment shows nothing of its own; it exists only to launch the next screen.
        transaction.hide(this);
        transaction.commit();
        ((MainActivity) getActivity()).hideTabs();

        try {
            loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
            // Parse errors are swallowed below.
            JSONObject loginJson = new JSONObject(loginState);
            userId = loginJson.getString("id");
        } catch (JSONException je) {

        }

        openWorks(contentView);
        return contentView;
    }
}
