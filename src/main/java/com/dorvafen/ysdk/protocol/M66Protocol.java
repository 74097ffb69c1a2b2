/*
 * Builds and parses binary command frames for a device link. Each frame holds the bytes 0x4D 0x46,
 * a two-byte BCD length, a zero byte, a big-endian command and a one-byte sequence number, then a
 * body, the tail byte 0x02 and an XOR checksum over everything from the length field through the
 * tail. The TLV builders wrap their arguments in one TLV under command 0x900A and go through
 * buildFrame and Frame.toBytes. The firmware upgrade steps instead write a raw mode-tagged body
 * under command 0x9006 through buildPacket, and both paths draw on one sequence counter and
 * timestamp map. An upgrade runs in order: beginFirmwareUpgrade, then nextFirmwareChunk until it
 * returns null, then finishFirmwareUpgrade, while parseFrame reads received frames back into Frame
 * objects.
 */
package com.dorvafen.ysdk.protocol;

import android.util.Log;

import app.codec.ByteUtils;

import com.dorvafen.ysdk.bluetooth.LzCompressor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * M66协议实现类
 * <p>
 * 功能：
 * 1. 命令帧构建和解析
 * 2. BCD长度字段编码/解码
 * 3. TLV子域编码/解析
 * 4. LRC校验计算
 * 5. 固件升级流程管理
 * <p>
 * 协议格式：
 * 帧头：4D 46 ("MF")
 * 命令域：2字节命令号
 * 序列号：1字节 (0x00-0xFF循环)
 * TLV数据：可变长度
 * LRC校验：1字节异或校验
 */
public class M66Protocol {

    /**
     * 进度回调接口
     */
    public interface ProgressListener {
        /**
         * Called by nextFirmwareChunk after each chunk is taken from the session; chunkIndex is
         * the count of chunks taken so far, so the last call reports chunkIndex equal to
         * totalChunks and bytesSent equal to totalSize.
         */
        void onProgress(int chunkIndex, int totalChunks, int bytesSent, int totalSize);
    }

    /**
     * 协议常量定义
     */
    public static final byte[] HEADER = new byte[]{0x4d, 0x46}; // 帧头"MF"


    /**
     * Shared by buildPacket and buildFrame, so firmware packets and TLV frames are numbered from
     * one sequence; only the low 8 bits are sent, so numbers run 0..255 and wrap to 0.
     */
    private final AtomicInteger sequence = new AtomicInteger(0); // 序列号（原子更新）

    // 记录发送时间戳
    private final ConcurrentHashMap<Integer, Long> sentTimes = new ConcurrentHashMap<>();

    /**
     * 计算LRC校验值（简单异或）
     *
     * @param data  数据缓冲区
     * @param start 起始位置
     * @param end   结束位置（包含）
     * @return 1字节的LRC校验值
     */
    private static byte lrc(byte[] data, int start, int end) {
        // XOR of data[start] through data[end], both inclusive; for the bytes 0x01, 0x03 the
        // result is 0x02, and an empty range (start > end) yields 0.
        byte sum = 0;
        for (int i = start; i <= end; i++) {
            sum ^= data[i];
        }
        return sum;
    }

    /**
     * BCD编码short -> 2字节
     * 范围：0-9999
     *
     * @param value 要编码的数值
     * @return 2字节的BCD编码
     */
    private static byte[] encodeBcd(short value) {
        // 范围校验
        if (value < 0) value = 0;
        // Out-of-range input is clamped rather than rejected, so -5 encodes as 0x00 0x00 and 12000
        // as 0x99 0x99.
        if (value > 9999) value = 9999;

        // 计算各位数字
        int thousands = (value / 1000) % 10;
        // Each decimal digit fills one nibble, thousands in the high nibble of the first byte:
        // 1234 becomes 0x12 0x34.
        int hundreds = (value / 100) % 10;
        int tens = (value / 10) % 10;
        int units = value % 10;

        // 编码为2字节BCD
        return new byte[]{(byte) ((thousands << 4) | hundreds),
                (byte) ((tens << 4) | units)};
    }

