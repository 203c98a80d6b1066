/*
 * Static bitmap helpers for decoding with subsampling and EXIF rotation, scaling by fit or crop,
 * blurring, saving and building bitmaps from raw RGB bytes. Decoding runs in two passes: a
 * bounds-only read, then calculateInSampleSize to choose a power-of-two step, then the real
 * decode. None of the helpers recycles the bitmaps it is given.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具类
 */
public class BitmapUtils {

    /**
     * 缩放方式：FIT 完整放入目标尺寸，CROP 居中裁剪填满目标尺寸
     */
    public enum ScalingLogic {
        FIT, CROP
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // Positive degrees turn clockwise on screen; a 90-degree turn of a 400x300 bitmap gives
        // 300x400, and the true argument asks for filtering.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Works on a mutable ARGB_8888 copy, which matches the four-byte U8_4 element and keeps
        // the caller's bitmap untouched.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, out);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(out);
        rs.destroy();
        return out;
    }

    /**
     * 读取图片 EXIF 中记录的旋转角度
     */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored or transposed orientations, like
            // a missing tag, yield 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated.
            return 0;
        }
    }

    /**
     * 按不超过 width*height 的尺寸解码图片，rotate 为 true 时按 EXIF 方向校正
     */
    public static Bitmap decodeFromPath(String path, int width, int height, BitmapFactory.Options options, boolean rotate) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A caller-supplied options object is modified here and keeps this sample size afterwards.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degree = rotate ? getExifOrientation(path) : 0;
        // Rotation happens after decoding, so the width and height limits apply to the file's
        // stored orientation.
        return degree == 0 ? bitmap : rotate(bitmap, degree);
    }

    public static Bitmap createScaledBitmap(Bitmap bitmap, float scale, ScalingLogic scalingLogic) {
        // Each side is rounded: 333x200 at 0.5 becomes 167x100.
        return createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), scalingLogic);
    }

    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        // CROP example: a 400x200 source into 100x100 has aspect 2.0 against 1.0, so the source
        // rect becomes a 200-wide centred strip from x=100 to x=300.
        if (scalingLogic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                int w = (int) (srcHeight * dstAspect);
                src.left = (srcWidth - w) / 2;
                src.right = src.left + w;
            } else {
                int h = (int) (srcWidth / dstAspect);
                src.top = (srcHeight - h) / 2;
                src.bottom = src.top + h;
            }
        } else if (srcAspect > dstAspect) {
            // FIT example: the same 400x200 source into 100x100 keeps the width and shrinks the
            // height to 100 / 2.0 = 50; Math.max keeps a side from reaching 0.
            dstHeight = Math.max(1, (int) (dstWidth / srcAspect));
        } else {
            dstWidth = Math.max(1, (int) (dstHeight * srcAspect));
        }
        Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the image when the source rect is stretched or shrunk into
        // the destination.
        new Canvas(scaled).drawBitmap(bitmap, src, new Rect(0, 0, dstWidth, dstHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * 保存到 path，所在文件夹不存在时先创建
     */
    public static boolean saveBitmapToSdcard(String path, Bitmap bitmap, int quality) {
        new File(path).getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(path);
            // A .png ending in any letter case selects PNG, which ignores quality; every other
            // name is written as JPEG.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            boolean result = bitmap.compress(format, quality, out);
            out.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            // An open or write error is printed and reported as false.
            return false;
        }
    }

    /**
     * 从 uri 加载不超过 maxHeight*maxWidth 的图片
     */
    public static Bitmap loadBitmap(Uri uri, int maxHeight, int maxWidth, Context context, BitmapFactory.Options options) {
        // Paths with no scheme or the file scheme go through decodeFromPath, without EXIF
        // rotation.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            // This method takes height then width, so the two are swapped here to match
            // decodeFromPath's width-then-height order.
            return decodeFromPath(uri.getPath(), maxWidth, maxHeight, options, false);
        }
        try {
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            // The bounds pass has consumed the first stream, so a fresh one is opened for the real
            // decode.
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 只读取图片尺寸，结果在 outWidth/outHeight 中
     */
    public static BitmapFactory.Options getImageOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No pixel memory is allocated; only the size fields are of use.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * 由 RGB24 像素数据生成图片
     */
    public static Bitmap createBitmapFromRGB24(byte[] data, int width, int height) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            // Each pixel takes three bytes, red, green and blue, with alpha forced opaque: bytes
            // 0x12 0x34 0x56 become 0xFF123456. data must hold at least width*height*3 bytes.
            colors[i] = 0xFF000000 | ((data[i * 3] & 0xFF) << 16) | ((data[i * 3 + 1] & 0xFF) << 8) | (data[i * 3 + 2] & 0xFF);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 以 JPEG 格式压缩保存图片
     */
    public static void compressImage(Context context, Bitmap bitmap, String outPath) {
        try {
            FileOutputStream out = new FileOutputStream(outPath);
            // Quality is fixed at 90, and failures are only printed, so the caller gets no signal.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles the step while both halved sides stay at or above the request, so each side
        // stays at least the requested size when the source is that large. For example, 4000x3000
        // for 1000x1000 gives 2 (2000x1500), since a step of 4 would make the height 750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
