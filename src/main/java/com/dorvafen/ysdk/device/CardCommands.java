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
     * Authenticate to the card
     * Sends the verify key and the key bytes to the card
     * 卡认证
     * 向卡发送校验密钥
     * 
     * @param verifyKey Verify key value
     * @param len Number of key bytes sent
     * @param key Key bytes
     * @return 0 for success, non-zero for error
     */
    public static int auth(int verifyKey, int len, byte[] key) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, verify key, key length, then key
        dataOffset = BytesUtil.intToBytesLittleEndian(0x09, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(verifyKey, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(len, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, key, len)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, key, 0, len);
        dataOffset += len;

        // Send command to card reader (0x09 is the command code for auth)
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
     * Power on the card
     * Sends a power on command to the card
     * 卡上电
     * 向卡发送上电命令
     * 
     * @return 0 for success, non-zero for error
     */
    public static int powerOn() {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x0b is the command code for power on)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x0b, pdata, dataOffset);

        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000b || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000b ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
    

    /**
     * Read main memory
     * Reads data from the card's main memory
     * 读主存储区
     * 从卡的主存储区读取数据
     * 
     * @param addr Address to read from
     * @param len Number of bytes to read
     * @param data Output buffer to store read data
     * @return Status from the response, or -1 if the response is too short or echoes another code
     */
    public static int readMainMemory(int addr, int len, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, address and length
        dataOffset = BytesUtil.intToBytesLittleEndian(0x03, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(addr, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(len, pdata, dataOffset);

        // Send command to card reader (0x03 is the command code for main memory read)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret < 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000003 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) < 0) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000003 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                byte[] arrData = ByteUtil.subBytes(prcvIn, 8, ret - 8);
                BytesUtil.copyAll(data, arrData);
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            }
        }
        return ret;
    }

    /**
     * Write main memory
     * Writes data to the card's main memory
     * 写主存储区
     * 将数据写入卡的主存储区
     * 
     * @param addr Address to write to
     * @param len Number of data bytes sent
     * @param data Data to be written
     * @return 0 for success, non-zero for error
     */
    public static int writeMainMemory(int addr, int len, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, address, length, then data
        dataOffset = BytesUtil.intToBytesLittleEndian(0x04, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(addr, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(len, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, data, len)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, data, 0, len);
        dataOffset += len;

        // Send command to card reader (0x04 is the command code for main memory write)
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
     * Check card presence
     * Asks whether a card is present
     * 检测卡是否在位
     * 查询卡是否存在
     * 
     * @return 0 for success, non-zero for error
     */
    public static int present() {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[64 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x0a is the command code for presence check)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x0a, pdata, dataOffset);
        
        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000a || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000a ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
    

    /**
     * Read protection memory
     * Reads data from the card's protection memory
     * 读保护存储区
     * 从卡的保护存储区读取数据
     * 
     * @param addr Address to read from
     * @param len Number of bytes to read
     * @param data Output buffer to store read data
     * @return Status from the response, or -1 if the response is too short or echoes another code
     */
    public static int readProtectionMemory(int addr, int len, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, address and length
        dataOffset = BytesUtil.intToBytesLittleEndian(0x05, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(addr, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(len, pdata, dataOffset);

        // Send command to card reader (0x05 is the command code for protection memory read)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret < 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000005 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) < 0) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000005 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                byte[] arrData = ByteUtil.subBytes(prcvIn, 8, ret - 8);
                BytesUtil.copyAll(data, arrData);
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            }
        }
        return ret;
    }
    
    /**
     * Write protection memory
     * Writes data to the card's protection memory
     * 写保护存储区
     * 将数据写入卡的保护存储区
     * 
     * @param addr Address to write to
     * @param len Number of data bytes sent
     * @param data Data to be written
     * @return 0 for success, non-zero for error
     */
    public static int writeProtectionMemory(int addr, int len, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, address, length, then data
        dataOffset = BytesUtil.intToBytesLittleEndian(0x06, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(addr, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(len, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, data, len)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, data, 0, len);
        dataOffset += len;

        // Send command to card reader (0x06 is the command code for protection memory write)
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
     * Close the card
     * Sends a close command to the card reader
     * 关闭卡
     * 向卡读写器发送关闭命令
     * 
     * @return 0 for success, non-zero for error
     */
    public static int close() {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x02 is the command code for close)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x02, pdata, dataOffset);

        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000002 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000002 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }

    /**
     * Open the card
     * Sends an open command to the card reader
     * 打开卡
     * 向卡读写器发送打开命令
     * 
     * @param data Output buffer for the 16 reply bytes after the status
     * @return 0 for success, non-zero for error
     */
    public static int open(byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[64 * 4];
        byte[] pdata = new byte[2 * 4];
        int dataOffset = 0;
        
        // Prepare command data (0x01 is the command code for open)
        dataOffset = BytesUtil.intToBytesLittleEndian(0x01, pdata, dataOffset);

        // Send command to card reader
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret != 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000001 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) != 0x00000000) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000001 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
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
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x0000000c ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                ret = 0x00000000;
            }
        }
        return ret;
    }
    

    /**
     * Read security memory
     * Reads data from the card's security memory
     * 读安全存储区
     * 从卡的安全存储区读取数据
     * 
     * @param addr Address to read from
     * @param len Number of bytes to read
     * @param data Output buffer to store read data
     * @return Status from the response, or -1 if the response is too short or echoes another code
     */
    public static int readSecurityMemory(int addr, int len, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, address and length
        dataOffset = BytesUtil.intToBytesLittleEndian(0x07, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(addr, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(len, pdata, dataOffset);

        // Send command to card reader (0x07 is the command code for security memory read)
        int ret = HardwareCommand.sendCommand(prcvIn, "1206",  pdata, dataOffset);
        
        // Check response and return appropriate result code
        if (ret < 8) {
            ret = -1;
        } else {
            if (BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000007 || BytesUtil.bytesToIntLittleEndian(prcvIn, 4) < 0) {
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 0) != 0x00000007 ? -1 : BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            } else {
                byte[] arrData = ByteUtil.subBytes(prcvIn, 8, ret - 8);
                BytesUtil.copyAll(data, arrData);
                ret = BytesUtil.bytesToIntLittleEndian(prcvIn, 4);
            }
        }
        return ret;
    }
    
    /**
     * Write security memory
     * Writes data to the card's security memory
     * 写安全存储区
     * 将数据写入卡的安全存储区
     * 
     * @param addr Address to write to
     * @param len Number of data bytes sent
     * @param data Data to be written
     * @return 0 for success, non-zero for error
     */
    public static int writeSecurityMemory(int addr, int len, byte[] data) {
        // Initialize input and output buffers
        byte[] prcvIn = new byte[128 * 4];
        byte[] pdata = new byte[16 * 4];
        int dataOffset = 0;
        
        // Prepare command data: command code, address, length, then data
        dataOffset = BytesUtil.intToBytesLittleEndian(0x08, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(addr, pdata, dataOffset);
        dataOffset = BytesUtil.intToBytesLittleEndian(len, pdata, dataOffset);
        if (!fitsPayload(pdata, dataOffset, data, len)) {
            return -1;
        }
        BytesUtil.copyInto(pdata, dataOffset, data, 0, len);
        dataOffset += len;

        // Send command to card reader (0x08 is the command code for security memory write)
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
