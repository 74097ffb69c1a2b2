/*
 * Interprets a newline-separated print script and turns each line into calls on PrinterService. A
 * line is split on spaces and dispatched by its first character: "!" lines change settings and "*"
 * lines queue text, barcodes, QR codes, images, paper feeds or pauses. Settings live in the
 * instance's PrintStyle and in static font-size fields, so they persist across lines and later
 * commands use them. Starting the print is left to the caller.
 */
package com.dorvafen.ysdk.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import app.codec.QrCodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.dorvafen.ysdk.Logger;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 打印脚本命令解析类
 * <p>
 */

public class PrintScriptHelper {
    /**
     * Matches any one character in the CJK ideograph range; this decides which font size applies
     * to a text line.
     */
    public static final Pattern CHINESE_PATTERN = Pattern.compile("[\u4E00-\u9FA5]");

    /**
     * Static, so font sizes set through one helper are seen by every other helper and by later
     * scripts.
     */
    public static int hzFontSize;
    public static int ascFontSize;
    /**
     * Width and height parsed from the latest *image command; also static.
     */
    public static int imageX;
    public static int imageY;

    Context context;
    PrinterService printer;
    /**
     * One style per helper, changed in place by settings commands and read by every later text,
     * barcode and QR command.
     */
    PrintStyle style;

    public PrintScriptHelper(PrinterService printer, Context context) {
        this.printer = printer;
        this.context = context;
        style = new PrintStyle();
    }

    /**
     * @param str 字符串
     * @return 判断是否含有中文
     */
    public static boolean containsChinese(String str) {
        // find() succeeds on the first CJK character anywhere, so "abc中" counts as Chinese.
        Matcher matcher = CHINESE_PATTERN.matcher(str);

        if (matcher.find()) {
            return true;
        }

        return false;
    }

    /**
     * 缩放图片到指定宽高
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Scale factors are target over source per axis; a 400x200 image sized to 200x100 gives
        // 0.5 and 0.5, and the aspect ratio is not kept.
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 具体执行打印脚本命令的程序
     *
     * @param script 以换行分隔的脚本命令
     * @return 0 成功，-1999 脚本中有空行
     */
    public int appendScript(String script, String path) {
        Logger.debugLong("PrintScriptHelper", "appendScript start >>>> :" + script);
        // Lines are split on "\n" only, so a "\r\n" script leaves a trailing "\r" on every line.
        String[] commandArrays = script.split("\n");
        String[] scriptValue;

        for (String oneScript : commandArrays) {
            // An empty line stops the script with -1999, but everything queued by earlier lines
            // stays queued.
            if (TextUtils.isEmpty(oneScript)) {
                Logger.errorString("PrintScriptHelper", "script empty (******************)");
                return -1999;
            }
            scriptValue = splitArgs(oneScript);

            Logger.debugLong("PrintScriptHelper", "scriptValue =" + Arrays.toString(scriptValue));
            // Lines with fewer than two space-separated tokens are skipped, except !NLPRNOVER,
            // which takes no argument.
            if (scriptValue == null || scriptValue.length < 2) {
                if (!oneScript.startsWith("!NLPRNOVER")) {
                    Logger.errorString("PrintScriptHelper", "scriptValue empty (******************)");
                    continue;
                }
            }
            // Lines that start with neither "!" nor "*" are ignored without a log.
            if (oneScript.startsWith("!")) {
                handleBangCommand(oneScript, scriptValue);
            } else if (oneScript.startsWith("*")) {
                handleStarCommand(oneScript, scriptValue);
            }
        }
        return 0;
    }

