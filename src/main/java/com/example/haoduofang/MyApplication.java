package com.example.haoduofang;

import android.app.Application;

public class MyApplication extends Application {
}
