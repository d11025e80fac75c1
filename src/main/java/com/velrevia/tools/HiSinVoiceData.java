package com.velrevia.tools;

import android.content.Context;
import android.util.Log;

import com.libra.sinvoice.SinVoicePlayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs a Wi-Fi SSID and password into checksummed packets of at most 35 bytes and plays them in a
 * loop as sound through SinVoicePlayer. setValue fills dataList, startSinVoice plays the first
 * packet, and each play-end callback plays the next packet, wrapping around, until stopSinVoice
 * clears the flag. The native library loads when the class is first initialized.
 */
public class HiSinVoiceData  implements SinVoicePlayer.Listener {
	static{
		System.loadLibrary("sinvoice_no_sign");
	}
	private Context mContext;
	private static final int PACK_LEN = 32 + 3; //数据包长度
	private static final byte cmdSSID = 0;
	private static final byte cmdKEY = 1;
	/**
	 * Shared by all instances and advanced in each constructor: 1, 2, 3, 4, 0, 1 and so on. Only
	 * its low two bits reach the header, so 4 is sent as 0.
	 */
	private static int sinVioceSeq = 0;
	private SinVoicePlayer mSinVoicePlayer = null;
	public HiSinVoiceData(Context context){
		this.mContext = context;
		sinVioceSeq = sinVioceSeq > 3 ? 0 : sinVioceSeq+1;
	}
	public HiSinVoiceData(Context context,String wifiID,String wifiPwd){
		this.mContext = context;
		sinVioceSeq = sinVioceSeq > 3 ? 0 : sinVioceSeq+1;
		setValue(wifiID,wifiPwd);
	}
	
	/**
	 * Splits buf into packets with 3 header bytes and at most 32 payload bytes. Byte 0 holds the
	 * sequence number in bits 7-6, the command in bits 5-4 and the packet index in bits 3-0. Byte
	 * 1 is the low 8 bits of the total length, and byte 2 is the checksum.
	 */
	private void packSinVoiceData(int seq,int cmd,byte[] buf) {
		int count = 0;	//已转换的字节数
		int k = 0;
		byte checksum = 0;
		byte codeHead = 0;
		byte codeLen = 0;
		byte lSeq = (byte) seq;
		byte lCmd = (byte) cmd;
		int len_buf = buf.length;
		// For example, 40 bytes give pack_count 2: a 35-byte packet with 32 bytes of payload, then
		// an 11-byte packet with 8. For exactly 32 bytes the loop breaks after the first packet,
		// and empty input yields one 3-byte packet.
		int pack_count = len_buf/(PACK_LEN-3) +1;
		Log.v("velrevia", "len:"+len_buf+"   pack_count:"+pack_count);
		for(int i=0; i<pack_count; i++) {
			codeHead = (byte) ((lSeq & 3) <<6);
			codeHead |= (byte) ((lCmd & 3) <<4);
			codeHead |= (byte) (i & 0x0F);
			codeLen = (byte) (len_buf & 0xFF);
			
			byte[] code_buf = null;
			if(PACK_LEN-3 >= len_buf-count) {
				code_buf = new byte[len_buf-count+3];
			} else {
				code_buf = new byte[PACK_LEN];
			}
			code_buf[0] = codeHead;
			code_buf[1] = codeLen;
			
			System.arraycopy(buf, count, code_buf, 3, code_buf.length-3);
			count += (code_buf.length-3);
			//checksum
			checksum = (byte) (code_buf[0] ^ code_buf[1]);
			int[] datas = new int[code_buf.length];
			for( k=0; k<code_buf.length; k++) {
				// Bytes are sign-extended, so payload bytes of 0x80 and above are stored as
				// negative ints.
				datas[k] = code_buf[k];
				if(k>2)
					checksum ^= code_buf[k];
			}
			code_buf[2] = checksum;
			datas[2] = code_buf[2];
			dataList.add(datas);
			
			if(count >= len_buf)
				break;
		}
	}
	private boolean isSinVioce = false;
	private int list_index = 0;
	//SinVoicePlayer 回调
	@Override
	public void onSinToken(int[] token) {
	}
	@Override
	public void onSinVoicePlayStart() {
	}
	@Override
	public void onSinVoicePlayEnd() {
		// Without this flag, a play end arriving after stopSinVoice would start the next packet.
		if (!isSinVioce)
            return;
        // Moves to the next packet and goes back to 0 after the last, so the packets repeat until
        // stopped.
        list_index = list_index < dataList.size()-1 ? list_index+1 : 0;
        mSinVoicePlayer.play(dataList.get(list_index), dataList.get(list_index).length, false, 2000);
	}
	public List<int[]> dataList = new ArrayList<int[]>();
	/**
	 * Appends the SSID packets and then the password packets to dataList without clearing it, so a
	 * second call adds to the packets already there.
	 */
	public void setValue(String wifiID,String wifiPwd){
		byte[] buf_o = null;
		byte[] buf_k = null;
		try{
			buf_o = wifiID.toString().getBytes("UTF8");
			buf_k = wifiPwd.toString().getBytes("UTF8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		packSinVoiceData(sinVioceSeq, cmdSSID, buf_o);  
        packSinVoiceData(sinVioceSeq, cmdKEY, buf_k); 
	}
	public void startSinVoice(){
		mSinVoicePlayer = new SinVoicePlayer();
        mSinVoicePlayer.init(mContext);
        mSinVoicePlayer.setListener(this);
        // The player is created either way, but playback starts only with at least two packets;
        // setValue always adds at least one packet for each string.
        if(dataList.size()<2){
        	return;
        }
        mSinVoicePlayer.play(dataList.get(0), dataList.get(0).length, false, 2000);
        isSinVioce = true;
	}
	public void stopSinVoice(){
		isSinVioce = false;
		// Uses the player created in startSinVoice, so this must come after that call.
		mSinVoicePlayer.stop();
	}
}
