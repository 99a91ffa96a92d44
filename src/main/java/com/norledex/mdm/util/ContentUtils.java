/*
 * Manages catalog content files kept in one enterprise folder on external storage. It builds and
 * creates that folder, downloads an item's file over HTTP and stores it Base64-encoded, recovers
 * catalog items by parsing stored file names, and deletes single items, groups or whole trees. The
 * stored file name is the only record of an item: downloadContentFile writes a name supplied by
 * the caller, and getSavedContentFromSDCard reads names back through getCatalogItemFromFilename.
 * Most methods that touch the folder first compare the storage state string with "true" and return
 * an empty, null or false result otherwise. Most methods catch and log exceptions, so callers get
 * a default value instead of an error.
 */
package com.norledex.mdm.util;

import android.os.Environment;

import net.iharder.Base64;
import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.constant.Content;
import com.norledex.mdm.constant.SP.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class ContentUtils
{
	public static final String TAG = "ContentUtils";
	
    /**
     * Returns the catalog folder path, ending in a slash. It returns "" when storage is not
     * reported as "true" or building the path throws. Unlike getEnterpriseDirectory it creates
     * nothing, so the folder may not exist yet.
     */
    public static String getEnterpriseDirectoryPath() 
    {
    	String strDirectory = "";
    	try
    	{
    		if (Utils.getExternalStorateState().equalsIgnoreCase("true"))
    		{
    	        String ami_dir_extern = Environment.getExternalStorageDirectory() + "/" + Content.AppRoot;
    	        String entcat_path = ami_dir_extern + "/" + Content.EntCatalogPath + "/";
    	        
    	        strDirectory = entcat_path;
    		}
    	}
    	catch (Exception ex) 
    	{
    	    Utils.LogError(TAG, "getEnterpriseDirectoryPath", ex);
    	}
        return strDirectory;
    }

    /**
     * Builds the same path as getEnterpriseDirectoryPath, creates the app root and catalog folder
     * when missing, and returns the folder, or null when storage is unavailable. The mkdirs
     * results are not checked, so the returned File may still not exist; callers therefore test
     * exists() again.
     */
    public static File getEnterpriseDirectory() 
    {
    	File ret = null;
    	try
    	{
    		if (Utils.getExternalStorateState().equalsIgnoreCase("true"))
    		{
    	        String ami_dir_extern = Environment.getExternalStorageDirectory() + "/" + Content.AppRoot;
    	        String entcat_path = ami_dir_extern + "/" + Content.EntCatalogPath + "/";
	
	            File fAmiRootDirectory = new File(ami_dir_extern);
	            if (!fAmiRootDirectory.exists()) 
	            	fAmiRootDirectory.mkdirs();
	            
	            File fEntCatalogDirectory = new File(entcat_path);
	            if (!fEntCatalogDirectory.exists()) 
	            	fEntCatalogDirectory.mkdirs();
	            
	            ret = fEntCatalogDirectory;
    		}
    	}
    	catch (Exception ex) 
    	{
    	    Utils.LogError(TAG, "getEnterpriseDirectory", ex);
    	}
        return ret;
    }
    
    /**
     * Returns one CatalogItem per file whose name parses, keyed by app id. A later file with the
     * same id replaces an earlier one in listing order. Unparsable names and subfolders are
     * skipped, and the map is empty rather than null when storage or the folder is unavailable.
     */
    public static HashMap<String, CatalogItem> getSavedContentFromSDCard()
    {
    	HashMap<String, CatalogItem> ret = new HashMap<String, CatalogItem>();
    	try
    	{
    		if (Utils.getExternalStorateState().equalsIgnoreCase("true"))
    		{
	            File entpDirectory = getEnterpriseDirectory();
	            if (entpDirectory != null && entpDirectory.exists())
	            {
	            	if (entpDirectory.listFiles() != null && entpDirectory.listFiles().length > 0)
	            	{
	            		Utils.Log(TAG, "getSavedContentFromSDCard files count = " + entpDirectory.listFiles().length);
	                	// The folder is listed again on every access inside this loop, so each
	                	// index is checked against a fresh listing.
	                	for(int i=0; i < entpDirectory.listFiles().length; i++)
	                	{
	                		File file = entpDirectory.listFiles()[i];
		                    if (file.isFile() && file.exists())
		                    {
		                    	CatalogItem ci = getCatalogItemFromFilename(file.getName());
			    				if (ci != null)
			    				{
			    					ret.put(ci.getAppId(), ci);
			    				}
		                    }
	                	}
	            	}
	            }
    		}
    	}
    	catch (Exception ex) 
    	{
    	    Utils.LogError(TAG, "getSavedContentFromSDCard", ex);
    	}
    	return ret;
    }

    /**
     * Parses a stored name of the form EntEncPrefix + id + sep + category + sep + name + sep +
     * version.identifier + EntEncryptedFileExtn. For example, fields "42", "Docs", "Guide" and
     * "1.0.pdf" give app id 42, category Docs, name Guide, version 1.0 and identifier pdf. Any
     * name that does not fit this form returns null.
     */
    public static CatalogItem getCatalogItemFromFilename(String filename)
    {
    	CatalogItem ret = null;
    	try
    	{
			if (filename.toLowerCase(Locale.getDefault()).endsWith(Content.EntEncryptedFileExtn))
			{
				// catLen is the name length without the extension; a name that is only the
				// extension gives 0 and is rejected.
				int catLen = filename.length() - Content.EntEncryptedFileExtn.length();				
				if (filename.length() - Content.EntEncryptedFileExtn.length() > 0)
				{
					String cstr = filename.substring(0, catLen);
					// The name must hold the prefix plus at least one more character, so a bare
					// prefix is rejected.
					if (cstr.toLowerCase(Locale.getDefault()).startsWith(Content.EntEncPrefix) && cstr.length() > Content.EntEncPrefix.length()) 
					{
						String strCat = cstr.substring(Content.EntEncPrefix.length());
						// The decrypted name swaps the encrypted prefix for EntDecPrefix and drops
						// the encrypted extension.
						String strDecryptedFilename = Content.EntDecPrefix + strCat;
						
						// String.split reads the separator as a regular expression. Exactly four
						// fields are required, and the first (the app id) must be non-empty.
						String[] parts = strCat.split(Content.EntCatalogNameSep);
						if (parts.length == 4 && !Utils.cStr(parts[0]).equals(""))
						{
							CatalogItem ci = new CatalogItem();
							ci.setEncryptedFilename(filename);
							ci.setDecryptedFilename(strDecryptedFilename);
							ci.setAppId(Utils.cStr(parts[0]));
							// The name carries no URL, so items rebuilt from disk get this fixed
							// marker instead.
							ci.setAppUrl("-ecat-");
							ci.setAppCategory(Utils.cStr(parts[1]));
							ci.setAppName(Utils.cStr(parts[2]));
							
							String vstr = Utils.cStr(parts[3]);
							// For "1.0.pdf" the last dot is at 3, giving version "1.0" and
							// identifier "pdf". A fourth field with no dot gives -1, and
							// substring(0, -1) throws, so the catch below leaves the result null.
							int loc = vstr.lastIndexOf(".");
							String extn = vstr.substring(loc + 1);
							vstr = vstr.substring(0, loc);
					
							ci.setAppVersion(vstr);
							ci.setAppIdentifier(extn);
							ret = ci;
							
							String logstr = ci.getAppId() 
							+ ", " + ci.getAppCategory()
							+ ", " + ci.getAppName()
							+ ", " + ci.getAppVersion()
							+ ", " + ci.getAppIdentifier();
							Utils.Log(TAG, "getCatalogItemFromFilename: id,cat,name,version,extn = " + logstr);
						}
					}
				}
			}
    	}
		catch(Exception ex)
		{
			Utils.LogError(TAG, "getCatalogItemFromFilename", ex);
		}
    	return ret;
    }
    
    /**
     * strCode picks what is removed. "allfiles" removes every file, then the catalog folder and
     * the app root. "alldec" removes files whose lowercased name starts with the lowercased
     * decrypted prefix. Any other value is taken as an app id, and files are removed when they
     * start with the encrypted prefix, the id and the separator and end with the encrypted
     * extension.
     */
    public static void deleteDecryptedContentFiles(String strCode)
    {	
    	try
    	{
    		Utils.Log(TAG, "*** DeleteEnterpriseDecryptedFiles_External   strCode: " + Utils.cStr(strCode));
	        if (Utils.getExternalStorateState().equalsIgnoreCase("true"))
	        {
		        File entpDirectory = getEnterpriseDirectory();
		        if (entpDirectory != null && entpDirectory.exists())
		        {
	            	int flen = (entpDirectory.listFiles() != null ? entpDirectory.listFiles().length : 0);
					Utils.Log(TAG, "*** files count = " + flen);
					if (entpDirectory.listFiles() != null && flen > 0)
					{
		            	// Counting down while re-listing on each pass keeps the index inside a
		            	// listing that shrinks as files are deleted.
		            	for(int i = flen-1 ; i >= 0; i--)
		            	{
							// Catching per file keeps one failing file from ending the loop.
							try
							{
			                	File file = entpDirectory.listFiles()[i];
			                	if (file != null) Utils.Log(TAG, "*** file: " + Utils.cStr(file.getName()) + " index = " + i);
			                    if (file.isFile() && file.exists()) 
			                    {
			                    	boolean bDelete = false;
									String fname = file.getName().toLowerCase(Locale.getDefault());
									if (strCode.equalsIgnoreCase("allfiles"))
			                    	{
			                    		bDelete = true; 
			                    	}
			                    	else if (strCode.equalsIgnoreCase("alldec"))
				                    {
			                    		bDelete = (fname.startsWith(Content.EntDecPrefix.toLowerCase(Locale.getDefault()))); 
				                    }
			                    	else 
			                    	{
				                		bDelete = (fname.startsWith(Content.EntEncPrefix + strCode + Content.EntCatalogNameSep)
				                				&& fname.endsWith(Content.EntEncryptedFileExtn));
				                    }
				                    
									boolean deleted = false;
									if (bDelete) deleted = file.delete();
									if (bDelete)
										Utils.Log(TAG, "*** file: " + fname + " (deleted: " + deleted + ")");
									else
										Utils.Log(TAG, "*** file: " + fname + " (not marked for delete.) code: " + strCode);
			                    }			                    
			                }
			                catch(Exception ex)
			                {
			                    Utils.LogError(TAG, "deleteDecryptedContentFiles Error deleting doc file", ex);
			                }
		            	}
		            	
	                	// File.delete removes a directory only when it is empty, so this succeeds
	                	// only after every entry has gone.
	                	if (strCode.equalsIgnoreCase("allfiles"))
	                		entpDirectory.delete();
					}
					
                	// This also runs when the listing was null or empty, so an empty catalog
                	// folder is removed too; exists() skips it if the earlier call already removed
                	// it.
                	if (strCode.equalsIgnoreCase("allfiles"))
                	{
	                	if (entpDirectory.exists())
	                	{
							boolean deletedDir = entpDirectory.delete();
			        	    Utils.Log(TAG, "*** file allfiles: deleted RootDocs catalog folder.  (deleted: " + deletedDir + ")");
	                	}
                	}
		        }
	            
            	// The app root goes last, after its catalog folder, because File.delete cannot
            	// remove a directory that still holds entries.
            	if (strCode.equalsIgnoreCase("allfiles"))
            	{
    		        String ami_dir_extern = Environment.getExternalStorageDirectory() + "/" + Content.AppRoot;
    		        File recurlyFile = new File(ami_dir_extern);
    		        if (recurlyFile.exists())
    		        {
						boolean deletedDir = recurlyFile.delete();
		        	    Utils.Log(TAG, "*** file allfiles: deleted Root folder.  (deleted: " + deletedDir + ")");
    		        }
            	}
	        }
    	}
    	catch(Exception ex)
    	{
    	    Utils.LogError(TAG, "deleteDecryptedContentFiles", ex);
    	}
    }
    
    /**
     * Deletes every stored file whose lowercased name starts with the encrypted prefix, app id and
     * separator; the extension is not checked here. It returns the outcome of the last matching
     * deletion only, and false when nothing matched or storage is unavailable.
     */
    public static boolean deleteContentFile(String strAppId)
    {    
    	boolean ret = false;
        try
        {
	        if (Utils.getExternalStorateState().equalsIgnoreCase("true"))
	        {
		        File entpDirectory = getEnterpriseDirectory();
			    if (entpDirectory != null && entpDirectory.exists())
			    { 
		        	boolean bDeleteFile = false;
			        if (entpDirectory.listFiles() != null && entpDirectory.listFiles().length > 0)
		        	for(int i=0; i < entpDirectory.listFiles().length; i++)
		        	{
		        		File file = entpDirectory.listFiles()[i];
		                if (file.isFile() && file.exists()) 
		                {
		                	bDeleteFile = false;
							String fname = file.getName().toLowerCase(Locale.getDefault());
            		
							bDeleteFile = fname.startsWith(Content.EntEncPrefix + strAppId + Content.EntCatalogNameSep);	
                   
							if (bDeleteFile)
							{
								ret = file.delete();
								Utils.Log(TAG, "*** file: " + fname + " (deleted: " + ret + ")");
							}
		                }
		        	}
			    }
	        }
        }
        catch(Exception ex)
        {
            Utils.LogError(TAG, "deleteContentFile", ex);
		}
        return ret;
    }   
 
    /**
     * Prepares the call to DeleteDirTree. It wraps the comma-separated exclude list in commas so
     * each name can be matched as ",name,": "cache,tmp" becomes ",cache,tmp,", which contains
     * ",cache," but not ",cac,". The top folder's own name becomes base. A null fDir returns
     * false.
     */
    public static boolean DeleteDirectory(File fDir, boolean bDeleteAll, String allexcludes)
    {
    	boolean deleted = false;
    	if (fDir == null) return deleted;
    	try
    	{
    		deleted = DeleteDirTree(fDir, bDeleteAll, fDir.getName(), "," + allexcludes + ",");
    	}
    	catch(Exception ex)
    	{
            Utils.LogError(TAG, "DeleteDirectory", ex);
    	}
		return deleted;
    }
    
    /**
     * Deletes fDir's contents recursively and returns true only when every attempted deletion
     * succeeded. A missing fDir returns false.
     */
    public static boolean DeleteDirTree(File fDir, boolean bDeleteAll, String base, String allexcludes)
    {
    	boolean deleted = false;
    	try
    	{
    		if (!fDir.exists()) return deleted;
    		
    		deleted = true;
    		// Only directories start out included; a plain file passed in goes to the else branch
    		// and is deleted directly.
    		boolean bInclude = fDir.isDirectory();
    		String ftype = (fDir.isDirectory() ? "DIR = " : "FILE = ");
    		
        	if (fDir.isDirectory())
        	{
        		// Directories named in the exclude list, or whose name starts with a dot, are
        		// skipped whole. Their branch deletes nothing, so they still count as success.
        		String sdir = "," + fDir.getName().toLowerCase(Locale.getDefault()) + ",";
        		if (allexcludes.toLowerCase(Locale.getDefault()).contains(sdir))
        			bInclude = false;
        		
        		if (fDir.getName().startsWith("."))
        			bInclude = false;
        	}
        	if (!bInclude) Utils.Log(TAG, "*** exclude " + ftype + fDir.getName() + " (allexcludes=" + allexcludes + ")");
        	
        	if (fDir.isHidden()) Utils.Log(TAG, "*** hidden " + ftype + fDir.getName());
        	if (!fDir.canWrite()) Utils.Log(TAG, "*** canwrite is false for " + ftype + fDir.getName());
        	
        	if (bInclude)
        	{
		        if (fDir.listFiles() != null && fDir.listFiles().length > 0)
		        {
		        	// only the contents are removed here; the directory itself is kept
		        	for (int i = fDir.listFiles().length - 1; i >= 0; i--)
		        	{
		        		File file = fDir.listFiles()[i];
		                if (file.isFile() && file.exists()) 
		                {
		                	// Files named Constants.PackageName are kept and do not lower the
		                	// result.
		                	if (!file.getName().equalsIgnoreCase(Constants.PackageName))
		                    	deleted &= file.delete();
		                    
		                	String fname = file.getName();
		                	Utils.Log(TAG, "*** file: " + fname + " (deleted: " + deleted + ")");
		                }
		                else
		                {
		                	// Each recursive call passes the child's own name as base.
		                	deleted &= DeleteDirTree(file, bDeleteAll, file.getName(), allexcludes);
		                }
		        	}
		        }
		        else
		        {
		        	// An empty directory is removed whenever bDeleteAll is set. Otherwise it is
		        	// removed only when its name differs from base, which keeps the top folder
		        	// given to DeleteDirectory.
		        	if (!bDeleteAll && !fDir.getName().equalsIgnoreCase(base))
		        	{
		        		deleted &= fDir.delete();
		        	}
		        	else if (bDeleteAll)
		        	{
		        		deleted &= fDir.delete();
		        	}
		        	if (bDeleteAll)
		        		Utils.Log(TAG, "*** dir: " + fDir.getName() + " (deleted: " + deleted + ")");
		        	else
		        		Utils.Log(TAG, "*** dir: " + fDir.getName() + " (deleted: " + deleted + ")");
		        }
        	}
        	else
        	{
                if (fDir.isFile() && fDir.exists()) 
                {
                	String fname = fDir.getName();
                	// A preserved file passed in directly returns true at once.
                	if (fname.equalsIgnoreCase(Constants.PackageName)) return true;
                	
                	deleted &= fDir.delete();
                	Utils.Log(TAG, "*** file: " + fname + " (deleted: " + deleted + ")");
                }
        	}
    	}
    	catch(Exception ex)
    	{
            Utils.LogError(TAG, "DeleteDirTree", ex);
    	}
		return deleted;
    }

    /**
     * Deletes in post-order: each child is removed with bDeleteBase true, so whole subtrees go,
     * then file itself is removed only if bDeleteBase is set. Every result is ANDed, so one failed
     * delete gives false. A missing file returns true, and a directory that cannot be listed keeps
     * its children.
     */
    public static boolean deleteTree(File file, boolean bDeleteBase)
    {
    	boolean deleted = true;
    	
		if (file.isDirectory() && file.exists() && file.listFiles() != null)
		{
	    	Utils.Log(TAG, "base = " + file.getName());
	    	
	    	for(File child : file.listFiles())
			{
				deleted &= deleteTree(child, true);
			}
		}

		if (bDeleteBase && file.exists()) deleted &= file.delete();

    	return deleted;
    }
    
   
    /**
     * Fetches ci's URL into strDownloadFilename in the catalog folder, Base64-encodes that file
     * into strEncodedFilename, deletes the raw copy and returns the encoded file. It returns null
     * when storage is unavailable, the URL is empty, the status is not 200, the size check fails
     * or any step throws.
     */
    public static File downloadContentFile(CatalogItem ci, String strDownloadFilename, String strEncodedFilename) 
    {
		File outputFile = null;				
    	try 
    	{
	        Utils.Log(TAG, "DownloadFile filename = " + strEncodedFilename);
	        if (Utils.getExternalStorateState().equalsIgnoreCase("true"))
	        {
	        	// Stored files for this app id are cleared first, so the new copy does not sit
	        	// beside an older one.
	        	deleteDecryptedContentFiles(ci.getAppId());
	        	
	        	// encodeFileToFile takes path strings. This path names the same folder
	        	// getEnterpriseDirectory returns, because both build it the same way.
	        	String extdir = getEnterpriseDirectoryPath();
	            File outjustfileDirectory = getEnterpriseDirectory();
	            File outpfile = new File(outjustfileDirectory, strEncodedFilename);
	            
           		String strFileUrl = ci.getAppUrl();
           		if (!strFileUrl.equals(""))
           		{
	            	Utils.Log(TAG, "downloadContentFile strFileUrl = " + strFileUrl);
	            	
	            	URL url = new URL(strFileUrl);
	                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	                urlConnection.setRequestMethod("GET");
	                urlConnection.setDoOutput(false);
	                urlConnection.connect();
	                
	                int resposeCode = urlConnection.getResponseCode();
	                // Any status other than 200 falls through and leaves the result null.
	                if (resposeCode == 200)
	                {
		                // getContentLength gives -1 when the server sends no length, and the later
		                // check then skips the size comparison.
		                int fileSize = urlConnection.getContentLength();
		                
		                outputFile = new File(outjustfileDirectory, strDownloadFilename);
	
	                	InputStream inputStream = null;
	    	            FileOutputStream fileOutput = null;
	                    try
	                    {
	                    	inputStream = urlConnection.getInputStream();
	                    	fileOutput = new FileOutputStream(outputFile);

	                    	byte[] buffer = new byte[1024]; 
	                    	int bufferLength = 0;
	                    	while ( (bufferLength = inputStream.read(buffer)) != -1 )
	                    	{
	                    		fileOutput.write(buffer, 0, bufferLength);
	                    	}
	                    }
	                    finally
	                    {
	                    	// The nested finally blocks close the output, then the input, then
	                    	// disconnect, even when an earlier close throws; an exception from
	                    	// closing the output still reaches the outer catch and yields null.
	                    	try
	                    	{
	                    		if (fileOutput != null) fileOutput.close();
	                    	}
	                    	finally
	                    	{
	                    		try
	                    		{
	                    			if (inputStream != null) inputStream.close();
	                    		}
	                    		catch (Exception ex)
	                    		{
	                    			Utils.LogError(TAG, "downloadContentFile", ex);
	                    		}
	                    		urlConnection.disconnect();
	                    	}
	                    }
		            	
	        			// A stated length of 2048 needs exactly 2048 bytes on disk, so a truncated
	        			// copy is rejected.
	        			if (outputFile != null && outputFile.exists() && (fileSize < 0 || outputFile.length() == fileSize))
	        			{
	        				String infile = extdir + strDownloadFilename;
	        				String outfile = extdir + strEncodedFilename;
	        				
        					Base64.encodeFileToFile(infile, outfile);	        				
	        				// After encoding, only the encoded copy stays on disk.
	        				outputFile.delete();
	        				
	                        // Whether the encoded file now exists decides between returning it and
	                        // null.
	                        if (outpfile.exists())
	                        {	        				
	        					outputFile = outpfile;
	                        }
	                        else
	                        {
	        					outputFile = null;
	                        }
	        			}
	        			else
	        			{
	        				outputFile= null;
	        			}
	                }
           		}
	        }
	    } 
	    catch (Exception e) 
	    {
		    Utils.LogError(TAG, "downloadContentFile", e);
		    outputFile = null;
	    } 
		return outputFile;
	}
	
	/**
	 * Renames a file inside the catalog folder and returns the File.renameTo result. Unlike the
	 * other methods it does not check the storage state itself.
	 */
	public static boolean renameFileOnSDCard(String oldname, String newname)
	{
		boolean ret = false;
		try
		{
	        File entpDirectory = getEnterpriseDirectory();
	        File file = new File(entpDirectory, oldname);

	        File dest = new File(entpDirectory, newname);
			ret = file.renameTo(dest);
		}
		catch (Exception ex) 
		{
		    Utils.LogError(TAG, "renameFileOnSDCard", ex);
		}
		return ret;
	}
    
    /**
     * Returns the lowercased text after the last dot. "a.PDF" gives "pdf"; a name with no dot
     * gives the whole name lowercased, since the index is -1; "name." and "" give ""; null throws
     * and is logged, giving "".
     */
    public static String getFileExtension(String filename)
    {
    	String ret = "";
    	try
    	{
			int loc = filename.lastIndexOf(".");
			if (filename.length() > (loc + 1))
			{
				ret = filename.substring(loc + 1).toLowerCase(Locale.getDefault());
			}
    	}
    	catch(Exception ex)
    	{
    	    Utils.LogError(TAG, "getFileExtension", ex);
    	}
    	return ret;
    }

	public static String getMimeType(String filename) 
	{
		String strMimeType = "";
		try
		{
			if (filename.toLowerCase(Locale.getDefault()).endsWith(".pdf"))
				strMimeType = "application/pdf";
			else if (filename.toLowerCase(Locale.getDefault()).endsWith(".xls")
					|| filename.toLowerCase(Locale.getDefault()).endsWith(".xlsx")
					|| filename.toLowerCase(Locale.getDefault()).endsWith(".csv"))
				strMimeType = "application/vnd.ms-excel";
			else if (filename.toLowerCase(Locale.getDefault()).endsWith(".ppt")
					|| filename.toLowerCase(Locale.getDefault()).endsWith(".pptx"))
				strMimeType = "application/vnd.ms-powerpoint";
			else if (filename.toLowerCase(Locale.getDefault()).endsWith(".doc")
					|| filename.toLowerCase(Locale.getDefault()).endsWith(".docx"))
				strMimeType = "application/msword";
			else if (filename.toLowerCase(Locale.getDefault()).endsWith(".txt"))
				strMimeType = "text/plain";
			else 
			{
				String strExtn = getFileExtension(filename);
				Utils.Log(TAG, "GetMimeType strExtn = " + strExtn);
				// Wrapping the extension in commas matches only a whole entry of the
				// comma-delimited list. For example, "photo.PNG" gives "image/png" only if png is
				// an entry.
				if (Content.ALlowedImageExtns.contains("," + strExtn.toLowerCase(Locale.getDefault()) + ","))
					strMimeType = "image/" + strExtn;
				else if (Content.AllowedVideoExtns.contains("," + strExtn.toLowerCase(Locale.getDefault()) + ","))
					strMimeType = "video/*";
				else if (Content.AllowedAudioExtns.contains("," + strExtn.toLowerCase(Locale.getDefault()) + ","))
					strMimeType = "audio/*";
				else
				{
					strMimeType = "application/*";
					Utils.Log(TAG, "MimeType = unknown");
				}
			}
		}
		catch(Exception ex)
		{
		    Utils.LogError(TAG, "getMimeType", ex);
		}
		return strMimeType;
	}
	
	/**
	 * Uses the same comma-bounded lookup as getMimeType, so it is true exactly when getMimeType
	 * would pick an image type for a name that no fixed type matched.
	 */
	public static boolean isImageContent(String strFilename) 
	{
		boolean ret = false;
		try
		{
			String strExtn = getFileExtension(strFilename);
			if (Content.ALlowedImageExtns.contains("," + strExtn.toLowerCase(Locale.getDefault()) + ","))
				ret = true;
		}
		catch(Exception ex)
		{
		    Utils.LogError(TAG, "isImageContent", ex);
		}
		return ret;
	}
	
	/**
	 * Same lookup against the audio list, so a name with no dot is tested as a whole.
	 */
	public static boolean isAudioContent(String strFilename) 
	{
		boolean ret = false;
		try
		{
			String strExtn = getFileExtension(strFilename);
			if (Content.AllowedAudioExtns.contains("," + strExtn.toLowerCase(Locale.getDefault()) + ","))
				ret = true;
		}
		catch(Exception ex)
		{
		    Utils.LogError(TAG, "isAudioContent", ex);
		}
		return ret;
	}
	
	/**
	 * Same lookup against the video list, and false when the name is null.
	 */
	public static boolean isVideoContent(String strFilename) 
	{
		boolean ret = false;
		try
		{
			String strExtn = getFileExtension(strFilename);
			if (Content.AllowedVideoExtns.contains("," + strExtn.toLowerCase(Locale.getDefault()) + ","))
				ret = true;
		}
		catch(Exception ex)
		{
		    Utils.LogError(TAG, "isVideoContent", ex);
		}
		return ret;
	}
}
