/*
 * Lists expert entries in two row layouts. One is a half-width card with title, nickname, date and
 * view count. The other is a full-width video row with type, title, author, date and view count.
 * getItemViewType picks the layout per entry, so the list view only hands back recycled views of
 * the same type. New views are inflated, given a holder and bound; recycled views fetch their
 * holder and are bound again with the same field mapping.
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
import com.garnenia.model.Expert;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.views.RadiusImageView;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseAdapter {
    private List<Expert> experts = new ArrayList<Expert>();
    private LayoutInflater inflater;
    private Context context = null;

    //2个item布局
    private static final int VIEW_TYPE_COUNT = 2;

    // Constructor
    public ExpertAdapter(List<Expert> experts, Context context) {
        this.experts = experts;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the views of the card layout, view type 0.
     */
    class ExpertViewHolder {
        ImageView image;
        TextView name;
        TextView introduce;
        TextView type;
        TextView hits;
    }

    /**
     * Holds the views of the video layout, view type 1.
     */
    class VideoViewHolder {
        private RadiusImageView thumb;
        private TextView type;
        private TextView title;
        private TextView duration;
        private TextView author;
        private TextView time;
        private TextView hits;
    }

    @Override
    public int getCount() {
        // Reads size directly, so experts must be non-null.
        if (experts.size() > 0) {
            return experts.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return experts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose N_id is "0" and whose V_id is anything other than "0" is a video. Every
        // other entry uses the card, including one where both are "0". Both getters must return
        // non-null.
        if (experts.get(position).getN_id().equals("0") && !experts.get(position).getV_id().equals("0")) {
            //视频页
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        int width = ScreenUtils.getScreenWidth(context);

        // Each case below both builds the holder and binds the data. The binding here must stay in
        // step with the recycled branch further down, or fresh and reused rows will show different
        // fields.
        if (convertView == null) {
            switch (type) {
                case 0:
                    ExpertViewHolder holder = null;
                    convertView = inflater.inflate(R.layout.listitem_bigshotall, null);
                    holder = new ExpertViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.img_bigshot);
                    holder.name = (TextView) convertView.findViewById(R.id.txt_name);
                    holder.introduce = (TextView) convertView.findViewById(R.id.txt_introduce);
                    holder.type = (TextView) convertView.findViewById(R.id.txt_type);
                    holder.hits = (TextView) convertView.findViewById(R.id.txt_hits);

                    // The card image is half the screen width at a 1.72 aspect; for example, 1080
                    // px gives 540 by 313. Glide is asked for the same size.
                    ViewGroup.LayoutParams lp_image = holder.image.getLayoutParams();
                    lp_image.width = width / 2;
                    lp_image.height = (int) (lp_image.width / 1.72);
                    holder.image.setLayoutParams(lp_image);

                    // Stored under the plain tag, which the recycled case 0 reads back with
                    // getTag().
                    convertView.setTag(holder);

                    Expert expert = experts.get(position);
                    //Glide
                    Glide.with(context).load("https://www.mobile-portal.example/" + expert.getThumb()).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(width / 2, (int) (width / 2 / 1.72)).placeholder(R.drawable.default_pic_32).into(holder.image);
                    holder.name.setText(expert.getC_title());
                    holder.introduce.setText(expert.getNickname());
                    holder.type.setText(expert.getC_date());
                    // The card shows Z_hits as its count, while the video row shows C_hits.
                    holder.hits.setText(expert.getZ_hits() + "人看过");
                    break;
                case 1://视频页
                    VideoViewHolder videoViewHolder = null;
                    convertView = inflater.inflate(R.layout.listitem_video, null);
                    videoViewHolder = new VideoViewHolder();

                    videoViewHolder.thumb = (RadiusImageView) convertView.findViewById(R.id.img_video);
                    videoViewHolder.type = (TextView) convertView.findViewById(R.id.txt_type);
                    videoViewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
                    videoViewHolder.duration = (TextView) convertView.findViewById(R.id.txt_duration);
                    videoViewHolder.author = (TextView) convertView.findViewById(R.id.txt_author);
                    videoViewHolder.time = (TextView) convertView.findViewById(R.id.txt_time);
                    videoViewHolder.hits = (TextView) convertView.findViewById(R.id.txt_hits);

                    // The video thumbnail spans the full width at a 1.72 aspect, so 1080 px gives
                    // 1080 by 627. Glide gets no override here, so it sizes to the view.
                    ViewGroup.LayoutParams lp_thumb = videoViewHolder.thumb.getLayoutParams();
                    lp_thumb.width = width;
                    lp_thumb.height = (int) (lp_thumb.width / 1.72);
                    videoViewHolder.thumb.setLayoutParams(lp_thumb);

                    // Stored under the R.id.viewHolderVideo key rather than the plain tag. The
                    // recycled case 1 must read it back with that same key, or it gets null.
                    convertView.setTag(R.id.viewHolderVideo, videoViewHolder);

                    Glide.with(context).load("https://www.mobile-portal.example/" + experts.get(position).getThumb()).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(videoViewHolder.thumb);
                    videoViewHolder.author.setText(experts.get(position).getNickname());
                    videoViewHolder.type.setText(experts.get(position).getC_type());
                    videoViewHolder.title.setText(experts.get(position).getC_title());
                    videoViewHolder.time.setText(experts.get(position).getC_date());
                    videoViewHolder.hits.setText(experts.get(position).getC_hits() + "人看过");
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    ExpertViewHolder holder = (ExpertViewHolder) convertView.getTag();
                    Expert expert = experts.get(position);
                    //Glide
                    Glide.with(context).load("https://www.mobile-portal.example/" + expert.getThumb()).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(width / 2, (int) (width / 2 / 1.72)).placeholder(R.drawable.default_pic_32).into(holder.image);
                    holder.name.setText(expert.getC_title());
                    holder.introduce.setText(expert.getNickname());
                    holder.type.setText(expert.getC_date());
                    holder.hits.setText(expert.getZ_hits() + "人看过");
                    break;
                case 1://视频页
                    // The recycled branch sets the thumbnail size again before loading, to the
                    // same size the creation branch used.
                    VideoViewHolder videoViewHolder = (VideoViewHolder) convertView.getTag(R.id.viewHolderVideo);
                    ViewGroup.LayoutParams lp_thumb = videoViewHolder.thumb.getLayoutParams();
                    lp_thumb.width = width;
                    lp_thumb.height = (int) (lp_thumb.width / 1.72);
                    videoViewHolder.thumb.setLayoutParams(lp_thumb);

                    Glide.with(context).load("https://www.mobile-portal.example/" + experts.get(position).getThumb()).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(videoViewHolder.thumb);
                    videoViewHolder.author.setText(experts.get(position).getNickname());
                    videoViewHolder.type.setText(experts.get(position).getC_type());
                    videoViewHolder.title.setText(experts.get(position).getC_title());
                    videoViewHolder.time.setText(experts.get(position).getC_date());
                    videoViewHolder.hits.setText(experts.get(position).getC_hits() + "人看过");
                    break;
            }
        }

        return convertView;
    }

}
