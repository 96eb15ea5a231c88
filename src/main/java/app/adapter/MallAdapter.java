/*
 * Lays out a dealer's page as a single RecyclerView with four sections: new cars, used cars,
 * rentals and news. Each section has a title row. The three car sections are flat item rows, and
 * news is one row that hosts a nested ListView. Every position is classified by arithmetic on the
 * sizes of model_list, esc_list and zulin_list. getItemViewType, onBindViewHolder and the click
 * listener repeat the same offsets, so all of them must change together if a section is added or
 * reordered.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.AskForPriceActivity;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.activity.RentDetailActivity;
import com.garnenia.model.DealerDetail_mall;
import com.garnenia.model.News;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class MallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * dealerType selects the news title text. label is stored but not read in the shown code.
     */
    private String dealerType,label;
    private Context context;
    private DealerDetail_mall dealer;

    public MallAdapter(Context context,DealerDetail_mall dealer,String dealerType,String label) {
        this.context = context;
        this.dealer=dealer;
        this.dealerType=dealerType;
        this.label=label;
    }

    @Override
    public int getItemCount() {
        // Adds up all the items plus five fixed rows: four section titles and the news row. With 2
        // new, 1 used and 0 rentals the count is 8.
        return dealer.model_list.size()+5+dealer.esc_list.size()+dealer.zulin_list.size();
    }

    /**
     * With m, e and z as the three list sizes, the titles sit at 0, m+1, m+e+2 and m+e+z+3, and
     * the news row at m+e+z+4. Every other position is a car row. Example: m=2, e=1, z=0 gives
     * titles at 0, 3, 5 and 6, cars at 1, 2 and 4, and news at 7.
     */
    @Override
    public int getItemViewType(int position) {
        if (position==0||position==dealer.model_list.size()+1||
                position==dealer.model_list.size()+1+dealer.esc_list.size()+1||
                position==dealer.model_list.size()+1+dealer.esc_list.size()+1+dealer.zulin_list.size()+1){
            // 10 is a title row, 0 is the news row and 1 is a car row; onCreateViewHolder maps
            // each code to its layout.
            return 10;
        }else if (position==dealer.model_list.size()+1+dealer.esc_list.size()+1+dealer.zulin_list.size()+1+1){
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * The lint suppression allows the listeners below to capture the position from bind time
     * instead of reading the holder's current position.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Car images are decoded at width/3 by width/3*2/3, for example 360 × 240 on a
        // 1080-pixel-wide screen.
        int width = ScreenUtils.getScreenWidth(context);
        // The news row hands the dealer's whole news_list to a fresh NewsListAdapter on every
        // bind.
        if (holder instanceof NewsViewHolder){
            ((NewsViewHolder) holder).newsList=new ArrayList<>();
            ((NewsViewHolder) holder).newsList=dealer.news_list;
            ((NewsViewHolder) holder).newsAdapter=new NewsListAdapter(context,((NewsViewHolder) holder).newsList);
            ((NewsViewHolder) holder).newsListView.setAdapter(((NewsViewHolder) holder).newsAdapter);
            ((NewsViewHolder) holder).newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row's id is narrowed to int and passed with the list to
                    // openNewsDetail.
                    int tag = (int) id;
                    WebViewLauncher.openNewsDetail(tag,((NewsViewHolder) holder).newsList,context);
                }
            });

        }else if (holder instanceof ModelViewHolder){
            // Positions 1..m map to model_list index position-1.
            if (position>0&&position<dealer.model_list.size()+1){
                Glide.with(context)
                        .load("https://www.autolist.example//"+dealer.model_list.get(position-1).m_image)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(width/3,width/3*2/3)
                        .into(((ModelViewHolder) holder).carImage);
                // The bracketed tag is six characters, so the spans over 0..6 shrink it to size 30
                // and turn it gray while the title keeps the default style.
                SpannableString spannableString1 = new SpannableString("[新车促销]"+dealer.model_list.get(position-1).s_title);// 设置[新车促销]字体
                spannableString1.setSpan(new AbsoluteSizeSpan(30), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ModelViewHolder) holder).nameView.setText(spannableString1);
                ((ModelViewHolder) holder).priceView.setText(dealer.model_list.get(position-1).m_value+"万");
                ((ModelViewHolder) holder).askButton.setVisibility(View.VISIBLE);
                ((ModelViewHolder) holder).askButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Type 1 marks a new car for the price enquiry; used cars pass 2.
                        AskForPriceActivity.start(context, dealer.model_list.get(position-1).mId
                                , dealer.model_list.get(position-1).s_title,1);
                    }
                });

            }else{
                // Positions m+2..m+e+1 map to esc_list index position-m-2.
                if (position>dealer.model_list.size()+1&&position<dealer.model_list.size()+1+dealer.esc_list.size()+1){
                    Glide.with(context)
                            .load("https://www.autolist.example//"+dealer.esc_list.get(position-dealer.model_list.size()-1-1).m_image)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(width/3,width/3*2/3)
                            .into(((ModelViewHolder) holder).carImage);
                    // The used-car tag is five characters long, so its spans end at 5.
                    SpannableString spannableString1 = new SpannableString("[二手车]"+dealer.esc_list.get(position-dealer.model_list.size()-1-1).s_title);// 设置[二手车]字体
                    spannableString1.setSpan(new AbsoluteSizeSpan(30), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ModelViewHolder) holder).nameView.setText(spannableString1);
                    // Builds "value万 price万" and then greys out and strikes through from the first
                    // occurrence of m_price to the end. For value 8.5 and price 12 the text is
                    // "8.5万 12万", and the spans cover indices 5..8, which is "12万".
                    String s1 = dealer.esc_list.get(position - dealer.model_list.size() - 1 - 1).m_value + "万 " + dealer.esc_list.get(position - dealer.model_list.size() - 1 - 1).m_price + "万";
                    SpannableString spannableString2 = new SpannableString(s1);
                    spannableString2.setSpan(new ForegroundColorSpan(Color.GRAY),s1.indexOf(dealer.esc_list.get(position-dealer.model_list.size()-1-1).m_price),spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString2.setSpan(new StrikethroughSpan(),s1.indexOf(dealer.esc_list.get(position-dealer.model_list.size()-1-1).m_price),spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ModelViewHolder) holder).priceView.setText(spannableString2);
                    ((ModelViewHolder) holder).askButton.setVisibility(View.VISIBLE);
                    ((ModelViewHolder) holder).askButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            AskForPriceActivity.start(context, dealer.esc_list.get(position-dealer.model_list.size()-1-1).mId
                                    , dealer.esc_list.get(position-dealer.model_list.size()-1-1).s_title,2);
                        }
                    });
                }else{
                    // Positions m+e+3..m+e+z+2 map to zulin_list index position-m-e-3. Rental rows
                    // show a daily price, and their ask button is hidden.
                    if (position>dealer.model_list.size()+1+dealer.esc_list.size()+1&&
                            position<dealer.model_list.size()+1+dealer.esc_list.size()+1+dealer.zulin_list.size()+1){
                        Glide.with(context)
                                .load("https://www.autolist.example//"+dealer.zulin_list.get(position-dealer.model_list.size()-1-dealer.esc_list.size()-1-1).m_image)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .override(width/3,width/3*2/3)
                                .into(((ModelViewHolder) holder).carImage);
                        // The rental tag is four characters, so its spans end at 4.
                        SpannableString spannableString1 = new SpannableString("[租赁]"+dealer.zulin_list.get(position-dealer.model_list.size()-1-dealer.esc_list.size()-1-1).s_title);// 设置[租赁]字体
                        spannableString1.setSpan(new AbsoluteSizeSpan(30), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((ModelViewHolder) holder).nameView.setText(spannableString1);
                        ((ModelViewHolder) holder).priceView.setText(dealer.zulin_list.get(position-dealer.model_list.size()-1-dealer.esc_list.size()-1-1).m_value+"元/日");
                        ((ModelViewHolder) holder).askButton.setVisibility(View.GONE);
                    }
                }
            }
            ((ModelViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row click repeats the section ranges. New and used cars open
                    // CarDetailMallActivity with type 1 or 2, and rentals open RentDetailActivity.
                    if (position>0&&position<dealer.model_list.size()+1){
                        CarDetailMallActivity.launch(context,dealer.model_list.get(position-1).mId,1);
                    }else{
                        if (position>dealer.model_list.size()+1&&position<dealer.model_list.size()+1+dealer.esc_list.size()+1){
                            CarDetailMallActivity.launch(context,dealer.esc_list.get(position-dealer.model_list.size()-1-1).mId,2);
                        }else{
                            if (position>dealer.model_list.size()+1+dealer.esc_list.size()+1&&
                                    position<dealer.model_list.size()+1+dealer.esc_list.size()+1+dealer.zulin_list.size()+1){
                                RentDetailActivity.launch(context
                                        ,dealer.zulin_list.get(position-dealer.model_list.size()-1-dealer.esc_list.size()-1-1).mId);
                            }
                        }
                    }
                }
            });
        }
        else if (holder instanceof TitleViewHolder){
            ((TitleViewHolder) holder).titleView.setVisibility(View.VISIBLE);
            // Each title position checks its own section's list and sets that section's heading
            // text.
            if (position==0){
                // An empty section keeps its title row but hides the text. The view is set
                // back to visible each time the holder is bound.
                if (dealer.model_list.size()==0){
                    ((TitleViewHolder) holder).titleView.setVisibility(View.GONE);
                }else {
                    ((TitleViewHolder) holder).titleView.setText("在售新车");
                }
            }else{
                if (position==dealer.model_list.size()+1){
                    if (dealer.esc_list.size()==0){
                        ((TitleViewHolder) holder).titleView.setVisibility(View.GONE);
                    }else {
                        ((TitleViewHolder) holder).titleView.setText("在售二手车");
                    }
                }else{
                    if (position==dealer.model_list.size()+1+dealer.esc_list.size()+1){
                        if (dealer.zulin_list.size()==0){
                            ((TitleViewHolder) holder).titleView.setVisibility(View.GONE);
                        }else {
                            ((TitleViewHolder) holder).titleView.setText("租赁车型");
                        }
                    }else{
                        if (position==dealer.model_list.size()+1+dealer.esc_list.size()+1+dealer.zulin_list.size()+1){
                            if (dealer.news_list.size()==0){
                                ((TitleViewHolder) holder).titleView.setVisibility(View.GONE);
                            }else {
                                // The news heading depends on whether dealerType equals the
                                // merchant literal; any other value, including a different
                                // spelling, gets the enterprise heading.
                                if (dealerType.equals("商家")){
                                    ((TitleViewHolder) holder).titleView.setText("商家资讯");
                                }else{
                                    ((TitleViewHolder) holder).titleView.setText("企业资讯");
                                }
                            }
                        }else{
                            // A position that matches no title returns here, before the "more"
                            // view is hidden.
                            return;
                        }
                    }
                }

            }
            ((TitleViewHolder) holder).moreView.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the codes 0, 1 and 10 come from getItemViewType, so the null return is reached only
        // for other codes.
        if (viewType==0) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.item_mall_news_list, parent, false);
            return new NewsViewHolder(v);
        }else if (viewType==1){
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.item_mall_model_list, parent, false);
            return new ModelViewHolder(v);
        }else if (viewType == 10){
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.item_mall_title, parent, false);
            return new TitleViewHolder(v);
        }
        return null;
    }

    /**
     * A section heading with a "more" view, which onBindViewHolder always hides for title
     * positions.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,moreView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            moreView = itemView.findViewById(R.id.txt_more);

        }
    }

    /**
     * Keeps the nested list view together with the adapter and list last bound to it; the click
     * listener reads newsList through the holder.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private NoScrollListView newsListView;
        private NewsListAdapter newsAdapter;
        private List<News> newsList;
        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            newsListView = itemView.findViewById(R.id.list_news);

        }
    }

    /**
     * Shared by all three car sections; the ask button's visibility is reset on every bind because
     * rentals hide it.
     */
    class ModelViewHolder extends RecyclerView.ViewHolder {
        ImageView carImage;
        TextView nameView,priceView;
        Button askButton;

        public ModelViewHolder(@NonNull View itemView) {
            super(itemView);
            carImage = itemView.findViewById(R.id.img_car);
            nameView = itemView.findViewById(R.id.txt_name);
            askButton = itemView.findViewById(R.id.btn_ask);
            priceView = itemView.findViewById(R.id.txt_price);
        }
    }


}
