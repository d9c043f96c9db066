/*
 * Shows a result PDF, from a cached local file when one exists, otherwise after an AsyncTask
 * downloads it into the public Downloads directory. The task returns the saved path, and
 * onPostExecute opens it with EPHelper.viewPdf. The activity and container of the latest download
 * request are kept in fields for the task to use.
 */
package com.qualcomm.qlearn.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class PdfHandler {

	private Activity mActivity;
	private View mContainer;
	
	public boolean viewCachedElseDownload(String cacheLocalResultUrl, String hostedOnlineResultUrl, 
			View container, Activity parent, String resultIdentifier) {
		// True when a cached file is shown or a download was started; it does not report whether
		// the download later succeeds.
		boolean successfulDownload = true;

		// check for being cached resultPdf - if so - view the pdf, 
		File localResultPdf = new File(cacheLocalResultUrl);
		if (localResultPdf.exists()) {
			EPHelper.viewPdf(cacheLocalResultUrl, "", parent, container);
		} 
		else {
			successfulDownload = downloadAndViewPdf(hostedOnlineResultUrl, 
					container, parent, resultIdentifier);
		}
		return successfulDownload;
	}
	
	public boolean downloadAndViewPdf(String hostedResultUrl, View container, 
			Activity parent, String resultIdentifier) {		
		// Kept in fields because the task reads them after this method returns; a second call
		// before the first task ends replaces them for both.
		mContainer = container;
		mActivity = parent;
		boolean successfulDownload = true;
		if (EPNetworkUtility.networkAvailable()) {
			new downloadPdfAsync().execute(hostedResultUrl, resultIdentifier);
		} else {
			successfulDownload = false;
			EPLog.e("PDFHandler", "No network available");
		}
		return successfulDownload; 
	}
	
	class downloadPdfAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			
			InputStream inputStream = null;
			OutputStream outputStream= null;
			try {
				File tmpPDFPath;
				URL urlPDF = new URL(params[0]);
				// The name is the result identifier plus ".pdf", e.g. "123" becomes 123.pdf; an
				// existing file of that name is overwritten.
				String fileName = params[1] + ".pdf";
				tmpPDFPath = new File(Environment.getExternalStoragePublicDirectory(
		                Environment.DIRECTORY_DOWNLOADS), fileName);
				
				URLConnection conn = urlPDF.openConnection();
				inputStream = conn.getInputStream();
				outputStream = new FileOutputStream(tmpPDFPath);

				byte[] buffer = new byte[4096];
				int bufferLength = 0;

				// read returns -1 only at end of stream, so the loop copies the response in chunks
				// of up to 4096 bytes.
				while ((bufferLength = inputStream.read(buffer)) != -1) {
					if (bufferLength > 0) {
						outputStream.write(buffer, 0, bufferLength);
					}
				}
				
				inputStream.close();
				outputStream.close();	
				return tmpPDFPath.getAbsolutePath();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// The parent activity must implement pdfOpenFailListener; an I/O error reports the
				// hosted URL and returns null, so nothing is shown.
				pdfOpenFailListener mListener =  (pdfOpenFailListener)mActivity;
				mListener.handlePdfOpenFail(params[0]);
			} finally {
				Utilities.closeInputStream(inputStream);
				IOUtils.closeQuietly(outputStream);
			}
			
			// A malformed URL also ends here with null, without notifying the listener.
			return null;
		}
		
		@Override
		protected void onPostExecute(String pdfLocation) {
			if (pdfLocation != null) {
				EPHelper.viewPdf(pdfLocation, "", mActivity, mContainer);
			}
		}
	};
	
	public interface pdfOpenFailListener{
		public void handlePdfOpenFail(String hostedResultUrl);
	}
}
