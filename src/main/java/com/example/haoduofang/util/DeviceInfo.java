package com.example.haoduofang.util;

public class DeviceInfo {
}
