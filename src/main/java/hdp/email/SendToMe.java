/*
 * Sends a plain-text mail with the given subject and body through a fixed SMTP server on port 25,
 * using authentication. send does this on the calling thread, and sendthread does it on a new
 * thread.
 */
package hdp.email;

public class SendToMe {
	
	public static void send(String title, String con){
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo(); 
		mailInfo.setMailServerHost("smtp.163.com"); 
		mailInfo.setMailServerPort("25"); 
		mailInfo.setValidate(true); 
		mailInfo.setUserName("sender@mail.example"); 
		mailInfo.setPassword("YOUR_PASSWORD");//您的邮箱密码 
		mailInfo.setFromAddress("sender@mail.example"); 
		mailInfo.setToAddress("receiver@mail.example"); 
		mailInfo.setSubject(title); 
		mailInfo.setContent(con); 
            //这个类主要来发送邮件
		MultiMailsender sender = new MultiMailsender();
		sender.sendTextMail(mailInfo);//发送文本格式
	}
	
	public static void sendthread(String title,String con){
		// Returns right away without waiting for the mail to be sent.
		new Thread(){
			public void run(){
				send(title, con);
			}
		}.start();
	}
}
