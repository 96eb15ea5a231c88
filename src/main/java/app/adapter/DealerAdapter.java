/*
 * Shows dealer entries in a ListView, each row with a logo, a name, a phone line and an address
 * line. getView reuses recycled rows through a holder stored in the view's tag. It sizes the logo
 * from the screen width, loads the logo through Glide and fills the text fields from the
 * Dealer_mall at that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.Dealer_mall;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class DealerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by the list passed to the constructor, so the adapter reads the caller's list
     * directly.
     */
    private List<Dealer_mall> dealers = new ArrayList<>();

    public DealerAdapter(Context context, List<Dealer_mall> dealers){
        this.context = context;
        this.dealers = dealers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list yields a count of 0, the same value size() would give.
        if (dealers.size() <= 0) {
            return 0;
        }
        return dealers.size();
    }

    @Override
    public Object getItem(int position) {
        return dealers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The screen width drives both the logo's layout size and Glide's decode size, so the two
        // always match.
        int width = ScreenUtils.getScreenWidth(context);//手机屏幕宽度
        DealerViewHolder holder;
        // Only a newly inflated row gets its views looked up and its logo resized; a recycled row
        // brings its holder and logo size along through the tag.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.listitem_dealermall,null);
            holder = new DealerViewHolder();
            holder.logoView = convertView.findViewById(R.id.img_dealermall);
            holder.nameView = convertView.findViewById(R.id.txt_dealermall_name);
            holder.telView = convertView.findViewById(R.id.txt_dealermall_tel);
            holder.addressView = convertView.findViewById(R.id.txt_dealermall_address);
            //给图片设置宽度与高度
            ViewGroup.LayoutParams layoutParams = holder.logoView.getLayoutParams();
            // For a 1080-pixel-wide screen this gives 388 × 280, since 388.8 and 280.8 are
            // truncated by the int cast.
            layoutParams.width = (int) (width * 0.36);
            layoutParams.height = (int) (width * 0.26);
            holder.logoView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        }else {
            holder = (DealerViewHolder) convertView.getTag();
        }
        if (dealers != null && !dealers.isEmpty()){
            Dealer_mall dealer = dealers.get(position);
            // The logo path is appended to a fixed host string, and it is decoded at the same 36%
            // × 26% size as the view. The placeholder shows until the load finishes, and
            // dontAnimate skips the fade-in.
            Glide.with(context)
                    .load("https://www.autolist.example" + dealer.cs_logo.toString())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override((int) (width * 0.36),(int)(width*0.26))
                    .placeholder(R.drawable.default_pic_32)
                    .into(holder.logoView);
            holder.nameView.setText(dealer.cs_name);
            // The phone and address get fixed Chinese label prefixes ahead of the dealer's values.
            holder.telView.setText("咨询电话："+dealer.xs_tel);
            holder.addressView.setText("商家地址："+dealer.cs_address);
        }
        return convertView;
    }

    /**
     * Holds the row's four views so a recycled row needs no findViewById calls.
     */
    class DealerViewHolder{
        ImageView logoView;
        TextView nameView,telView,addressView;
    }
}
