/*
 * Shows news items as RecyclerView cards. Each card has a thumbnail sized from the screen width, a
 * title and two metadata lines. onBindViewHolder picks the metadata from author, type or dk_name,
 * whichever is filled first. A card click opens the news detail with the bound position and the
 * full list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.RadiusImageView;

import java.util.List;

public class RecommendedAdapter extends RecyclerView.Adapter<RecommendedAdapter.RecommendedViewHolder> {

    private List<News> newsList;
    private Context context;

    public RecommendedAdapter(Context context,List<News> newsList) {
        this.context = context;
        // The caller's list is kept as-is; getItemCount and every bind read it directly.
        this.newsList=newsList ;

    }

    @NonNull
    @Override
    public RecommendedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.listitem_recommended, parent, false);
        return new RecommendedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendedViewHolder holder, final int position) {
        final News news = newsList.get(position);
        int width = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();
        // Each thumbnail is half the screen width minus 20 pixels, with height width/1.72. On a
        // 1080-pixel-wide screen that is 520 × 302, since 302.3 is truncated.
        layoutParams.width = width/2-20 ;
        layoutParams.height=(int)(layoutParams.width/1.72) ;
        holder.thumbView.setLayoutParams(layoutParams);
        // Unlike the other image loads, this one sets no override size, so Glide sizes the image
        // from the view's layout params set above.
        Glide.with(context)
                .load("https://www.autolist.example/" + news.getThumb1())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.default_pic_32)
                .into(holder.thumbView);
        holder.titleView.setText(news.getTitle());//标题
        // The date view always shows the hit count, whatever branch fills the other two views.
        holder.dateView.setText(news.getHits()+"人看过");
        // A non-empty author gives author + hits. Otherwise a non-empty type gives type + date.
        // Otherwise the row falls back to dk_name + hits. Null and the empty string count as
        // missing in both tests.
        if (news.getAuthor()!=null&&!news.getAuthor().equals("")){
            holder.typeView.setText(news.getAuthor());//什么种类
            holder.hitsView.setText(news.getHits()+"人看过");
        } else {
            if (news.getType()!=null&&!news.getType().equals("")){
                holder.typeView.setText(news.getType());
                holder.hitsView.setText(news.getDate());
            }else{
                holder.typeView.setText(news.getDk_name());
                holder.hitsView.setText(news.getHits()+"人看过");
            }
        }
        // The play icon is hidden on every bind, so no card here ever shows it.
        holder.playIcon.setVisibility(View.GONE);//没有视频等新闻不要视频播放标志
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time indexes into newsList inside openNewsDetail's
                // caller-supplied list.
                WebViewLauncher.openNewsDetail(position,newsList,context);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the caller must notify the adapter after changing the list.
        return newsList.size();
    }

    /**
     * Caches the thumbnail, play icon and four text views once per holder.
     */
    public class RecommendedViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView,typeView,hitsView,dateView;
        private RadiusImageView thumbView;
        private ImageView playIcon;

        public RecommendedViewHolder(View itemView){
            super(itemView);
            thumbView=itemView.findViewById(R.id.img_recommended);
            titleView=itemView.findViewById(R.id.txt_recommended_title);
            typeView=itemView.findViewById(R.id.txt_recommended_type);
            hitsView=itemView.findViewById(R.id.txt_recommended_hits);
            dateView=itemView.findViewById(R.id.txt_recommended_date);
            playIcon=itemView.findViewById(R.id.img_play);
        }
    }
}
