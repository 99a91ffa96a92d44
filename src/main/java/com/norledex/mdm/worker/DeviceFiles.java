package com.norledex.mdm.worker;

import android.content.Context;
import android.os.Environment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

/**
 * Sends the server the list of folders and files on the external storage, so that it can offer
 * them for file transfer ("ftref"). Entries are joined by MDMFileMainSep; each is
 * name@#@path@#@size, where path is the parent folder relative to "Root/" and size is "dir" for a
 * folder. Hidden entries (starting with '.') are left out.
 */
public class DeviceFiles implements Runnable {
	public static final String TAG = "AMTELMDM_DeviceFiles";

	// PS keys
	public static final String isFilesListSyncPending = "isfileslistsyncpending";
	public static final String lastFilesListSyncTimeInMilliSec = "lastfileslistsynctimeinmillisec";

	private Context mContext;

	public DeviceFiles(Context ctx) {
		mContext = Utils.GetContext(ctx);
	}

	@Override
	public void run() {
		DataContext dc = new DataContext(mContext);
		try {
			dc.setPS(isFilesListSyncPending, "true");
			if (!Utils.IsDataSvcAvailable(mContext) || !Utils.getExternalStorateState().equalsIgnoreCase("true")) {
				Utils.Log(TAG, "no data service or storage; files list stays pending");
				return;
			}
			StringBuilder sb = new StringBuilder();
			ListFiles(Environment.getExternalStorageDirectory(), "Root/", sb);
			Complex oRet = NetworkUtils.UpdateDeviceSettings(mContext, ";DeviceFiles->" + sb.toString());
			if (oRet != null && oRet.name.equalsIgnoreCase("success")) {
				dc.setPS(isFilesListSyncPending, "false");
				dc.setPS(lastFilesListSyncTimeInMilliSec, Utils.cStr(System.currentTimeMillis()));
			}
			Utils.Log(TAG, "files list sent, pending = " + dc.getPS(isFilesListSyncPending));
		} catch (Exception e) {
			Utils.LogError(TAG, "run", e);
		}
	}

	private void ListFiles(File dir, String strPath, StringBuilder sb) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.getName().startsWith("."))
				continue;
			if (sb.length() > 0)
				sb.append(Constants.MDMFileMainSep);
			sb.append(f.getName()).append(Constants.MDMFilePairSep).append(strPath).append(Constants.MDMFilePairSep)
					.append(f.isDirectory() ? "dir" : Utils.cStr(f.length()));
			if (f.isDirectory())
				ListFiles(f, strPath + f.getName() + "/", sb);
		}
	}
}
