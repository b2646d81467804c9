package com.example.haoduofang.ui.issu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.haoduofang.MainActivity;

public class IssuFragment extends Fragment {
    private static final String TAG = "IssuFragment";
    View root;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.instance.currentFragment=this;
        if(root==null){
            root=new FrameLayout(inflater.getContext());
        }
        showAll();
        return root;
    }

    //分类数据到达后，刷新发布页面
    public void showAll(){
        Log.v(TAG, "showAll()");
    }
}
