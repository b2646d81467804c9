/*
 * Shows search results, one house listing per row of a list. getView reuses each row's ViewHolder
 * and fills in title, price, unit price, area text, keyword tags, an ad marker and a thumbnail
 * from the ArticleBaseInfo at that position. Each row's view id is set to position + 1, and
 * onClick turns it back into an index to open that listing in ArticleInfoActivity. The bClickable
 * and bLowShow flags are set by the owner and read on each bind or click. The context must be an
 * Activity, because it is cast to start and finish screens.
 */
package com.example.haoduofang.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.flowlayout.FlowLayout;
import com.example.haoduofang.ui.flowlayout.TagAdapter;
import com.example.haoduofang.ui.flowlayout.TagFlowLayout;
import com.example.haoduofang.ui.home.ArticleInfoActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.util.BitmapUtil;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.ScreenUtils;
import com.example.haoduofang.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter implements View.OnClickListener {

    static final String TAG = "SearchResultListAdapter";
    private final Context context;
    /**
     * The list is held by reference, so whatever changes the caller makes to it appear on the next
     * getView or getCount.
     */
    private List<ArticleBaseInfo> articleBaseInfos;
    /**
     * When false, the next row click is swallowed and the flag is set back to true, so only one
     * click is blocked.
     */
    boolean bClickable = true;
    /**
     * Index of the row clicked last, recovered from the clicked view's id in onClick.
     */
    int currentSelPos;
    /**
     * Compact mode: keyword tags are hidden and the thumbnail is shrunk to 80dp square.
     */
    boolean bLowShow = false;

    public SearchResultListAdapter(Context context, List<ArticleBaseInfo> articleBaseInfos) {
        this.context = context;
        this.articleBaseInfos = articleBaseInfos;
    }

    public List<ArticleBaseInfo> getArticleBaseInfos() {
        return articleBaseInfos;
    }

    public void setLowShow(boolean bLowShow) {
        this.bLowShow = bLowShow;
    }

    public void setClickable(boolean bClickable) {
        this.bClickable = bClickable;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        int count = 0;
        if (articleBaseInfos != null) {
            count = articleBaseInfos.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return articleBaseInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Holder lookups run only when a new row is inflated; recycled rows take the holder
            // from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_searchlist, null);

            //标题
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            //房租
            viewHolder.tvPrice = convertView.findViewById(R.id.tv_price);
            //元
            viewHolder.tvPriceyuan = convertView.findViewById(R.id.tv_priceyuan);
            //价格
            viewHolder.llPrice = convertView.findViewById(R.id.ll_price);
            //小区地点
            viewHolder.tvCommunity = convertView.findViewById(R.id.tv_community);
            //单价
            viewHolder.llPriceUnit = convertView.findViewById(R.id.ll_priceunit);
            viewHolder.tvPriceUnit = convertView.findViewById(R.id.tv_priceunit);
            //类型
            viewHolder.tvCategory = convertView.findViewById(R.id.tv_category);
            //面积、朝向、楼层基本参数
            viewHolder.tvParam = convertView.findViewById(R.id.tv_param);
            //房源类型
            viewHolder.tvRenttype = convertView.findViewById(R.id.tv_renttype);
            //关键词
            viewHolder.tflKeywords = convertView.findViewById(R.id.tfl_keywords);
            //用户名
            viewHolder.tvUsername = convertView.findViewById(R.id.tv_username);
            //是否广告
            viewHolder.tvIsAd = convertView.findViewById(R.id.tv_isads);
            viewHolder.ivIsAd = convertView.findViewById(R.id.iv_isads);
            //文章缩略图
            viewHolder.ivArticlebitmap = convertView.findViewById(R.id.iv_articlebitmap);
            viewHolder.cvArticlebitmap =convertView.findViewById(R.id.cv_articlebitmap);

            // 设置标记
            convertView.setTag(viewHolder);
            // The adapter is the row's click listener, so onClick must work out the row from the
            // view's id.
            convertView.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, because a recycled view may now show another position; position 4
        // gets id 5, and onClick gives back index 4.
        convertView.setId(position + 1);
        //标题
        viewHolder.tvTitle.setText(articleBaseInfos.get(position).getTitle());
        //房源类型
        viewHolder.tvRenttype.setText(articleBaseInfos.get(position).renttype);
        //价格
        String priceString = FormatUtil.priceToString(articleBaseInfos.get(position).price, 0);
        // An empty formatted price hides the whole price group, the "元" label included.
        if (!priceString.isEmpty()) {
            viewHolder.tvPrice.setText(priceString);
            viewHolder.tvPriceyuan.setText(articleBaseInfos.get(position).priceyuan);
            viewHolder.llPrice.setVisibility(View.VISIBLE);
        }else {
            viewHolder.llPrice.setVisibility(View.GONE);
        }
        //类型
        viewHolder.tvCategory.setText(articleBaseInfos.get(position).housetype);
        //面积、朝向、楼层基本参数
        String baseParam = FormatUtil.getBaseParam(articleBaseInfos, position);
        if (baseParam.isEmpty()) {
            viewHolder.tvParam.setVisibility(View.GONE);
        } else {
            viewHolder.tvParam.setText(baseParam);
            viewHolder.tvParam.setVisibility(View.VISIBLE);
        }
        //关键词
        String Keywords = articleBaseInfos.get(position).getKeywords();
        // getKeywords must not return null, since isEmpty is called on it directly.
        if (!Keywords.isEmpty()&&!bLowShow) {
            List<String> heightLightList = FormatUtil.splitByBlank(Keywords);
            int maxNum = 5;
            // Caps the tags at five, so "a b c d e f g" shows only "a" to "e".
            int endIndex = Math.min(maxNum, heightLightList.size());
            List<String> subList = heightLightList.subList(0, endIndex);
            // Copies the subList view into its own list, which the tag adapter and click listener
            // keep after this bind.
            List<String> listTfl = new ArrayList<>(subList);
            LayoutInflater mInflater = LayoutInflater.from(context);
            //设置0或1 使其单选
            viewHolder.tflKeywords.setMaxSelectCount(1);
            // Effectively final copies let the anonymous classes below use the holder and row
            // view.
            ViewHolder finalViewHolder = viewHolder;
            viewHolder.tflKeywords.setAdapter(new TagAdapter<String>(listTfl) {
                @Override
                public View getView(FlowLayout parent, int position, String word) {
                    TextView tvf = (TextView) mInflater.inflate(R.layout.item_highlights_tfleywords,
                            finalViewHolder.tflKeywords, false);
                    tvf.setText(word);
                    return tvf;
                }
            });
            View finalConvertView = convertView;
            viewHolder.tflKeywords.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    System.out.println(listTfl.get(position));
                    //点击关键词事件
                    onClick(finalConvertView);
                    return true;
                }
            });
            viewHolder.tflKeywords.setVisibility(View.VISIBLE);

        } else {
            viewHolder.tflKeywords.setVisibility(View.GONE);
        }
        //是否广告
        if (articleBaseInfos.get(position).adclickvalid == 0) {
            viewHolder.tvIsAd.setVisibility(View.GONE);
            viewHolder.ivIsAd.setVisibility(View.GONE);
        } else {
            viewHolder.ivIsAd.setVisibility(View.VISIBLE);
            // The icon rotates by position modulo 6, unless insertadvert is 1, which always gives
            // the star icon.
            int iRand = position % 6;
            if (position % 2 == 0)
                viewHolder.tvIsAd.setVisibility(View.VISIBLE);
            else
                viewHolder.tvIsAd.setVisibility(View.GONE);

            // For positions where iRand is 0, such as 0, 6 and 12, no case matches and the id
            // stays 0.
            int iconResId = 0;
            if (articleBaseInfos.get(position).insertadvert == 1) {
                iconResId = R.drawable.star_18x18;
            } else {
                switch (iRand) {
                    case 1:
                        iconResId = R.drawable.myfocuscommunity;
                        break;
                    case 2:
                        iconResId = R.drawable.heart_18x18;
                        break;
                    case 3:
                        iconResId = R.drawable.recommend_icon;
                        break;
                    case 4:
                        iconResId = R.drawable.searchhot_36x36;
                        break;
                    case 5:
                        iconResId = R.drawable.smile_18x18;
                        break;
                }
            }
            viewHolder.ivIsAd.setImageResource(iconResId);
        }
        //单价
        if (articleBaseInfos.get(position).renttype.equals("二手房") ||
                articleBaseInfos.get(position).renttype.equals("新房")) {
            viewHolder.llPriceUnit.setVisibility(View.VISIBLE);
            if (articleBaseInfos.get(position).price != 0 && articleBaseInfos.get(position).housesize != 0) {
                // Integer division truncates, so price 3000000 over housesize 100 gives 30000,
                // shown as "30000元/㎡".
                int danjia = (int) (articleBaseInfos.get(position).price / articleBaseInfos.get(position).housesize);
                // Values of 1000 or less, or 1000000 or more, hide the unit price instead of
                // showing it.
                if (danjia > 1000 && danjia < 1000000) {
                    String danjiaStr = String.valueOf(danjia) + "元/㎡";
                    viewHolder.tvPriceUnit.setText(FormatUtil.makeNumbersRed(danjiaStr));
                    viewHolder.tvPriceUnit.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.tvPriceUnit.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvPriceUnit.setVisibility(View.GONE);
            }
        } else {
            viewHolder.llPriceUnit.setVisibility(View.GONE);
        }
        //小区地点
        String region =
                articleBaseInfos.get(position).county + "-" + articleBaseInfos.get(position).community;
        viewHolder.tvCommunity.setText(region);

        //缩略图
        if (bLowShow){
            // Both the card and the image inside it are resized to 80dp, converted to pixels for
            // this screen.
            ViewGroup.LayoutParams layoutParams = viewHolder.cvArticlebitmap.getLayoutParams();
            layoutParams.height = ScreenUtils.dip2px(context, 80f);
            layoutParams.width = ScreenUtils.dip2px(context, 80f);
            viewHolder.cvArticlebitmap.setLayoutParams(layoutParams);

            layoutParams = viewHolder.ivArticlebitmap.getLayoutParams();
            layoutParams.height = ScreenUtils.dip2px(context, 80f);
            layoutParams.width = ScreenUtils.dip2px(context, 80f);
            viewHolder.ivArticlebitmap.setLayoutParams(layoutParams);
        }
        String thumbnailUrl = articleBaseInfos.get(position).picturethumb;
        // An empty url gives a placeholder image; a url that does not start with "http" leaves the
        // image view unchanged.
        if (thumbnailUrl.isEmpty()) {
            viewHolder.ivArticlebitmap.setImageResource(R.drawable.taking_photo);
        } else if (thumbnailUrl.startsWith("http")) {
            BitmapUtil.GlideDraw(context, viewHolder.ivArticlebitmap, thumbnailUrl, "", "", articleBaseInfos.get(position).hasvideo, true);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Recomputes the index from the id that getView set; it is stored even when the click is
        // then ignored.
        currentSelPos = v.getId() - 1;

        // 不可点击时只恢复标志，不跳转
        if (!bClickable) {
            bClickable = true;
            return;
        }
        startArticleInfoActivity(context, articleBaseInfos.get(currentSelPos));
        // After starting the new detail screen, a list inside ArticleInfoActivity closes its own
        // screen.
        if (ViewUtil.getClassName(context).equals("ArticleInfoActivity")) {
            ((Activity) context).finish();
        }
    }

    /**
     * Opens the detail screen for a result, passing the item under "ArticleBaseInfo" and "preview"
     * = false, with MainActivity.REQUST_GET_ARTICLE as the request code.
     */
    public void startArticleInfoActivity(Context context, ArticleBaseInfo articleBaseInfo) {
        Intent intent = new Intent(context, ArticleInfoActivity.class);
        intent.putExtra("preview", false);
        intent.putExtra("ArticleBaseInfo", articleBaseInfo);
        ((Activity) context).startActivityForResult(intent, MainActivity.REQUST_GET_ARTICLE);
        // Uses the counts kept on MainActivity.instance; when either is above 2, the calling
        // activity is finished once the new screen has started.
        if (MainActivity.instance.mArticleInfoActivityCount > 2) {
            ((Activity) context).finish();
            System.out.println("start_Activity finish");
        } else if (MainActivity.instance.mUserPageActivityCount > 2) {
            ((Activity) context).finish();
            System.out.println("start_Activity finish");
        }
    }

    /**
     * Holds the row's child views, found once at inflation and reused through the row's tag.
     */
    static class ViewHolder {
        TextView tvTitle; //标题
        TextView tvPrice; //价格
        TextView tvPriceyuan; //元
        LinearLayout llPrice; //价格
        TextView tvCommunity; //小区地点
        LinearLayout llPriceUnit; //单价
        TextView tvPriceUnit; //价格/平方数
        TextView tvCategory; //类型
        TextView tvParam; //面积、朝向、楼层基本参数
        TextView tvRenttype; //房源类型
        TagFlowLayout tflKeywords; //关键词
        TextView tvUsername; //用户名
        TextView tvIsAd;   //是否广告
        ImageView ivIsAd;   //是否广告
        ImageView ivArticlebitmap; //文章缩略图
        /**
         * Card around the thumbnail, resized together with it in compact mode.
         */
        CardView  cvArticlebitmap;
    }
}
