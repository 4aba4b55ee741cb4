/*
 * Sends a plain-text mail over SMTP with the JavaMail API, taking the server, account, addresses
 * and content from a MultiMailSenderInfo. Both public methods call the shared send, and they
 * differ only in whether the cc list is attached. send builds a Session from the info's
 * properties, adds an authenticator only when validate is set, fills a MimeMessage and hands it to
 * Transport.send. A MessagingException is printed and reported as false instead of being thrown.
 */
package com.evronex.util.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

//通过SMTP发送文本邮件，可抄送多个地址
public class MultiMailsender
{
	//以文本格式发送邮件给收件人
	public boolean sendTextMail(MultiMailSenderInfo mailInfo)
	{
		// An instance method, unlike sendMailtoMultiCC. Any ccs set on the info are ignored, and
		// the mail goes only to the single To address.
		return send(mailInfo, false);
	}
	
	//以文本格式发送邮件给收件人并抄送给所有抄送地址
	public static boolean sendMailtoMultiCC(MultiMailSenderInfo mailInfo)
	{
		// Adds every address in ccs as CC when the array is non-null.
		return send(mailInfo, true);
	}
	
	private static boolean send(final MultiMailSenderInfo mailInfo, boolean bWithCcs)
	{
		Authenticator authenticator = null;
		// When validate is false the session gets no authenticator, and getProperties sets
		// mail.smtp.auth to "false", so no login is attempted.
		if (mailInfo.isValidate())
		{
			authenticator = new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					// The user name and password are read from mailInfo when the server asks for
					// them, not when the authenticator is built.
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		// A new Session is built from freshly made properties on each call, so settings changed on
		// the info apply to the next send.
		Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
		try
		{
			MimeMessage mailMessage = new MimeMessage(session);
			mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
			String[] ccs = mailInfo.getCcs();
			// A null ccs array sends without CC. A malformed address throws AddressException,
			// which is a MessagingException, so the whole send returns false and nothing is sent.
			if (bWithCcs && ccs != null)
			{
				Address[] ccAddresses = new Address[ccs.length];
				for (int i = 0; i < ccs.length; i++)
				{
					ccAddresses[i] = new InternetAddress(ccs[i]);
				}
				mailMessage.setRecipients(Message.RecipientType.CC, ccAddresses);
			}
			// The subject and body are encoded as UTF-8, so Chinese text is carried intact.
			mailMessage.setSubject(mailInfo.getSubject(), "UTF-8");
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.getContent(), "UTF-8");
			// Transport.send does network I/O and blocks until the server accepts or rejects the
			// message.
			Transport.send(mailMessage);
			return true;
		}
		catch (MessagingException ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	
	//邮件服务器、帐号和邮件内容
	public static class MultiMailSenderInfo
	{
		private String mailServerHost;
		/**
		 * The default SMTP port is kept as a string because it goes straight into Properties.
		 */
		private String mailServerPort = "25";
		private boolean validate = false;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String[] ccs;
		private String subject;
		private String content;
		
		/**
		 * Builds new Properties from the current fields on every call. The host must be set before
		 * sending, because Properties rejects a null value with a NullPointerException, and that
		 * would happen in send outside its try.
		 */
		public Properties getProperties()
		{
			Properties p = new Properties();
			p.put("mail.smtp.host", mailServerHost);
			p.put("mail.smtp.port", mailServerPort);
			// auth is "true" exactly when send also supplies an authenticator.
			p.put("mail.smtp.auth", validate ? "true" : "false");
			return p;
		}
		public void setMailServerHost(String mailServerHost)
		{
			this.mailServerHost = mailServerHost;
		}
		public void setMailServerPort(String mailServerPort)
		{
			this.mailServerPort = mailServerPort;
		}
		public boolean isValidate()
		{
			return validate;
		}
		public void setValidate(boolean validate)
		{
			this.validate = validate;
		}
		public String getUserName()
		{
			return userName;
		}
		public void setUserName(String userName)
		{
			this.userName = userName;
		}
		public String getPassword()
		{
			return password;
		}
		public void setPassword(String password)
		{
			this.password = password;
		}
		public String getFromAddress()
		{
			return fromAddress;
		}
		public void setFromAddress(String fromAddress)
		{
			this.fromAddress = fromAddress;
		}
		public String getToAddress()
		{
			return toAddress;
		}
		public void setToAddress(String toAddress)
		{
			this.toAddress = toAddress;
		}
		public String[] getCcs()
		{
			return ccs;
		}
		public void setCcs(String[] ccs)
		{
			this.ccs = ccs;
		}
		public String getSubject()
		{
			return subject;
		}
		public void setSubject(String subject)
		{
			this.subject = subject;
		}
		public String getContent()
		{
			return content;
		}
		public void setContent(String content)
		{
			this.content = content;
		}
	}
}
