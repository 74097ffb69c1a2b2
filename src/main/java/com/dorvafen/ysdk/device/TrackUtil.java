/*
 * Checks and slices magnetic-stripe track strings. validateTrack checks the byte lengths of tracks
 * 2 and 3 and the character set and separator position of track 2. extractTrack returns the
 * characters before the separator. The two field extractors return fixed-width substrings after
 * the first separator. All return -1, "" or null rather than throwing on bad content.
 */
package com.dorvafen.ysdk.device;

public class TrackUtil {

    public static int validateTrack(String[] tracks) {
        // tracks needs at least three non-null elements.
        byte[] track2 = tracks[1].getBytes();
        byte[] track3 = tracks[2].getBytes();

        // Track 2 must be 24 to 37 bytes and track 3 at most 104.
        if (track2.length > 37 || track2.length < 24) {
            return -1;
        }

        if (track3.length > 104) {
            return -1;
        }

        if (track2.length > 0) {
            int i;
            int idx = 0;
            for (i = 0; i < track2.length; ++i) {
                // Only ASCII digits, '=', 'd' or 'D' are allowed.
                if ((track2[i] < 0x30 || track2[i] > 0x39) && (track2[i] != 0x3d) && (track2[i] != 0x64) && (track2[i] != 0x44)) {
                    return -1;
                }

                // idx ends at the last separator seen, which must lie at 13 to 19. A separator at
                // index 16 passes.
                if ((track2[i] == 0x3d) || (track2[i] == 0x64) || (track2[i] == 0x44)) {
                    idx = i;
                }
            }

            if (idx < 13 || idx > 19) {
                return -1;
            }
        } else if (track3.length > 0) {
            int i = 2;
            int idx = 0;
            while (i < track3.length) {
                if ((track3[i] == 0x3d) || (track3[i] == 0x64) || (track3[i] == 0x44)) {
                    idx = i - 2;
                    break;
                } else {
                    ++i;
                }
            }

            if (idx < 13 || idx > 19) {
                return -1;
            }
        }

        return 0;
    }

    // Returns the track data before the field separator ('=' or 'D'); for track 3 the two leading digits are skipped
    public static String extractTrack(String track, int trackNo) {
        // An empty track, or a trackNo other than 2 or 3, gives "".
        if (track.length() > 0) {
            byte[] data = track.getBytes();

            if (trackNo == 2) {
                int i;

                // Scans for '=' or 'D' and gives up past index 19 or the end of data. A separator
                // at 16 returns the first 16 characters.
                for (i = 0; data[i] != 0x3d && data[i] != 0x44; ) {
                    if (++i > 19 || i >= data.length) {
                        return "";
                    }
                }

                if (i < 13 || i > 19) {
                    return "";
                }

                byte[] l = new byte[i];

                System.arraycopy(data, 0, l, 0, l.length);
                return new String(l);
            } else if (trackNo == 3) {
                int i;

                // For track 3 the separator must sit at 15 to 21. A separator at 18 returns the 16
                // characters from index 2.
                for (i = 0; data[i] != 0x3d && data[i] != 0x44; ) {
                    if (++i > 21 || i >= data.length) {
                        return "";
                    }
                }

                if (i < 15 || i > 21) {
                    return "";
                }

                byte[] l = new byte[i - 2];

                System.arraycopy(data, 2, l, 0, l.length);
                return new String(l);
            }

        }

        return "";
    }

    /**
     * 提取分隔符后的字段
     *
     * @param s 磁道数据
     * @return 分隔符后的4位字段
     */
    public static String extractShortField(String s) {
        if (s == null)
            return null;
        // Any '=' takes precedence over a 'D', wherever each appears.
        int x = s.indexOf('=');
        if (x < 0) {
            x = s.indexOf('D');
        }
        if (x < 0)
            return null;
        // Needs four characters after the separator: "123=2512101" gives "2512".
        if (x + 5 > s.length())
            return null;
        return s.substring(x + 1, x + 5);
    }

    /**
     * 提取分隔符后第5至7位的字段
     *
     * @param s 磁道数据
     * @return 3位字段
     */
    public static String extractLongField(String s) {
        if (s == null)
            return null;
        int x = s.indexOf('=');
        if (x < 0) {
            x = s.indexOf('D');
        }
        if (x < 0)
            return null;

        // Needs seven characters after the separator and returns the 5th to 7th. "123=2512101" has
        // the separator at 3 and returns "101".
        if (x + 8 > s.length())
            return null;
        x += 5;
        return s.substring(x, x + 3);
    }
}
