/*
 * Converts a 1-bit BMP file into a stream of 48-byte rows for printing, without decoding it into a
 * bitmap. processFile reads header fields at fixed offsets and rejects files under 54 bytes, wider
 * than 384 pixels or not 1 bit deep, returning a negative code. processBitmap then copies rows top
 * to bottom into a 50-row staging buffer, flushing each full buffer to the output stream and
 * keeping a copy as a saved block, with two blank rows before each image. Output builds up across
 * calls until getPrintData2 reads it, and getBufferStatus reports rows, width and byte counts.
 */
package com.dorvafen.ysdk.bluetooth;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 图像处理工具类
 * 避免Bitmap操作，直接处理滚动窗口
 */
public class ImageProcessor {
    private static final String TAG = "ImageProcessor";

    // 遮罩表，用于宽度不足8的倍数时截掉多余的位
    private static final int[] maskTable = { 0x00, 0x80, 0xc0, 0xe0, 0xf0,
            0xf8, 0xfc, 0xfe };

    /**
     * Rows currently staged in buffer; row n occupies 48 bytes starting at n * 48.
     */
    private int bufferRows = 0;
    private int bufferWidth = 0;

    // 打印屏幕滚动窗口图像处理
    private byte[] buffer = new byte[50 * 48]; // 默认48字节宽度

    // 应用程序输出缓冲区
    private ByteArrayOutputStream output;

    // 添加用于保存数据块的数组
    private List<byte[]> savedBlocks;

    public ImageProcessor() {
        this.bufferRows = 0;
        this.bufferWidth = 0;
        this.output = new ByteArrayOutputStream();
        this.savedBlocks = new ArrayList<>();
    }

    /**
     * 添加空行
     */
    private void appendBlankRows(int rows) {
        Log.d(TAG, "添加空行: " + rows);
        if (rows > 0) {
            // Zero-filled rows of 48 bytes each are written straight to output and never added to
            // savedBlocks, so the output size can exceed the total of the blocks.
            byte[] blanks = new byte[48 * rows];
            try {
                output.write(blanks);
                Log.d(TAG, "添加了 " + rows + " 行空行，共 " + blanks.length + " 字节");
            } catch (IOException e) {
                Log.e(TAG, "添加空行失败", e);
            }
        }
    }

