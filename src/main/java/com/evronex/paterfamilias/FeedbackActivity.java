/*
 * Collects a reply address and a message and emails them as feedback. send runs validate and a
 * network check, shows a spinner that cannot be cancelled, and then builds and sends the mail on a
 * new thread. When the mail work is done it switches back to the UI thread to close the spinner
 * and toast the outcome, and it closes the screen only on success. onLoad and dismissLoad share
 * sendingDialog, which is null whenever no dialog is showing.
 */
package com.evronex.paterfamilias;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.ui.CommonActiviey;
import com.evronex.util.mail.MultiMailsender;

public class FeedbackActivity extends CommonActiviey {

	private EditText mailEditText = null;
	private EditText contentEditText = null;
	
	private ProgressDialog sendingDialog = null;
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();		
		}
	};
	
	private View.OnClickListener mSendBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			send();	
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.feedback);
		
		 Button leftButton = (Button)findViewById(R.id.left_button);
	     leftButton.setOnClickListener(mBackBtnListener);
	     
	     Button rightButton = (Button)findViewById(R.id.right_button);
	     rightButton.setOnClickListener(mSendBtnListener);
	     
	     contentEditText = (EditText)findViewById(R.id.content_editText);
	     
	     mailEditText = (EditText)findViewById(R.id.fromMail_editText);  
	     mailEditText.requestFocus();
	}
	

	/**
	 * Builds and shows the dialog only when none exists, so a second call during a send does not
	 * stack another one.
	 */
	private void onLoad() {
		if (sendingDialog == null) {
			sendingDialog = new ProgressDialog(this);	
			sendingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			sendingDialog.setIndeterminate(false);
			sendingDialog.setCancelable(false);
			sendingDialog.setMessage(getResources().getString(R.string.sending));
			sendingDialog.show();
		}
	}	
	
	/**
	 * Nulling the field after cancel lets the next onLoad build a fresh dialog.
	 */
	private void dismissLoad() {
		
		if (sendingDialog != null) {
			sendingDialog.cancel();
			sendingDialog = null;
		}	
	}
	
	/**
	 * Checks the address first, then the content, and stops at the first empty field. Only
	 * emptiness is tested, not the address format.
	 */
	private boolean validate() {
		
		boolean valid = false;

		if(mailEditText.getText().length()==0){
			mailEditText.requestFocus();
			Toast.makeText(this, R.string.email_empty, Toast.LENGTH_SHORT).show();
		} else if(contentEditText.getText().length()==0){
			contentEditText.requestFocus();
			Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}	
		return valid;	
	}
	
	private void send(){
		// When the network check fails, this method sends nothing and shows no dialog of its own.
		if(validate() && Util.checkNetworkConnected(this)) {
			onLoad();
			
			new Thread(new Runnable(){
				public void run(){
					try {
						// Waits one second on the worker thread before building the message. An
						// interrupt during this wait ends the thread before any mail is sent.
						Thread.sleep(1000);
						
					    MultiMailsender.MultiMailSenderInfo mailInfo=new MultiMailsender.MultiMailSenderInfo(); 
					    mailInfo.setMailServerHost("mail.company.example");          
					    mailInfo.setMailServerPort("25");
					    mailInfo.setValidate(true);                   
					    mailInfo.setUserName("feedback.sender@company.example");   //发件人邮箱  
					    mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码      
					    mailInfo.setFromAddress("feedback.sender@company.example");//发件人邮箱  
					    mailInfo.setToAddress("support@service.example");  //收件人  
					    mailInfo.setSubject("意见反馈");//邮件主题 
					    // The body joins the user's address and the message with "; ", so address
					    // a@b and text hi become "…a@b; hi".
					    mailInfo.setContent("用户邮箱:"+mailEditText.getText().toString()+"; "+contentEditText.getText().toString());//邮件文本               
					    mailInfo.setCcs(new String[]{"feedback.sender@company.example"});  //抄送地址  
					    MultiMailsender mailSender=new MultiMailsender();  
					    // Only this call's result decides success or failure. The following CC
					    // send does not change the outcome.
					    boolean bSend = mailSender.sendTextMail(mailInfo);//发送文体格式                
					    MultiMailsender.sendMailtoMultiCC(mailInfo); //发送文体格式到抄送地址
					    
					    if(bSend) {
					    	// Dialog and toast work must run on the UI thread, because this code
					    	// runs on the worker thread.
					    	runOnUiThread(new Runnable(){
					    		public void run(){
					    			dismissLoad();
				    		    	Toast.makeText(FeedbackActivity.this, R.string.send_mail_ok, Toast.LENGTH_SHORT).show();
				    		    	finish();
					    		}
					    	});	
						} else {	
							runOnUiThread(new Runnable(){
					    		public void run(){
					    			dismissLoad();
				    		    	Toast.makeText(FeedbackActivity.this, R.string.send_mail_fail, Toast.LENGTH_SHORT).show();
					    		}
					    	});
						}
					   
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}	
	}
	
}
