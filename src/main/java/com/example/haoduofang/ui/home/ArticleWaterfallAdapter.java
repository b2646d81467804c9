/*
 * Binds a list of ArticleBaseInfo records to cards in a RecyclerView. Each item takes one of three
 * layouts: image-only (type 1), a full listing (type 0), or a collapsed card with no image or
 * parameters (any other type). The constructor keeps the caller's list by reference, so
 * getArticleBaseInfos and clearDataList act on that same list object. onCreateViewHolder inflates
 * rv_item and ViewHolder looks up the child views once. onBindViewHolder then sets each row's
 * visibility, sizes, text and images, reading the current location from MainActivity.instance.
 * Clicks on a card and on its keyword tags both go to the single listener, with the row position.
 */
package com.example.haoduofang.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.flowlayout.FlowLayout;
import com.example.haoduofang.ui.flowlayout.TagAdapter;
import com.example.haoduofang.ui.flowlayout.TagFlowLayout;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.util.BitmapUtil;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class ArticleWaterfallAdapter extends RecyclerView.Adapter<ArticleWaterfallAdapter.ViewHolder>{
    private static final String TAG = "ArticleWaterfallAdapter";
    /**
     * Used for dp-to-px conversion, Glide requests and inflating keyword tag views.
     */
    private final Context context;
    private final List<ArticleBaseInfo> articleBaseInfos;
    /**
     * Stays null until setItemClickListener is called; until then clicks are ignored.
     */
    private OnItemClickListener mListener;
    public ArticleWaterfallAdapter(Context context, List<ArticleBaseInfo> articleBaseInfos){
        this.context=context;
        this.articleBaseInfos=articleBaseInfos;
    }
    /**
     * item间的点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * 设置item的点击事件
     * @param itemClickListener
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    @NonNull
    @Override
    public ArticleWaterfallAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item,null);
        return new ArticleWaterfallAdapter.ViewHolder(view);
    }

    public List<ArticleBaseInfo> getArticleBaseInfos() {
        return articleBaseInfos;
    }

    public void clearDataList(){
        // Empties the caller's list in place. The RecyclerView only redraws after the adapter is
        // notified of the change.
        if(articleBaseInfos!=null&&articleBaseInfos.isEmpty()==false){
            articleBaseInfos.clear();
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ArticleWaterfallAdapter.ViewHolder viewHolder, int position) {
        // 获取holder中的view 设置Click事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the click happens, not at bind time, so a listener set
                // after binding still receives clicks.
                if (mListener != null) {
                    mListener.onItemClick(position);  // 调用回调接口方法
                }
            }
        });
        //当前是广告数据 在这里进行数据处理
        if(articleBaseInfos.get(position).type == 1){
            //隐藏掉BaseParam和keywords
            viewHolder.llAllPparam.setVisibility(View.GONE);
            // Restores the padding captured in the holder, because the branch for other types sets
            // it to zero.
            viewHolder.llView.setPadding(viewHolder.padding,viewHolder.padding,viewHolder.padding,viewHolder.padding);
            // Made visible again because the branch for other types hides the card.
            viewHolder.cvArticlebitmap.setVisibility(View.VISIBLE);
            //设置图片高度
            FrameLayout.LayoutParams FrameLayoutparams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, 130));
            // The image sits inside a CardView, which is a FrameLayout, so it takes FrameLayout
            // params. The card takes LinearLayout params. Ad images are 130dp tall, listing images
            // 180dp.
            LinearLayout.LayoutParams LinearLayoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, 130));
            viewHolder.ivArticlebitmap.setLayoutParams(FrameLayoutparams);
            viewHolder.cvArticlebitmap.setLayoutParams(LinearLayoutparams);
            //使用 Glide 自动处理缓存机制，下次加载相同 URL 的图片时，将直接从缓存中获取，而不再发起网络请求。
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // Ad rows load picturethumb directly through Glide, without the BitmapUtil.GlideDraw
            // path used for listings.
            Glide.with(context)
                    .load(articleBaseInfos.get(position).picturethumb)
                    .apply(options)
                    .into(viewHolder.ivArticlebitmap); // 把图片显示到控件
        }else if(articleBaseInfos.get(position).type == 0){
            //显示BaseParam和keywords
            viewHolder.llAllPparam.setVisibility(View.VISIBLE);
            viewHolder.llView.setPadding(viewHolder.padding,viewHolder.padding,viewHolder.padding,viewHolder.padding);
            viewHolder.cvArticlebitmap.setVisibility(View.VISIBLE);
            //设置图片高度
            FrameLayout.LayoutParams FrameLayoutparams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, 180));
            LinearLayout.LayoutParams LinearLayoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, 180));
            viewHolder.ivArticlebitmap.setLayoutParams(FrameLayoutparams);
            viewHolder.cvArticlebitmap.setLayoutParams(LinearLayoutparams);
            viewHolder.tvTitle.setText(articleBaseInfos.get(position).getTitle());
            //标准价格处理
            String myPrice = FormatUtil.priceToString(articleBaseInfos.get(position).price,0);
            // An empty string from priceToString hides the whole price row, including the yuan
            // unit text.
            if(!myPrice.isEmpty()){
                viewHolder.llPrice.setVisibility(View.VISIBLE);
                viewHolder.tvPrice.setText(myPrice);
                viewHolder.tvPriceyuan.setText(articleBaseInfos.get(position).priceyuan);
            }else{
                viewHolder.llPrice.setVisibility(View.GONE);
            }
            //单价处理数据
            if(articleBaseInfos.get(position).renttype.equals("二手房")
                    || articleBaseInfos.get(position).renttype.equals("新房")){
                // Checking both values for zero keeps the division below from dividing by a zero
                // size and hides the unit price when either is missing.
                if(articleBaseInfos.get(position).price == 0 || articleBaseInfos.get(position).housesize ==0){
                    viewHolder.tvUnitprice.setVisibility(View.GONE);
                }else{
                    // Truncated to whole yuan per square metre; for example, price 3000000 with
                    // housesize 100 gives 30000, shown as "30000元/㎡".
                    int unitprice = (int) (articleBaseInfos.get(position).price/ articleBaseInfos.get(position).housesize);
                    // Both bounds are exclusive: a result of exactly 1000 or 1000000 is hidden,
                    // while 1001 is shown.
                    if(unitprice <=1000 || unitprice >= 1000000){
                        viewHolder.tvUnitprice.setVisibility(View.GONE);
                    }else{
                        String up = unitprice + "元/㎡";
                        viewHolder.tvUnitprice.setText(FormatUtil.makeNumbersRed(up));
                        viewHolder.tvUnitprice.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                viewHolder.tvUnitprice.setVisibility(View.GONE);
            }

            // Empty types are only logged; the category text is still set, for example "新房-" when
            // housetype is empty.
            if(articleBaseInfos.get(position).renttype.isEmpty()==true){
                Log.e(TAG, "articleBaseInfos.get(position).renttype.isEmpty() id:"+ articleBaseInfos.get(position).id);
            }
            if(articleBaseInfos.get(position).housetype.isEmpty()==true){
                Log.e(TAG, "articleBaseInfos.get(position).housetype.isEmpty() id:"+ articleBaseInfos.get(position).id);
            }
            viewHolder.tvCategory.setText(articleBaseInfos.get(position).renttype +"-"+ articleBaseInfos.get(position).housetype);

            //显示最近距离
            if(MainActivity.instance.mCurrentLocationInfo != null){
                GeoPoint startPoint = new GeoPoint(MainActivity.instance.mCurrentLocationInfo.lat,
                        MainActivity.instance.mCurrentLocationInfo.lon);
                GeoPoint endPoint = new GeoPoint(articleBaseInfos.get(position).lat,articleBaseInfos.get(position).lon);
                // osmdroid returns the distance in metres between the two coordinates.
                double distanceToAsDouble = startPoint.distanceToAsDouble(endPoint);
                if(distanceToAsDouble >1000){//大于1公里的不显示
                    viewHolder.tvNear.setVisibility(View.GONE);
                }else{
                    // The cast truncates, so 532.7 metres is shown as "532米"; exactly 1000 still
                    // shows.
                    viewHolder.tvNear.setText((int)distanceToAsDouble+"米");
                    viewHolder.tvNear.setVisibility(View.VISIBLE);
                }

            }else{
                viewHolder.tvNear.setVisibility(View.GONE);
            }
            //显示广告标志
            if(articleBaseInfos.get(position).adclickvalid == 0){
                viewHolder.tvIsAd.setVisibility(View.GONE);
            }else{
                viewHolder.tvIsAd.setVisibility(View.VISIBLE);
            }
            //显示广告标星
            if(articleBaseInfos.get(position).insertadvert == 1){
                viewHolder.ivAdvert.setVisibility(View.VISIBLE);
                viewHolder.ivAdvert.setImageResource(R.drawable.star_18x18);

            }else{
                viewHolder.ivAdvert.setVisibility(View.GONE);
            }
            //小区和用途,购房用户,服务标签
            String BaseParam=  FormatUtil.getBaseParam(articleBaseInfos, position);
            if(BaseParam.isEmpty()){
                viewHolder.tvParam.setVisibility(View.GONE);
            }else{
                viewHolder.tvParam.setText(BaseParam);
                viewHolder.tvParam.setVisibility(View.VISIBLE);
            }
            //设置关键字
            String keywords = articleBaseInfos.get(position).getKeywords();
            if(keywords.isEmpty()){
                viewHolder.tflKeywords.setVisibility(View.GONE);

            }else{
                viewHolder.tflKeywords.setVisibility(View.VISIBLE);
                List<String> splitByBlank = FormatUtil.splitByBlank(keywords);
                // At most the first three space-separated keywords become tags; five keywords show
                // three, two show two. The sublist is copied so the tag click handler holds its
                // own list.
                List<String> highlightsList = new ArrayList<>(splitByBlank.subList(0, Math.min(3, splitByBlank.size())));
                final LayoutInflater mInflater = LayoutInflater.from(context);
                // Limits the tag layout to one selected tag at a time.
                viewHolder.tflKeywords.setMaxSelectCount(1);//最多选中一个
                viewHolder.tflKeywords.setAdapter(new TagAdapter<String>(highlightsList){
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        // Inflated without attaching so that TagFlowLayout adds the view itself.
                        // Inside getView, the position parameter is the tag index and shadows the
                        // row position.
                        TextView tex = (TextView) mInflater.inflate(R.layout.item_highlights_tfleywords,
                                viewHolder.tflKeywords,false);
                        tex.setText(s);
                        return tex;
                    }
                });
                viewHolder.tflKeywords.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int positionText, FlowLayout parent) {
                        System.out.println(highlightsList.get(positionText));
                        // 标签被单击后的动作
                        if (mListener != null) {
                            // Here position is the row position from onBindViewHolder, not the tag
                            // index, so tapping a tag reports the same row as tapping the card.
                            // Returning true marks the tap as handled.
                            mListener.onItemClick(position);  // 调用回调接口方法
                        }
                        return true;
                    }
                });

            }
            //显示地铁设施
            if(articleBaseInfos.get(position).metro.isEmpty()){
                viewHolder.llMetro.setVisibility(View.GONE);
            }else{
                viewHolder.llMetro.setVisibility(View.VISIBLE);
                viewHolder.tvMetro.setText(articleBaseInfos.get(position).metro+"-"+
                        articleBaseInfos.get(position).metrostation);
            }

            //添加图片
            String picturethumb = articleBaseInfos.get(position).picturethumb;
            // With no thumbnail, the card shows the image from MainActivity's getTakingPhotoUrl,
            // with empty county and community and a hasvideo of 0. A thumbnail that does not start
            // with "http" leaves the image view as it was.
            if(picturethumb.isEmpty()){
                viewHolder.cvArticlebitmap.setVisibility(View.VISIBLE);
                BitmapUtil.GlideDraw(context,viewHolder.ivArticlebitmap ,
                        MainActivity.instance.getTakingPhotoUrl(), "", "",
                        0, true);
            }else if(picturethumb.startsWith("http")==true){
                viewHolder.cvArticlebitmap.setVisibility(View.VISIBLE);
                BitmapUtil.GlideDraw(context,viewHolder.ivArticlebitmap,
                        picturethumb,
                        articleBaseInfos.get(position).county,
                        articleBaseInfos.get(position).community,
                        articleBaseInfos.get(position).hasvideo, true);
            }
        }else{
            // Types other than 0 and 1 collapse to a padding-free row with the image card and
            // parameter block hidden.
            viewHolder.llView.setPadding(0,0,0,0);
            viewHolder.cvArticlebitmap.setVisibility(View.GONE);
            //隐藏掉BaseParam和keywords
            viewHolder.llAllPparam.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return articleBaseInfos==null?0:articleBaseInfos.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only ever
        // rebound to the same position, which holds another item after a refresh. onBindViewHolder
        // therefore sets every view it hides back to VISIBLE when the new item needs it.
        return position;
    }
    /**
     * Holds the row's views, found once at creation, plus the layout's original padding so binding
     * can restore it after a collapsed row set it to zero.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llView;
        //参数部分
        LinearLayout llAllPparam;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvPriceyuan;
        LinearLayout llPrice;
        TextView tvMetro;
        LinearLayout llMetro;
        TextView tvCategory;
        TextView tvParam;
        TagFlowLayout tflKeywords;
        TextView tvIsAd;
        //图片
        ImageView ivArticlebitmap;
        CardView cvArticlebitmap;
        TextView tvNear;
        TextView tvUnitprice;
        ImageView ivAdvert;
        int padding;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            llView= itemView.findViewById(R.id.cl_item);
            // The left padding read from the inflated layout is reused for all four sides whenever
            // a type 0 or type 1 row is bound.
            padding = llView.getPaddingLeft();
            llAllPparam= itemView.findViewById(R.id.ll_all_param);
            tvTitle= itemView.findViewById(R.id.tv_title);
            tvPrice= itemView.findViewById(R.id.tv_price);
            tvPriceyuan= itemView.findViewById(R.id.tv_priceyuan);
            llPrice = itemView.findViewById(R.id.ll_price);
            tvMetro= itemView.findViewById(R.id.tv_metro);
            llMetro = itemView.findViewById(R.id.ll_metro);
            tvCategory= itemView.findViewById(R.id.tv_category);
            tvParam= itemView.findViewById(R.id.tv_param);
            tflKeywords= itemView.findViewById(R.id.tfl_keywords);
            tvIsAd= itemView.findViewById(R.id.tv_isads);
            ivArticlebitmap= itemView.findViewById(R.id.iv_articlebitmap);
            cvArticlebitmap= itemView.findViewById(R.id.cv_articlebitmap);
            tvNear = itemView.findViewById(R.id.tv_near);
            tvUnitprice = itemView.findViewById(R.id.tv_unitprice);
            ivAdvert = itemView.findViewById(R.id.iv_isads);
        }
    }
}