    /**
     * 清空缓冲区
     */
    private void clearBuffer() {
        bufferRows = 0;
        bufferWidth = 0;
        // Zeroing the whole buffer matters because writeRow fills only the first min(lineBytes,
        // 48) bytes of each row; without it, bytes from earlier rows would remain.
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = (byte) 0;
        }
    }

    /**
     * 将缓冲区的数据保存和刷新
     */
    private void flushBuffer() {
        if (bufferRows > 0) {
            Log.d(TAG, "输出打印缓冲区，高度: " + bufferRows);

            // 计算需要写入的数据量
            int dataLength = 48 * bufferRows;

            // 创建一个新的字节数组并复制缓冲区数据
            byte[] dataBlock = new byte[dataLength];
            // Only the staged rows are copied: 3 rows give 144 bytes, not the full 2400-byte
            // buffer.
            System.arraycopy(buffer, 0, dataBlock, 0, dataLength);

            // 写入输出流
            try {
                output.write(dataBlock);

                // 保存数据块以便后续查询
                savedBlocks.add(dataBlock.clone());

                Log.d(TAG, "保存数据块: " + dataLength + " 字节，累积总大小: " + output.size() + " 字节");
            } catch (IOException e) {
                Log.e(TAG, "保存数据到输出缓冲区失败", e);
            }

            // Resets bufferRows to 0, so the next writeRow starts at offset 0.
            clearBuffer();
        }
    }

    /**
     * 读取BMP 32位整数(小端序)
     */
    private int readInt32(RandomAccessFile file) throws IOException {
        byte[] bytes = new byte[4];
        file.read(bytes);
        // BMP header fields are little-endian, so the bytes 01 00 00 00 read as 1.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public int processFile(String fileName) {
        Log.d(TAG, "开始处理图像文件: " + fileName);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileName, "r");

            // 检查文件大小
            if (raf.length() < 54) { // 最小BMP头大小
                Log.e(TAG, "文件太小，不是有效的BMP文件");
                return -1;
            }

            // 读取并验证BMP头
            BmpHeader header = readHeader(raf);
            if (header == null) {
                return -1; // 错误：不是有效的BMP文件
            }

            // 验证图像限制
            int validationResult = validateHeader(header);
            // validateHeader returns 1 on success and -2 or -3 on failure, and that code is passed
            // through; -1 means a file that is too small or a bad header, and -4 means an I/O
            // error.
            if (validationResult != 1) {
                return validationResult;
            }

            Log.d(TAG, String.format("BMP信息: 宽度=%d, 高度=%d, 位深=%d",
                    header.width, header.height, header.bitDepth));

            // 处理位图数据
            int result = processBitmap(raf, header);
            return result;

        } catch (IOException e) {
            Log.e(TAG, "文件读取错误", e);
            return -4;
        } finally {
            // Closed in finally, so every return path, including validation failures, releases the
            // file.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭文件失败", e);
                }
            }
        }
    }

    /**
     * 读取BMP头信息
     */
    private BmpHeader readHeader(RandomAccessFile raf) throws IOException {
        BmpHeader header = new BmpHeader();

        // 数据偏移量
        raf.seek(10);
        // dataOffset is the position, counted from the file start, where pixel rows begin; width,
        // height and bit depth follow at their fixed offsets.
        header.dataOffset = readInt32(raf);

        // 宽度
        raf.seek(18);
        header.width = readInt32(raf);

        // 高度
        raf.seek(22);
        header.height = readInt32(raf);

        // 位深度
        raf.seek(28);
        header.bitDepth = readInt32(raf);

        // 调色板起始颜色
        raf.seek(54);
        // Offset 54 is the first palette entry; the mask keeps its three colour bytes and drops
        // the fourth, so black reads as 0.
        header.firstColor = readInt32(raf) & 0x00FFFFFF;

        return header;
    }

    /**
     * 验证BMP头标限制
     */
    private int validateHeader(BmpHeader header) {
        // 检查宽度限制
        if (header.width > 384) { // 最大打印宽度
            Log.e(TAG, "图像宽度超过打印宽度限制: " + header.width + " > 384");
            return -2;
        }

        // 只支持1位黑白图像
        if (header.bitDepth != 1) {
            Log.e(TAG, "不支持的位深度: " + header.bitDepth + "，只支持1位黑白图像");
            return -3;
        }

        return 1;
    }

    /**
     * 处理位图数据 - 核心算法
     */
    private int processBitmap(RandomAccessFile raf, BmpHeader header) throws IOException {
        // 刷新之前的缓冲区
        flushBuffer();

        // 添加两行空行
        appendBlankRows(2);

        // 每行字节数（按4字节对齐）
        int lineBytes = (header.width + 31) / 32 * 4;
        // Each stored row is padded to a multiple of 4 bytes: a width of 100 pixels gives (100 +
        // 31) / 32 * 4 = 16 bytes.
        byte[] lineData = new byte[lineBytes];

        // 从下往上读取行（BMP特性）
        for (int y = 0; y < header.height; y++) {
            // Set on every row so that status reports the current image's width.
            bufferWidth = header.width;

            // 计算文件中的位置
            raf.seek(header.dataOffset + (header.height - y - 1) * lineBytes);
            // BMP stores rows bottom-up, so output row y is read from stored row height - y - 1;
            // with a height of 3, y = 0 reads the last stored row.
            raf.read(lineData);

            // 写入缓冲区
            writeRow(lineData, lineBytes, header);

            // 检查缓冲区是否需要刷新
            if (++bufferRows >= 50) {
                // The 50th row brings bufferRows to 50, which fills the 2400-byte buffer exactly,
                // so it is flushed before the next writeRow.
                flushBuffer();
            }
        }

        // 刷新剩余数据
        flushBuffer();

        Log.d(TAG, "图像处理完成");

        return 1;
    }

    /**
     * 写入一行数据到缓冲区
     */
    private void writeRow(byte[] lineData, int bytesPerLine, BmpHeader header) {
        // Rows start at bufferRows * 48, and the x < 48 limit below cuts off bytes of wider rows.
        int bufferOffset = bufferRows * 48;

        // 检查边界
        if (bufferOffset >= buffer.length) {
            return;
        }

        for (int x = 0; x < bytesPerLine && x < 48; x++) {
            int bufferIndex = bufferOffset + x;

            // 检查缓冲区边界
            if (bufferIndex >= buffer.length) {
                break;
            }

            // When the first palette colour is 0, the bits are inverted, so set bits mark pixels
            // of palette colour 0.
            if (header.firstColor == 0) {
                // 反转位（如果第一个颜色是黑色）
                buffer[bufferIndex] = (byte) (lineData[x] ^ 0xFF);
            } else {
                buffer[bufferIndex] = lineData[x];
            }

            // 处理边界像素
            if ((x + 1) * 8 - header.width >= 8) {
                // Bytes that lie wholly past the image width are zeroed: with a width of 10 and x
                // = 2, 24 - 10 = 14, which is at least 8.
                buffer[bufferIndex] = 0;
            } else if ((x + 1) * 8 - header.width < 8 && header.width < (x + 1) * 8) {
                // The last partial byte keeps only the pixels inside the width: with a width of 10
                // and x = 1, 16 - 10 = 6, giving mask index 8 - 6 = 2 for the two pixels left.
                buffer[bufferIndex] &= (byte) maskTable[8 - ((x + 1) * 8 - header.width)];
            }
        }
    }

    /**
     * 图像信息类 - 使用宽度、高度和buffer.length来表示
     */
    public static class BufferStatus {
        public final int height;           // 当前缓冲区高度（行数）
        public final int width;            // 当前缓冲区宽度（像素）
        public final int bufferSize;       // 缓冲区容量（字节数）
        public final int outputSize;       // 总输出缓冲区大小（字节数）
        public final int blockCount;       // 已保存数据块数量

        public BufferStatus(int height, int width, int bufferSize, int outputSize, int blockCount) {
            this.height = height;
            this.width = width;
            this.bufferSize = bufferSize;
            this.outputSize = outputSize;
            this.blockCount = blockCount;
        }

        @Override
        public String toString() {
            return String.format("BufferStatus{当前高度=%d, 当前宽度=%d, 缓冲区大小=%d, 总输出大小=%d, 数据块数=%d}",
                    height, width, bufferSize, outputSize, blockCount);
        }
    }


    /**
     * 获取每个参数值的文档:
     * height: 当前已写入缓冲区的行数，每行48字节
     * width: 当前缓冲区中最后一行的像素宽度
     * bufferSize: 内部缓冲区的总字节数（当前始终为48*50=2400字节）
     * outputSize: 所有输出数据的字节总数，包括已保存到blocks的数据
     * blockCount: 已从缓冲区保存到输出流的数据块数量
     */

    /**
     * 获取当前缓冲区状态
     * @return 包含当前缓冲区状态信息的BufferStatus对象
     */
    public BufferStatus getBufferStatus() {
        // outputSize includes blank rows while blockCount does not, and after processFile
        // bufferRows is normally 0 because it flushes at the end.
        int totalOutputSize = output.size();
        int blockCount = savedBlocks.size();

        BufferStatus status = new BufferStatus(
                bufferRows,
                bufferWidth,
                buffer.length,
                totalOutputSize,
                blockCount
        );

        return status;
    }

    /**
     * 获取打印数据
     */
    public byte[] getPrintData2() {
        // 如果缓冲区还有数据，先刷新
        if (bufferRows > 0) {
            // Flushing first puts staged rows into the returned data; output is never reset, so
            // repeated calls return everything written so far.
            flushBuffer();
        }

        byte[] data = output.toByteArray();
        Log.d(TAG, "getPrintData() 返回数据大小: " + data.length + " 字节");

        // 打印前几个字节用于调试
        if (data.length > 0) {
            StringBuilder hex = new StringBuilder("前16字节数据: ");
            // At most 16 bytes are logged as hex, so short outputs appear in full.
            for (int i = 0; i < Math.min(16, data.length); i++) {
                hex.append(String.format("%02X ", data[i] & 0xFF));
            }
            Log.d(TAG, hex.toString());
        }

        return data;
    }

    /**
     * BMP头信息
     */
    private static class BmpHeader {
        /**
         * Offset from the file start to the first stored pixel row, as read from the header.
         */
        int dataOffset;
        int width;
        int height;
        int bitDepth;
        int firstColor;
    }
}
