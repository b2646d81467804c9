package com.example.haoduofang.LruCache;

/**
 * Shared int codes; keep each value distinct so they can be told apart.
 */
public class MsgConfig {
    public final static int MESSAGE_POST_RESULT = 0x1;
    public final static int UPDATE_IMAGEVIEW = 0x64;
    public final static int UPDATE_VIEW = 0x65;

    // View tag key (resource id value)
    public static final int TAG_KEY_URI = 2131362273;
}
