/*
 * Reads and writes whole strings to files in the app's private files directory through
 * Context.openFileOutput and openFileInput, logging errors rather than throwing them.
 */
package com.norledex.mdm.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IOUtils 
{
	
	private static final String TAG = " IOUtils ";
	
	/**
	 * mode goes straight to openFileOutput, for example Context.MODE_PRIVATE to overwrite or
	 * MODE_APPEND to add. Text is encoded with the platform default charset. Closing the writer
	 * also closes the stream, and closeQuietly in finally is still reached when write throws
	 * before close.
	 */
	public static void writeToFile(Context context, String strfileName, String strData, int mode)
	{
		FileOutputStream fileOutputStream = null;
		try {
            fileOutputStream = context.openFileOutput(strfileName, mode);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(strData);
            outputStreamWriter.close();
        }
        catch (Exception e) {
        	Utils.LogError(TAG ,"Exception " + "File write failed: " , e);
        }
        finally {
            Utils.closeQuietly(fileOutputStream);
        }
	}//----- END : writeToFile() -----
	
	public static String readFromFile(Context context, String strfileName) 
	{
        String strData = "";

        try 
        {
            InputStream inputStream = context.openFileInput(strfileName);
            if (inputStream != null) 
            {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line terminators and nothing is re-added, so a file holding
                // "a\nb" comes back as "ab".
                while ((receiveString = bufferedReader.readLine()) != null) 
                {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                strData = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) 
        {
        	Utils.LogError("login activity", "File not found: ", e);
        } 
        catch (IOException e) 
        {
        	Utils.LogError("login activity", "Can not read file: ", e);
        }

        // Returns "" when the file is missing or cannot be read, as well as for an empty file.
        return strData;
    }//----- END : readFromFile() -----
	

}
