/*
 * Installs downloaded map and resource folders on device storage. Each install method first moves
 * any live folder aside to an "Old_" path and then starts a CopyMapFileThread with the shared
 * m_handler. renameTempFolder finishes a map install by moving the live folder to its backup and
 * the temp map folder into the live path. It then clears the backup, the HDD/MAP folders on the
 * other storages and the mio_tempv2 folders. All paths come from static fields of
 * MioDownloadService, and every failure is logged through MioDownloadService.m_log.
 */
package com.quanotra.MioDownloadV2;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class InstallMap
{
	/**
	 * Running file count kept by getAllMapFile; this class only ever increments it, so a second
	 * call adds to the first call's total.
	 */
	private int m_nTotalFile = 0;
	/**
	 * Handed to every CopyMapFileThread started by this class.
	 */
	public Handler m_handler = null;
    public InstallMap(Handler i_handler)
    {
    	m_handler = i_handler;
    }
    // Returns 0 on success, -1 if the source folder is missing, 1 on error.
    private int copyDir(String i_szSrcFolderPath, String i_szDestFolderPath)
    {
        int nResult = 0;        
        File srcDir=new File(i_szSrcFolderPath);
        
        if ( ( srcDir.exists() ) == false )
        {
        	nResult = -1;
        	String log_contents=String.format("Copy Map faild,source folder->%1$s can't find", i_szSrcFolderPath);
            MioDownloadService.m_log.writeToLog(log_contents);
        }
        else
        {
            try
            {
                // If listFiles returns null, the loop below throws, and the catch turns that into
                // a result of 1.
                File[] flist = srcDir.listFiles();
                File maker =new File(i_szDestFolderPath);
                if ( ( maker.exists() ) == false )
                {
                    // The mkdirs result is not checked; a destination that could not be created
                    // shows up as failed file copies below.
                    maker.mkdirs();
                }
                for(int nIndType = 0; nIndType < flist.length; nIndType++)
                {
                    if(flist[nIndType].isDirectory())
                    {
                    	// The sub-destination is dest + name + "/", so the caller's destination
                    	// should end with "/": "/a/" with subfolder "x" gives "/a/x/". A failure
                    	// inside a subfolder gives 1 here too.
                    	if(copyDir(flist[nIndType].getPath() + "/", i_szDestFolderPath + flist[nIndType].getName() + "/") != 0)
                    		nResult = 1;
                    }
                    else
                    {
                    	// A separator is added here even when the destination already ends with
                    	// "/": "/a/" and "x" give "/a//x", which File treats as "/a/x".
                    	if(copyFileToDestDir(flist[nIndType].getPath(), i_szDestFolderPath + "/" + flist[nIndType].getName()) == false)
                    		nResult = 1;
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();            
                nResult=1;
                
    	    	String log_contents=String.format("copyDir failed! Error info:%1$s", e.toString());
    	    	MioDownloadService.m_log.writeToLog(log_contents);
            }
        }
    	return nResult;
    }

    /**
     * Copies one file in 1 KiB chunks and replaces any existing target. Returns true only if every
     * byte was written and both streams closed without throwing; on any exception it returns
     * false, and the target may be left partly written.
     */
    private boolean copyFileToDestDir(String sourceFilePath, String descFilePath)
    {
        boolean flag = false;
        InputStream iStream = null;
        OutputStream oStream = null;

        try {
            iStream = new FileInputStream(sourceFilePath);
            int nLength = 0;
            byte[] byteBuffer=new byte[1024];

            oStream=new FileOutputStream(descFilePath);
            // read returns -1 at end of file, so the loop stops there; each pass writes only the
            // nLength bytes just read.
            while ((nLength = iStream.read(byteBuffer)) > 0)
            {
                oStream.write(byteBuffer, 0, nLength);
            }

            // Closing inside the try lets a failed close turn the result into false; the finally
            // block closes again for the exception paths, and a second close on these streams does
            // nothing.
            iStream.close();
            oStream.close();
            flag=true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(iStream != null)
                    iStream.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                if(oStream != null)
                    oStream.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Removes the mio_tempv2 folder under each storage root that has one. A failed delete is only
     * logged, so the result is false only when an exception escapes the loop; an empty storage
     * list returns true at once.
     */
    private boolean deleteMiotempFolder()
    {
        boolean bResult = true;        
        ArrayList<String> allStorage=new ArrayList<String>();
        allStorage.clear();
       
        try {
            // The new list above is replaced by a reference to the service's shared storage list.
            allStorage = MioDownloadService.m_szAllAvailableStorage;
            if(allStorage.size()<=0)
            {
            	MioDownloadService.m_log.writeToLog("deleteMiotempFolder: allStorage.size()<=0");
                return true;
            }
            
            for(int i=0; i<allStorage.size(); i++)
            {
                String szTempv2FolderPath = allStorage.get(i) + "/mio_tempv2";
                File temp = new File(szTempv2FolderPath);
                if( temp.exists() == false )
                {
                    continue;
                }
                
                if(deleteDir(temp) == true)
                {
                	String log_contents=String.format("Delete %1$s success.", szTempv2FolderPath);
                    MioDownloadService.m_log.writeToLog(log_contents);
                }
                else
                {
                	String log_contents=String.format("Delete %1$s failed.", szTempv2FolderPath);
                    MioDownloadService.m_log.writeToLog(log_contents);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        	String log_contents=String.format("Delete %1$s failed.", e.toString());
            MioDownloadService.m_log.writeToLog(log_contents);
            bResult = false;
        }
        
        return bResult;
    }

    /**
     * Deletes HDD/MAP on every storage except the folder passed in, so only one installed map
     * remains. Per-folder failures are only logged, and the result is false only on an exception.
     */
    private boolean deleteTheMapInOtherStorage(String i_szFolderPath)
    {
        boolean bResult = true;        
        ArrayList<String> allStorage=new ArrayList<String>();
        allStorage.clear();
       
        try {
            allStorage = MioDownloadService.m_szAllAvailableStorage;
            // With fewer than two storages there is no other storage to clear.
            if(allStorage.size()<=1)
            {
            	MioDownloadService.m_log.writeToLog("deleteTheMapInOtherStorage: allStorage.size()<=1");
                return true;
            }
            
            for(int i=0; i<allStorage.size(); i++)
            {
                String szMAPFolderPath = allStorage.get(i) + "/HDD/MAP";
                File temp = new File(szMAPFolderPath);
                if( temp.exists() == false )
                {
                    continue;
                }
                
                // Matching is on the whole path string, ignoring case: "/mnt/sdcard/HDD/MAP"
                // matches "/MNT/SDCARD/hdd/map" but not "/mnt/sdcard/HDD/MAP/", and a folder that
                // fails to match is deleted.
                if(szMAPFolderPath.equalsIgnoreCase(i_szFolderPath))
                {
                    continue;
                }
                
                if(deleteDir(temp) == true)
                {
                	String log_contents=String.format("Delete %1$s success.", szMAPFolderPath);
                    MioDownloadService.m_log.writeToLog(log_contents);
                }
                else
                {
                	String log_contents=String.format("Delete %1$s failed.", szMAPFolderPath);
                    MioDownloadService.m_log.writeToLog(log_contents);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        	String log_contents=String.format("Delete %1$s failed.", e.toString());
            MioDownloadService.m_log.writeToLog(log_contents);
            bResult = false;
        }
        
        return bResult;
    }

    /**
     * Counts the plain files under a folder, recursing into subfolders. The count is taken from
     * the m_nTotalFile field, so a tree with 2 files plus 3 in one subfolder returns 5 when the
     * field starts at 0.
     */
    private int getAllMapFile(File file)
    {
    	int nFileNumber = 0;
    	try
    	{
    		File [] temp=file.listFiles();
    		if(temp!=null)
    		{
    			for(File ind_temp:temp)
    			{
    				if (ind_temp.isDirectory())
    				{
    					// The recursive call's return value is not needed, because the subfolder's
    					// files are already added to the field.
    					getAllMapFile(ind_temp);
    				}
    				else
    				{
    					m_nTotalFile++;
    				}
    			}
    		}
    		nFileNumber = m_nTotalFile;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return nFileNumber;
    }
    
    /**
     * If the folder exists, it is moved to its Old_MAP path after any earlier Old_MAP is removed;
     * if that move fails, false is returned and nothing is copied. Otherwise the copy thread
     * starts. The thread runs after this returns, so true only means no exception occurred before
     * it was started.
     */
    public boolean copyMapFileFromTempFolderToMapFolder(String i_szFilePath)
    {
    	String szDestFolderPath;
        boolean nResult = true;        
        szDestFolderPath = MioDownloadService.m_szMioMapDownloadPath + MioDownloadService.m_szMapTempRelativePath;
        
        try
        {
            File f = new File(i_szFilePath);
            if(( f.exists() ) == true)
            {
            	String szOriMAPFolderPath = i_szFilePath;
            	// replace changes every "MAP" in the path: "/mnt/sdcard/HDD/MAP" becomes
            	// "/mnt/sdcard/HDD/Old_MAP".
            	szOriMAPFolderPath = szOriMAPFolderPath.replace("MAP", "Old_MAP");
                File f2 = new File(szOriMAPFolderPath);
                if( f2.exists() == false )
                {
                }
                else
                {
                    try
                    {
                        // deleteDir reports failure through its return value, which is ignored
                        // here; a backup left behind can make the rename below fail.
                        deleteDir( f2 );
                    }
                    catch(Exception e)
                    {
                    	String log_contents=String.format("Delete %1$s failed.", szOriMAPFolderPath);
                    	MioDownloadService.m_log.writeToLog(log_contents);
                        e.printStackTrace();
                    }
                }	
                
                try
                {
                    // exec starts the chmod process and returns without waiting for it to finish.
                    Runtime.getRuntime().exec("chmod 777 " + f.getAbsolutePath());
                }
                catch(Exception e)
                {
                	String log_contents = "chmod fail!!";
                	MioDownloadService.m_log.writeToLog(log_contents);
                    e.printStackTrace();
                }
                
                
                // Moves the live folder to the backup path; on failure the method returns before
                // the copy thread starts.
                if(f.renameTo(f2) == false)
                {
                    return false;
                }
            }
            
            // The thread gets the handler, the temp map folder path built above and the install
            // path.
            CopyMapFileThread thd = new CopyMapFileThread(m_handler, szDestFolderPath, i_szFilePath);
            thd.start();
        }
        catch(Exception e)
        {
	        e.printStackTrace();
	        nResult = false;
        }
        return nResult;
    }
    
    /**
     * Same flow as copyMapFileFromTempFolderToMapFolder, but for "APP" paths backed up to
     * "Old_APP", staged in /HDD/temp_Res, and without the chmod step.
     */
    public boolean copyResourceFileFromTempFolder(String i_szFilePath)
    {
    	String szDestFolderPath;
        boolean nResult = true;        
        // Resources are staged under /HDD/temp_Res in the download root.
        szDestFolderPath = MioDownloadService.m_szMioMapDownloadPath + "/HDD/temp_Res";
        
        try
        {
            File f = new File(i_szFilePath);    
            if(( f.exists() ) == true)
            {
            	String szOriRESFolderPath = i_szFilePath;
            	// For example, "/mnt/sdcard/HDD/APP" becomes "/mnt/sdcard/HDD/Old_APP"; every
            	// "APP" in the path is replaced.
            	szOriRESFolderPath = szOriRESFolderPath.replace("APP", "Old_APP");
                File f2 = new File(szOriRESFolderPath); 
                if( f2.exists() == false )
                {
                }
                else
                {
                    try
                    {
                        deleteDir( f2 );
                    }
                    catch(Exception e)
                    {
                    	String log_contents=String.format("Delete %1$s failed.", szOriRESFolderPath);
                    	MioDownloadService.m_log.writeToLog(log_contents);
                        e.printStackTrace();
                    }
                }	
                
                if(f.renameTo(f2) == false)
                {
                    return false;
                }
            }
            
            CopyMapFileThread thd = new CopyMapFileThread(m_handler, szDestFolderPath, i_szFilePath);
            thd.start();
        }
        catch(Exception e)
        {
	        e.printStackTrace();
	        nResult = false;
        }
    	
        return nResult;
    }
    
    /**
     * Deletes every plain file under the folder at any depth but keeps the folders themselves.
     * Returns true unless an exception is thrown, even when single deletes fail.
     */
    public boolean deleteAllMapFile(File fileToModi)
    {
    	boolean bResult = false;
    	try
    	{
    		File [] temp=fileToModi.listFiles();
    		if(temp!=null)
    		{
    			for(File ind_temp:temp)
    			{
    				if (ind_temp.isDirectory())
    				{
    					deleteAllMapFile(ind_temp);
    				}
    				else
    				{
    					// The delete result is ignored.
    					ind_temp.delete();
    				}
    			}
    		}
    		bResult = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return bResult;
    }
    
    /**
     * Recursive delete. Returns true once an existing directory has been removed, and false if
     * anything in it is left, or for null, a missing path or a plain file.
     */
    public boolean deleteDir(File dir)
    {
        boolean flag = false;
        if(dir != null)
        {	try {
                // A null argument, a missing path or a plain file leaves the result false.
                if(dir.exists() && dir.isDirectory())
                {
                    File[] files = dir.listFiles();
                    // listFiles can return null for an unreadable folder; the loop then throws,
                    // and the catch leaves false.
                    for(File fl : files)
                    {
                        if (fl.isFile())
                        {
                            fl.delete();
                        }
                        else if (fl.isDirectory())
                        {
                            // The nested result is not checked; anything left inside makes the
                            // final delete of this folder fail.
                            deleteDir(fl);
                        }
                    }
                    // File.delete removes only an empty folder, so this is where leftover contents
                    // make the result false.
                    flag = dir.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
    /**
     * Like copyMapFileFromTempFolderToMapFolder, except the live folder is not renamed: only the
     * earlier Old_MAP backup is removed and permissions are opened before the thread starts.
     */
    public boolean partialUpdateInstallMap(String i_szFilePath)
    {
    	String szDestFolderPath;
    	boolean nResult = true;
    	String log_contents=String.format("partial update install Map to %1$s.", i_szFilePath);
    	MioDownloadService.m_log.writeToLog(log_contents);
    	szDestFolderPath = MioDownloadService.m_szMioMapDownloadPath + MioDownloadService.m_szMapTempRelativePath;
    	
    	try
    	{
            File f = new File(i_szFilePath);    
            // A missing install folder skips the backup step and goes straight to the copy thread.
            if(( f.exists() ) == false)
            {
            }
            else
            {
                String szOriMAPFolderPath = i_szFilePath;
                szOriMAPFolderPath = szOriMAPFolderPath.replace("MAP", "Old_MAP");
                File f2 = new File(szOriMAPFolderPath);   
                if( f2.exists() == false )
                {
                }
                else
                {
                    try
                    {
                        deleteDir( f2 );
                    }
                    catch(Exception e)
                    {
                    	log_contents=String.format("Delete %1$s failed.", szOriMAPFolderPath);
                    	MioDownloadService.m_log.writeToLog(log_contents);
                        e.printStackTrace();
                    }
                }	
                try
                {
                    Runtime.getRuntime().exec("chmod 777 " + f.getAbsolutePath());
                }
                catch(Exception e)
                {
                	log_contents = "chmod fail!!";
                	MioDownloadService.m_log.writeToLog(log_contents);
                    e.printStackTrace();
                }
            }
            
            CopyMapFileThread thd = new CopyMapFileThread(m_handler, szDestFolderPath, i_szFilePath);
            thd.start();
    	}
        catch(Exception e)
        {
	        e.printStackTrace();
	        nResult = false;
        }
        return nResult;
    }
    
    /**
     * Completes a map install in the folder named by the argument. It backs up the live folder to
     * Old_MAP, renames the temp map folder into its place, then removes the other storages' maps,
     * the backup and mio_tempv2. Returns false if the backup rename fails, if the temp folder is
     * missing or if the temp rename fails.
     */
    public boolean renameTempFolder(String i_szStoragePath)
    {
        boolean bResult = true;
        
        String szTempMapFolder;
        szTempMapFolder = MioDownloadService.m_szMioMapDownloadPath + MioDownloadService.m_szMapTempRelativePath;
        String szHDDFolder;
        // This value is replaced below by the install path before it is used.
        szHDDFolder = MioDownloadService.m_szMioMapDownloadPath + "/mio_tempv2";
        
        String szOldFolder = i_szStoragePath;
        // An empty argument falls back to the fixed sdcard2 path.
        if("".equals(szOldFolder))
        {
            szOldFolder = "/mnt/sdcard2/HDD/MAP";
        }
        
        szHDDFolder = szOldFolder;
        
        // For example, "/mnt/sdcard2/HDD/MAP" gives a backup path of "/mnt/sdcard2/HDD/Old_MAP".
        szOldFolder = szOldFolder.replace("MAP", "Old_MAP");
        File OldMapFolder = new File(szOldFolder);
        
        File temp = new File(szTempMapFolder);
        // tempv2 and temp2 name the same install path; temp2 is used for the backup step and
        // tempv2 as the rename target.
        File tempv2 = new File(szHDDFolder);
        File temp2 = new File(szHDDFolder);
        
        try
        {
        
            // With no live folder there is nothing to back up, and the install goes on.
            if ( ( temp2.exists() ) == false )
            {
                bResult = true;
            }
            
            else
            {
                try
                {
                    if ( ( OldMapFolder.exists() ) == true )
                    {
                        deleteDir( OldMapFolder );
                    }
                    
                    try
                    {
                        Runtime.getRuntime().exec("chmod 777 " + temp2.getAbsolutePath());
                    }
                    catch(Exception e)
                    {
                    	String log_contents = "chmod fail!!";
                    	MioDownloadService.m_log.writeToLog(log_contents);
                        e.printStackTrace();
                    }
                                        
                    // The rename result decides whether the temp folder is moved in below.
                    bResult = temp2.renameTo(OldMapFolder);
                }
                catch(Exception e)
                {
                    String log_contents=String.format("Rename HDD/MAP to HDD/Old_MAP faild! Error info:%1$s", e.toString());
                    MioDownloadService.m_log.writeToLog(log_contents);
                    bResult = false;
                }
            }
            // A failed backup stops here, leaving the temp folder and the live folder where they
            // were.
            if ( bResult  == false )
            {                
                String log_contents=String.format("Rename HDD/MAP to HDD/Old_MAP faild!");
                MioDownloadService.m_log.writeToLog(log_contents);
            }
            else if (( temp.exists() ) == true )
            {
                try
                {
                    // Moves the downloaded temp map into the install path, which is now free after
                    // the backup.
                    bResult = temp.renameTo(tempv2);
                }
                catch(Exception e)
                {
                    String log_contents=String.format("rename temp folder faild! Error info:%1$s", e.toString());
                    MioDownloadService.m_log.writeToLog(log_contents);
                    bResult = false;
                }
                
                if( bResult == false )
                {
                    String log_contents=String.format("rename HDD/temp_MAP to HDD/MAP faild!");
                    MioDownloadService.m_log.writeToLog(log_contents);
                }
                else
                {
                	MioDownloadService.m_log.writeToLog("rename tmap_MAP folder success.");
                
                	MioDownloadService.m_log.writeToLog("start deleteTheMapInOtherStorage()");
                    // The install path is passed so that it is the one folder kept.
                    deleteTheMapInOtherStorage(szHDDFolder);
                    
                    File OldMapFolder2 = new File(szOldFolder);
                    if( ( OldMapFolder2.exists() ) == true )
                    {
                        try
                        {
                            // The backup is removed only after the new map is in place.
                            deleteDir( OldMapFolder2 );
                        }
                        catch(Exception e)
                        {
                        	String log_contents=String.format("Delete %1$s failed.", szOldFolder);
                        	MioDownloadService.m_log.writeToLog(log_contents);
                            e.printStackTrace();
                        }
                    }
                    deleteMiotempFolder();
                }
            }
            else
            {
            	MioDownloadService.m_log.writeToLog("Can't find temp_MAP Folder.");
                bResult = false;
            }
        }
        catch(Exception e)
        {
	    	String log_contents=String.format("renameTempFolder faild! Error info:%1$s", e.toString());
	    	MioDownloadService.m_log.writeToLog(log_contents);
	        e.printStackTrace();
	        bResult = false;
        }
        return bResult;        
    }    
}
