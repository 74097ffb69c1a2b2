package com.dorvafen.ysdk.host;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import dorvafen.hardware.MFGetKey;
import dorvafen.hardware.MFLLstr;
import dorvafen.hardware.MFReadStatus;
import dorvafen.hardware.MFService;

/**
 * Stands for the terminal's firmware service "MFFramework" (dorvafen.hardware.MFService) under
 * Robolectric: a local binder that HostApp registers before App starts.
 * <p>
 * It keeps what it is given and gives it back: keys per slot and type, AP key records (1001/1003),
 * DUKPT keys and KSNs, the last request of every TLV command (settings, aux LCD), LED, beeper and
 * scanner state, the last print command and the page file it names. Status replies are success.
 * There is no card, swipe or scan until a run puts one in with insertCard, swipe or scan. Random
 * bytes come from SecureRandom. DUKPT keeps the loaded key and KSN per slot, advances the KSN on
 * each use and encrypts or decrypts with the loaded key (TDES for 00Cx, AES for 20Cx); asked for the MAC
 * session key, it gives the loaded key with the MAC request variant. Identity strings are the
 * host's android.os.Build values. A UART device path reads from and writes to host files (mapUart:
 * a pty, FIFOs or plain files; by default &lt;tmp&gt;/mfframework/&lt;path&gt;.in and .out).
 */
public class MFFrameworkStandIn extends MFService.MFServiceStub {
    /** Slots: 0 contact, 1 contactless, 3 to 5 PSAM, and TPM_SLOT for the TPM chip (000076). */
    public static final int TPM_SLOT = 2;
    private static final Charset GBK = Charset.forName("GBK");
    private static final List<String> CARD_COMMANDS = Arrays.asList("004D", "003A", "111A", "111C", "0076",
            "0078", "0108", "010A", "010C", "010E", "0110", "0118", "1303", "000076", "1200", "1202", "1204",
            "1206", "1208");

    /**
     * A card as a run puts it in: what the reader reads from it. Memory holds M1 blocks (16 bytes),
     * Ultralight/NTAG pages (4 bytes), AT24Cxx bytes and SLE4442 main, protection and security
     * memory (at 0, 256 and 512). APDUs and raw frames go to apdu, and its answer goes back:
     * APDUs while the slot is powered on (calcCheck), FeliCa and Type A frames while that field
     * is on (0116, 1301). M1 authentication compares the key with the sector trailer's, Ultralight
     * EV1/NTAG password authentication the password with the card's (FFFFFFFF as shipped;
     * answering its PACK), and the SLE4442 PSC verify the PSC with security memory bytes 1-3
     * (byte 0 is the error counter).
     */
    public static class Card {
        public byte[] atr = new byte[0];
        public byte[] uid = new byte[0];
        public byte[] ats = new byte[0];
        public int sak;
        public byte[] atqa = new byte[2];
        public byte[] version = new byte[8];
        public byte[] signature = new byte[32];
        public byte[] pack = new byte[2];
        public byte[] password = {-1, -1, -1, -1};
        public byte[] memory = new byte[4096];
        public final Map<Integer, Integer> counters = new ConcurrentHashMap<>();
        public UnaryOperator<byte[]> apdu = command -> new byte[0];
    }

    private final Map<Integer, Card> cards = new ConcurrentHashMap<>();
    public final Map<String, byte[]> commands = new ConcurrentHashMap<>();
    /** Per slot: a() MAC, b() main, c() PIN, d() track data, e() transfer key. */
    public final Map<Integer, byte[][]> keys = new ConcurrentHashMap<>();
    public final Map<Integer, byte[]> apRecords = new ConcurrentHashMap<>();
    /** Per slot: {key, KSN}; 00Cx slots are group * 8 + slot, 20Cx slots 1000 + index. */
    public final Map<Integer, byte[][]> dukpt = new ConcurrentHashMap<>();
    /** Text of the device files read by 000077, by path. */
    public final Map<String, String> sysfs = new ConcurrentHashMap<>();
    public final Map<Integer, Boolean> leds = new ConcurrentHashMap<>();
    public final Map<String, String[]> uartPaths = new ConcurrentHashMap<>();
    /** The line settings each UART path was last opened with: {baud rate, data bits, stop bits, parity}. */
    public final Map<String, int[]> uartSettings = new ConcurrentHashMap<>();
    public volatile boolean[] ledPower = new boolean[4];
    /** Every tone played, in order, as {frequency, duration}. */
    public final List<int[]> beeps = new CopyOnWriteArrayList<>();
    public volatile boolean scannerOpen;
    /** 1 ready; what getCount reports. */
    public volatile int printerStatus = 1;
    public volatile String lastPrintCommand;
    public volatile byte[] lastPrintPage;

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Object[]> ports = new ConcurrentHashMap<>();
    private final AtomicInteger lastPort = new AtomicInteger();
    private String[] swipe;
    private byte[] scan;
    private int poweredSlot;
    private final Set<Integer> powered = ConcurrentHashMap.newKeySet();
    /** The FeliCa (0116) and Type A (1301) fields of the contactless reader. */
    private volatile boolean felicaOn;
    private volatile boolean typeAOn;
    private Integer transfer;