    /**
     * BCD解码2字节 -> short
     *
     * @param bcd 2字节的BCD数据
     * @return 解码后的short值
     */
    private static short decodeBcd(byte[] bcd) {
        // A null or short array decodes to 0 instead of failing; parseFrame then rejects that as a
        // length under 4.
        if (bcd == null || bcd.length < 2) {
            return 0;
        }

        // 提取各位数字
        int thousands = (bcd[0] & 0xF0) >> 4;
        int hundreds = bcd[0] & 0x0F;
        int tens = (bcd[1] & 0xF0) >> 4;
        int units = bcd[1] & 0x0F;

        // 计算最终值
        return (short) (thousands * 1000 + hundreds * 100 + tens * 10 + units);
    }

    /**
     * 计算SHA1摘要
     *
     * @param data 要计算的数据
     * @return 20字节的SHA1摘要
     */
    public static byte[] sha1(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            // 记录错误日志
            Log.e("M66Protocol", "SHA-1算法不可用", e);
            // The fallback still has 20 bytes, so finishFirmwareUpgrade can copy a full-length
            // digest from it.
            return new byte[20]; // 返回20字节零数组
        }
    }

    public static int payloadLength(int mtu) {
        // Reserves 14 bytes of the MTU; an MTU of 3854 leaves 3840 bytes of payload.
        return mtu - 10 - 4;
    }

    public static int maxPayloadLength() {
        return payloadLength(3854);
    }

    /**
     * 递增并获取序列号
     *
     * @return 0-255的序列号
     */
    private int nextSequence() {
        // getAndIncrement returns the old value and the mask keeps its low byte, so even after the
        // int counter overflows the numbers still continue 255, 0, 1.
        return sequence.getAndIncrement() & 0xFF;
    }

    /**
     * 构建标准协议命令包
     *
     * @param command 命令号
     * @param payload 命令负载数据
     * @return 完整的协议命令包
     */
    private byte[] buildPacket(short command, byte[] payload) {
        // The payload goes directly after the sequence byte with no TLV wrapping, unlike
        // buildFrame.
        int seq = nextSequence();

        // 计算长度：系统域(1) + 命令(2) + 序列号(1) + 负载
        int length = payload.length + 4; // 后续总长度
        // The length counts the zero byte, the two command bytes, the sequence byte and the
        // payload, but not header, length, tail or checksum; a 5-byte payload gives 9, encoded
        // 0x00 0x09.
        byte[] lenBytes = encodeBcd((short) length);

        // 计算总大小
        int totalSize = 2 + 2 + 1 + 2 + 1 + payload.length + 1 + 1;
        // Ten framing bytes (header 2, length 2, zero byte 1, command 2, sequence 1, tail 1,
        // checksum 1) plus the payload, so a 5-byte payload makes a 15-byte packet.
        byte[] packet = new byte[totalSize];

        // 组装包
        int offset = 0;
        packet[offset++] = 0x4D; // 'M'
        packet[offset++] = 0x46; // 'F'
        packet[offset++] = lenBytes[0];
        packet[offset++] = lenBytes[1];
        packet[offset++] = 0; // 系统域
        packet[offset++] = (byte) ((command >> 8) & 0xFF); // 命令高字节
        packet[offset++] = (byte) (command & 0xFF); // 命令低字节
        packet[offset++] = (byte) seq;

        // 负载数据
        System.arraycopy(payload, 0, packet, offset, payload.length);
        offset += payload.length;

        // 结束符
        packet[offset++] = 0x02;

        // LRC校验（从长度字段到结束符）
        byte xor = 0;
        // Starting at index 2 leaves out the header and stopping at offset leaves out the checksum
        // slot, the same range Frame.toBytes and parseFrame use.
        for (int i = 2; i < offset; i++) {
            xor ^= packet[i];
        }
        packet[offset++] = xor;

        // 记录发送时间
        sentTimes.put((int) (byte) seq, System.currentTimeMillis());

        return packet;
    }

    /**
     * 分割固件数据为多个传输块
     *
     * @param data      固件原始数据
     * @param chunkSize 每个块的最大字节数
     * @return 固件块列表（已编码的协议命令包）
     */
    public List<byte[]> splitFirmware(byte[] data, int chunkSize) {
        // Each chunk is compressed and wrapped separately by firmwareChunk, so the frame count
        // follows the raw chunk count; chunkSize must be positive.
        List<byte[]> packets = new ArrayList<>();

        // Null or empty input still yields one frame, built from an empty chunk.
        if (data == null || data.length == 0) {
            packets.add(firmwareChunk(new byte[0]));
            return packets;
        }

        // Ceiling division: 10 bytes with chunkSize 4 gives 3 chunks of 4, 4 and 2 bytes.
        int chunks = (data.length + chunkSize - 1) / chunkSize;

        for (int i = 0; i < chunks; i++) {
            int start = i * chunkSize;
            int end = Math.min(start + chunkSize, data.length);
            byte[] chunk = new byte[end - start];
            System.arraycopy(data, start, chunk, 0, chunk.length);

            // 构建固件传输包
            packets.add(firmwareChunk(chunk));
        }
        return packets;
    }

    /**
     * Splits like splitFirmware, but each chunk goes uncompressed into a TLV with tag 0x0043
     * through buildRawCommand.
     */
    public List<byte[]> splitData(byte[] data, int chunkSize) {
        List<byte[]> packets = new ArrayList<>();

        if (data == null || data.length == 0) {
            packets.add(buildRawCommand(new byte[0]));
            return packets;
        }

        int chunks = (data.length + chunkSize - 1) / chunkSize;

        for (int i = 0; i < chunks; i++) {
            int start = i * chunkSize;
            int end = Math.min(start + chunkSize, data.length);
            byte[] chunk = new byte[end - start];
            System.arraycopy(data, start, chunk, 0, chunk.length);

            // 构建数据传输包
            packets.add(buildRawCommand(chunk));
        }
        return packets;
    }


    /**
     * 命令帧数据结构
     */
    public static class Frame {
        /**
         * The frame in memory, filled by parseFrame or by buildFrame; toBytes overwrites length
         * and checksum from the other fields.
         */
        public byte[] header;     // 帧头 (2字节)
        /**
         * Holds the decoded number, not the BCD bytes.
         */
        public short length;       // 长度 (2字节，BCD编码)
        public byte reserved;     // 保留字段 (1字节)
        public short command;      // 命令码 (2字节)
        public byte sequence;     // 序列号 (1字节)
        /**
         * Only meaningful when hasResponseCode is set.
         */
        public int responseCode;  // 应答码 (可选，2字节)
        public List<Tlv> tlvs;    // TLV数据列表 (可变)
        public byte tail;         // 尾部 (1字节，固定0x02)
        public byte checksum;     // 校验和 (1字节，LRC)

        // 控制字段
        public boolean hasResponseCode;  // 是否包含应答码

        public Frame() {
            // Shares the static HEADER array rather than copying it.
            this.header = HEADER;
            this.reserved = 0x00;
            this.tlvs = new ArrayList<>();
            this.tail = 0x02;
            this.hasResponseCode = false;
        }

        /**
         * 将命令帧转换为字节数组
         * 根据协议定义序列化所有字段
         *
         * @return 完整的命令帧字节数组
         */
        public byte[] toBytes() {
            // TLVs are serialised first because the length field written ahead of them depends on
            // their total size.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try {
                // 计算TLV数据总长度
                ByteArrayOutputStream tlvBuffer = new ByteArrayOutputStream();
                for (Tlv t : tlvs) {
                    tlvBuffer.write(t.toBytes());
                }
                byte[] tlvData = tlvBuffer.toByteArray();

                // 计算负载长度 = 保留域(1) + 命令(2) + 序列(1) + 应答码(可选2) + TLV数据
                int payloadLen = 4 + (hasResponseCode ? 2 : 0) + tlvData.length;
                // Example: no response code and one TLV with a 3-byte value (7 encoded bytes)
                // gives 4 + 7 = 11, written as BCD 0x00 0x11, and a 17-byte frame.
                this.length = (short) payloadLen;
                byte[] lengthBytes = encodeBcd(this.length);

                // 构建完整帧
                buffer.write(header);                    // 帧头 (2字节)
                buffer.write(lengthBytes);               // 长度 (2字节BCD)
                buffer.write(reserved);                  // 保留域 (1字节)
                buffer.write((command >> 8) & 0xFF);     // 命令码高字节
                buffer.write(command & 0xFF);            // 命令码低字节
                buffer.write(sequence);                  // 序列号 (1字节)

                // 可选应答码 (2字节)
                if (hasResponseCode) {
                    // The code goes out as two big-endian bytes, while parseFrame reads this slot
                    // as two ASCII decimal digits.
                    buffer.write((responseCode >> 8) & 0xFF); // 应答码高字节
                    buffer.write(responseCode & 0xFF);        // 应答码低字节
                }

                buffer.write(tlvData);       // TLV数据
                buffer.write(tail);          // 尾部 (1字节)

                // 计算LRC校验（从长度域到尾部）
                byte[] temp = buffer.toByteArray();
                // The checksum covers the length field through the tail, so it is computed on a
                // snapshot taken before the checksum byte is appended.
                int startPos = 2; // 跳过帧头
                int endPos = temp.length - 1; // 包含尾部，不包含LRC自身
                this.checksum = lrc(temp, startPos, endPos);
                buffer.write(checksum);

                return buffer.toByteArray();
            } catch (IOException e) {
                // 理论上不会发生，因为ByteArrayOutputStream不会抛出IOException
                return null;
            }
        }
    }

    /**
     * TLV（Tag-Length-Value）结构
     * 用于命令的数据封装
     */
    public static class Tlv {
        /**
         * Tag and length are plain big-endian 16-bit values, unlike the BCD length of the
         * enclosing frame.
         */
        public short tag;    // 标签 (2字节)
        public short length; // 长度 (2字节，普通整数)
        public byte[] value; // 值 (可变)

        public Tlv(short tag, byte[] value) {
            this.tag = tag;
            // A null value becomes empty, so length is 0 and toBytes writes only the 4 header
            // bytes.
            this.value = value == null ? new byte[0] : value;
            this.length = (short) this.value.length;
        }

        /**
         * 从字节数组解析TLV结构
         *
         * @param data   源数据
         * @param offset 解析起始偏移
         * @return 解析出的TLV对象，失败返回null
         */
        public static Tlv parse(byte[] data, int offset) {
            // Needs 4 header bytes at offset; a null result ends the TLV loop in parseFrame.
            if (data.length < offset + 4) {
                return null;
            }

            // 解析标签 (2字节，大端序)
            short tag = (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
            offset += 2;

            // 解析长度 (2字节，大端序)
            short len = (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
            offset += 2;

            // 检查数据完整性
            if (len < 0 || data.length < offset + len) {
                // A length of 0x8000 or more is negative as a short and is refused, as is a value
                // running past the array. Example: 01 43 00 02 AA BB gives tag 0x0143 with value
                // AA BB.
                return null;
            }

            // 提取值
            byte[] value = new byte[len];
            if (len > 0) {
                System.arraycopy(data, offset, value, 0, len);
            }

            return new Tlv(tag, value);
        }

        // TLV结构转换为字节数组
        public byte[] toBytes() {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // 写入标签 (2字节，大端序)
            try {
                buffer.write((tag >> 8) & 0xFF);
                buffer.write(tag & 0xFF);

                // 写入长度 (2字节，大端序)
                buffer.write((length >> 8) & 0xFF);
                buffer.write(length & 0xFF);

                // 写入值
                if (value != null && value.length > 0) {
                    buffer.write(value);
                }
            } catch (IOException e) {
                // 理论上不会发生，因为ByteArrayOutputStream不会抛出IOException
                return new byte[0];
            }
            return buffer.toByteArray();
        }
    }

    /**
     * 固件升级会话管理
     */
    public static class FirmwareSession {
        /**
         * Starts at 0; nextFirmwareChunk sets 2 and finishFirmwareUpgrade sets 3.
         */
        public byte state;        // 会话状态 (2=发送中, 3=完成)
        public byte[] data;        // 固件原始数据
        public int chunkSize;     // 分块大小
        public int totalSize;     // 总字节数
        public int totalChunks;   // 总分块数
        public int chunkIndex;    // 当前块索引
        public int bytesSent;     // 已发送字节数
        public long startTime;    // 开始时间
        public byte[] digest;     // 固件SHA1摘要

        public FirmwareSession(byte[] data, int chunkSize) {
            this.data = data;
            this.chunkSize = chunkSize;
            this.totalSize = data.length;
            // Ceiling of size over chunkSize: 10000 bytes with chunkSize 4000 gives 3 chunks.
            this.totalChunks = (int) Math.ceil((double) totalSize / chunkSize);
            this.chunkIndex = 0;
            this.bytesSent = 0;
            this.startTime = System.currentTimeMillis();
            // The digest is taken once over the whole image at creation, before any chunk goes
            // out.
            this.digest = sha1(data);
        }

        /**
         * 获取下一个数据块
         *
         * @return 数据块，如果已全部发送完成返回null
         */
        public byte[] nextChunk() {
            if (!hasMoreChunks()) {
                return null;
            }

            // Chunk i covers [i*chunkSize, min((i+1)*chunkSize, totalSize)); in the example above
            // the third chunk is 2000 bytes.
            int start = chunkIndex * chunkSize;
            int end = Math.min(start + chunkSize, totalSize);
            byte[] chunk = Arrays.copyOfRange(data, start, end);

            // Both counters advance here, so callers see chunkIndex already past the chunk just
            // returned.
            chunkIndex++;
            bytesSent += chunk.length;

            return chunk;
        }

        /**
         * 检查是否还有更多数据块
         *
         * @return true表示还有数据需要发送
         */
        public boolean hasMoreChunks() {
            return chunkIndex < totalChunks;
        }

        /**
         * 获取发送进度百分比
         *
         * @return 进度百分比 (0-100)
         */
        public int progressPercent() {
            if (totalSize == 0) {
                return 0;
            }
            // Integer division truncates: 4000 of 10000 bytes gives 40, and 100 is reached only
            // when bytesSent equals totalSize.
            return (bytesSent * 100) / totalSize;
        }
    }

    /**
     * Set by beginFirmwareUpgrade, advanced by nextFirmwareChunk and cleared by
     * finishFirmwareUpgrade; a new begin replaces any session in progress.
     */
    private FirmwareSession firmwareSession;
    /**
     * Optional; while null, no progress is reported.
     */
    private ProgressListener listener;

    public byte[] firmwareChunk(byte[] config) {
        List<Tlv> tlvs = new ArrayList<>();
        // The bytes are compressed through LzCompressor before wrapping, so tag 0x0143 carries
        // compressed data.
        byte[] compress = LzCompressor.compress(config, 3);
        tlvs.add(new Tlv((short) 0x0143, compress));
        return buildFrame((short) 0x900A, tlvs);
    }

    public byte[] buildIndexCommand(int index) {
        // The index is encoded little-endian by ByteUtils, while the TLV header around it stays
        // big-endian.
        byte[] index_ = ByteUtils.concatBytes(ByteUtils.intToLittleEndianBytes(index));
        List<Tlv> tlvs = new ArrayList<>();
        tlvs.add(new Tlv((short) 0x3205, index_));
        return buildFrame((short) 0x900A, tlvs);
    }

    public byte[] buildTextCommand(byte[] data) {
        // Null is refused here, whereas buildRawCommand passes null to Tlv, which turns it into an
        // empty value.
        if (data == null) throw new IllegalArgumentException("数据不能为空");
        List<Tlv> tlvs = new ArrayList<>();
        tlvs.add(new Tlv((short) 0x3201, data));
        return buildFrame((short) 0x900A, tlvs);
    }

    public byte[] buildRawCommand(byte[] data) {
        List<Tlv> tlvs = new ArrayList<>();
        tlvs.add(new Tlv((short) 0x0043, data));
        return buildFrame((short) 0x900A, tlvs);
    }

    public byte[] buildRangeCommand(int start, int end) {
        byte[] start_ = ByteUtils.intToLittleEndianBytes(start);
        byte[] end_ = ByteUtils.intToLittleEndianBytes(end);
        // Start then end, each little-endian, in one TLV 0x3203.
        byte[] range = ByteUtils.concatBytes(start_, end_);
        List<Tlv> tlvs = new ArrayList<>();
        tlvs.add(new Tlv((short) 0x3203, range));
        return buildFrame((short) 0x900A, tlvs);
    }

    public byte[] buildPositionCommand(int x, int y) {
        byte[] x_ = ByteUtils.intToLittleEndianBytes(x);
        byte[] y_ = ByteUtils.intToLittleEndianBytes(y);
        // x then y, each little-endian, in one TLV 0x3208.
        byte[] cutter = ByteUtils.concatBytes(x_, y_);
        List<Tlv> tlvs = new ArrayList<>();
        tlvs.add(new Tlv((short) 0x3208, cutter));
        return buildFrame((short) 0x900A, tlvs);
    }

    public byte[] buildPrintDensity(byte density) {
        // Bounds are inclusive: 5 and 50 pass, 4 and 51 throw; the value goes out as one byte
        // under tag 0x0045.
        if (density < 5 || density > 50) throw new IllegalArgumentException("打印浓度必须在5-50之间");
        List<Tlv> tlvs = new ArrayList<>();
        tlvs.add(new Tlv((short) 0x0045, new byte[]{density}));
        return buildFrame((short) 0x900A, tlvs);
    }


    // 发送固件升级请求
    public byte[] beginFirmwareUpgrade(byte[] firmware, int chunkSize) {
        // Preconditions for the whole upgrade: a non-empty image and chunkSize from 1 to 4000
        // inclusive.
        if (firmware == null || firmware.length == 0) {
            throw new IllegalArgumentException("固件数据不能为空");
        }

        if (chunkSize <= 0 || chunkSize > 4000) {
            throw new IllegalArgumentException("分块大小必须在1-1024字节之间");
        }

        // 创建固件升级会话
        firmwareSession = new FirmwareSession(firmware, chunkSize);

        // 记录调试信息
        Log.i("M66Protocol", String.format(
                "开始固件升级: 总大小=%d字节, 分块大小=%d字节, 总分块数=%d",
                firmware.length, chunkSize, firmwareSession.totalChunks
        ));

        // Mode byte 1 marks the start, followed by the image size as 4 little-endian bytes: 10000
        // (0x2710) is sent as 10 27 00 00.
        byte[] payload = new byte[1 + 4];
        int offset = 0;

        // Mode: 固定为1
        payload[offset++] = 1;

        // 文件大小 (4字节，小端序)
        payload[offset++] = (byte) (firmware.length & 0xFF);
        payload[offset++] = (byte) ((firmware.length >> 8) & 0xFF);
        payload[offset++] = (byte) ((firmware.length >> 16) & 0xFF);
        payload[offset++] = (byte) ((firmware.length >> 24) & 0xFF);

        // 构建并返回开始命令
        return buildPacket((short) 0x9006, payload);
    }

    // 获取下一个固件数据块
    public byte[] nextFirmwareChunk() {
        // beginFirmwareUpgrade must come first, and finishFirmwareUpgrade clears the session, so a
        // call after it throws.
        if (firmwareSession == null) {
            throw new IllegalStateException("没有活跃的固件升级会话");
        }

        if (!firmwareSession.hasMoreChunks()) {
            // Null means every chunk was handed out; the next step is finishFirmwareUpgrade.
            return null; // 所有块已发送完成
        }

        // nextChunk advances chunkIndex before returning, so this chunk starts at (chunkIndex - 1)
        // * chunkSize: with chunkSize 4000 the second chunk is at offset 4000.
        byte[] chunk = firmwareSession.nextChunk();
        firmwareSession.state = 2; // 标记为发送状态

        // 计算当前块的偏移位置
        int offset = (firmwareSession.chunkIndex - 1) * firmwareSession.chunkSize;

        // 记录调试信息
        Log.d("M66Protocol", String.format(
                "发送固件数据块: %d/%d (%.1f%%), 大小=%d字节, 偏移=%d",
                firmwareSession.chunkIndex,
                firmwareSession.totalChunks,
                (float) firmwareSession.progressPercent(),
                chunk.length,
                offset
        ));

        // 通知进度监听器
        if (listener != null) {
            // The listener runs before the packet is built, so it counts a chunk once it is taken
            // from the session.
            listener.onProgress(
                    firmwareSession.chunkIndex,
                    firmwareSession.totalChunks,
                    firmwareSession.bytesSent,
                    firmwareSession.totalSize
            );
        }

        // Mode byte 2, the 4-byte little-endian offset, a 2-byte BCD chunk length, then the chunk:
        // a 4000-byte chunk at offset 4000 starts 02 A0 0F 00 00 40 00. Chunks of at most 4000
        // bytes stay within the BCD limit of 9999.
        byte[] payload = new byte[1 + 4 + 2 + chunk.length];
        int bufferOffset = 0;

        // Mode: 固定为2（数据块）
        payload[bufferOffset++] = 2;

        // 偏移位置 (4字节，小端序)
        payload[bufferOffset++] = (byte) (offset & 0xFF);
        payload[bufferOffset++] = (byte) ((offset >> 8) & 0xFF);
        payload[bufferOffset++] = (byte) ((offset >> 16) & 0xFF);
        payload[bufferOffset++] = (byte) ((offset >> 24) & 0xFF);

        // 数据长度 (BCD编码，2字节)
        byte[] lenBytes = encodeBcd((short) chunk.length);
        payload[bufferOffset++] = lenBytes[0];
        payload[bufferOffset++] = lenBytes[1];

        // 固件数据
        System.arraycopy(chunk, 0, payload, bufferOffset, chunk.length);


        // 构建并返回标准包
        return buildPacket((short) 0x9006, payload);
    }

    // 设置进度监听器
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    // 完成固件升级
    public byte[] finishFirmwareUpgrade() {
        if (firmwareSession == null) {
            throw new IllegalStateException("没有活跃的固件升级会话");
        }

        // Can run at any point after beginFirmwareUpgrade; it sends the digest of the whole image
        // whatever bytesSent is.
        firmwareSession.state = 3; // 标记为完成状态

        // 记录完成信息
        long endTime = System.currentTimeMillis();
        long duration = endTime - firmwareSession.startTime;

        Log.i("M66Protocol", String.format(
                "固件升级完成: 耗时=%d毫秒, 传输字节数=%d",
                duration,
                firmwareSession.bytesSent
        ));

        // 27 bytes: mode byte 3, four zero bytes in the offset slot, BCD 0x00 0x20 for a length of
        // 20, and the 20-byte SHA-1 digest.
        byte[] payload = new byte[27];
        int offset = 0;

        // Mode: 固定为3（完成）
        payload[offset++] = 3;

        // 4字节，固定为0
        payload[offset++] = 0;
        payload[offset++] = 0;
        payload[offset++] = 0;
        payload[offset++] = 0;

        // 摘要长度 (BCD编码，2字节)
        byte[] lenBytes = encodeBcd((short) 20);
        payload[offset++] = lenBytes[0];
        payload[offset++] = lenBytes[1];

        // SHA1摘要 (20字节)
        System.arraycopy(firmwareSession.digest, 0, payload, offset, 20);

        // 构建并返回完成命令
        byte[] result = buildPacket((short) 0x9006, payload);

        // 清理会话
        this.firmwareSession = null;

        // The session was cleared after the packet was built, so further chunk or finish calls
        // throw until a new begin.
        return result;
    }

    // 获取当前固件升级会话
    public FirmwareSession getFirmwareSession() {
        return firmwareSession;
    }

    /**
     * 从字节数组解析命令帧
     *
     * @param data   源数据
     * @param offset 帧起始偏移
     * @return 解析出的命令帧，数据不完整或校验失败返回null
     */
    public Frame parseFrame(byte[] data, int offset) {
        // This guard covers only header and length field; the body size is checked once the BCD
        // length is decoded, and the header bytes are stored without being compared with 0x4D
        // 0x46.
        if (offset + 6 > data.length) {
            return null;
        }

        Frame frame = new Frame();

        // 帧头 (2字节)
        frame.header = new byte[]{data[offset], data[offset + 1]};
        int lengthPos = offset + 2;

        // 长度 (2字节BCD)
        int remaining = decodeBcd(new byte[]{data[lengthPos], data[lengthPos + 1]});
        frame.length = (short) remaining;
        int bodyStart = lengthPos + 2;
        // The body must hold at least the zero byte, command and sequence, and the array must also
        // hold the tail and checksum after it; a length of 11 at offset 0 needs 4 + 11 + 2 = 17
        // bytes.
        if (remaining < 4 || bodyStart + remaining + 2 > data.length) {
            return null;
        }

        int pos = bodyStart;
        frame.reserved = data[pos++];
        frame.command = (short) (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        frame.sequence = data[pos++];
        // From here remaining counts only the bytes after the sequence number.
        remaining -= 4;

        // 尝试解析应答码 (2字节数字字符)
        if (remaining >= 2) {
            // If the two bytes after the sequence form a string Integer.parseInt accepts, they are
            // taken as the response code, so 0x30 0x30 ("00") gives 0; otherwise they stay in
            // place as the start of the first TLV.
            byte[] code = new byte[]{data[pos], data[pos + 1]};
            try {
                frame.responseCode = Integer.parseInt(new String(code));
                frame.hasResponseCode = true;
                pos += 2;
                remaining -= 2;
            } catch (Exception e) {
                frame.hasResponseCode = false;
                Log.d("M66Protocol", "响应码解析失败，按命令包处理: " + ByteUtils.bytesToHex(code));
            }
        }

        // 解析TLV数据
        frame.tlvs = new ArrayList<>();
        Tlv tlv;
        // Each step skips the 4-byte TLV header plus its value; the loop ends at the body end or
        // at the first TLV parse refuses, keeping the ones already read.
        for (int tlvPos = pos; tlvPos < pos + remaining; tlvPos += tlv.length + 4) {
            tlv = Tlv.parse(data, tlvPos);
            if (tlv == null) {
                break;
            }
            frame.tlvs.add(tlv);
        }

        // 尾部与LRC校验（从长度域到尾部）
        int tailPos = bodyStart + frame.length;
        // The tail sits at bodyStart plus the decoded length, however many TLVs parsed; with
        // length 11 at offset 0 the tail is at index 15 and the checksum at 16.
        if (tailPos < data.length && data[tailPos] == 0x02) {
            frame.tail = data[tailPos];
            int checksumPos = tailPos + 1;
            if (checksumPos < data.length) {
                frame.checksum = data[checksumPos];
                // Same range as toBytes, first length byte through tail; a mismatch discards the
                // frame.
                byte expected = lrc(data, lengthPos, tailPos);
                if (frame.checksum != expected) {
                    Log.w("M66Protocol", "LRC校验失败 - 计算值: 0x" + String.format("%02X", expected & 0xFF)
                            + ", 接收值: 0x" + String.format("%02X", frame.checksum & 0xFF));
                    return null;
                }
                return frame;
            }
        }
        // Reached when the tail byte is not 0x02 or the checksum byte is missing.
        return null;
    }

    // 构建完整命令帧用于发送
    public byte[] buildFrame(short command, List<Tlv> tlvs) {
        Frame frame = new Frame();
        frame.command = command;
        // Takes the number straight from the shared counter with the same low-byte mask as
        // nextSequence, so it interleaves with buildPacket numbering.
        frame.sequence = (byte) (sequence.getAndIncrement() & 0xFF);
        // A null list becomes empty, giving a body of 4 bytes and a 10-byte frame.
        frame.tlvs = tlvs != null ? tlvs : new ArrayList<>();
        frame.hasResponseCode = false;

        // 记录序列号对应的发送时间戳
        short seq = frame.sequence;
        // The byte is sign-extended, so sequences 128..255 are stored under negative keys, the
        // same keys buildPacket uses: sequence 200 is recorded under -56.
        sentTimes.put((int) seq, System.currentTimeMillis());
        return frame.toBytes();
    }


}
