/*
 * Part of the camera stand-in (see CameraDevice): draws a camera's picture, its clock and UID on
 * a background that shifts with its pan and tilt, as a JPEG frame.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class CameraPicture {

    static byte[] draw(String uid, int pan, int tilt, long now, int frameNo) {
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(40 + Math.floorMod(pan * 20, 160), 60, 40 + Math.floorMod(tilt * 20, 160)));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(22);
        String clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US).format(new Date(now));
        canvas.drawText(clock, 16, 40, paint);
        canvas.drawText(uid, 16, 220, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 70, out);
        picture.recycle();
        byte[] jpeg = out.toByteArray();
        // a comment segment (FFFE) after the start marker carries the clock, so each frame differs
        byte[] text = (clock + " #" + frameNo).getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[jpeg.length + 4 + text.length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xD8;
        frame[2] = (byte) 0xFF;
        frame[3] = (byte) 0xFE;
        frame[4] = (byte) ((text.length + 2) >> 8);
        frame[5] = (byte) (text.length + 2);
        System.arraycopy(text, 0, frame, 6, text.length);
        System.arraycopy(jpeg, 2, frame, 6 + text.length, jpeg.length - 2);
        return frame;
    }
}
