/*
 * Mutable holder for one transaction's parameters, filled by EmvProcess from the request Bundle
 * and passed to the EMV and RF processors. Most members store or return a value as is. The setters
 * that take strings or byte arrays convert them: decimal amounts become hundredths, and the serial
 * is padded to 4 bytes.
 */
package com.dorvafen.ysdk.emv;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.ByteUtil2;

public class EmvTransData {
   /**
    * Key index from MKeyIdx, or 1 when the request has none.
    */
   private byte keyIndex;
   /**
    * 1 sends EmvProcess down the RfidEmvCore path and 0 down the EmvProcessor path.
    */
   private byte channelType;
   private boolean emvTrans;
   private boolean forceOnlinePin;
   private boolean amexNeedResetFlag;
   private boolean amtPositionEnable;
   private boolean forceContactlessLine;
   private byte[] posSerial;
   private int cashbackAmt;
   private boolean selectAppReturnAid;
   private boolean selectAppReturnPriority;
   /**
    * 1 PBOC, 2 QPBOC, 3 simple flow, as mapped from procType by EmvProcess.
    */
   private  byte flowType;
   private boolean supportEc;
   private byte forceAacSign;
   /**
    * A value of 10 makes the RF flows stop after the transaction step.
    */
   private byte tag9C;
   /**
    * Amount in hundredths of the decimal unit passed to setTransAmount; 0 until set.
    */
   private long transAmount;
   private int pinFreeAmt;

   public EmvTransData() {
      this.transAmount = 0L;
      this.cashbackAmt = 0;
      this.selectAppReturnAid = false;
      this.selectAppReturnPriority = false;
   }

   /**
    * Any exception while formatting or parsing stores -5 instead of an amount, so getCashbackAmt
    * returns -5 rather than a stale value.
    */
   public void setCashbackAmt(String cashbackAmt) {
      try {
         this.cashbackAmt = Integer.parseInt(ByteUtil2.formatAmount(cashbackAmt));
      } catch (Exception e) {
         this.cashbackAmt = -5;
      }

   }

   /**
    * Right-aligns a short serial in 4 zero bytes, e.g. {0x12, 0x34} becomes {0, 0, 0x12, 0x34}.
    * Arrays of 4 or more bytes are kept as given, longer ones whole. A null array throws.
    */
   public void setPosSerial(byte[] posSerial) {
      if (posSerial.length < 4) {
         byte[] newPosSerial = new byte[]{0, 0, 0, 0};
         System.arraycopy(posSerial, 0, newPosSerial, 4 - posSerial.length, posSerial.length);
         this.posSerial = newPosSerial;
      } else {
         this.posSerial = posSerial;
      }

   }

   public void setKeyIndex(byte keyIndex) {
      this.keyIndex = keyIndex;
   }

   public void setPadding(byte[] padding) {
   }

   public void setSelectAppReturnAid(boolean selectAppReturnAid) {
      this.selectAppReturnAid = selectAppReturnAid;
   }

   public void setSelectAppReturnPriority(boolean selectAppReturnPriority) {
      this.selectAppReturnPriority = selectAppReturnPriority;
   }

   public void setChannelType(byte channelType) {
      this.channelType = channelType;
   }

   public void setReserved(boolean reserved) {
   }

   /**
    * A value with a dot is scaled by 100 and rounded, so "12.34" gives 1234 and "0.1" gives 10. A
    * value without a dot is taken as already in hundredths, so "500" stays 500. If parsing fails,
    * including for null, transAmount keeps its previous value.
    */
   public void setTransAmount(String transAmount) {
      try {
          Logger.warnString("EMVHiTransData", "setTransAmount: " + transAmount);
          if(transAmount.contains("."))
         this.transAmount = (long)Math.rint(100.0D * Double.parseDouble(transAmount));
          else{
              this.transAmount = Long.parseLong(transAmount);
          }
          Logger.warnString("EMVHiTransData", "setTransAmount: "+this.transAmount);
      } catch (Exception e) {
         this.cashbackAmt = 0;
      }

   }

   public void setTransDate(byte[] transDate) {
      if (transDate != null && transDate.length > 3) {
         byte[] tempTransDate = new byte[3];
         System.arraycopy(transDate, transDate.length - 3, tempTransDate, 0, tempTransDate.length);
      }

   }

   public void setTransTime(byte[] transTime) {
   }

   public void setTag9C(byte tag9c) {
      this.tag9C = tag9c;
   }

   public boolean isForceOnlinePin() {
      return this.forceOnlinePin;
   }

   public void setForceOnlinePin(boolean forceOnlinePin) {
      this.forceOnlinePin = forceOnlinePin;
   }

   public int getPinFreeAmt() {
      return this.pinFreeAmt;
   }

   public byte getFlowType() {
      return this.flowType;
   }

   public byte getForceAacSign() {
      return this.forceAacSign;
   }

   public int getCashbackAmt() {
      return this.cashbackAmt;
   }

   public byte[] getPosSerial() {
      return this.posSerial;
   }

   public byte getKeyIndex() {
      return this.keyIndex;
   }

   public byte getChannelType() {
      return this.channelType;
   }

   public long getTransAmount() {
      return this.transAmount;
   }

   public byte getTag9C() {
      return this.tag9C;
   }

   public boolean isAmexNeedResetFlag() {
      return this.amexNeedResetFlag;
   }

   public boolean isAmtPositionEnable() {
      return this.amtPositionEnable;
   }

   public boolean isSupportEc() {
      return this.supportEc;
   }

   public boolean isEmvTrans() {
      return this.emvTrans;
   }

   public boolean isForceContactlessLine() {
      return this.forceContactlessLine;
   }

   public boolean isSelectAppReturnAid() {
      return this.selectAppReturnAid;
   }

   public boolean isSelectAppReturnPriority() {
      return this.selectAppReturnPriority;
   }

   public void setAmexNeedResetFlag(boolean amexNeedResetFlag) {
      this.amexNeedResetFlag = amexNeedResetFlag;
   }

   public void setAmtPositionEnable(boolean amtPositionEnable) {
      this.amtPositionEnable = amtPositionEnable;
   }

   public void setPinFreeAmt(int pinFreeAmt) {
      this.pinFreeAmt = pinFreeAmt;
   }

   public void setSupportEc(boolean supportEc) {
      this.supportEc = supportEc;
   }

   public void setFlowType(byte flowType) {
      this.flowType = flowType;
   }

   public void setEmvTrans(boolean emvTrans) {
      this.emvTrans = emvTrans;
   }

   public void setForceAacSign(byte forceAacSign) {
      this.forceAacSign = forceAacSign;
   }

   public void setForceContactlessLine(boolean forceContactlessLine) {
      this.forceContactlessLine = forceContactlessLine;
   }
}