    public void insertCard(int slot, Card card) {
        cards.put(slot, card);
    }

    public void removeCard(int slot) {
        cards.remove(slot);
        powered.remove(slot);
    }

    /** A card swiped: the next fetchStatus reads these tracks, once. */
    public synchronized void swipe(String track1, String track2, String track3) {
        swipe = new String[]{track1, track2, track3};
    }

    /** A code in front of the scanner: read once while the scanner is open. */
    public synchronized void scan(byte[] code) {
        scan = code;
    }

    /** The terminal's UART on devicePath reads from in and writes to out (one path for a pty). */
    public void mapUart(String devicePath, String in, String out) {
        uartPaths.put(devicePath, new String[]{in, out});
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public String getVersion() {
        return SystemProperties.get("dev.sdk.version", "");
    }

    @Override
    public String getFirmware() {
        return Build.BOOTLOADER;
    }

    @Override
    public String getBuildInfo() {
        return System.getProperty("os.version");
    }

    @Override
    public String getSerialNumber() {
        return Build.HARDWARE;
    }

    @Override
    public String getManufacturer() {
        return Build.DISPLAY;
    }

    @Override
    public String getChipId() {
        return Build.VERSION.INCREMENTAL;
    }

    @Override
    public String getHardwareId() {
        return Build.ID;
    }

    @Override
    public String getModel() {
        return Build.SERIAL;
    }

    @Override
    public boolean checkFlag(int flag) {
        return true;
    }

    /**
     * Power on (off == 0) finds the card in the slot: 0, or 1 when the slot is empty. Power off
     * (off != 0) switches the slot off. APDUs reach only a powered card.
     */
    @Override
    public synchronized int calcCheck(byte slot, byte off) {
        if (off != 0) {
            powered.remove((int) slot);
            return 0;
        }
        if (!cards.containsKey((int) slot)) {
            return 1;
        }
        powered.add((int) slot);
        poweredSlot = slot;
        return 0;
    }

    @Override
    public int encryptData(byte[] response, byte slot, byte[] command, int length) {
        Card card = cards.get((int) slot);
        return card == null || !powered.contains((int) slot) ? -1
                : reply(response, card.apdu.apply(Arrays.copyOf(command, length)));
    }

    @Override
    public boolean setPower(int led, boolean on) {
        leds.put(led, on);
        return true;
    }

    @Override
    public boolean configure(boolean led0, boolean led1, boolean led2, boolean led3) {
        ledPower = new boolean[]{led0, led1, led2, led3};
        return true;
    }

    @Override
    public boolean selectSlot(int frequency, int duration) {
        beeps.add(new int[]{frequency, duration});
        return true;
    }

    @Override
    public boolean setMode(byte mode) {
        return true;
    }

    @Override
    public boolean isConnected() {
        scannerOpen = true;
        return true;
    }

    @Override
    public boolean isReady() {
        scannerOpen = false;
        return true;
    }

    @Override
    public synchronized int computeHash(byte[] buffer) {
        if (!scannerOpen || scan == null) {
            return 0;
        }
        int length = reply(buffer, scan);
        scan = null;
        return length;
    }

    @Override
    public int processData(byte[] buffer) {
        return 0;
    }

    /** Card status: field2 is 1 while a card is in the contact slot; data6 the hardware version. */
    @Override
    public boolean queryStatus(MFReadStatus status) {
        Parcel p = parcel(1, null, null, null, cards.containsKey(0) ? 1 : 0, 0, 0, null, null,
                Build.HARDWARE.getBytes());
        status.readFromParcel(p);
        p.recycle();
        return true;
    }

    /** Magnetic stripe: field1 is 1 with the tracks of a swipe, 0 without one. */
    @Override
    public synchronized boolean fetchStatus(MFReadStatus status) {
        String[] t = swipe == null ? new String[3] : swipe;
        Parcel p = parcel(swipe == null ? 0 : 1, track(t[0]), track(t[1]), track(t[2]), 0, 0, 0, null, null, null);
        swipe = null;
        status.readFromParcel(p);
        p.recycle();
        return true;
    }

    @Override
    public boolean verifyBlock(int slot, byte[] key, int length) {
        return setKey(slot, 0, key, length);
    }

    @Override
    public boolean writeBlock(int slot, byte[] key, int length) {
        return setKey(slot, 1, key, length);
    }

    @Override
    public boolean checkBlock(int slot, byte[] key, int length) {
        return setKey(slot, 2, key, length);
    }

    @Override
    public boolean readBlock(int slot, byte[] key, int length) {
        return setKey(slot, 3, key, length);
    }

    @Override
    public boolean authenticate(int slot, byte[] key, int length) {
        return setKey(slot, 4, key, length);
    }

    /** Key reset: every key, AP record and DUKPT key is wiped. */
    @Override
    public boolean isPresent() {
        keys.clear();
        apRecords.clear();
        dukpt.clear();
        return true;
    }

    @Override
    public boolean getKeyData(MFGetKey key, int slot) {
        byte[][] k = keys.getOrDefault(slot, new byte[5][]);
        Parcel p = parcel(k[0], k[1], k[2], k[3], k[4]);
        key.readFromParcel(p);
        p.recycle();
        return true;
    }

    @Override
    public boolean writeRecord(MFLLstr record, int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        Parcel p = parcel((Object) bytes);
        record.readFromParcel(p);
        p.recycle();
        return true;
    }

    @Override
    public int getCount() {
        return printerStatus;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public String getInfo(int gray) {
        return "GRAY=" + gray + ";";
    }

    @Override
    public String getConfig(String path) {
        return "IMG=" + path + ";";
    }

    /** Prints: keeps the command and the bytes of the page file it names; 0 = printed. */
    @Override
    public synchronized int findDevice(String command) {
        lastPrintCommand = command;
        int at = command.indexOf("IMG=");
        if (at >= 0) {
            try {
                lastPrintPage = Files.readAllBytes(new File(command.substring(at + 4, command.indexOf(';', at))).toPath());
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int initReader(String path, int baudRate, int dataBits, int stopBits, int parity) {
        uartSettings.put(path, new int[]{baudRate, dataBits, stopBits, parity});
        String[] files = uartPaths.computeIfAbsent(path, p -> {
            File dir = new File(System.getProperty("java.io.tmpdir"), "mfframework");
            dir.mkdirs();
            String name = new File(dir, p.replace('/', '_')).getPath();
            return new String[]{name + ".in", name + ".out"};
        });
        try {
            RandomAccessFile in = new RandomAccessFile(files[0], "rw");
            RandomAccessFile out = files[0].equals(files[1]) ? in : new RandomAccessFile(files[1], "rw");
            if (in != out && new File(files[1]).isFile()) {
                out.seek(out.length());
            }
            int handle = lastPort.incrementAndGet();
            ports.put(handle, new Object[]{new FileInputStream(in.getFD()), out, in});
            return handle;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Bytes waiting on the port, at most length; with none it waits 50 ms and gives 0. */
    @Override
    public int readData(int handle, byte[] buffer, int length) {
        Object[] port = ports.get(handle);
        if (port == null) {
            return -1;
        }
        try {
            FileInputStream in = (FileInputStream) port[0];
            int n = Math.min(Math.min(length, buffer.length), in.available());
            if (n > 0) {
                return in.read(buffer, 0, n);
            }
            Thread.sleep(50);
            return 0;
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    @Override
    public int writeData(int handle, byte[] buffer, int length) {
        Object[] port = ports.get(handle);
        try {
            ((RandomAccessFile) port[1]).write(buffer, 0, length);
            return length;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    @Override
    public int queryLevel(int handle) {
        Object[] port = ports.get(handle);
        try {
            FileInputStream in = (FileInputStream) port[0];
            in.read(new byte[in.available()]);
            return 0;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    @Override
    public int queryState(int handle) {
        Object[] port = ports.remove(handle);
        try {
            ((RandomAccessFile) port[1]).close();
            ((RandomAccessFile) port[2]).close();
            return 0;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * The TLV command channel: the request is kept under its code, card commands need a card in
     * their slot (an empty reply otherwise), and every other code answers status 0.
     */
    @Override
    public synchronized int computeMac(byte[] rsp, String cmd, byte[] request, int length) {
        byte[] req = request == null ? new byte[0] : Arrays.copyOf(request, length);
        commands.put(cmd, req);
        Card card = cards.get(cmd.equals("004D") ? poweredSlot : cmd.equals("000076") ? TPM_SLOT
                : cmd.equals("1206") || cmd.equals("1208") ? 0 : 1);
        if (card == null && CARD_COMMANDS.contains(cmd) || cmd.equals("004D") && !powered.contains(poweredSlot)) {
            return 0;
        }
        int group = le(commands.getOrDefault("00CA", new byte[4]), 0);
        switch (cmd) {
            case "0028":
                return reply(rsp, Build.ID.getBytes());
            case "0038": {
                String key = new String(req, GBK);
                return reply(rsp, (Build.SERIAL + "," + key + "," + digest(key + Build.SERIAL)).getBytes(GBK));
            }
            case "000077": {
                String text = sysfs.getOrDefault(new String(req, 1, req[0] & 0xFF), "");
                return reply(rsp, be(text.length()), text.getBytes());
            }
            case "000079":
                return reply(rsp, le(commands.getOrDefault("000080", new byte[1])[0]));
            case "1001":
                apRecords.put(req[0] & 0xFF, Arrays.copyOfRange(req, 3, 3 + ((req[1] & 0xFF) << 8 | req[2] & 0xFF)));
                return reply(rsp, new byte[]{1});
            case "1003": {
                byte[] record = apRecords.get(req[0] & 0xFF);
                return record == null ? reply(rsp, new byte[3])
                        : reply(rsp, new byte[]{1, (byte) (record.length >> 8), (byte) record.length}, record);
            }
            case "00C0":
                dukpt.put(group * 8 + req[0] % 10, new byte[][]{Arrays.copyOfRange(req, 11, 27), Arrays.copyOfRange(req, 1, 11)});
                return reply(rsp, le(0));
            case "20C0":
                // [index][key type][tr31][KSN 12][key, zero padded to 32]; types 2, 3, 4 are AES-128, -192, -256
                dukpt.put(1000 + req[0], new byte[][]{Arrays.copyOfRange(req, 15, 15 + (req[1] == 2 ? 16 : req[1] == 3 ? 24 : 32)),
                        Arrays.copyOfRange(req, 3, 15)});
                return reply(rsp, le(0));
            case "00C2":
            case "20C2": {
                byte[][] d = dukpt.get(cmd.equals("00C2") ? group * 8 + req[0] : 1000 + req[0]);
                return d == null ? reply(rsp, le(-1)) : reply(rsp, le(cmd.equals("00C2") ? 0 : d[1].length), d[1]);
            }
            case "00C6":
            case "20C6": {
                // 00C6 [slot][key use][0 encrypt, 1 decrypt][0 ECB, 1 CBC][data];
                // 20C6 [index][key type][key use LE4][direction][padding][IV 16][data]
                boolean tdes = cmd.equals("00C6");
                byte[][] d = dukpt.get(tdes ? group * 8 + req[0] : 1000 + req[0]);
                if (d == null) {
                    return tdes ? 0 : reply(rsp, le(-1));
                }
                if (tdes && req.length == 4 && (req[1] == 1 || req[1] == 2)) {
                    // a MAC key use with no data asks for the current MAC session key: the loaded
                    // key with the X9.24 MAC request variant 000000000000FF00 over each half
                    byte[] key = d[0].clone();
                    for (int i = 6; i < key.length; i += 8) {
                        key[i] ^= (byte) 0xFF;
                    }
                    return reply(rsp, key);
                }
                byte[] result = tdes ? crypt("DESede", req[2] == 0, req[3] == 1 ? new byte[8] : null, d[0], Arrays.copyOfRange(req, 4, req.length))
                        : crypt("AES", req[6] == 0, Arrays.copyOfRange(req, 8, 24), d[0], Arrays.copyOfRange(req, 24, req.length));
                for (int i = d[1].length - 1; i >= 0 && ++d[1][i] == 0; i--) {
                    // the KSN counts up by one, carrying into the bytes before
                }
                return tdes ? reply(rsp, result) : reply(rsp, le(0), result);
            }
            case "0108": {
                // M1 authentication [key type 0x60 A / 0x61 B][sector] with the key last set by 0106,
                // against the key in the sector trailer (key A at bytes 0-5, key B at 10-15)
                int sector = le(req, 4);
                int trailer = (sector < 32 ? sector * 4 + 3 : 128 + (sector - 32) * 16 + 15) * 16
                        + (le(req, 0) == 0x61 ? 10 : 0);
                byte[] key = commands.getOrDefault("0106", new byte[0]);
                return reply(rsp, le(key.length == 6 && trailer + 6 <= card.memory.length
                        && Arrays.equals(key, Arrays.copyOfRange(card.memory, trailer, trailer + 6)) ? 0 : -1));
            }
            case "0116":
                felicaOn = le(req, 0) == 1;
                return reply(rsp, le(0));
            case "1301":
                typeAOn = req.length > 0 && req[0] == 1;
                return reply(rsp, le(0));
            case "004D":
                return reply(rsp, new byte[]{0, (byte) card.atr.length}, card.atr);
            case "003A":
            case "111A":
                return reply(rsp, card.uid);
            case "111C":
                return reply(rsp, new byte[]{(byte) card.ats.length}, card.ats);
            case "0076":
                return reply(rsp, le(card.sak));
            case "0078":
                return reply(rsp, new byte[]{2}, card.atqa);
            case "010A":
                return reply(rsp, le(16), Arrays.copyOfRange(card.memory, le(req, 0) * 16, le(req, 0) * 16 + 16));
            case "010C":
                System.arraycopy(req, 4, card.memory, le(req, 0) * 16, Math.min(16, req.length - 4));
                return reply(rsp, le(0));
            case "010E":
            case "0110": {
                // M1 increment / decrement into the transfer buffer, which 0112 writes as a value block
                int value = le(card.memory, le(req, 0) * 16);
                transfer = cmd.equals("010E") ? value + le(req, 4) : value - le(req, 4);
                return reply(rsp, le(0));
            }
            case "0112":
                if (transfer != null) {
                    int b = le(req, 0), v = transfer;
                    byte[] block = concat(le(v), le(~v), le(v), new byte[]{(byte) b, (byte) ~b, (byte) b, (byte) ~b});
                    System.arraycopy(block, 0, cards.get(1).memory, b * 16, 16);
                    transfer = null;
                }
                return reply(rsp, le(0));
            case "0118":
            case "1303":
                if (!(cmd.equals("0118") ? felicaOn : typeAOn)) {
                    // the field is off: no card answers
                    return reply(rsp, le(-1), le(0));
                }
                return exchange(rsp, card, Arrays.copyOfRange(req, 4, 4 + le(req, 0)));
            case "000076":
                return exchange(rsp, card, Arrays.copyOfRange(req, 4, 4 + be(req)));
            case "1200":
            case "1202":
            case "1204":
            case "1206":
            case "1208":
                return module(rsp, cmd, req, card);
            default:
                return reply(rsp, le(0));
        }
    }

    /**
     * Card modules, [mode LE4][args] in and [mode LE4][status LE4][data] out: Ultralight EV1 (1200),
     * Ultralight C (1202), NTAG (1204), SLE4442 (1206) and AT24Cxx (1208).
     */
    private int module(byte[] rsp, String cmd, byte[] req, Card card) {
        int op = le(req, 0), a = le(req, 4), b = le(req, 8);
        byte[] data = new byte[0];
        if ((cmd.equals("1206") || cmd.equals("1208")) && op >= 3 && op <= (cmd.equals("1206") ? 8 : 4)) {
            // [op][address][length][data]; odd ops read, even ops write
            int at = (op - 3) / 2 * 256 + a;
            if (op % 2 == 1) {
                data = Arrays.copyOfRange(card.memory, at, at + b);
            } else {
                System.arraycopy(req, 12, card.memory, at, b);
            }
        } else if (cmd.equals("1206") && op == 9) {
            // PSC verify, [op][key][length][PSC]: a mismatch, or a counter at 0, clears one counter bit
            // and fails; a match sets the counter back to 7
            int ec = card.memory[512] & 7;
            boolean right = ec != 0 && Arrays.equals(Arrays.copyOfRange(req, 12, 12 + b),
                    Arrays.copyOfRange(card.memory, 513, 516));
            card.memory[512] = (byte) (right ? 7 : ec & (ec - 1));
            if (!right) {
                return reply(rsp, le(op), le(-1));
            }
        } else if (cmd.equals("1208") && op >= 5) {
            // type (5 sets, 6 gets) and pin (7 sets, 8 gets), given back in the status field
            if (op % 2 == 1) {
                commands.put("1208/" + (op + 1), le(a));
            } else {
                return reply(rsp, le(op), commands.getOrDefault("1208/" + op, le(0)));
            }
        } else if (!cmd.equals("1206")) {
            switch (op) {
                case 3:
                    data = card.version;
                    break;
                case 4:
                    data = Arrays.copyOfRange(card.memory, a * 4, a * 4 + 16);
                    break;
                case 5:
                    data = Arrays.copyOfRange(card.memory, a * 4, a * 4 + b * 4);
                    break;
                case 6:
                    System.arraycopy(req, 8, card.memory, a * 4, 4);
                    break;
                case 7:
                    System.arraycopy(req, 12, card.memory, a * 4, 4);
                    break;
                case 8:
                case 9:
                    if (cmd.equals("1202")) {
                        // Ultralight C authentication steps answer 8 random bytes
                        data = new byte[8];
                        random.nextBytes(data);
                    } else {
                        // 8 reads counter a; 9 adds the 3 bytes after the counter number to it
                        data = le(op == 8 ? card.counters.getOrDefault(a, 0)
                                : card.counters.merge(a & 0xFF, a >>> 8, Integer::sum));
                    }
                    break;
                case 10:
                    if (!Arrays.equals(Arrays.copyOfRange(req, 4, 8), card.password)) {
                        return reply(rsp, le(op), le(-1));
                    }
                    data = card.pack;
                    break;
                case 11:
                    data = card.signature;
                    break;
                case 12:
                case 13:
                    data = new byte[1];
                    break;
                default:
                    break;
            }
        }
        return reply(rsp, le(op), le(0), data);
    }

    private int exchange(byte[] rsp, Card card, byte[] frame) {
        byte[] answer = card.apdu.apply(frame);
        return reply(rsp, le(0), le(answer.length), answer);
    }

    private boolean setKey(int slot, int type, byte[] key, int length) {
        keys.computeIfAbsent(slot, s -> new byte[5][])[type] = Arrays.copyOf(key, length);
        return true;
    }

    private static byte[] crypt(String algorithm, boolean encrypt, byte[] iv, byte[] key, byte[] data) {
        try {
            int block = algorithm.equals("AES") ? 16 : 8;
            byte[] k = algorithm.equals("AES") || key.length != 16 ? key : concat(key, Arrays.copyOf(key, 8));
            Cipher cipher = Cipher.getInstance(algorithm + (iv != null ? "/CBC" : "/ECB") + "/NoPadding");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv != null) {
                cipher.init(mode, new SecretKeySpec(k, algorithm), new IvParameterSpec(iv));
            } else {
                cipher.init(mode, new SecretKeySpec(k, algorithm));
            }
            return cipher.doFinal(Arrays.copyOf(data, (data.length + block - 1) / block * block));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(GBK))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ints, and byte arrays as [length][array] (length 0 alone for none), in the Parcelables' order. */
    private static Parcel parcel(Object... items) {
        Parcel p = Parcel.obtain();
        for (Object item : items) {
            byte[] bytes = item instanceof byte[] ? (byte[]) item : null;
            if (item instanceof Integer) {
                p.writeInt((Integer) item);
            } else if (bytes == null || bytes.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(bytes.length);
                p.writeByteArray(bytes);
            }
        }
        p.setDataPosition(0);
        return p;
    }

    private static byte[] track(String track) {
        return track == null ? null : track.getBytes(Charset.forName("ISO-8859-1"));
    }

    /** Copies the parts one after another into rsp, as far as it holds; gives the length copied. */
    private static int reply(byte[] rsp, byte[]... parts) {
        int n = 0;
        for (byte[] part : parts) {
            int k = Math.min(part.length, rsp.length - n);
            System.arraycopy(part, 0, rsp, n, k);
            n += k;
        }
        return n;
    }

    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            all = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, all, all.length - part.length, part.length);
        }
        return all;
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static int le(byte[] b, int off) {
        int v = 0;
        for (int i = 3; i >= 0; i--) {
            v = v << 8 | (off + i < b.length ? b[off + i] & 0xFF : 0);
        }
        return v;
    }

    private static byte[] be(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static int be(byte[] b) {
        return Integer.reverseBytes(le(b, 0));
    }
}
