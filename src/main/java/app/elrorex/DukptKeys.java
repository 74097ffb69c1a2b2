/*
 * Extends KeyBlock with three DUKPT key pairs (track, EMV and PIN, each an IPEK with its KSN),
 * plus a TMK and a file path. All eight fields are public and start as empty strings rather than
 * null. Callers can read or write them directly as well as through the accessors, and toString
 * prints every value.
 */
package app.elrorex;

public class DukptKeys extends KeyBlock {

    public String trackIpek = "";
    public String emvIpek = "";
    public String pinIpek = "";
    public String trackKsn = "";
    public String emvKsn = "";
    public String pinKsn = "";
    /**
     * tmk has only a setter and filePath has no accessor, so reading either goes through the field
     * itself.
     */
    public String tmk = "";
    public String filePath = "";


    public String getEmvIpek() {
        return emvIpek;
    }

    public String getEmvKsn() {
        return emvKsn;
    }

    public String getPinIpek() {
        return pinIpek;
    }

    public String getPinKsn() {
        return pinKsn;
    }

    public String getTrackIpek() {
        return trackIpek;
    }

    public String getTrackKsn() {
        return trackKsn;
    }

    public void setEmvIpek(String emvIpek) {
        this.emvIpek = emvIpek;
    }

    public void setEmvKsn(String emvKsn) {
        this.emvKsn = emvKsn;
    }

    public void setPinIpek(String pinIpek) {
        this.pinIpek = pinIpek;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public void setTmk(String tmk) {
        this.tmk = tmk;
    }

    public void setTrackIpek(String trackIpek) {
        this.trackIpek = trackIpek;
    }

    public void setTrackKsn(String trackKsn) {
        this.trackKsn = trackKsn;
    }


    @Override
    public String toString() {
        return "DukptKeys{" +
		        "trackipek='" + trackIpek + '\'' +
		        ", emvipek='" + emvIpek + '\'' +
		        ", pinipek='" + pinIpek + '\'' +
		        ", trackksn='" + trackKsn + '\'' +
		        ", emvksn='" + emvKsn + '\'' +
		        ", pinksn='" + pinKsn + '\'' +
		        ", tmk='" + tmk + '\'' +
		        ", filePath='" + filePath + '\'' +
		        '}';
    }
}
