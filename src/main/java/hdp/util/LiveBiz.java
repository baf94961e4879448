/*
 * Builds a program-guide summary for a live channel: the current show, the next show and a 0–100
 * progress value, returned in a Bundle under "dqjm", "xgjm" and "progress". getLiveEPG first
 * reuses guide strings already held in CommonCst. Otherwise it picks a source parser from the
 * markers in the EPG ID, and each getter returns raw text that is cached per ID in the app cache
 * directory for one calendar day. Entries are scanned in order: the last one starting at or before
 * now becomes current, and the first later one becomes next. getLiveProgress then turns their
 * "HH:mm" prefixes into a percentage with minute arithmetic that wraps at midnight.
 */
package hdp.util;

import android.content.Context;
import android.os.Bundle;

import hdp.http.HttpClientHelper;
import hdp.http.MD5Util;
import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.http.NetWorkHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class LiveBiz
{
	public static Bundle getLiveEPG(Context ctx,String EpgID) throws Exception
	{
		Bundle data = null;
		
		// Short path: when both cached guide strings are set, no network or parsing is done.
		if (CommonCst.LiveEpg!="-"&&CommonCst.LiveNextEpg!="-") //如果已经获取到当前正在运行节目及下个节目
		{
			data = new Bundle();
		    
			data.putInt("progress", getLiveProgress(CommonCst.LiveEpg,CommonCst.LiveNextEpg)); //节目进度
			data.putString("dqjm", CommonCst.LiveEpg); //当前节目
			data.putString("xgjm", CommonCst.LiveNextEpg); //下个节目
		}
		else //当前正在运行节目及下个节目未获取到
		{
			if(!NetWorkHelper.isNetworkAvailable(ctx))
				throw new Exception("not net");
			// A missing or one-character ID yields null rather than a Bundle; the network check
			// above runs first, so offline callers get an exception even for a bad ID.
			if(EpgID==null||EpgID.length()<2)return null;
			try
			{
				data = new Bundle();
				String dqjm_Name = null;
		    	String xgjm_Name = null;
		    	// system_date is "now" for every branch; each parsed start time is compared
		    	// against it with Date.parse, in milliseconds.
		    	String system_date = TimeUtils.getDate(0);
		    	if(EpgID!=null&&EpgID.length()>5&&EpgID.contains("letv-"))
		    	{
		    		String system_riqi = TimeUtils.getDate(4);
		    		String html = getLeTvEPG(ctx, EpgID);
		    		// Splits the JSON text on the start of each object, so element 0 is the
		    		// preamble and is skipped. Within an object, field 1 carries the start time
		    		// and field 4 carries the name, each as key":"value.
		    		String[] epglist = html.split("\\{\"id\":\"");
		    		for(int i=1; i<epglist.length; i++)
		        		{
		    			String firtree = epglist[i].trim();
		    			String[] sectree = firtree.split("\",\"");
		    			String playtime = sectree[1].trim().split("\":\"",2)[1].trim();
		    			String PT = system_riqi + " " + playtime.trim();
		    			String PN = sectree[4].trim().split("\":\"",2)[1].trim();
		    			if (Date.parse(PT)>Date.parse(system_date))
			    		{
							xgjm_Name = getEPGName(PT,PN);
			    			break;
			    		}
		    			else
		        		{
		        			dqjm_Name = getEPGName(PT,PN);
		        		}
		        		}
		    	}
		    	else if(EpgID!=null&&EpgID.length()>5&&EpgID.contains("mgtv-"))
				{
					String system_riqi = TimeUtils.getDate(4);
					String html = getMgTvEPG(ctx, EpgID);
		        	// Each "<item" chunk is split on double quotes: piece 1 is the name and piece
		        	// 3 is a six-digit HHmmss start time, reformatted as HH:mm:ss.
		        	String[] epglist = html.split("<item");
		        	for(int i=1; i<epglist.length; i++)
		        	{
						String firtree = epglist[i].trim();
			        	String[] sectree = firtree.split("\"");
			        	String playtime_h = sectree[3].substring(0,2);
			        	String playtime_m = sectree[3].substring(2,4);
			        	String playtime_s = sectree[3].substring(4,6);
			        	String playtime =  playtime_h+":"+playtime_m+":"+playtime_s;
						String PT = system_riqi + " " + playtime.trim();
						String PN = sectree[1].trim();
						// Date.parse returns milliseconds, so the threshold here is only 360 ms
						// before now. Names in this branch are stored without a time prefix.
						if (Date.parse(PT)>Date.parse(system_date)-360)
			    		{
			    			xgjm_Name = PN;
			    			break;
			    		}
			    		else{
			    			dqjm_Name = PN;
			    		}
		        	}
				}
		    	else if(EpgID!=null&&EpgID.length()>5&&EpgID.contains("-")&&!EpgID.contains("letv-")&&!EpgID.contains("mgtv-"))
		    	{
		    		String system_riqi = TimeUtils.getDate(4);
		    		String html = getHdpEPG(ctx, EpgID);
		    		String[] epglist = html.split("<br/>");
		    		for(int i=0;i<epglist.length;i++)
			    	{
			    		String eid = epglist[i].trim();
			    		// Only lines of the form "HH:mm name" qualify; blank or short fragments
			    		// between <br/> tags are skipped.
			    		if(eid.length()>6&&eid.contains(":")&&eid.contains(" "))
			    		{
				    		String[] EPGS=eid.split(" ",2);
				    		String PT = system_riqi + " " + EPGS[0].trim();
				    		String PN = EPGS[1].trim();
				    		if (PT.contains(":"))
				    		{
				    			if (Date.parse(PT)>Date.parse(system_date))
					    		{
				    				xgjm_Name = getEPGName(PT,PN);
					    			break;
					    		}
					    		else{
					    			dqjm_Name = getEPGName(PT,PN);
					    		}
				    		}
			    		}
			    	}
		    	}
		    	else if(EpgID!=null&&EpgID.length()>2&&EpgID.contains("@"))
		    	{
		    		String xml = getTvSouEPG(ctx, EpgID);
		    		SAXReader reader = new SAXReader();
		    		// External DTD loading and external entities are turned off before parsing the
		    		// downloaded XML.
		    		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			        Document document = reader.read( new ByteArrayInputStream(xml.getBytes("utf-8")));
			        
			        Element T = document.getRootElement();
			        for ( Iterator<?> P = T.elementIterator( "P" ); P.hasNext(); ) {
			            Element e = (Element) P.next();
			            String PN = e.elementTextTrim("PN");
			            // The feed's date dashes become slashes so that Date.parse accepts the
			            // "yyyy/MM/dd HH:mm" form.
			            String PT = e.elementTextTrim("PT").replace("-", "/");
			            if (Date.parse(PT)>Date.parse(system_date))
			    		{
			            	xgjm_Name = getEPGName(PT,PN);
			    			break;
			    		}
			    		else
			    		{
			    			dqjm_Name = getEPGName(PT,PN);
			    		}
			        }
		    	}
		    	// getEPGName returns "" when it cannot format a time, and a real entry is "HH:mm "
		    	// plus the name, at least six characters. Anything shorter is therefore replaced
		    	// by the fallback text, which getLiveProgress recognises and answers with its
		    	// default of 45.
		    	if(dqjm_Name==null||dqjm_Name.length()<6)
				{
					dqjm_Name = TimeUtils.getDate(1)+" 节目以实时播出为准";
				}
				if(xgjm_Name==null||xgjm_Name.length()<6)
				{
					xgjm_Name = TimeUtils.getDate(1)+" 节目以实时播出为准";
				}
				data.putInt("progress", getLiveProgress(dqjm_Name,xgjm_Name)); //节目进度
				data.putString("dqjm", dqjm_Name); //当前节目
				data.putString("xgjm", xgjm_Name); //下个节目
			}
			catch(Exception ex)
			{
				// Any parse failure, such as a null source text, a short split array or a bad
				// substring, lands here and makes the method return null.
				HdpLog.e("error", ex.getMessage());
				data = null;
			}
		}	
		
		return data;
	}
	
	/**
	 * Formats a guide entry as "HH:mm name" from a full "date time" stamp. For example, PT "<date>
	 * 20:30:00" with PN "News" gives "20:30 News". PT must be longer than 8 characters and contain
	 * both a space and a colon; otherwise the result is "".
	 */
	static String getEPGName(String PT,String PN)
	{
		
		String epgName = "";
		if(PT!=null&&PT.length()>8)
		{
			if(MyApp.is_str(PT, " ")&&MyApp.is_str(PT, ":"))
			{
				epgName = PT.split(" ",2)[1].substring(0,5)+" "+PN;
			}
		}
		return epgName;
	}
	
	/********
     * 取当前电视节目单(TVMAO)
     * @param context 上下文
     * @return 返回结果
     */
	public static String getHdpEPG(Context context,String epgID)
    {
    	// The ID must be longer than two characters and contain "-"; only the part after the first
    	// "-" is used as the channel key.
    	if(epgID==null||epgID.length()<=2||!MyApp.is_str(epgID, "-"))return null;
    	String[] ID = epgID.split("-",2);	
    	Date date=new Date();
    	getWeekOfDate(date);
    	String tDate = new SimpleDateFormat("yyyyMMdd").format(date); //系统时间
    	
    	// The cache file name is the MD5 of the whole ID, so each channel keeps its own file, and
    	// the file counts as fresh only while its modification date matches today's date.
    	String filePath=context.getCacheDir()+"/TVMAO_"+MD5Util.getMD5String(epgID)+".txt";
    	File file=new File(filePath);
    	
    	if(file.exists()) //看下数据文件是否存在
    	{
        	//验证数据文件是否是最新(一天只更新一次)
    		String fDate = new SimpleDateFormat("yyyyMMdd").format(new Date(file.lastModified())); //文件建立时间
        	if(tDate.equals(fDate)) //如果系统时间等于文件建立时间
        	{
        		return readFileByLines(file); //读取本地文件内容
        	}
        	else
        	{
        		file.delete(); //删除旧数据文件
        	}
    	}
     	
		String EpgURL = "http://wap.tvmao.com/program.jsp?c="+ID[1].trim();
		String Html = MyApp.curl(EpgURL);
		// The page must contain both the content div and the 周日 marker; the guide text is what
		// follows the first 周日 inside that div. Anything else returns null and leaves nothing
		// cached.
		if(Html != null && Html.contains("<div class=\"c\">") && Html.contains("周日"))
		{
			String s = MyApp.vst_jq(Html, "<div class=\"c\">", "<script");
			String EpgStr = s.split("周日",2)[1].trim();
			
			SetEPGDataFile(file, EpgStr);
			
			return EpgStr;
		}
    	return null;
    }
    
    /********
     * 取当前电视节目单(乐视)
     * @param context 上下文
     * @return 返回结果
     */
	public static String getLeTvEPG(Context context,String epgID)
    {
    	if(epgID==null||epgID.length()<=2||!MyApp.is_str(epgID, "-"))return null;
    	String[] ID = epgID.split("-",2);	
    	Date date=new Date();
    	getWeekOfDate(date);
    	String tDate = new SimpleDateFormat("yyyyMMdd").format(date); //系统时间
    	
    	String filePath=context.getCacheDir()+"/letv-"+MD5Util.getMD5String(epgID)+".txt";
    	File file=new File(filePath);
    	
    	if(file.exists()) //看下数据文件是否存在
    	{
        	//验证数据文件是否是最新(一天只更新一次)
    		String fDate = new SimpleDateFormat("yyyyMMdd").format(new Date(file.lastModified())); //文件建立时间
        	if(tDate.equals(fDate)) //如果系统时间等于文件建立时间
        	{
        		return readFileByLines(file); //读取本地文件内容
        	}
        	else
        	{
        		file.delete(); //删除旧数据文件
        	}
    	}
     	
		String EpgURL = "http://st.live.letv.com/live/playlist/"+ID[1].trim()+".json";
		
		try {
		String s = HttpClientHelper.sendGet(EpgURL);
		
			// Whatever the request returns is cached as-is; if sendGet throws, the error is logged
			// and null is returned.
			SetEPGDataFile(file, s);
		
			return s;
		} catch (Exception e) {
			HdpLog.e("error", e.getMessage());
		}
		
    	return null;
    }
    
	/********
     * 取当前电视节目单(芒果)
     * @param context 上下文
     * @return 返回结果
     */
	public static String getMgTvEPG(Context context,String epgID)
    {
    	if(epgID==null||epgID.length()<=2||!MyApp.is_str(epgID, "-"))return null;
    	String[] ID = epgID.split("-",2);	
    	Date date=new Date();
    	getWeekOfDate(date);
    	String tDate = new SimpleDateFormat("yyyyMMdd").format(date); //系统时间
    	
    	String filePath=context.getCacheDir()+"/mgtv-"+MD5Util.getMD5String(epgID)+".txt";
    	File file=new File(filePath);
    	
    	if(file.exists()) //看下数据文件是否存在
    	{
        	//验证数据文件是否是最新(一天只更新一次)
    		String fDate = new SimpleDateFormat("yyyyMMdd").format(new Date(file.lastModified())); //文件建立时间
        	if(tDate.equals(fDate)) //如果系统时间等于文件建立时间
        	{
        		return readFileByLines(file); //读取本地文件内容
        	}
        	else
        	{
        		file.delete(); //删除旧数据文件
        	}
    	}
     	
		String EpgURL = "http://interface.hifuntv.com/mgtv/BasicIndex/GetPlaybill?Tag=26&BussId=1000000&VideoId="+ID[1].trim()+"&VideoType=1&TimeZone=8&Mode=relative&BeforeDay=0&AfterDay=1&MediaAssetsId=channel&CategoryId=1000&VideoIndex=0&Version=3.0.11.1.2.MG00_Release";
		
		try {
		String s = HttpClientHelper.sendGet(EpgURL);
		
			SetEPGDataFile(file, s);
		
			return s;
		} catch (Exception e) {
			HdpLog.e("error", e.getMessage());
		}
		
    	return null;
    }
	
	/********
     * 取当前电视节目单(TVSOU)
     * @param context 上下文
     * @return 返回结果
     */
	public static String getTvSouEPG(Context context,String epgID)
    {
    	// This source uses "@" instead of "-". The part before it and the part after it both go
    	// into the request path, along with the weekday from getWeekOfDate.
    	if(epgID==null||epgID.length()<=2||!MyApp.is_str(epgID, "@"))return null;
    	String[] ID = epgID.split("@",2);	
    	Date date=new Date();
    	String wDate = getWeekOfDate(date);			//星期（1-7）
    	String tDate = new SimpleDateFormat("yyyyMMdd").format(date); //系统时间
    	
    	String filePath=context.getCacheDir()+"/"+MD5Util.getMD5String(epgID)+".xml";
    	File file=new File(filePath);
    	
    	if(file.exists()) //看下数据文件是否存在
    	{
        	//验证数据文件是否是最新(一天只更新一次)
    		String fDate = new SimpleDateFormat("yyyyMMdd").format(new Date(file.lastModified())); //文件建立时间
        	if(tDate.equals(fDate)) //如果系统时间等于文件建立时间
        	{
        		return readFileByLines(file); //读取本地文件内容
        	}
        	else
        	{
        		file.delete(); //删除旧数据文件
        	}
    	}
     	
		String EpgURL = "http://hunantv.tvsou.com/pst/tv_"+ID[0].trim()+"/ch_"+ID[1].trim()+"/W"+wDate+".xml";
		String s = MyApp.curl(EpgURL);
		// Only a response that contains at least one <PN> element is cached and returned.
		if(s != null && MyApp.is_str(s, "<PN>") && MyApp.is_str(s, "</PN>"))
		{
			SetEPGDataFile(file, s);
			
			return s;
		}
    	return null;
    }
	
	/*
	 * 将数据写入文件
	 */
	static void SetEPGDataFile(File file,String Xml)
    {
    	FileOutputStream fos = null;
    	
        try {
      	    fos = new FileOutputStream(file);
      	    fos.write(Xml.getBytes());
      	   
      	} catch (FileNotFoundException e) {
			HdpLog.e("error", e.getMessage());
      	} catch (IOException e) {
      		HdpLog.e("error", e.getMessage());
      	} finally {
      	   try {
			if (fos != null)
				fos.close();
		} catch (IOException e) {
			HdpLog.e("error", e.getMessage());
		}
      	}
    }
	
    /********
     * 读取本地文件内容
     * @param file 文件
     * @return 文件内容
     */
    public static String readFileByLines(File file) {
        BufferedReader reader = null;
        String RetnString = "";
        try {
       
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
           // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                RetnString+=tempString;
            }
            reader.close();
        } catch (IOException e) {
        	HdpLog.e("error", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                	e1.printStackTrace();
                }
            }
        }
        return RetnString;
    }
    
    /********
     * 取系统日期	
     * @param dt 日期类(当前为 new Date())
     * @return 当前日期是星期几(1-7)
     */
    public static String getWeekOfDate(Date dt) {  
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). After subtracting one, index
        // 0 maps Sunday to "7" and Monday to "1", giving a Monday-first week from 1 to 7.
        String[] weekDays = { "7", "1", "2", "3", "4", "5", "6" };  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(dt);  
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (w < 0)  
            w = 0;  
        return weekDays[w];  
    }  
    
    /**
     * Returns how far the current show has run, as a percentage. The default is 45 when either
     * entry is "-", is 10 characters or shorter, or the start entry is the fallback text.
     */
    public static int getLiveProgress(String startEpg,String endEpg)
    {
    	long BF_Time = 45;
    	if (startEpg == "-" || endEpg == "-" || startEpg.length() <= 10 || endEpg.length() <= 10 || startEpg.contains("实时播出为准")){ return (int)BF_Time;}
    	String End_Time = endEpg.substring(0, 5).trim();
    	String Start_Time = startEpg.substring(0, 5).trim();
    	if (Start_Time.length() == 5 && End_Time.length() == 5 && Start_Time.contains(":") && End_Time.contains(":"))
    	{
    		// Length of the show in minutes, wrapped into 0–1439. For example, 23:30 to 00:30
    		// gives -1380, and (-1380 + 1440) % 1440 = 60.
    		long Z_Time = (minDiff(Start_Time,End_Time)+1440)%1440; //获取时间差(跨零点时加一天)
    		// Minutes left until the next show starts. Example: start 20:00, next 21:00, now 20:15
    		// gives Z=60 and X=45, so the progress is (60-45)*100/60 = 25.
    		long X_Time = (minDiff(TimeUtils.getDate(1),End_Time)+1440)%1440; //获取时间差(跨零点时加一天)
    		if (Z_Time == 0 || X_Time > Z_Time) //同一分钟开始或已过下个节目开始时间
    		{
    			BF_Time = 100;
    		}
    		else BF_Time = ((Z_Time-X_Time)*100)/Z_Time;
    	}
    	
    	return (int)BF_Time;
    }
    
    /**
     * Both times are parsed by strtotime on the same epoch day, so the difference in seconds
     * divided by 60 is whole minutes.
     */
    public static long minDiff(String startTime,String endTime) { 
	    return  (strtotime(endTime)-strtotime(startTime))/60;
	} 
    
    public static long strtotime(String time) { 
	    long unixTimestamp = 0;
		try { 
	        // "HH:mm" alone parses to that clock time on the epoch date. A time that cannot be
	        // parsed is logged and counts as 0.
	        Date date = new SimpleDateFormat("HH:mm").parse(time);
	        unixTimestamp = date.getTime() / 1000;
	    } catch (ParseException e) {
	    	HdpLog.e("error", e.getMessage());
	    }
		return unixTimestamp;
	}

}
