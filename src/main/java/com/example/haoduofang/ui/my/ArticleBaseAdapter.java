/*
 * Shows the listings of MyArticleListActivity and turns taps and long presses into actions that
 * depend on that activity's type field. getView stamps each row view with its position, and
 * onClick and onCreateContextMenu decode that into currentSelPos. The delete, setIssu and
 * setArticleTitle helpers edit the shared list in place and then redraw. Outside
 * MyArticleListActivity, getType gives 0.
 */
package com.example.haoduofang.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.home.ArticleInfoActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.util.BitmapUtil;
import com.example.haoduofang.util.FormatUtil;

import java.util.List;

/**
 * Rows of MyArticleListActivity. A tap opens the listing's detail (request 31), or in the choosing
 * types (55, 56, 57) hands the listing back. A long press offers the context menu that fits the
 * list type and the row; MyArticleListActivity.onContextItemSelected handles it, reading the row
 * from currentSelPos.
 */
public class ArticleBaseAdapter extends BaseAdapter implements View.OnClickListener, View.OnCreateContextMenuListener {
    static final String TAG = "ArticleBaseAdapter";
    private final Context context;
    private final List<ArticleBaseInfo> articleBaseInfos;
    /**
     * Starts at 0 and changes only on a tap or a long press, so it always refers to the row that
     * opened the latest menu or detail screen.
     */
    public int currentSelPos = 0;

    /**
     * Keeps the caller's list itself, so removals here also change it.
     */
    public ArticleBaseAdapter(Context context, List<ArticleBaseInfo> articleBaseInfos) {
        this.context = context;
        this.articleBaseInfos = articleBaseInfos;
    }

    public List<ArticleBaseInfo> getArticleBaseInfos() {
        return articleBaseInfos;
    }

    private int getType() {
        return context instanceof MyArticleListActivity ? ((MyArticleListActivity) context).type : 0;
    }

