import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The store contains the following records:
 * 
 * 1. Flags: language index, sound on, background
 * 2. Install time
 * 3. Unlock value / trial status
 * 4. Unique ID
 * 
 */

final class Settings {
	
	private static byte[] data={0,1,0}; // this is now just an initial value
	private static RecordStore rs=null;
	
	private Settings() {}
	
	private static void openStore() throws RecordStoreException {
		if (rs==null) {		
			rs=RecordStore.openRecordStore("RSset",true);
		}
		
		if (rs.getNumRecords()==0) 
		{		
			rs.addRecord(data, 0, 3);
			rs.addRecord(data, 0, 2);
			rs.addRecord(data, 0, 2);
			rs.addRecord(data, 0, 2);			
		
			// new install, so set trial status!
			closeStore();
			Date date=new Date();
			writeLong2(2,date.getTime()); // install date
			writeLong2(3,-1); // trial enabled
			writeLong2(4,0); // no unique id set either
			rs=RecordStore.openRecordStore("RSset",true);
			return;						
		}
		else
		{
			data=rs.getRecord(1);
		}
	}
	
	private static void closeStore() throws RecordStoreException {
		if (rs!=null) {
			rs.closeRecordStore();
			rs=null;
		}
	}
	
	static boolean isSoundOn() {
		try {	
			if (data[1]==1)
				return true;
			else 
				return false;
		}catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Reads a long integer value from the given record.
	 * Returns the current time if reading fails.
	 */
	
	static private long readLong2(int pos) {
		try
		{
			openStore();
			
			byte[] dataArr=rs.getRecord(pos);
			
			ByteArrayInputStream bis=new ByteArrayInputStream(dataArr);
			DataInputStream dout=new DataInputStream(bis);
			
			long data=dout.readLong();
			
			closeStore();
			return data;
		}
		catch (Exception e) {
			return new Date().getTime();
		}
	}
	
	static long getInstallTime() {
		return readLong2(2);
	}
	
	/**
	 * Returns the four-digit unique ID.
	 */
	static long getUniqueId() {
		long id=0;String imei=null;
		
		id=readLong2(4);
		if (id!=0) 
			return id;
		
		String CLS_NOKIA1_IMEI = "com.nokia.imei";
		String CLS_SE1_IMEI = "com.sonyericsson.imei";
		String CLS_MOT1_IMEI = "com.motorola.IMEI";
		String CLS_SAM1_IMEI = "com.samsung.imei";
		String CLS_SIE1_IMEI = "com.siemens.imei";
		String CLS_JAVA_IMEI1 = "phone.imei"; 
		String CLS_JAVA_IMEI2 = "IMEI";
		String CLS_JAVA_IMEI3 = "phone.imei";
		// add your unique keys here. set to null in the end
		String[] keys={CLS_NOKIA1_IMEI,
				CLS_SE1_IMEI,
				CLS_MOT1_IMEI,
				CLS_SAM1_IMEI,
				CLS_SIE1_IMEI,
				CLS_JAVA_IMEI1,
				CLS_JAVA_IMEI2,
				CLS_JAVA_IMEI3,
				null};
		
		try {
		  for (int i = 0; keys[i] != null; i++) {
				imei = System.getProperty(keys[i]);
				if (imei != null) {
					imei = imei.replace('-', '0');
					imei = imei.substring(imei.length()-4); // last four digits
					break;
				}
		  }
		}
		catch (SecurityException e) { 
			imei=null;
		}
		
		if (imei==null)
		{
			Random generator=new Random();
			id=(Math.abs(generator.nextLong()) % 10000)+100;
		}
		else
		{
			id=Long.parseLong(imei);
		}
		
		writeLong2(4,id);
		
		return id;
	}
	
	/**
	 * If >0, this is the unlock value that the user had
	 * submitted, thus verifying that he has properly paid
	 * for the function.
	 * Saved as a record in the settings store.
	 * 
	 * If =-1, the trial is still on (or was turned on)
	 * If =-2, trial was ended and is completely off
	 */
	
	static long getUnlockValue() {
		return readLong2(3);
	}
	
	static byte getBackground() {
		try	{
			return data[2];
		}catch (Exception e){
			return 0;
		}
	}
	
	static byte getLocaleIndex() {
		try	{
			openStore();
			closeStore();
			return data[0];
		}catch (Exception e){
			return 0;
		}
	}
	
	static void setSoundOn(boolean value) {
		int value2=0;
		if (value==true)
			value2=1;
		try
		{
				writeFlag(1,(byte)value2);
		}catch (Exception e){
		}
	}
	
	static void setBackground(byte value) {
		try
		{
			writeFlag(2,value);
		}
		catch (Exception e) {
		}
	}
	/* set the lang code */
	static void setLocaleIndex(byte value){
		try
		{
			writeFlag(0,value);
		}
		catch (Exception e) {
		}		
	}
	
	static void setUnlockValue(long value) {
		writeLong2(3,value);		
	}
			
	/**
	 * Writes a long integer value to RMS
	 * @param pos
	 * @param value 
	 */
	private static void writeLong2(int pos,long value) {
		try
		{
			openStore();
			
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			DataOutputStream dout=new DataOutputStream(bos);
			dout.writeLong(value);
			
			dout.flush();
			byte[] dataArr=bos.toByteArray();
			dout.close();
			bos.close();
			
			rs.setRecord(pos,dataArr,0,dataArr.length);
			closeStore();
		}
		catch (Exception e) {}
	}
	
	static void resetFlags() {
		setSoundOn(true);
		setBackground((byte)0);	
	}

	private static void writeFlag(int idx,byte value) throws RecordStoreException {
		openStore();
		data[idx]=value;
		rs.setRecord(1,data,0,3);
		closeStore();
	}

}