    /**
     * @param format 字体类型（!hz 或 !asc）
     * @param value  配置格式的值
     * @return 设置字体大小
     */
    int setFontSizes(String format, String value) {
        // The format must equal "!hz" or "!asc" exactly; other values, or an unknown size letter,
        // leave the font sizes unchanged.
        switch (format) {
            case "!hz":
                switch (value) {
                    case "l":
                    case "nl":
                        // Size codes: "l" and "nl" give 2, "n" and "sl" give 1, "s" and "sn" give
                        // 0.
                        hzFontSize = 2;
                        break;
                    case "n":
                    case "sl":
                        hzFontSize = 1;
                        break;
                    case "s":
                    case "sn":
                        hzFontSize = 0;
                        break;
                    default:
                }
                break;
            case "!asc":
                switch (value) {
                    case "l":
                    case "nl":
                        ascFontSize = 2;
                        break;
                    case "n":
                    case "sl":
                        ascFontSize = 1;
                        break;
                    case "s":
                    case "sn":
                        ascFontSize = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
        }

        return 0;
    }

    /**
     * @param func   功能名称（image 或 pause）
     * @param cmd    完整命令
     * @param values 命令参数
     * @return 处理指定功能的命令
     */
    int handleNamedCommand(String func, String cmd, String[] values) {
        switch (func) {
            case "pause": {
                int startIndex = cmd.indexOf(" ");
                String parus = cmd.substring(startIndex + 1);
                Logger.debugLong("PrintScriptHelper", "parus =" + parus);
                break;
            }
            case "image": {
                Logger.debugLong("PrintScriptHelper", "scriptValue[2] =" + values[2]);
                // The size token is width*height, so "200*100" gives imageX 200 and imageY 100; a
                // token with no "*" makes startIndex -1 and the parse throws.
                int startIndex = values[2].indexOf("*");
                String imgSize = values[2];
                imageX = Integer.parseInt(imgSize.substring(0, startIndex));
                imageY = Integer.parseInt(imgSize.substring(startIndex + 1));
                Logger.debugLong("PrintScriptHelper", "pImageX =" + imageX);
                Logger.debugLong("PrintScriptHelper", "pImageY =" + imageY);
                if (values[3].startsWith("logo")) {
                    // TODO 企业logo打印
                    // 该项功能暂时未接进来
                } else if (values[3].startsWith("data")) {
                    // Everything after the first ";" of the data token is passed on as Base64
                    // text.
                    int startIdx = values[3].indexOf(";");
                    String imgBase64 = values[3].substring(startIdx + 1);
                    Bitmap bitmap = decodeBase64Bitmap(imgBase64, imageX, imageY);
                    //将解码后的图片添加到打印队列中
                    if (bitmap != null) {
                        printer.appendImage(bitmap);
                    }
                } else if (values[3].startsWith("path")) {
                    // TODO 本地的图片，生成bitmap，打印
                    // 该项功能暂时未接进来
                }
                break;
            }
            default:
        }
        return 0;
    }

    /**
     * @param value   Base64编码的图片数据
     * @param targetW 目标宽度
     * @param targetH 目标高度
     * @return 解压Base64编码的数据并缩放到指定大小
     */
    public Bitmap decodeBase64Bitmap(String value, int targetW, int targetH) {
        // Flag 0 is Base64.DEFAULT; decodeByteArray returns null for bytes that are not an image,
        // and that null is passed back.
        byte[] base64Data = Base64.decode(value, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(base64Data, 0, base64Data.length);
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, targetW, targetH);
    }

    /**
     * @param cmd
     * @param values 处理以"!"开头的命令
     */
    private void handleBangCommand(String cmd, String[] values) {
        if (cmd.startsWith("!hz") || cmd.startsWith("!asc")) {
            // Passes the command token and its size letter; see setFontSizes for how the letter
            // maps to a size.
            setFontSizes(values[0], values[1]);
        } else if (cmd.startsWith("!gray")) {
            // 浓度
            Bundle bundle = new Bundle();
            try {
                // The script level is tripled before it reaches the printer, so "!gray 5" sends
                // graylevel 15; a bad number is only logged.
                int graylevel = Integer.parseInt(values[1]) * 3;
                bundle.putInt("graylevel", graylevel);
                printer.setConfig(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //行间距
        } else if (cmd.startsWith("!yspace")) {
            // Not caught: a non-numeric value throws out of appendScript.
            style.setLineSpace(Integer.parseInt(values[1]));

            //二维码设置
        } else if (cmd.startsWith("!qrcode")) {
            // Sets the side length used by later *qrcode lines; the second argument is only
            // checked to be numeric.
            style.setQrSize(values[1]);
            style.checkNumber(values[2]);
        } else if (cmd.startsWith("!barcode")) {
            // The first value is a scale multiplied by 48 in PrintStyle, so "!barcode 3 80" gives
            // width 144 and height 80.
            style.setBarcodeWidth(values[1]);
            style.setBarcodeHeight(values[2]);
        } else if (cmd.startsWith("!NLPRNOVER")) {
            //走纸
            printer.feedPaper(10, 0);
        } else if (cmd.startsWith("!NLFONT")) {
            //暂不支持字库格式设置
            Logger.errorString("PrintScriptHelper", "NLFONT \u6682\u4e0d\u652f\u6301\u683c\u5f0f");
        }
    }

    /**
     * @param cmd
     * @param scriptValue 处理以"*"开头的命令
     */
    private void handleStarCommand(String cmd, String[] scriptValue) {
        Logger.debugLong("PrintScriptHelper", "script :" + cmd);
        if (cmd.startsWith("*text")) {
            // Any token other than "l" or "c" aligns right, and the alignment stays for later
            // lines.
            style.setGravityByName(scriptValue[1]);

            try {
                // The text starts right after the first match of the alignment token, so "*text c
                // Hello" yields " Hello" with its leading space.
                int startIndex = cmd.indexOf(scriptValue[1]) + scriptValue[1].length();
                String text = cmd.substring(startIndex);
                // A CJK character anywhere picks the hz size for the whole line; otherwise the asc
                // size applies.
                int fontSize = containsChinese(text) ? hzFontSize : ascFontSize;
                printer.appendText(text, fontSize, false, style);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cmd.startsWith("*underline")) {
            style.setGravityByName(scriptValue[1]);
            style.setUnderline(true);
            try {
                // The search starts after the command word, because "*underline" itself contains
                // "l" and would match an "l" alignment token too early.
                int startIndex = cmd.indexOf(scriptValue[1], scriptValue[0].length()) + scriptValue[1].length();
                String text = cmd.substring(startIndex);
                int fontSize = containsChinese(text) ? hzFontSize : ascFontSize;
                printer.appendText(text, fontSize, false, style);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Underline is cleared again so it applies only to this line, even if appending threw.
            style.setUnderline(false);
        } else if (cmd.startsWith("*feedline")) {
            // Fed amount is the second token; a non-numeric value throws out of appendScript.
            printer.feedPaper(Integer.parseInt(scriptValue[1]), 0);
        } else if (cmd.startsWith("*line")) {
            //暂不支持
        } else if (cmd.startsWith("*barcode")) {
            Bitmap bitmap = null;
            try {
                // Content is the third token, encoded as CODE_128 with the width and height from
                // the latest !barcode line or the defaults of 96 and 64.
                bitmap = QrCodeEncoder.encodeWithLabel(context, scriptValue[2], BarcodeFormat.CODE_128, style.getBarcodeWidth(), style.getBarcodeHeight(), false);
                //条形码设置
                printer.appendImage(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else if (cmd.startsWith("*qrcode")) {
            Bitmap bitmap = null;
            try {
                // Content is the third token; the side length comes from the latest !qrcode line
                // or defaults to 100.
                bitmap = QrCodeEncoder.encodeQrSimple(scriptValue[2], style.getQrSize());
                //二维码设置
                printer.appendImage(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else if (cmd.startsWith("*image")) {
            handleNamedCommand("image", cmd, scriptValue);
        } else if (cmd.startsWith("*pause")) {
            try {
                int pause = Integer.parseInt(scriptValue[1]);
                // Blocks the calling thread for the given number of milliseconds.
                SystemClock.sleep(pause);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return 切割Script的参数列表
     */
    public String[] splitArgs(String oneScript) {
        try {
            // Splitting on a single space means double spaces create empty tokens that shift
            // argument positions; trailing empty tokens are dropped.
            return oneScript.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
