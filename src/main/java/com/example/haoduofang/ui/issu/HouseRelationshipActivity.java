package com.example.haoduofang.ui.issu;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.haoduofang.ui.pojo.LocationInfo;
import com.example.haoduofang.ui.pojo.Metro;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class HouseRelationshipActivity extends AppCompatActivity {
    private static final String TAG = "HouseRelationshipActivity";
    LocationInfo locationInfo;
    GeoPoint geoPointCounty;
    GeoPoint geoPointStreet;
    List<Metro> metroCurrentCityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    //定位得到的地址信息
    public void setLocationInfo(LocationInfo locationInfo){
        this.locationInfo=locationInfo;
    }

    //区县中心点
    public void setGeoPointCounty(GeoPoint geoPoint){
        geoPointCounty=geoPoint;
    }

    //街道中心点
    public void setGeoPointStreet(GeoPoint geoPoint){
        geoPointStreet=geoPoint;
    }

    //街道、社区列表已取到
    public void showStreetControl(){
        Log.v(TAG, "showStreetControl()");
    }

    //当前城市的地铁线路
    public void setMetroCurrentCityList(List<Metro> metros){
        metroCurrentCityList=metros;
    }
}
