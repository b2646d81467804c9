/*
 * Binds a list of CommunityBase records to list rows that show a name, an address (prefixed with
 * the city when bShowCity is set) and a third field. The third field shows the distance from a
 * center point once setCenterLatLon has given nonzero coordinates. Otherwise it shows the record
 * type after setShowType(true), or is hidden. The list is held by reference, so delDatabyDataId
 * changes the caller's list.
 */
package com.example.haoduofang.ui.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.util.FormatUtil;

import java.util.List;

public class CommunityBaseAdapter extends BaseAdapter {
    private Context mContext;
    public List<CommunityBase> mDataList;

    /**
     * Defaults to 0, so getSelectedName reads the first record until setCurrentSelPos changes it.
     */
    public int currentSelPos = 0;
    boolean showtype = false;
    /**
     * Both start at 0.0, which getView treats as no center set.
     */
    double latCenter, lonCenter;

    public CommunityBaseAdapter(Context context, List<CommunityBase> list, boolean bShowCity) {
        mContext = context;
        mDataList = list;
        this.bShowCity = bShowCity;
    }
    public  void setCenterLatLon(double lat,double lon){
        latCenter = lat;
        lonCenter = lon;
    }
    public  void setShowType(boolean show){
        showtype = show;
    }
    boolean bShowCity;
    public int getCount() {
        return mDataList.size();
    }
    public List<CommunityBase> getDataList() {
        return mDataList;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position+1;
    }
    /**
     * Throws IndexOutOfBoundsException if the list is empty or currentSelPos is past its end.
     */
    public String getSelectedName() {
        return mDataList.get(currentSelPos).name;
    }
    /**
     * Removes only the first record whose id matches; later duplicates stay, and with no match the
     * list is unchanged.
     */
    public void delDatabyDataId(long dataid) {
        for(int i =0;i<mDataList.size();i++) {
            if(mDataList.get(i).id == dataid) {
                mDataList.remove(i);
                break;
            }
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_community, null);

        // One-based like getItemId, so position 0 gets id 1.
        view.setId(position + 1);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_address = view.findViewById(R.id.tv_address);
        TextView tv_distance = view.findViewById(R.id.tv_distance);

        tv_name.setText(mDataList.get(position).name);
        if(bShowCity){
            tv_address.setText(mDataList.get(position).city + "-"+mDataList.get(position).address);
        }else
            tv_address.setText(mDataList.get(position).address);

        // Either coordinate being exactly 0 skips the distance, e.g. a center of (0, 116) falls
        // through to the type or hidden branch.
        if(latCenter != 0 && lonCenter !=0) {
            double distance = FormatUtil.calculateDistance(latCenter, lonCenter, mDataList.get(position).latitude, mDataList.get(position).longitude);
            // The int cast truncates, so 1234.9 is shown as 1234.
            tv_distance.setText("直线距离约" + (int)distance +"米");
        }else{
            if(showtype==true) {
                tv_distance.setText(mDataList.get(position).type);
            }else{
                tv_distance.setVisibility(View.GONE);
            }
        }
        return view;
    }

    void setCurrentSelPos(int position) {
        currentSelPos = position;
    }
}
