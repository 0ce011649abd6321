/*
 * Shows a downloaded, encrypted PDF in a swipeable page viewer. onCreate secures the window, sets
 * up the toolbar, whose navigation button closes the activity, and reads the file extras. It then
 * decrypts the file named by file_name into a temporary file and gives that path to a
 * PDFPagerAdapter on the RemotePDFViewPager. updateLayout puts the pager back into the root
 * container at full size, and onDestroy closes the adapter.
 */
package com.rallaren.diac;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.fileutils.EncryptDecryptUtils;
import com.rallaren.fileutils.FileUtils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;

public class DownloadedPDFFromPathActivity extends AppCompatActivity {

	String fileName, fileExtension, fileBasename;

	/**
	 * Path of the file to be displayed
	 */
	String pdfVideoPath;

	/**
	 * Container layout
	 */
	LinearLayout root;

	/**
	 * Instance of the {@link RemotePDFViewPager} library
	 */
	RemotePDFViewPager remotePDFViewPager;

	/**
	 * Adapter for the library
	 */
	PDFPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pdf_reader);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
					 WindowManager.LayoutParams.FLAG_SECURE,
					 WindowManager.LayoutParams.FLAG_SECURE);
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView appTitle = findViewById(R.id.appTitle);
		Button btnDownload = findViewById(R.id.btnDownload);
		appTitle.setText("PDF");
		btnDownload.setVisibility(View.GONE);

		// If the intent has no extras, the exception is printed and the file fields stay null.
		try {
			Bundle extras = getIntent().getExtras();
			pdfVideoPath = extras.getString("pdf_video_path");
			fileName = extras.getString("file_name");
			fileExtension = extras.getString("file_extension");
			fileBasename = extras.getString("file_basename");
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		root = findViewById(R.id.remote_pdf_root);
		remotePDFViewPager = findViewById(R.id.pdfViewPager);

		// Any failure while decrypting or building the adapter is swallowed, leaving the pager
		// without an adapter and the page blank.
		try {
			// Decrypted copy of the downloaded file
			File pdfFile = FileUtils.createTempFile(this, decrypt(fileName), fileBasename, fileExtension);
			adapter = new PDFPagerAdapter(this, pdfFile.getAbsolutePath());
			remotePDFViewPager.setAdapter(adapter);
			updateLayout();
		} catch (Exception e) {
		}
		remotePDFViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is still null when the setup above failed, so it is closed only if it was
		// created.
		if (adapter != null) {
			adapter.close();
		}
	}

	/**
	 * Removes every child of root, including the pager itself, without requesting a layout pass,
	 * then adds the pager back filling root in both directions.
	 */
	public void updateLayout() {
		root.removeAllViewsInLayout();

		root.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

	}

	/**
	 * Reads the stored file for the given name and decodes it with the key from
	 * EncryptDecryptUtils; on any exception it logs the message and returns null.
	 */
	private byte[] decrypt(String fileName)
	{
		byte[] decodedText = null;
		try
		{
			String filePath = FileUtils.getFilePath(this, fileName);
			byte[] bytes = FileUtils.readFile(filePath);
			decodedText = EncryptDecryptUtils.decode(EncryptDecryptUtils.getInstance(this).getSecretKey(), bytes);
		}
		catch (Exception e)
		{
			Log.e("decrypt Error: ", "File Decryption failed.\nException: " + e.getMessage());
		}
		return decodedText;
	}

}
