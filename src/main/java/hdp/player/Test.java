/*
 * Static helpers: a reversible character transform pair and an MD5 hex digest. main only
 * constructs a Gson.
 */
package hdp.player;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Test {
        private static boolean Stop=false;
        private static String Outres="";
        private static String pWangzhi="";
        private static String type="";
        private static String pUa="";
        private static String pKey2="";
    private String args="";
	private String key1="";
    /**
     * Reverses the text, then XORs each char with rnd % 32, where rnd is from 1 to 100, and
     * appends rnd as a final char so the result carries its own key. Example: rnd 37 gives key 5,
     * and 'a' (97) ^ 5 = 100, 'd'.
     */
    private static String doCryptograph(String strOriginal)
    { 
        String strReturn = new String(); 
        int intRnd = (int)(100 * Math.random() + 1);
        StringBuffer strOriToB = new StringBuffer(strOriginal);
        strOriToB = strOriToB.reverse();
        
        for(int i = 0; i < strOriToB.length(); i++)
        {
            char charTemp = strOriToB.charAt(i);
            int intCrpytion = charTemp;
            intCrpytion = intCrpytion ^ (intRnd%32);
            strReturn += (char)(intCrpytion);
        }
        
        strReturn += (char)intRnd;
        return strReturn;
    }
    
    
    /**
     * Reads the key from the last char, XORs the rest with key % 32 and reverses the result,
     * undoing doCryptograph. An empty input makes charAt(-1) throw.
     */
    private static String reCryptograph(String strCryptograph)
    {
        String strReturn =new String();        //结果字符串
        new String();
        
        int intTemp = strCryptograph.charAt(strCryptograph.length()-1);             //获取最后一字符
        String strTemp = strCryptograph.substring(0, strCryptograph.length()-1);         //去除最后一字符
        
        for(int i = 0; i < strTemp.length(); i++)
        {
            int intCrypt = strTemp.charAt(i);
            intCrypt = intCrypt ^ (intTemp%32);
            strReturn += (char)intCrypt;
           
        }
        
        StringBuffer strRe=new StringBuffer(strReturn);
        strRe=strRe.reverse();
        strReturn=new String(strRe);
        
        return strReturn;
    }
    
    /**
     * Hashes the bytes of the default charset and prints each byte as two lowercase hex digits,
     * giving 32 characters. Byte -1 becomes 255, "ff"; byte 10 becomes "0a". Returns "" if MD5 is
     * unavailable.
     */
    private static String Md5(String pKey){
    	 try {
    		 MessageDigest md = MessageDigest.getInstance("MD5");
    		 md.update(pKey.getBytes());
    		 byte[] b = md.digest();
    		 int i;
    		 StringBuffer buf = new StringBuffer("");

    		 for (int offset = 0; offset < b.length; offset++) {
    			 i = b[offset];
    			 if (i < 0) 
    				 i += 256;
    			 if (i < 16) 
    				 buf.append("0");
    			 buf.append(Integer.toHexString(i));
    		 }
    		 return buf.toString();
    	 } catch (NoSuchAlgorithmException e) {
    		 e.printStackTrace();
    		 return "";
    	 }
    }

        
        public static void main(String[] args){
        	new Gson();
    	}
}
