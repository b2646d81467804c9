/*
 * Minimal result pair of an int value and a message, defaulting to 0 and empty.
 */
package com.example.haoduofang.ui.pojo;

public class BaseDataResult {
    public int value = 0;
    public String message = "";
}
