/*
 * Two independent image helpers. One writes a bitmap as a JPEG to the public Pictures folder and
 * returns a shareable Uri. The other builds a tinted copy of a drawable resource with a blurred
 * glow around it.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：保存到相册，给图片加光晕
 */
public class BitmapUtil {

    /**
     * 把图片存进系统相册（外部存储的 Pictures 目录）并通知媒体库
     *
     * @return 可分享给其它应用的 Uri，保存失败时为 null
     */
    public static Uri saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp keeps names distinct, so a new save does not overwrite an
        // earlier one unless two land in the same millisecond.
        File file = new File(dir, "zhc_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; any alpha channel is lost, since JPEG has
            // none.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            LogUtil.e("BitmapUtil/saveImageToGallery-->" + e.getMessage());
            return null;
        }
        // 通知媒体库扫描新图片
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于7.0
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 按图片的形状着色并在四周加一圈光晕
     *
     * @param resId  图片资源
     * @param alpha  光晕颜色的透明度，0 时不显示
     * @param radius 光晕半径（dp），返回的图片每边比原图大这么多
     */
    public static Bitmap addHaloToImage(Context context, int resId, int alpha, int red, int green, int blue, int radius) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        // Radius is in dp; e.g. radius 4 at density 3 gives 12 px, so a 48 × 48 source yields a 72
        // × 72 result.
        int haloPx = (int) (context.getResources().getDisplayMetrics().density * radius);
        Bitmap out = Bitmap.createBitmap(src.getWidth() + 2 * haloPx, src.getHeight() + 2 * haloPx,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // extractAlpha keeps only the shape's alpha, so drawing it with paint fills the shape with
        // the paint colour.
        Bitmap shape = src.extractAlpha();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(alpha, red, green, blue));
        // The shape is drawn inset by the halo width so the glow has room on every side.
        canvas.drawBitmap(shape, haloPx, haloPx, paint);
        if (haloPx > 0) {
            // OUTER blur paints only outside the shape's edge, so this second draw adds the glow
            // without changing the solid fill.
            paint.setMaskFilter(new BlurMaskFilter(haloPx, BlurMaskFilter.Blur.OUTER));
            canvas.drawBitmap(shape, haloPx, haloPx, paint);
        }
        return out;
    }
}
