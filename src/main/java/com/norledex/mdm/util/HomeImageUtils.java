/*
 * Fetches a home screen image by id and keeps one copy on disk. updateHomeImages starts a
 * HomeImageAsyncTask when the data service is available. downloadHomeImage chooses a storage
 * directory and deletes the previous image file. It downloads the new image through
 * NetworkUtils.GetHomeImageByID when it is not already present, and returns its absolute path or
 * "".
 */
package com.norledex.mdm.util;

import android.content.Context;
import android.os.Environment;

import com.norledex.mdm.common.ComplexMore;
import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.worker.HomeImageAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

public class HomeImageUtils
{
	public static final String TAG = "HomeImageUtils";
	
	public static void updateHomeImages(String strHomeImageName, String strHomeImagesVersion, String strHomeImagesImgId)
	{
		try
		{	
			Context GlobalContext = Utils.GetContext(null);
			if(Utils.IsDataSvcAvailable(GlobalContext))
				new HomeImageAsyncTask(strHomeImageName, strHomeImagesVersion, strHomeImagesImgId).execute("");
		}catch(Exception e){Utils.LogError(TAG, "updateHomeImages", e);}
		
	}
	
	public static String downloadHomeImage(String strHomeImageName, String strHomeImagesVersion, String strHomeImagesImgId, String oldImageFileName, Context context)
	{
		String URI = "";
		try
		{
			// Both version and image id must be non-empty; they form the download request, and the
			// id is also the file name.
			if(strHomeImagesVersion.equals("") || strHomeImagesImgId.equals("") || context==null)
				return URI;

			File file=null;
			boolean bNeedToDownlaod = false;
			String susbDirectory = CustomBrandingSPConstants.HomeImagesInternalPath;
			String EXTERNAL_FILE_BASE_PATH;

			// On the external branch files go straight into the download folder; the
			// HomeImagesInternalPath subdirectory is added only under the app's internal files
			// dir.
			if(Utils.getExternalStorateState().equalsIgnoreCase("true"))
			{
				EXTERNAL_FILE_BASE_PATH=Environment.getExternalStorageDirectory()+"/download/";
				file=new File(EXTERNAL_FILE_BASE_PATH);
			}		
			else
			{
				file = context.getFilesDir();
				if(!file.exists())
					file.mkdirs();
				
				EXTERNAL_FILE_BASE_PATH=file.getAbsolutePath()+"/";
				file=new File(EXTERNAL_FILE_BASE_PATH+susbDirectory);
			}
			if(!file.exists())
				file.mkdirs();

			File imageDirectory = file;
			file = new File(imageDirectory, strHomeImagesImgId);

			if(!file.exists())
				bNeedToDownlaod = true;
			else
				Utils.Log(TAG, strHomeImageName +" already exists");				

			// Compared case-insensitively, so an old name that differs from the new id only in
			// case is not deleted. Deletion happens before the download, so if the download then
			// fails neither file remains and "" is returned. Example: id "b7" with old "a3"
			// deletes a3 and downloads b7.
			boolean bSameAsOld = strHomeImagesImgId.equalsIgnoreCase(oldImageFileName);
			try
			{
				if(!bSameAsOld && !(oldImageFileName.equals("")))
				{					
					File oldFile = new File(imageDirectory, oldImageFileName);

					if(oldFile.exists())
					{
						oldFile.delete();
						Utils.Log(TAG, "deleting home image old file");
					}
				}
			}catch(Exception e){Utils.LogError(TAG, "downloadHomeImage_Delete old images", e);}

			if(bNeedToDownlaod)
			{
				if(Utils.IsDataSvcAvailable(context))
				{
					FileOutputStream fos = null;
					try
					{
						ComplexMore c = NetworkUtils.GetHomeImageByID(strHomeImagesVersion, strHomeImagesImgId);

						if(c!=null)
						{
							if ((c.ByteArray != null))
							{
								fos = new FileOutputStream(file);
								fos.write(c.ByteArray, 0, c.ByteArray.length);
								// Cleared only after a full write; it stays true for a null
								// response or a null byte array.
								bNeedToDownlaod  = false;
							}//----- END : if ((c.ByteArray != null)) -----
						}//----- END : if(c!=null) -----
					}catch(Exception e){Utils.LogError(TAG, "downloadHomeImage download new image", e);}
					finally
					{
						// An IOException from close is not caught here; it reaches the outer
						// catch, which returns "".
						if ( fos != null) fos.close();
					}//----- END : finally -----
					
					// Remove a partial or empty file when the download did not succeed
					if(bNeedToDownlaod && file.exists())
						file.delete();
				}//----- END : if(IsDataSvcAvailable(c)) -----
			}//----- END : if(bNeedToDownlaod) -----
			
			if(file.exists())
				URI = file.getAbsolutePath();
		}catch (Exception e){ Utils.LogError(TAG, "downloadHomeImage", e); URI = "";}
		return URI; 
	}//----- END : public static void downloadHomeImage() -----	
}
