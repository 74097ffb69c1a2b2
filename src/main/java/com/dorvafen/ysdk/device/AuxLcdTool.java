/*
 * Drives a secondary LCD through firmware commands. It reads the panel's resolution and colour
 * depth from sysfs text files, then builds or fills a frame buffer to match. The buffer gets its
 * 4-byte big-endian length as a prefix and is sent with HardwareCommands.FirmwareInfo.sendCommand.
 * initDisplay and the backlight calls send one-byte control payloads, and every sender reports
 * success as a result code above zero. The two public converters first redraw a bitmap that is not
 * RGB_565 into an RGB_565 canvas of the requested size.
 */
package com.dorvafen.ysdk.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.codec.HardwareCommands;
import com.dorvafen.ysdk.Logger;

import java.nio.ByteBuffer;

public class AuxLcdTool {

    private static String TAG = AuxLcdTool.class.getSimpleName();

    /**
     * 显示图片
     * @param bitmap 图片
     */
    public static boolean flushBitmap(Bitmap bitmap){
        // Resolution text has the form width*height, e.g. "320*172"; the newline from the sysfs
        // read is stripped before parsing.
        String resolutionStr = HardwareCommands.getStringFromDevice("/sys/class/mf_misc/auxlcd/auxlcd_resolution").replace("\n", "");

        // Fallback size used when the file is empty or parsing throws.
        int width = 320;
        int height = 172;
        try{
            if (!resolutionStr.isEmpty()) {
                // The asterisk is escaped because split takes a regular expression.
                String[] environment = resolutionStr.split("\\*");
                width = Integer.parseInt(environment[0]);
                height = Integer.parseInt(environment[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //获取色彩
        byte[] lcdBuf = null;
        String color = HardwareCommands.getStringFromDevice("/sys/class/mf_misc/auxlcd/auxlcd_color_type");
        // A colour type containing "1" selects 2-byte RGB565 pixels; anything else selects 3-byte
        // RGB888.
        if(color.contains("1"))
            lcdBuf = toRgb565Bytes(bitmap, width, height);
        else
            lcdBuf = toRgb888Bytes(bitmap, width, height);

        Logger.debugLong(TAG, "buffer size="+lcdBuf.length);
        // Example: 320x172 in RGB565 is 110080 bytes, so the header is 00 01 AE 00 and 110084
        // bytes are sent.
        lcdBuf = HexUtil.concatAll(new byte[][]{HexUtil.intToBytes4(lcdBuf.length),lcdBuf});
        byte[] resp = new byte[16];
        // Frames go out with command code 000073, while fillWhite uses 000072.
        int result = HardwareCommands.FirmwareInfo.sendCommand(resp, "000073", lcdBuf, lcdBuf.length);
        Logger.debugLong(TAG,"auxLcdflush ret "+result);
        return result<=0?false:true;
    }

    /**
     * 辅助屏抹白
     */
    public static boolean fillWhite(){
        byte[] resp = new byte[16];
        String resolutionStr = HardwareCommands.getStringFromDevice("/sys/class/mf_misc/auxlcd/auxlcd_resolution").replace("\n", "");
        // Starts as a pixel count and becomes a byte count once multiplied by 2 (RGB565) or 3
        // (RGB888).
        int resultBuffer = 320 * 172;
        try{
            if (!resolutionStr.isEmpty()) {
                String[] environment = resolutionStr.split("\\*");
                resultBuffer = Integer.parseInt(environment[0])*Integer.parseInt(environment[1]);
            }
            String color = HardwareCommands.getStringFromDevice("/sys/class/mf_misc/auxlcd/auxlcd_color_type");
            if(color.contains("1"))
                resultBuffer *= 2;
            else
                resultBuffer *= 3;
        }catch (Exception e){
            e.printStackTrace();
        }
        byte[] lcdBuf = HexUtil.intToBytes4(resultBuffer);
        // Four header bytes plus the pixel bytes. The header is copied in by hand here, where
        // flushBitmap uses concatAll.
        byte[] buffer = new byte[resultBuffer+4];
        buffer[0] = lcdBuf[0];
        buffer[1] = lcdBuf[1];
        buffer[2] = lcdBuf[2];
        buffer[3] = lcdBuf[3];

        for (int i=0;i<resultBuffer;i++){
            // All-ones bytes are white in both formats: 0xFFFF in RGB565 and FF FF FF in RGB888.
            buffer[i+4] = (byte) 0xFF;
        }
        int result = HardwareCommands.FirmwareInfo.sendCommand(resp, "000072", buffer, buffer.length);
        Logger.debugLong(TAG,"auxLcdflush ret "+result);
        return result<=0?false:true;
    }

    /**
     * 初始化辅助屏
     */
    public static boolean initDisplay() {
        byte[] lcdBuf = new byte[1];
        lcdBuf[0]=0x01;
        byte[] resp = new byte[16];
        // The payload length passed is 0, whereas the backlight calls pass 1 for the same kind of
        // one-byte buffer.
        int result = HardwareCommands.FirmwareInfo.sendCommand(resp, "000070", lcdBuf, 0);
        Logger.debugLong(TAG,"auxLcdInit ret "+ result);
        return result > 0;
    }

    /**
     * 辅助屏LED背光开启
     */
    public static boolean backlightOn() {
        byte[] lcdBuf = new byte[1];
        lcdBuf[0]=0x01;
        byte[] resp = new byte[16];
        // Same command code as backlightOff; only the payload byte differs, 0x01 here and 0x00
        // there.
        int result = HardwareCommands.FirmwareInfo.sendCommand(resp, "000071", lcdBuf, 1);
        Logger.debugLong(TAG,"auxLcdBacklight ret "+result);
        return result > 0;
    }

    /**
     * 辅助屏LED背光关闭
     */
    public static boolean backlightOff() {
        byte[] lcdBuf = new byte[1];
        lcdBuf[0]=0x00;
        byte[] resp = new byte[16];
        int result = HardwareCommands.FirmwareInfo.sendCommand(resp, "000071", lcdBuf, 1);
        Logger.debugLong(TAG,"auxLcdBacklight ret "+ result);
        return result > 0 ;
    }

    /**
     * 图片转RGB888格式
     */
    public static byte[] toRgb888Bytes(Bitmap bitmap, int outWidth, int outHeight) {
        // Three bytes per output pixel in R, G, B order, row by row.
        ByteBuffer buffer = ByteBuffer.allocate(outWidth*outHeight*3);
        // A bitmap already in RGB_565 is read directly without scaling, so it must be at least
        // outWidth by outHeight for getPixel to stay in range. Other configs are scaled with
        // filtering and dithering into an RGB_565 copy, so the channels carry 565 precision even
        // in this 888 output.
        if(!(bitmap.getConfig().name().equals("RGB_565"))){
            Bitmap outBitmap =  Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(outBitmap);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            Rect dstRect = new Rect(0,0,outWidth,outHeight);
            canvas.drawBitmap(bitmap,null,dstRect,paint);
            bitmap = outBitmap;
        }
        for(int i = 0; i < outHeight; i++){
            for (int j = 0; j < outWidth; j++) {
                int color = bitmap.getPixel(j, i);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                buffer.put((byte) red);
                buffer.put((byte) green);
                buffer.put((byte) blue);
            }
        }
        return buffer.array();
    }


    /**
     * 将 Bitmap 转换为指定长宽的 RGB565 字节数据
     *
     * @param bmp       输入的 Bitmap
     * @param outWidth  输出字节数组的宽度（可能是屏幕宽度）
     * @param outHeight 输出字节数组的高度（可能是图像高度）
     * @return 转换后的 RGB565 字节数据
     */
    public static byte[] toRgb565Bytes(Bitmap bmp, int outWidth, int outHeight) {
        Bitmap resultBmp;
        // As in toRgb888Bytes, an RGB_565 input is used as is, so its size must cover outWidth by
        // outHeight for getPixels.
        if (bmp.getConfig() == Bitmap.Config.RGB_565) {
            resultBmp = bmp;
        } else {
            resultBmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config. RGB_565);
            Canvas canvas = new Canvas(resultBmp);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            Rect dstRect = new Rect(0,0,outWidth,outHeight);
            canvas.drawBitmap(bmp,null,dstRect,paint);
        }

        // 创建字节缓冲区，每个像素 2 个字节（RGB565 格式）
        int totalPixels = outWidth * outHeight;
        ByteBuffer bytes = ByteBuffer.allocate(totalPixels * 2);

        // 创建一个临时数组存储 RGB 值
        int[] pixels = new int[totalPixels];
        // A stride of outWidth makes the pixels array row-major with no padding.
        resultBmp.getPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);

        // 遍历像素数组并转换为 RGB565 格式
        for (int pixel : pixels) {
            // 提取 RGB 通道
            int blue = (pixel >> 0) & 0xFF;
            int green = (pixel >> 8) & 0xFF;
            int red = (pixel >> 16) & 0xFF;

            // RGB565 格式：RRRRRGGGGGGBBBBB (5位红，6位绿，5位蓝)
            short rgb565 = (short) (((red >> 3) << 11) | ((green >> 2) << 5) | (blue >> 3));

            // 将 short 类型 (2字节) 储存到字节缓冲区
            bytes.put((byte) (rgb565 & 0xFF));  // 低位在前 (LS)
            bytes.put((byte) ((rgb565 >> 8) & 0xFF));  // 高位在后 (MS)
        }

        return bytes.array();
    }


}
