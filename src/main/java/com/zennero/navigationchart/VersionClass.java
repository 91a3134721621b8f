/*
 * Reads an app's version number, version name, release date, file size and change log, either from
 * an XML manifest-style file or from the installed package. VersionXmlReader parses the file into
 * a fresh instance. GetXMLVersion and SetCurrentVersion copy a chosen instance's values into this
 * object's public fields, and SetCurrentVersion falls back to GetCurrectAppVer. A vercode of 0
 * marks a failed read on every path, so callers test vercode <= 0 rather than catching exceptions.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionClass {
	public int vercode;
	/**
	 * Stays -1 unless an XML read finds a size entry; package-manager reads never set it.
	 */
	public long filelength;
	public String vername;
	private Context nowcontext;
	public String datestring;
	public String loginfo;

	public VersionClass(Context nowcontext) {
		this.nowcontext = nowcontext;
		vercode = 0;
		this.filelength = -1;
		vername = "";
		this.datestring = "";
		this.loginfo="";
	}

	/**
	 * Builds a separate instance instead of filling this one, so a failed parse never disturbs the
	 * caller's fields. On any exception the result still comes back, with vercode forced to 0.
	 */
	private VersionClass VersionXmlReader(String AbsoluteFileName) {
		VersionClass mver = new VersionClass(nowcontext);
		File theAPKfile = new File(AbsoluteFileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(theAPKfile);
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so no external entities are resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not support this feature
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(fis);
			Element root = document.getDocumentElement();
			// getAttribute returns an empty string for a missing attribute, and the Integer
			// constructor throws NumberFormatException on it. The catch below then zeroes vercode.
			mver.vercode = new Integer(root.getAttribute("android:versionCode"));
			mver.vername = new String(root.getAttribute("android:versionName"));
			// Files at or below 5000 hold the extras as child elements carrying android:text.
			// Higher codes keep them in meta-data entries under the first application element, as
			// android:name/android:value pairs.
			if(mver.vercode<=5000)
			{
				NodeList nl = root.getElementsByTagName("UserDefindeDate");
				if (nl.getLength() >= 1) {
					Element mUserDefindeDate = (Element) nl.item(0);
					mver.datestring = new String(
							mUserDefindeDate.getAttribute("android:text"));
				}
				nl = root.getElementsByTagName("UserDefindeFileSize");
				if (nl.getLength() >= 1) {
					Element mUserDefindeFileSize = (Element) nl.item(0);
					mver.filelength = new Long(
							mUserDefindeFileSize.getAttribute("android:text"));
				}
				nl = root.getElementsByTagName("UserDefindeLog");
				// Each log entry is followed by a newline, so entries "a" and "b" give "a\nb\n".
				// With no entries loginfo stays empty.
				for (int indlog = 0; indlog < nl.getLength(); indlog++) {
					Element mUserDefindeLog = (Element) nl.item(indlog);
					mver.loginfo+= new String(mUserDefindeLog.getAttribute("android:text"));
					mver.loginfo+= "\n";
				}
			}
			else
			{
				NodeList alist = root.getElementsByTagName("application");
				if (alist.getLength() >= 1)
				{
					Element mapplication = (Element) alist.item(0);
					NodeList nl = mapplication.getElementsByTagName("meta-data");
					nl.getLength();
					// Date and size keep the last matching entry. The six numbered log keys are
					// appended in document order, and other names are ignored.
					for (int indnl = 0; indnl < nl.getLength(); indnl++)
					{
						Element mMeta_data = (Element) nl.item(indnl);
						String name_value = new String(mMeta_data.getAttribute("android:name"));
						if(name_value.equals("UserDefindeDate"))
						{
							mver.datestring = new String(mMeta_data.getAttribute("android:value"));
						}
						else if(name_value.equals("UserDefindeFileSize"))
						{
							mver.filelength = new Long(mMeta_data.getAttribute("android:value"));
						}
						else if(
								name_value.equals("UserDefindeLog1")||
								name_value.equals("UserDefindeLog2")||
								name_value.equals("UserDefindeLog3")||
								name_value.equals("UserDefindeLog4")||
								name_value.equals("UserDefindeLog5")||
								name_value.equals("UserDefindeLog6") 
								)
						{
							mver.loginfo+= new String(mMeta_data.getAttribute("android:value"));
							mver.loginfo+= "\n";							
						}
					}
				}
			}
			
				
		} catch (Exception e) {
			e.printStackTrace();
			// Values parsed before the failure stay in mver, but vercode 0 makes every caller
			// discard them.
			mver.vercode = 0;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mver;
	}

	/**
	 * Fills only the version name and code from the installed package. filelength stays -1 and
	 * datestring and loginfo stay empty.
	 */
	public VersionClass GetCurrectAppVer() {
		VersionClass mver = new VersionClass(nowcontext);
		try {
			PackageInfo pkgInfo = nowcontext.getPackageManager()
					.getPackageInfo(nowcontext.getPackageName(), 0);
			mver.vername = pkgInfo.versionName;
			mver.vercode = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mver.vercode = 0;
		}
		return mver;
	}

	/**
	 * Copies the file's values into this object and returns true when the file exists, is not a
	 * directory and parses to a positive vercode.
	 */
	public boolean GetXMLVersion(String AbsoluteFileName,boolean bAddTest) {

		boolean bRet=true;

		VersionClass mver = new VersionClass(null);
		File theAPKfile = new File(AbsoluteFileName);

		if (theAPKfile == null || !theAPKfile.exists()
				|| theAPKfile.isDirectory())
			bRet=false;
		else
		{
			mver = VersionXmlReader(AbsoluteFileName);
			if(mver.vercode<=0)
				bRet=false;
		}

		if(!bRet)
		{
			vercode = 0;
			vername = "";
			return(false);
		}
		vercode = mver.vercode;
		filelength =mver.filelength;
		vername = mver.vername;
		datestring = mver.datestring;
		loginfo=mver.loginfo;

		// bAddTest appends one fixed suffix character to the version name.
		if(bAddTest)
			vername = vername+"测";

		return(true);
	}

	/**
	 * Uses the file's values, including date, size and log, only when the file's version code
	 * equals the installed package's code. Otherwise it uses the installed package's name and
	 * code. It returns false only when the installed code cannot be read.
	 */
	public boolean SetCurrentVersion(String AbsoluteFileName,boolean bAddTest) {


		boolean bNeedNew=true;
		VersionClass mver = new VersionClass(null);
		File theAPKfile = new File(AbsoluteFileName);

		if (theAPKfile == null || !theAPKfile.exists()
				|| theAPKfile.isDirectory())
			bNeedNew=true;
		else
		{
			mver = VersionXmlReader(AbsoluteFileName);
			if(mver.vercode<=0)
				bNeedNew=true;
			else
			{
				VersionClass mver1 = GetCurrectAppVer();
				if(mver1.vercode>0)
				{
					// For example, file code 12 with installed code 13 takes the installed values.
					// Equal codes keep the file's richer record.
					if(mver1.vercode!=mver.vercode)
					{
						bNeedNew=true;
						mver=mver1;
					}
					else
						bNeedNew=false;
				}
				else
					bNeedNew=true;
			}
		}

		// Every path that reaches here re-reads the installed package. That includes the mismatch
		// case, which already assigned mver1.
		if(bNeedNew)
		{
			
			mver = GetCurrectAppVer();
			if(mver.vercode<=0)
			{
				vercode = 0;
				vername = "";
				return(false);
			}
		}
		
		vercode = mver.vercode;
		filelength = mver.filelength;
		vername = mver.vername;
		datestring = mver.datestring;
		loginfo=mver.loginfo;
		
		if(bAddTest)
			vername = vername + "测";
		return(true);
	}

}