    @Override
    public int getCount() {
        // A null list counts as having no rows, so the loops in the delete and update helpers,
        // which run up to getCount, do nothing.
        return articleBaseInfos == null ? 0 : articleBaseInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return articleBaseInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the first row with this listing id.
     */
    public void deleteByArticleId(long articleid) {
        // The loop stops after the first match, so a duplicate id leaves the later rows in place;
        // with no match, the list and the view are untouched.
        for (int i = 0; i < getCount(); i++) {
            if (articleBaseInfos.get(i).id == articleid) {
                articleBaseInfos.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Removes the first row whose record id in the other table (a browse-history entry) is this.
     */
    public void deleteByOtherTableId(long othertableid) {
        // Follows the same one-match rule as deleteByArticleId, but keyed on othertableid instead.
        for (int i = 0; i < getCount(); i++) {
            if (articleBaseInfos.get(i).othertableid == othertableid) {
                articleBaseInfos.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void deleteItem(long articleid) {
        deleteByArticleId(articleid);
    }

    /**
     * issu 0 is listed, 1 taken down.
     */
    public void setIssu(long articleid, int issu) {
        for (int i = 0; i < getCount(); i++) {
            // The object inside the list is changed, so the caller's list sees the new issu as
            // well.
            if (articleBaseInfos.get(i).id == articleid) {
                articleBaseInfos.get(i).issu = issu;
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setArticleTitle(long articleid, String title) {
        for (int i = 0; i < getCount(); i++) {
            if (articleBaseInfos.get(i).id == articleid) {
                articleBaseInfos.get(i).title = title;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The holder lookups and both listeners are attached only when a view is first inflated.
        // The listeners read the position from the view id, so recycled views need no new
        // listeners.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_article, viewGroup, false);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvCommunity = convertView.findViewById(R.id.tv_community);
            viewHolder.tvParam = convertView.findViewById(R.id.tv_param);
            viewHolder.tvPrice = convertView.findViewById(R.id.tv_price);
            viewHolder.tvStatus = convertView.findViewById(R.id.tv_status);
            viewHolder.ivArticlebitmap = convertView.findViewById(R.id.iv_articlebitmap);
            convertView.setTag(viewHolder);
            convertView.setOnClickListener(this);
            convertView.setOnCreateContextMenuListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The row's id carries its position for the click and the context menu.
        convertView.setId(position + 1);
        ArticleBaseInfo info = articleBaseInfos.get(position);
        viewHolder.tvTitle.setText(info.title);
        viewHolder.tvCommunity.setText(info.county + "-" + info.community);
        viewHolder.tvParam.setText(FormatUtil.getBaseParam(articleBaseInfos, position));
        String price = FormatUtil.priceToString(info.price, 0);
        // An empty price string leaves the field blank, without the priceyuan unit.
        viewHolder.tvPrice.setText(price.isEmpty() ? "" : price + info.priceyuan);
        String status;
        int type = getType();
        if (type == MainActivity.GET_MY_DRAFT) {
            status = "草稿";
        } else if (type == MainActivity.GET_MY_ISSUANCE || type == MainActivity.SELECT_MY_ISSUANCE || type == MainActivity.SELECT_MY_ISSUANCE_NO_ADCLICK) {
            status = info.issu == 0 ? "上架中" : "已下架";
            if (info.adclickvalid != 0) status += " 推广中";
        } else {
            status = info.renttype;
        }
        viewHolder.tvStatus.setText(status);
        // Only thumbnails starting with "http" are loaded through Glide. Anything else shows the
        // listing_photo placeholder, which also replaces an image left on a recycled row.
        if (info.picturethumb.startsWith("http")) {
            BitmapUtil.GlideDraw(context, viewHolder.ivArticlebitmap, info.picturethumb, "", "", info.hasvideo, true);
        } else {
            viewHolder.ivArticlebitmap.setImageResource(R.drawable.listing_photo);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // A row id of 3 gives currentSelPos 2, undoing the +1 added in getView.
        currentSelPos = v.getId() - 1;
        ArticleBaseInfo info = articleBaseInfos.get(currentSelPos);
        int type = getType();
        // The choosing types return the tapped listing as the "ArticleBaseInfo" extra with
        // RESULT_OK and close the screen instead of opening the detail view.
        if (type == MainActivity.SELECT_MY_BROWSEHISTORY || type == MainActivity.SELECT_MY_ISSUANCE || type == MainActivity.SELECT_MY_ISSUANCE_NO_ADCLICK) {
            Intent intent = new Intent();
            intent.putExtra("ArticleBaseInfo", info);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
            return;
        }
        Intent intent = new Intent(context, ArticleInfoActivity.class);
        // A draft is not public yet, so it is shown as a preview.
        intent.putExtra("preview", type == MainActivity.GET_MY_DRAFT);
        intent.putExtra("ArticleBaseInfo", info);
        ((Activity) context).startActivityForResult(intent, MainActivity.REQUST_GET_ARTICLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // currentSelPos is set before the menu is built, so the handler for the chosen item works
        // on this row.
        currentSelPos = v.getId() - 1;
        ArticleBaseInfo info = articleBaseInfos.get(currentSelPos);
        new MenuInflater(context).inflate(R.menu.menu_my_article, menu);
        int type = getType();
        // SELECT_MY_ISSUANCE_NO_ADCLICK is not part of this test, so its rows get none of the
        // issuance items.
        boolean issued = type == MainActivity.GET_MY_ISSUANCE || type == MainActivity.SELECT_MY_ISSUANCE;
        menu.findItem(R.id.id_re_edit).setVisible(issued);
        // Exactly one of pause and continue is shown for an issued row: pause when issu is 0,
        // continue otherwise.
        menu.findItem(R.id.id_pause_issu).setVisible(issued && info.issu == 0);
        menu.findItem(R.id.id_continue_issu).setVisible(issued && info.issu != 0);
        menu.findItem(R.id.id_del_issu).setVisible(issued);
        // The reason items appear only when the listing carries a non-empty reason.
        menu.findItem(R.id.id_look_accusedreason).setVisible(issued && !info.getAccusedreason().isEmpty());
        menu.findItem(R.id.id_look_violationreason).setVisible(issued && !info.getViolationreason().isEmpty());
        menu.findItem(R.id.id_re_edit_draft).setVisible(type == MainActivity.GET_MY_DRAFT);
        menu.findItem(R.id.id_draft_free_issu).setVisible(type == MainActivity.GET_MY_DRAFT);
        menu.findItem(R.id.id_del_draft).setVisible(type == MainActivity.GET_MY_DRAFT);
        menu.findItem(R.id.id_del_favorites).setVisible(type == MainActivity.GET_MY_FAVORITES);
        // Browse history can be deleted both when viewing it and when choosing from it.
        menu.findItem(R.id.id_del_browsehistory).setVisible(type == MainActivity.GET_MY_BROWSEHISTORY || type == MainActivity.SELECT_MY_BROWSEHISTORY);
        menu.setHeaderTitle(info.title);
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvCommunity;
        TextView tvParam;
        TextView tvPrice;
        TextView tvStatus;
        ImageView ivArticlebitmap;
    }
}
