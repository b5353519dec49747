/*
 * Holds app-wide static state and constants: the screen and workspace sizes, which ChromaEditor
 * sets from the display metrics before reading them to size its bitmaps; a help page name; and
 * names and paths for the files the app writes. The values are plain statics with no locking,
 * readable and writable by any class in the process.
 */
package com.calvorix.GreenScreenMagic;

import android.os.Environment;

public class GV {//Global Variable Class
	
public static final String E_MAIL = "contact@studio.example";
	




/**
 * Defaults that hold until the setters run; ChromaEditor overwrites them in getDisplayMetrics.
 */
private static int workspaceSizeX = 500;
private static int workspaceSizeY = 600;

private static int screenDisplayX;
private static int screenDisplayY;
private static String helpPage;




public static final String NAME_OF_ORIGINAL_IMAGE = "OrginalImage ";
public static final String NAME_OF_CURRENT_IMAGE = "CurrentImage";
public static final String NAME_OF_TEMPORARY_IMAGE = "TemporaryImage";
public static final String NAME_OF_LAST_IMAGE = "LastImage"; 
public static final String FS = "/";
public static final String FILE_TYPE = ".png";
public static final String NAME_FOR_TIME_STAMP = "ImageFX";


public static final String NAME_OF_DIRECTORY = "ImageFX"; // string for name of work Directory where we store this program's files
/**
 * Built once when GV is loaded, from the external storage root plus the directory name.
 */
public static final String PATH_TO_DIRECTORY = Environment.getExternalStorageDirectory() + GV.FS + GV.NAME_OF_DIRECTORY;
/**
 * The same directory plus the temporary image name and the .png suffix.
 */
public static final String PATH_TO_TEMPORARY_IMAGE = Environment.getExternalStorageDirectory() + GV.FS + GV.NAME_OF_DIRECTORY +GV.FS + GV.NAME_OF_TEMPORARY_IMAGE + GV.FILE_TYPE ;

public static final String TAG = "MyTag";//debugging tag
public static final String FILE_NAME = "File Name";
public static final String COPYRIGHT ="studio.example";
public static int getScreenDisplayX()
{
	return screenDisplayX;
}

public static void setScreenDisplayX(int width)
{
	screenDisplayX = width;
}

public static int getScreenDisplayY()
{
	return screenDisplayY;
}

public static void setScreenDisplayY(int height)
{
	screenDisplayY = height;
}

public static String getHelpPage()
{
	return helpPage;
}

public static void setHelpPage(String name)
{
	helpPage = name;
}



public static int getWorkspaceSizeX()
{
	return workspaceSizeX;
}
public static void setWorkspaceSizeX(int width)
{
	workspaceSizeX = width;
}

public static int getWorkspaceSizeY()
{
	return workspaceSizeY;
}
public static void setWorkspaceSizeY(int height)
{
	workspaceSizeY = height;
}

}
