/*
 * Loads a listing image with Glide and, when there is a location caption or a video flag, paints
 * those marks onto a mutable copy of the decoded bitmap before showing it. GlideDraw picks the
 * path: with nothing to draw it hands Glide the view directly; otherwise it loads a Bitmap into a
 * custom target whose ready callback runs drawMark.
 */
package com.example.haoduofang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapUtil {
    /**
     * 用 Glide 加载图片到 imageView。county/community 不为空时在图片底部写上"区县-小区"，
     * hasvideo 为 1 时在图片中间画播放标志; bCenterCrop 为 true 时裁剪填满。
     */
    public static void GlideDraw(Context context, ImageView imageView, String url, String county, String community,
                                 int hasvideo, boolean bCenterCrop) {
        String text;
        // county and community must be non-null; for example ("A","") gives "A" and ("A","B")
        // gives "A-B".
        if (county.isEmpty() && community.isEmpty()) {
            text = "";
        } else if (county.isEmpty() || community.isEmpty()) {
            text = county + community;
        } else {
            text = county + "-" + community;
        }

        // With nothing to paint, Glide loads a Drawable straight into the view and manages it
        // there.
        if (text.isEmpty() && hasvideo != 1) {
            RequestBuilder<Drawable> builder = Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if (bCenterCrop) builder = builder.centerCrop();
            builder.into(imageView);
            return;
        }

        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        if (bCenterCrop) builder = builder.centerCrop();
        builder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(drawMark(resource, text, hasvideo == 1));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Called when Glide releases the bitmap; the view drops it and shows the
                // placeholder, which is null because the request sets none.
                imageView.setImageDrawable(placeholder);
            }
        });
    }

    private static Bitmap drawMark(Bitmap source, String text, boolean bVideo) {
        // The decoded bitmap belongs to Glide and may be immutable, so the marks go on a mutable
        // ARGB_8888 copy.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!text.isEmpty()) {
            // Text height is a twelfth of the image and at least 12px; for example h=600 gives 50,
            // a dark band from y=520, a baseline at y=575 and a 20px left inset.
            float textSize = Math.max(12f, h / 12f);
            paint.setColor(Color.argb(120, 0, 0, 0));
            canvas.drawRect(0, h - textSize * 1.6f, w, h, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            canvas.drawText(text, textSize * 0.4f, h - textSize * 0.5f, paint);
        }
        if (bVideo) {
            // The radius is an eighth of the shorter side; for example 800x600 gives r=75 and a
            // right-pointing triangle whose tip sits 41.25px right of the centre.
            float r = Math.min(w, h) / 8f;
            paint.setColor(Color.argb(150, 0, 0, 0));
            canvas.drawCircle(w / 2f, h / 2f, r, paint);
            paint.setColor(Color.WHITE);
            Path path = new Path();
            path.moveTo(w / 2f - r * 0.35f, h / 2f - r * 0.5f);
            path.lineTo(w / 2f - r * 0.35f, h / 2f + r * 0.5f);
            path.lineTo(w / 2f + r * 0.55f, h / 2f);
            path.close();
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }
}
