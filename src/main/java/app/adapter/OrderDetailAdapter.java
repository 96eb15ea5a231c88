/*
 * Shows one OrderDetail as a fixed list of eleven rows in a RecyclerView. getItemViewType marks
 * position 2 as type 1 and every other position as type 0. onCreateViewHolder turns those types
 * into an image-and-text holder or a single-text holder, and onBindViewHolder picks each row's
 * content by position. Text rows show a label followed by one field of the order; the image row
 * loads the car picture and shows its name and price. The order object is kept for the adapter's
 * life and read at bind time.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
import com.garnenia.model.OrderDetail;
import com.garnenia.utils.ScreenUtils;

public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OrderDetail orderDetail;

    public OrderDetailAdapter(Context context, OrderDetail orderDetail){
        this.context = context;
        this.orderDetail = orderDetail;
    }

    @Override
    public int getItemCount() {
        // The row count is fixed rather than taken from data: positions 0 to 10 map one-to-one to
        // the branches in onBindViewHolder. Adding or removing a field means changing this count,
        // getItemViewType and the bind chain together.
        return 11;
    }

    // row 2 shows the car image with name and price, all other rows are plain text
    @Override
    public int getItemViewType(int position) {
        if (position == 2){
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String text;
        int width = ScreenUtils.getScreenWidth(context);
        if (holder instanceof TextHolder){
            // Text rows cover positions 0, 1 and 3 to 10; position 2 never reaches this branch
            // because its view type produces an ImageTextHolder.
            if (position == 0){
                text = "订单ID: " + orderDetail.oId;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 1){
                text = "厂商名称: " + orderDetail.cs_name;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 3){
                text = "订单号: " + orderDetail.out_trade_no;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 4){
                text = "商品订金: " + orderDetail.car_dingjin + "元";
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 5){
                text = "购买端口: " + orderDetail.buy_from;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 6){
                text = "支付状态: " + orderDetail.zf_status;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 7){
                text = "支付类型: " + orderDetail.pay_type;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 8){
                text = "交易号: " + orderDetail.trade_no;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 9){
                text = "提单时间: " + orderDetail.tidan_time;
                ((TextHolder) holder).textView.setText(text);
            }else if (position == 10){
                text = "购买时间: " + orderDetail.buy_time;
                ((TextHolder) holder).textView.setText(text);
            }
        }else if (holder instanceof ImageTextHolder){
            // Only this row uses the screen width. On a 1080-pixel screen the picture is requested
            // at 1080/3 = 360 by 360*2/3 = 240, because the integer operations run left to right.
            Glide.with(context).load("https://www.rvshop.example//" + orderDetail.m_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width/3,width/3*2/3)
                    .into(((ImageTextHolder) holder).carImage);

            // The short title wins when present; an empty or null s_title falls back to m_name.
            if (TextUtils.isEmpty(orderDetail.s_title)){
                ((ImageTextHolder) holder).carNameText.setText(orderDetail.m_name);
            }else {
                ((ImageTextHolder) holder).carNameText.setText(orderDetail.s_title);
            }

            String prices;
            // car_type "huwai" prices in 元 (yuan). Any other type prints the same number with 万元,
            // which is units of ten thousand yuan.
            if (orderDetail.car_type.equals("huwai")){
                prices = "售价: " + orderDetail.car_price + "元";
            }else {
                prices = "售价: " + orderDetail.car_price + "万元";
            }
            ((ImageTextHolder) holder).priceText.setText(prices);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the single-text row and 1 the image row; these values must match
        // what getItemViewType returns.
        if (viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_text, parent,false);
            return new TextHolder(view);
        }else if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_img_text, parent,false);
            return new ImageTextHolder(view);
        }
        return null;
    }

    class TextHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        public TextHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_text);
        }
    }

    class ImageTextHolder extends RecyclerView.ViewHolder{
        ImageView carImage;
        TextView carNameText;
        TextView priceText;
        public ImageTextHolder(View itemView) {
            super(itemView);
            this.carImage = itemView.findViewById(R.id.img_car);
            this.carNameText = itemView.findViewById(R.id.txt_carname);
            this.priceText = itemView.findViewById(R.id.txt_price);
        }
    }
}
