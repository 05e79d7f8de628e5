/*
 * Shows each line of a memo text file, given by the "path" extra, in a list, with the prefix of
 * each line removed. The title shows the file name without its folders or extension, and the
 * action bar's home button closes the screen.
 */
package dalleria.iwana.yamanavi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class YamaNaviMemoList extends Activity {

	private ListView list;

		@SuppressLint("NewApi")
		@TargetApi(11)
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// Without extras no layout is set, so the screen stays blank.
			if (extras != null) {
			//set the main layout of the activity
			setContentView(R.layout.memo);
			
			List<String> array = new ArrayList<String>();
			String path = extras.getString("path");
			String fname = getFileName(path);
			// The list is filled before the adapter is created, so every line read is shown.
			dispMemoList(path, array);
			list = (ListView)findViewById(R.id.list);
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list,array);        
	        list.setAdapter(adapter);
	        setTitle("<" + fname + ">");
	        getActionBar().setDisplayHomeAsUpEnabled(true); 			
	        
			}
	
		}
	
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
			boolean retVal = true;
			
			switch (item.getItemId())
			{
			case android.R.id.home:
				finish();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
			}
			
			return retVal;
	    }

		/**
		 * On a read error the stack trace is printed and the list keeps only the lines added
		 * before the error.
		 */
		private void dispMemoList(String path, List<String> lists){
			FileReader rfile = null;
			try {
				rfile = new FileReader(path);						
				BufferedReader br = new BufferedReader(rfile);
				String rdata;
				// drop the 11-character prefix of each memo line
				while((rdata = br.readLine()) != null){
					// A line shorter than the prefix is listed as it is.
					lists.add(rdata.length() < 11 ? rdata : rdata.substring(11));
				}
				br.close();
				rfile.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		/**
		 * Splits on "/" and keeps the text before the first dot, e.g. "memo/walk.2.txt" becomes
		 * "walk".
		 */
		public String getFileName(String path){
			String[] item = path.split("/");
			String item2 = item[item.length - 1];
			String item3 = item2.split("\\.")[0];
			return item3;
		}	
}
