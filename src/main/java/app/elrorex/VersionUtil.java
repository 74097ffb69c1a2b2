/*
 * Compares dotted version strings part by part, parsing a part as an integer only when the two
 * parts differ as text.
 */
package app.elrorex;

public class VersionUtil {
    /**
     * 比较版本号
     *
     * @param a  1.2.3.3
     * @param b  1.2.4
     * @return  0 版本相等  1 a大  -1 a小
     */
    public static int compareVersions(String a , String b){
        if (a.equals(b))
            return 0;

        String[] av = a.split("\\.");
        String[] bv = b.split("\\.");
        int minIdx  = 0;
        if (av.length > bv.length){
            minIdx = bv.length;
        }else{
            minIdx = av.length;
        }

        int cmp = 0;
        // Identical parts are skipped without parsing, so equal "V3" prefixes pass. For example,
        // "V3.2.0" against "V3.1.3" returns 1 at the second part.
        for (int i=0; i < minIdx; i++){
            if (!av[i].equals(bv[i])){
                cmp = Integer.parseInt(av[i]) > Integer.parseInt(bv[i])?1:-1;
                return cmp;
            }
        }

        // When every shared part matches, the longer string wins, so "1.2" against "1.2.0" gives
        // -1.
        if (av.length != bv.length)
            cmp = av.length > bv.length ? 1 : -1;
        return cmp;
    }
}
