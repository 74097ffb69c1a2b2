package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;

/**
 * Command wrapper for card reader communication
 * Provides methods for sending commands to the card reader and handling responses
 * 卡读写器通信的命令包装类
 * 提供发送命令到卡读写器和处理响应的方法
 * 
 * Each command starts with its command code; the response echoes the code
 * at offset 0 and carries a status at offset 4.
 */
public class CardCommands {
    /**
     * Checks that len bytes can be taken from data and placed at offset in buffer
     */
    private static boolean fitsPayload(byte[] buffer, int offset, byte[] data, int len) {
        return len >= 0 && data != null && len <= data.length && len <= buffer.length - offset;
    }

    /**
     * Write record to card
     * Writes data to a specific location on the card
     * 向卡写入记录
     * 将数据写入卡上的特定位置
     * 
     * @param aid Application ID
     * @param recordNo Record number, also the number of data bytes sent
     * @param data Data to be written
     * @return 0 for success, non-zero for error
     */
    public static int writeRecord(int aid, int recordNo, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, AID, record number, then data
        dataOffset = BytesUtil.intToBytesLittleEndian(0x09, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(aid, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(recordNo, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, data, recordNo)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, data, 0, recordNo);
        dataOffset += recordNo;

        // Send command to card reader (0x09 is the command code for write record)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000009 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000009 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }



    /**
     * Query card reader version
     * Retrieves the version information from the card reader
     * 查询卡读写器版本
     * 从卡读写器获取版本信息
     * 
     * @return 0 for success, non-zero for error
     */
    public static int queryVersion() {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x0b is the command code for version query)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x0b, pdata, dataOffset);

        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000b || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
    

    /**
     * Read record from card
     * Reads data from a specific location on the card
     * 从卡读取记录
     * 从卡上的特定位置读取数据
     * 
     * @param aid Application ID
     * @param recordNo Record number
     * @param data Output buffer to store read data
     * @return Status from the response, or -1 if the response is too short
     */
    public static int readRecord(int aid, int recordNo, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, AID and record number
        dataOffset = BytesUtil.intToBytesLittleEndian(0x03, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(aid, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(recordNo, pdata, dataOffset);

        // Send command to card reader (0x03 is the command code for read record)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret < 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000003 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) < 0) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                byte[] arrData = ByteUtil.subBytes(prcvIn, 8, ret - 8);
                BytesUtil.copyAll(data, arrData);
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            }
        }
        return ret;
    }

    /**
     * Write record to card (alternative method)
     * Writes data to a specific location on the card using an alternative command code
     * 向卡写入记录（替代方法）
     * 使用替代命令码将数据写入卡上的特定位置
     * 
     * @param aid Application ID
     * @param recordNo Record number, also the number of data bytes sent
     * @param data Data to be written
     * @return 0 for success, non-zero for error
     */
    public static int writeRecordAlt(int aid, int recordNo, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, AID, record number, then data
        dataOffset = BytesUtil.intToBytesLittleEndian(0x04, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(aid, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(recordNo, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, data, recordNo)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, data, 0, recordNo);
        dataOffset += recordNo;

        // Send command to card reader (0x04 is the command code for write record alternative)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000004 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000004 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }

    /**
     * Query card status
     * Retrieves the current status of the card
     * 查询卡状态
     * 获取卡的当前状态
     * 
     * @return 0 for success, non-zero for error
     */
    public static int queryStatus() {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[64 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x0a is the command code for status query)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x0a, pdata, dataOffset);
        
        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000a || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
    

    /**
     * Read block from card
     * Reads a specific block of data from the card
     * 从卡读取数据块
     * 从卡读取特定的数据块
     * 
     * @param blockNo Block number to read
     * @param blockSize Size of the block to read
     * @param data Output buffer to store read data
     * @return Status from the response, or -1 if the response is too short
     */
    public static int readBlock(int blockNo, int blockSize, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, block number and block size
        dataOffset = BytesUtil.intToBytesLittleEndian(0x05, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockNo, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockSize, pdata, dataOffset);

        // Send command to card reader (0x05 is the command code for read block)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret < 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000005 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) < 0) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                byte[] arrData = ByteUtil.subBytes(prcvIn, 8, ret - 8);
                BytesUtil.copyAll(data, arrData);
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            }
        }
        return ret;
    }
    
    /**
     * Write block to card
     * Writes a specific block of data to the card
     * 向卡写入数据块
     * 将特定的数据块写入卡
     * 
     * @param blockNo Block number to write
     * @param blockSize Size of the block to write
     * @param data Data to be written
     * @return 0 for success, non-zero for error
     */
    public static int writeBlock(int blockNo, int blockSize, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, block number, block size, then data
        dataOffset = BytesUtil.intToBytesLittleEndian(0x06, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockNo, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockSize, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, data, blockSize)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, data, 0, blockSize);
        dataOffset += blockSize;

        // Send command to card reader (0x06 is the command code for write block)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000006 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000006 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
    
    /**
     * Reset card reader
     * Sends a reset command to the card reader
     * 重置卡读写器
     * 向卡读写器发送重置命令
     * 
     * @return 0 for success, non-zero for error
     */
    public static int resetDevice() {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x02 is the command code for reset)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x02, pdata, dataOffset);

        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000002 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }

    /**
     * Read card reader information
     * Retrieves information from the card reader
     * 读取卡读写器信息
     * 从卡读写器获取信息
     * 
     * @param data Output buffer to store read information
     * @return 0 for success, non-zero for error
     */
    public static int readInfo(byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[64 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x01 is the command code for info)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x01, pdata, dataOffset);

        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000001 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                byte[] arrData = ByteUtil.subBytes(prcvIn, 8, 16);
                BytesUtil.copyAll(data, arrData);
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            }
        }
        return ret;
    }
    

    /**
     * Power down card reader
     * Sends a power down command to the card reader
     * 关闭卡读写器电源
     * 向卡读写器发送关闭电源命令
     * 
     * @return 0 for success, non-zero for error
     */
    public static int powerDown() {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x0c is the command code for power down)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x0c, pdata, dataOffset);
        
        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000c || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
    

    /**
     * Read block from card (alternative method)
     * Reads a specific block of data from the card using an alternative command code
     * 从卡读取数据块（替代方法）
     * 使用替代命令码从卡读取特定的数据块
     * 
     * @param blockNo Block number to read
     * @param blockSize Size of the block to read
     * @param data Output buffer to store read data
     * @return Status from the response, or -1 if the response is too short
     */
    public static int readBlockAlt(int blockNo, int blockSize, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, block number and block size
        dataOffset = BytesUtil.intToBytesLittleEndian(0x07, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockNo, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockSize, pdata, dataOffset);

        // Send command to card reader (0x07 is the command code for read block alternative)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret < 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000007 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) < 0) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                byte[] arrData = ByteUtil.subBytes(prcvIn, 8, ret - 8);
                BytesUtil.copyAll(data, arrData);
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            }
        }
        return ret;
    }
    
    /**
     * Write block to card (alternative method)
     * Writes a specific block of data to the card using an alternative command code
     * 向卡写入数据块（替代方法）
     * 使用替代命令码将特定的数据块写入卡
     * 
     * @param blockNo Block number to write
     * @param blockSize Size of the block to write
     * @param data Data to be written
     * @return 0 for success, non-zero for error
     */
    public static int writeBlockAlt(int blockNo, int blockSize, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, block number, block size, then data
        dataOffset = BytesUtil.intToBytesLittleEndian(0x08, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockNo, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(blockSize, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, data, blockSize)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, data, 0, blockSize);
        dataOffset += blockSize;

        // Send command to card reader (0x08 is the command code for write block alternative)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000008 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000008 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
}
